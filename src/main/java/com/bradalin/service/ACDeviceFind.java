/*
 * Mutable pair of a device's LAN IP address and its physical device id, as found by a local
 * network lookup. toString prints both fields.
 */
package com.bradalin.service;

/**目前局域网设备查询放回类
 *  ip       查询到设备的局域网地址
 *  physicalDeviceId  物理设备id
 *
 */
public class ACDeviceFind {
    private String ip;
    private String physicalDeviceId;

    public ACDeviceFind(final String ip, final String physicalDeviceId) {
        this.ip = ip;
        this.physicalDeviceId = physicalDeviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public void setPhysicalDeviceId(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "ACDeviceFind{" +
                "ip='" + ip + '\'' +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                '}';
    }
}
