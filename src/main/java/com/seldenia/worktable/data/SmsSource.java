/*
 * Holds one configuration entry as five strings with plain getters and setters. Values are stored
 * without checking, so null or empty strings pass through unchanged.
 */
package com.seldenia.worktable.data;

/**
 * Fields start as null until set, and the getters return whatever was last stored.
 */
public class SmsSource {
    private String cfgid;
    private String cfgenname;
    private String cfgcnname;
    private String cfgdisc;
    private String cfgvalue;

    public String getCfgid() {
        return cfgid;
    }

    public void setCfgid(String cfgid) {
        this.cfgid = cfgid;
    }

    public String getCfgenname() {
        return cfgenname;
    }

    public void setCfgenname(String cfgenname) {
        this.cfgenname = cfgenname;
    }

    public String getCfgcnname() {
        return cfgcnname;
    }

    public void setCfgcnname(String cfgcnname) {
        this.cfgcnname = cfgcnname;
    }

    public String getCfgdisc() {
        return cfgdisc;
    }

    public void setCfgdisc(String cfgdisc) {
        this.cfgdisc = cfgdisc;
    }

    public String getCfgvalue() {
        return cfgvalue;
    }

    public void setCfgvalue(String cfgvalue) {
        this.cfgvalue = cfgvalue;
    }
}
