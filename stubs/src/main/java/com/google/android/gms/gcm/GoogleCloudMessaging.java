/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm).
 * Why: the GCM server and the Play services app cannot run here, and play-services-gcm is not
 * served in the API the app calls. register(...) returns a registration token at once, made from
 * the sender ids and a random UUID; the same sender ids get the same token again from this
 * process (one instance per process, as getInstance gives).
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Returns the token for these sender ids (made on first use). */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("stand-in GoogleCloudMessaging: no sender id");
        }
        StringBuilder key = new StringBuilder();
        for (String id : senderIds) {
            if (key.length() > 0) {
                key.append(',');
            }
            key.append(id);
        }
        String token = tokens.get(key.toString());
        if (token == null) {
            token = "standin-" + key.toString().replaceAll("[^A-Za-z0-9]", "_") + "-"
                    + UUID.randomUUID().toString().replace("-", "");
            tokens.put(key.toString(), token);
        }
        return token;
    }
}
