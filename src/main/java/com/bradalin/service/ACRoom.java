/*
 * Parses a room from one JSON object; a missing homeId, roomId or name throws JSONException. Only
 * roomId has a getter, the id later room and device calls take.
 */
package com.bradalin.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间
 */
public class ACRoom {
    private long homeId;
    private long roomId;
    private String name;

    public ACRoom(JSONObject o) throws JSONException {
        homeId = o.getLong("homeId");
        roomId = o.getLong("roomId");
        name = o.getString("name");
    }

    public long getRoomId() {
        return roomId;
    }

    @Override
    public String toString() {
        return "ACRoom{homeId=" + homeId + ", roomId=" + roomId + ", name='" + name + "'}";
    }
}
