/*
 * Creates the SQLite file "altetra_insight.db" at schema version 1 with a single events table that
 * queues events until they are sent.
 */
package com.altetra.insight;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the tracked events, as event URLs, until the dispatcher has sent them.
 */
class TrackingDatabase extends SQLiteOpenHelper {

    TrackingDatabase(Context context) {
        super(context, "altetra_insight.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each row holds the event text, which may not be null, plus integer time and time-zone
        // columns; AUTOINCREMENT means an _id is never reused, so ids keep the insertion order.
        database.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL, time INTEGER, time_zone INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
