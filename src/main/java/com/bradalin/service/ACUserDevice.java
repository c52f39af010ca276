/*
 * Parses a device of a home from JSON and requires deviceId, physicalDeviceId, homeId and roomId,
 * each of which otherwise throws JSONException. deviceId is the id later calls take to move,
 * remove or delete the device, while physicalDeviceId is the id passed when adding it. roomId is
 * read like any other number.
 */
package com.bradalin.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭中的设备，roomId为0表示不在任何房间
 */
public class ACUserDevice {
    private long deviceId;
    private String physicalDeviceId;
    private long homeId;
    private long roomId;

    public ACUserDevice(JSONObject o) throws JSONException {
        deviceId = o.getLong("deviceId");
        physicalDeviceId = o.getString("physicalDeviceId");
        homeId = o.getLong("homeId");
        roomId = o.getLong("roomId");
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getRoomId() {
        return roomId;
    }

    @Override
    public String toString() {
        return "ACUserDevice{deviceId=" + deviceId + ", physicalDeviceId='" + physicalDeviceId
                + "', homeId=" + homeId + ", roomId=" + roomId + '}';
    }
}
