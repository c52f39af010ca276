package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成签名
 *
 * signature = lowercase hex of HmacSHA256(key: token, text: timeout + timestamp + nonce), with the
 * signed-in user's token (preferences, KEY_TOKEN), AUTH_TIMEOUT and the time in seconds as decimal
 * text, and 16 random hex digits as nonce. The cloud accepts it until timestamp + timeout.
 */
public class ACHelper {
    private static final SecureRandom random = new SecureRandom();

    public ACSignature genSignature() {
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = String.format("%016x", random.nextLong());
        String token = PreferencesUtils.getString(AC.context, ACConfiguration.KEY_TOKEN, "");
        String signature = sign(token, String.valueOf(ACConfiguration.AUTH_TIMEOUT), String.valueOf(timestamp), nonce);
        return new ACSignature(timestamp, ACConfiguration.AUTH_TIMEOUT, signature, nonce);
    }

    public static String sign(String token, String timeout, String timestamp, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal((timeout + timestamp + nonce).getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
