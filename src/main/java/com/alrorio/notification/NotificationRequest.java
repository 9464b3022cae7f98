package com.alrorio.notification;

import java.util.Map;

/**
 * A push message: the receiver's token and the data the receiving app reads.
 */
public class NotificationRequest {

    private String to;
    private Map<String, String> data;

    public NotificationRequest(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
