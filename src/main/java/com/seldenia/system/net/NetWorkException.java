package com.seldenia.system.net;

/**
 * 网络异常
 *
 */
public class NetWorkException extends Exception{
    private static final long serialVersionUID = 1L;
}
