/*
 * Mutable holder for an access token, a family name and a token secret, each null until set. Plain
 * getters and setters wrap them, but the fields are public, so callers can also assign them
 * directly.
 */
package com.belretra.viettelottcommons.resource;

public class AccessToken {
    public String access_token = null;
    public String familyName = null;
    public String token_secret = null;

    public String getAccess_token() {
        return access_token;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getToken_secret() {
        return token_secret;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setToken_secret(String token_secret) {
        this.token_secret = token_secret;
    }
}
