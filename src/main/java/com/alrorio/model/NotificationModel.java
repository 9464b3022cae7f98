/*
 * A read-only notification with id, message, date and heure as strings; with getters only, its
 * fields are set by a mapper such as Firestore's toObject.
 */
package com.alrorio.model;

/**
 * A notification of Notification/{uid}.
 */
public class NotificationModel {

    private String id;
    private String message;
    private String date;
    private String heure;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getHeure() {
        return heure;
    }
}
