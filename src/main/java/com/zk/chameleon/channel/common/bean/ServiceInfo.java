package com.zk.chameleon.channel.common.bean;

import com.zk.chameleon.channel.utils.TimeUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common request fields and the request signature.
 */
public class ServiceInfo {
    /** A channel id that replaces the manifest's while it is not -1. */
    public static int DYNAMIC_ID = -1;

    /**
     * Builds a new map on each call, so callers may add their own fields. The time is in whole
     * seconds, taken at call time.
     */
    public static Map<String, Object> getServerPublicParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("app_version", "" + DeviceInfo.getInstance().getVersionCode());
        params.put("clientid", DeviceInfo.getInstance().getIMEI());
        params.put("time", TimeUtil.unixTimeString());
        return params;
    }

    /**
     * MD5 of "k1=v1&k2=v2&...&key=APPKEY" over the map in its own key order, "sign" left out.
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // The text follows the map's iteration order, so an unsorted map signs differently.
        // putSign sorts before it signs.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(SdkInfo.getInstance().getUnionAppKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned. %032x keeps leading zeros, so the hex is
            // always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The map sorted by key, with its sign added.
     */
    public static Map<String, Object> putSign(Map<String, Object> params) {
        // The sorted copy leaves the caller's map without a sign key.
        Map<String, Object> sorted = new TreeMap<>(params);
        // A "sign" already in the input is replaced. getSign skips it, so signing the result again
        // gives the same value.
        sorted.put("sign", getSign(sorted));
        return sorted;
    }
}
