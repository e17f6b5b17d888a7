/*
 * Holds Mail entries with a total count, both settable. Total is not derived from data, so it can
 * differ from data.size(), and data is null until set.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Mail;

import java.util.ArrayList;

public class MailListRes {
    public int total = 0;
    public ArrayList<Mail> data = null;

    public MailListRes() {
    }

    public ArrayList<Mail> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public void setData(ArrayList<Mail> data) {
        this.data = data;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
