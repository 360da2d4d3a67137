package com.renroren.jrh.utils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/** Kept for the callers that use it; https is handled by {@link HttpClient}. */
public class HttpsClientUtil {
    private HttpsClientUtil() {
    }

    /**
     * Same as HttpClient.sendPost. http URLs work here as well.
     */
    public static JSONObject sendPost(String url, JSONObject data)
            throws NoSuchAlgorithmException, KeyManagementException, IOException {
        return HttpClient.sendPost(url, data);
    }
}
