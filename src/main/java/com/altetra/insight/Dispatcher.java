/*
 * Sends stored tracking events and deletes each one the server accepts. report only queues a
 * DispatchTask on the shared executor, so the sending runs on that thread after any tasks queued
 * before it. The task walks every row of the events table, requests the URL stored in its event
 * column, and deletes the row when the reply code is 2xx. Rows that fail stay in the table for a
 * later dispatch.
 */
package com.altetra.insight;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ScheduledExecutorService;

class Dispatcher {

    /**
     * The database from which to pull events then dispatch them.
     */
    private final TrackingDatabase database;

    /**
     * The executor service that will run all my tasks.
     */
    private final ScheduledExecutorService executor;

    private final String userAgent;

    Dispatcher(TrackingDatabase database, ScheduledExecutorService executor, String userAgent) {
        this.database = database;
        this.executor = executor;
        this.userAgent = userAgent;
    }

    public void report() {
        executor.submit(new DispatchTask());
    }

    public class DispatchTask implements Runnable {

        @Override
        public void run() {
            SQLiteDatabase db = database.getWritableDatabase();
            Cursor events = db.query("events", null, null, null, null, null, null);

            // The deletes of the whole pass are grouped in one transaction, which is committed
            // after the loop.
            db.beginTransaction();
            while (events.moveToNext()) {
                String id = events.getString(events.getColumnIndex("_id"));
                String event = events.getString(events.getColumnIndex("event"));

                if (report(event)) {
                    db.delete("events", "_id=?", new String[]{id});
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            events.close();
        }

        /**
         * Returns true only for a response code from 200 through 299. For example, 204 counts as
         * sent, while 304 or 500 leave the row in place. Malformed URLs and I/O failures also
         * return false.
         */
        private boolean report(String eventUrl) {
            try {
                URL url = new URL(eventUrl);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                setUserAgent(connection);

                // Both timeouts are 10 000 ms, so the wait on one unreachable event is bounded on
                // the executor thread.
                connection.setReadTimeout(10 * 1000);
                connection.setConnectTimeout(10 * 1000);

                connection.connect();

                int responseCode = connection.getResponseCode();
                connection.disconnect();

                return responseCode >= 200 && responseCode < 300;
            } catch (MalformedURLException e) {
                // Ignore.
            } catch (IOException e) {
                // Ignore.
            }

            return false;
        }

        private void setUserAgent(URLConnection connection) {
            connection.addRequestProperty("User-Agent", userAgent);
        }
    }
}
