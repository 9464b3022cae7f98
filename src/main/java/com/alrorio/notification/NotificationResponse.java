package com.alrorio.notification;

/**
 * The push endpoint's answer: how many messages it accepted.
 */
public class NotificationResponse {

    public int success;
}
