package com.belretra.viettelottcommons.resource;

/**
 * The account of a sign-in: who signed in and the token the session then sends.
 */
public class Login {
    public String login_id = null;
    public String user_id = null;
    public String account_name = null;
    public String phone_number = null;
    public String access_token = null;
    public String charge_account = null;

    public String getLogin_id() {
        return login_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getCharge_account() {
        return charge_account;
    }
}
