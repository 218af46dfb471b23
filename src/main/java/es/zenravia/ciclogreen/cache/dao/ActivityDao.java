/*
 * Reads and writes rows of the Activity table and turns each row into a TrackedActivity. The same
 * step loads the activity's points, paused points, time events and child activities through the
 * CacheManager's other DAOs. Every public method holds CacheManager.LOCK for its whole run, so the
 * nested reads in fromCursor happen inside that same lock. Errors are logged and returned as -1,
 * false or null rather than thrown, so callers must check the result.
 */
package es.zenravia.ciclogreen.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;

import java.util.ArrayList;

public class ActivityDao {
    private static final String TAG = "a";

    private static String TABLE_NAME = "Activity";

    private SQLiteDatabase database;
    private CacheManager cacheManager;

    public ActivityDao(CacheManager cacheManager, SQLiteDatabase database) {
        this.cacheManager = cacheManager;
        this.database = database;
    }

    /**
     * Columns are looked up by name in a SELECT * row, so the cursor must already be positioned on
     * a row. Each call also makes four further lookups keyed by the activity's id: points, paused
     * points, times and children.
     */
    private TrackedActivity fromCursor(Cursor cursor) {
        TrackedActivity activity = new TrackedActivity();
        activity.setUuid(cursor.getString(cursor.getColumnIndex("id")));
        activity.setUserUuid(cursor.getString(cursor.getColumnIndex("userId")));
        activity.setActivityType(cursor.getInt(cursor.getColumnIndex("method")));
        activity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        activity.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        activity.setCycles(cursor.getInt(cursor.getColumnIndex("ciclos")));
        activity.setCreatedAt(cursor.getLong(cursor.getColumnIndex("date")));
        activity.setSource(cursor.getString(cursor.getColumnIndex("fromOrigin")));
        activity.setPosition(cursor.getInt(cursor.getColumnIndex("state")));
        activity.setStartAddress(cursor.getString(cursor.getColumnIndex("qrStart")));
        activity.setEndAddress(cursor.getString(cursor.getColumnIndex("qrEnd")));
        // isDriver holds 0, 1 or -1, and only 0 reads back as stored. A freshly inserted row (-1)
        // or an automatic one therefore loads as not stored, while a manual one saved with stored
        // true (written as 0) loads as stored.
        activity.setStored(cursor.getInt(cursor.getColumnIndex("isDriver")) == 0); // Reverse logic: instead of driven, we define stored
        activity.setPoints(cacheManager.positions.getPoints(activity.getUuid()));
        activity.setExtraPoints(cacheManager.markers.getPoints(activity.getUuid()));
        activity.setEvents(cacheManager.stats.getTimes(activity.getUuid()));
        // Only 1 counts as automatic; insert always writes 1 or 0.
        activity.setAutomatic(cursor.getInt(cursor.getColumnIndex("isAutomatic")) == 1);
        activity.setChildActivities(cacheManager.samples.getChildren(activity.getUuid()));

        return activity;
    }

    /**
     * @return the new row id, or -1 on error
     */
    public int insert(TrackedActivity activitie, boolean isAutomatic) {

        // The QR columns start empty and isDriver starts at -1 whatever the activity holds; update
        // fills them in later for manual activities. The id column takes the activity's uuid,
        // which is separate from the SQLite row id returned here.
        synchronized (CacheManager.LOCK) {
            try {

                ContentValues initialValues = new ContentValues();
                initialValues.put("id", activitie.getUuid());
                initialValues.put("userId", activitie.getUserUuid());
                initialValues.put("method", activitie.getActivityType());
                initialValues.put("distance", activitie.getDistance());
                initialValues.put("duration", activitie.getDuration());
                initialValues.put("ciclos", activitie.getCycles());
                initialValues.put("date", activitie.getCreatedAt());
                initialValues.put("fromOrigin", activitie.getSource());
                initialValues.put("state", activitie.getPosition());
                initialValues.put("qrStart", "");
                initialValues.put("qrEnd", "");
                initialValues.put("isDriver", -1);
                initialValues.put("isAutomatic", isAutomatic ? 1 : 0);

                // SQLiteDatabase.insert returns a long row id, or -1 on failure. The value is
                // narrowed to int, and ActivityTracker treats any result of 0 or below as failure.
                return (int) database.insert(TABLE_NAME, null, initialValues);

            } catch (Exception e) {
                Logger.error(TAG, "Error in add Activity: " + e.getMessage());
                ErrorLogger.log(e);
                return -1;
            }
        }
    }

    public int deleteById(String id) {

        synchronized (CacheManager.LOCK) {
            try {
                // Rows keyed by this activity are removed from the positions, stats and routes
                // DAOs first. If any of those throws, the Activity row is left in place and -1 is
                // returned.
                cacheManager.positions.deleteByActivity(id);
                cacheManager.stats.deleteByActivity(id);
                cacheManager.routes.deleteByActivity(id);

                // Returns the number of Activity rows removed, or 0 when no row has this id.
                return database.delete(TABLE_NAME, "id=?", new String[]{id});

            } catch (Exception e) {
                Logger.error(TAG, "Error in delete: " + e.getMessage());
                ErrorLogger.log(e);
                return -1;
            }
        }
    }

    /**
     * @return true if everything was fine
     */
    public boolean deleteAll() {

        synchronized (CacheManager.LOCK) {
            try {
                // Removes every row but keeps the table; the other tables are not touched here.
                database.execSQL("DELETE FROM " + TABLE_NAME);
                return true;

            } catch (Exception ex) {
                Logger.error(TAG, "Error in deleteActivities: " + ex.getMessage());
                ErrorLogger.log(ex);
            }

            return false;
        }
    }

    /**
     * @return the first activity in progress (state -1) of the given kind, or null
     */
    public TrackedActivity findCurrent(boolean isAutomatic) {

        synchronized (CacheManager.LOCK) {
            Cursor cursor = null;

            try {
                // isAutomatic is written into the SQL as a literal 1 or 0, so no arguments are
                // bound. When several rows match, ordering by id makes the lowest id win: of two
                // in-progress manual rows with ids "B…" and "A…", the "A…" row is returned.
                String sql = "SELECT * FROM " + TABLE_NAME + " WHERE state=-1";
                sql += " AND isAutomatic = " + (isAutomatic ? "1" : "0");
                sql += " ORDER BY id ";

                cursor = database.rawQuery(sql, null);

                // Only the first row is mapped, and the finally block still closes the cursor
                // after this return.
                if (cursor.moveToNext()) {
                    return fromCursor(cursor);
                }
                return null;

            } catch (Exception ex) {
                Logger.error(TAG, "Error in getCurrentTrack: " + ex.getMessage());
                ErrorLogger.log(ex);
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Gets all pending activities (state 0) that are stored locally.
     *
     * @return pending activities, or null on error
     */
    public ArrayList<TrackedActivity> getPending() {

        synchronized (CacheManager.LOCK) {
            ArrayList<TrackedActivity> activities;
            Cursor cursor = null;

            try {
                activities = new ArrayList<>();
                // An empty table gives an empty list, not null. Null signals only an exception,
                // including one thrown while mapping a row, and then the rows already read are
                // discarded.
                String sql = "SELECT * FROM " + TABLE_NAME + " WHERE state=0";
                sql += " ORDER BY id ";

                cursor = database.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    activities.add(fromCursor(cursor));
                }
                return activities;

            } catch (Exception ex) {
                Logger.error(TAG, "Error in readPendingActivities: " + ex.getMessage());
                ErrorLogger.log(ex);
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Update one activity by its id.
     *
     * @param activity changed activity to be updated at database
     * @return number of updated rows, or -1 on error
     */
    public int update(TrackedActivity activity) {

        synchronized (CacheManager.LOCK) {
            try {

                // The id is not written; it serves only as the WHERE key, so a uuid with no
                // matching row updates nothing and returns 0.
                ContentValues initialValues = new ContentValues();
                initialValues.put("userId", activity.getUserUuid());
                initialValues.put("method", activity.getActivityType());
                initialValues.put("distance", activity.getDistance());
                initialValues.put("duration", activity.getDuration());
                initialValues.put("ciclos", activity.getCycles());
                initialValues.put("date", activity.getCreatedAt());
                initialValues.put("fromOrigin", activity.getSource());
                initialValues.put("state", activity.getPosition());

                // Only manual activities save their QR addresses and stored flag. Automatic ones
                // are reset to the same blanks insert writes, so update cannot make them read back
                // as stored.
                if (!activity.isAutomatic()) {
                    initialValues.put("qrStart", activity.getStartAddress());
                    initialValues.put("qrEnd", activity.getEndAddress());
                    // The flag is stored inverted: stored true saves 0 and false saves 1, matching
                    // the test for 0 in fromCursor.
                    initialValues.put("isDriver", activity.isStored() ? 0 : 1); // Reverse logic: instead of driven, we define stored
                } else {
                    initialValues.put("qrStart", "");
                    initialValues.put("qrEnd", "");
                    initialValues.put("isDriver", -1);
                }

                return database.update(TABLE_NAME, initialValues, "id=?", new String[]{activity.getUuid()});

            } catch (Exception ex) {
                Logger.error(TAG, "Error updateActivity: " + ex.getMessage());
                ErrorLogger.log(ex);
            }
        }

        // Reached only through the catch, because the try returns on success.
        return -1;
    }
}
