package com.belretra.viettelottcommons.resource;

/**
 * Where the user stopped a programme, time_offset in seconds.
 */
public class Resume {

    public String id = null;
    public String program_id = null;
    public int time_offset = 0;

    public String getId() {
        return id;
    }

    public String getProgram_id() {
        return program_id;
    }

    public int getTime_offset() {
        return time_offset;
    }
}
