/*
 * Bundles the identity data sent with a request: domains, the user id as text, and a signature set
 * of timestamp, timeout, signature and nonce. It also carries the client's OS label, version and
 * device id. The three-argument constructor fills every field and takes the signature once from
 * ACHelper. The two-argument one leaves the sub-domain and all signature fields null and uses the
 * bare model name as the OS label.
 */
package com.bradalin.service;

import android.os.Build;

import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.utils.DeviceUtil;

/**
 * 包含majorDomain、subDomain、userId以及签名信息
 */
public class ACContext {
    private String majorDomain;
    private String subDomain;
    private String userId;

    private String traceId;
    private String traceStartTime;

    private ACHelper helper;
    private String timestamp;
    private String timeout;
    private String signature;
    private String nonce;

    private String os;
    private String version;
    private String deviceId;

    public ACContext(final String majorDomain, final String subDomain, final long userId) {
        this.majorDomain = majorDomain;
        this.subDomain = subDomain;
        // The numeric id is kept as decimal text, so 42L becomes "42"; setUserId later accepts any
        // string.
        this.userId = String.valueOf(userId);

        helper = new ACHelper();
        // The signature is generated only here, and its four values stay as taken for the object's
        // life. Only the timestamp can be replaced later, through setTimestamp.
        ACSignature sig = helper.genSignature();
        timestamp = String.valueOf(sig.getTimestamp());
        timeout = String.valueOf(sig.getTimeout());
        signature = sig.getSignature();
        nonce = sig.getNonce();

        os = "AndroidOS:" + Build.MODEL;
        version = DeviceUtil.getVersion();
        deviceId = DeviceUtil.getID();
    }

    public ACContext(final String majorDomain, final long userId) {
        this.majorDomain = majorDomain;
        this.userId = String.valueOf(userId);
        // Unlike the other constructor, there is no "AndroidOS:" prefix and no signature, so
        // getTimestamp, getTimeout, getSignature and getNonce return null.
        os = Build.MODEL;
        version = DeviceUtil.getVersion();
        deviceId = DeviceUtil.getID();
    }

    public String getMajorDomain() {
        return majorDomain;
    }

    public void setMajorDomain(String majorDomain) {
        this.majorDomain = majorDomain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTraceStartTime() {
        return traceStartTime;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getSignature() {
        return signature;
    }

    public String getNonce() {
        return nonce;
    }

    public String getOs() {
        return os;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceID() {
        return deviceId;
    }
}
