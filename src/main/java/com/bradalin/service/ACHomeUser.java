/*
 * Parses a home member from JSON; userId and account are both required, or the constructor throws
 * JSONException. userId has no getter and appears only in toString.
 */
package com.bradalin.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭成员
 */
public class ACHomeUser {
    private long userId;
    private String account;

    public ACHomeUser(JSONObject o) throws JSONException {
        userId = o.getLong("userId");
        account = o.getString("account");
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "ACHomeUser{userId=" + userId + ", account='" + account + "'}";
    }
}
