package com.belretra.viettelottcommons.resource;

import app.datetime.DateUtils2;

import java.util.ArrayList;

/**
 * A page of top-ups with the wallet after them.
 */
public class TopupHistory {

    public int total = 0;
    public Wallet wallet = null;
    public ArrayList<HistoryData> data = null;

    /**
     * One top-up: its amounts, where it came from and where it was asked ("tv" or the app), at
     * created_time ("yyyy-MM-dd'T'HH:mm:ssZ").
     */
    public static class HistoryData {
        public Wallet wallet = null;
        public Source source = null;
        public String request_from = null;
        public String created_time = null;

        public static class Source {
            public String display_name = null;

            public String getDisplay_name() {
                return display_name;
            }
        }

        /**
         * The day as "dd/MM/yyyy".
         */
        public String getDateDisplay() {
            return DateUtils2.reformatDate(created_time, "yyyy-MM-dd'T'HH:mm:ssZ", "dd/MM/yyyy");
        }

        /**
         * The time as "HH:mm".
         */
        public String getHourDisplay() {
            return DateUtils2.reformatDate(created_time, "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
        }

        public String getRequest_from() {
            return request_from;
        }

        public Source getSource() {
            return source;
        }

        public Wallet getWallet() {
            return wallet;
        }
    }

    public ArrayList<HistoryData> getData() {
        return data;
    }

    public Wallet getWallet() {
        return wallet;
    }
}
