/*
 * Small helpers used around the app's requests: a phone-number check, a hex md5 digest, and a
 * reply parser that never throws.
 */
package com.velleno.bodhi.community.cn.utils;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.bean.Status;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class Utils {

    /**
     * A mainland mobile number: eleven digits starting with 13 to 19.
     */
    public static boolean isMobileNo(String mobile) {
        // Null gives false before the regex runs; for example 13800000001 passes, while
        // 12800000001 (second digit 2) or any twelve-digit number fails.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * The lower-case hex md5 of the text, 32 characters, as the server keeps passwords.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros: a digest
            // whose first byte is 0x0f would otherwise print only 31 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // A null text fails inside the try, so it also comes out as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses a reply into a Status. It runs on OkHttp's thread before the caller checks the text,
     * so an empty or broken reply gives a Status with code -1 instead of throwing.
     */
    public static Status jsonToStatus(String json) {
        try {
            Status status = new Gson().fromJson(json, Status.class);
            // A null result falls through to the -1 status, the same as a parse exception does.
            if (status != null) return status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Status status = new Status();
        status.code = -1;
        return status;
    }
}
