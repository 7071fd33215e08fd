/*
 * An immutable value for one notification row: id holds the table's _id, and title and message
 * hold its text.
 */
package com.xyz.khalid.models;

/** One row of the notification table. */
public class NotificationModel {
    public final long id;
    public final String title;
    public final String message;

    public NotificationModel(long id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }
}
