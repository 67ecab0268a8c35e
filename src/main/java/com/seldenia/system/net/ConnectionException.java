/*
 * Checked exception whose text is kept in its own field and read by getMsg; getMessage is not set.
 */
package com.seldenia.system.net;

/**
 * 抛出异常
 *
 */
public class ConnectionException extends Exception{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 4987164227476961595L;

    private String msg;
    
    public ConnectionException(String err){
        msg = err;
    }
    
    public String getMsg(){
        return msg;
    }
}
