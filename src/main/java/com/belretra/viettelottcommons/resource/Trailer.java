package com.belretra.viettelottcommons.resource;

public class Trailer {

    public String pid = null;

    public String getPid() {
        return pid;
    }
}
