/*
 * Builds a home from one JSON object in the bind service's answers; a missing or non-convertible
 * field makes the constructor throw JSONException, which ACGroupManager reports as
 * UNMARSHAL_ERROR. owner has no getter and shows only in toString.
 */
package com.bradalin.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭
 */
public class ACHome {
    private long homeId;
    private String name;
    private long owner;

    public ACHome(JSONObject o) throws JSONException {
        homeId = o.getLong("homeId");
        name = o.getString("name");
        owner = o.getLong("owner");
    }

    public long getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ACHome{homeId=" + homeId + ", name='" + name + "', owner=" + owner + '}';
    }
}
