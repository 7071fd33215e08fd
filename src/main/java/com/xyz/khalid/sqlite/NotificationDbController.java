/*
 * Creates the one-table database "notifications.db" at version 1 and reads its unread rows into
 * NotificationModel objects.
 */
package com.xyz.khalid.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xyz.khalid.models.NotificationModel;

import java.util.ArrayList;

/** The received notifications, each with a read flag. */
public class NotificationDbController extends SQLiteOpenHelper {

    public NotificationDbController(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // is_read defaults to 0, so an inserted row counts as unread until it is set otherwise.
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " message TEXT, is_read INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<NotificationModel> getUnreadData() {
        ArrayList<NotificationModel> unread = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("notification", new String[]{"_id", "title", "message"},
                "is_read = ?", new String[]{"0"}, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                unread.add(new NotificationModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        // Closes the helper's open database after reading; the next getReadableDatabase opens it
        // again.
        close();
        return unread;
    }
}
