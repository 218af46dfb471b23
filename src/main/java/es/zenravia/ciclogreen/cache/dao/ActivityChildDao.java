/*
 * Stores and loads child activities in the ActivityChild table, each linked to a parent through
 * fatherId. Every public method synchronizes on the shared CacheManager.LOCK, so these calls run
 * one at a time alongside any other code that locks the same object. getChildren builds each child
 * with readChild, which also fills in its points, extra points and events from the manager's
 * positions, markers and stats stores. delete clears the positions, stats and routes rows for an
 * id before it removes the child row. Failures are logged and returned as -1, false or a partial
 * list rather than thrown.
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

public class ActivityChildDao {

    private static final String TAG = "b";
    private static String TABLE_NAME = "ActivityChild";
    /**
     * Gives access to the related stores that readChild and delete call with the child's id.
     */
    private CacheManager databaseManager;
    private SQLiteDatabase db;

    public ActivityChildDao(CacheManager databaseManager, SQLiteDatabase db){
        this.databaseManager = databaseManager;
        this.db = db;
    }

    /**
     * Builds one activity from the cursor's current row, so the cursor must already be positioned
     * on a row; getChildren calls it while still holding CacheManager.LOCK.
     */
    private TrackedActivity readChild(Cursor cursor) {
        TrackedActivity activity = new TrackedActivity();
        activity.setUuid(cursor.getString(cursor.getColumnIndex("id")));
        activity.setActivityType(cursor.getInt(cursor.getColumnIndex("method")));
        activity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        activity.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        activity.setCycles(cursor.getInt(cursor.getColumnIndex("ciclos")));
        activity.setCreatedAt(cursor.getLong(cursor.getColumnIndex("date")));
        activity.setStartAddress(cursor.getString(cursor.getColumnIndex("qrStart")));
        activity.setEndAddress(cursor.getString(cursor.getColumnIndex("qrEnd")));
        // Stored is true only when isDriver is 0; insert always writes -1, so a row added here
        // reads back with stored false.
        activity.setStored(cursor.getInt(cursor.getColumnIndex("isDriver")) == 0);
        // Related rows are loaded from the other tables by the child's id
        activity.setPoints(databaseManager.positions.getPoints(activity.getUuid()));
        activity.setExtraPoints(databaseManager.markers.getPoints(activity.getUuid()));
        activity.setEvents(databaseManager.stats.getTimes(activity.getUuid()));

        return activity;
    }

    /**
     * Writes the activity as a child of fatherId and returns the new row id, or -1 when SQLite
     * rejects the row or an exception is caught. The activity's start and end addresses are not
     * saved: qrStart and qrEnd are written as empty strings, so they read back empty.
     */
    public int insert(TrackedActivity activity, String fatherId) {
        synchronized (CacheManager.LOCK) {
            long activityId = 0L;
            try {
                ContentValues values = new ContentValues();
                values.put("id", activity.getUuid());
                values.put("fatherId", fatherId);
                values.put("method", activity.getActivityType());
                values.put("distance", activity.getDistance());
                values.put("duration", activity.getDuration());
                values.put("ciclos", activity.getCycles());
                values.put("date", activity.getCreatedAt());
                values.put("qrStart", "");
                values.put("qrEnd", "");
                values.put("isDriver", -1);

                activityId = db.insert(TABLE_NAME, null, values);

            }catch(Exception e) {
                Logger.error(TAG, "Error in add Activity child: " + e.getMessage());
                ErrorLogger.log(e);
                return -1;
            }

            // The long row id is narrowed to int for the return value.
            return (int) activityId;
        }
    }

    /**
     * Deletes the positions, stats and routes rows for the id before the child row itself. It
     * returns the number of child rows deleted, which is 0 when nothing matched, or -1 on any
     * exception; rows already removed by an earlier step stay removed.
     */
    public int delete(String activityId) {
        synchronized (CacheManager.LOCK) {
            int i = 0;
            try {
                databaseManager.positions.deleteByActivity(activityId);
                databaseManager.stats.deleteByActivity(activityId);
                databaseManager.routes.deleteByActivity(activityId);

                i = db.delete(TABLE_NAME, "id=?", new String[]{activityId});
                return i;

            } catch (Exception e) {
                Logger.error(TAG, "Error in delete child: " + e.getMessage());
                ErrorLogger.log(e);
                return -1;
            }
        }
    }

    public boolean deleteAll() {
        synchronized (CacheManager.LOCK) {
            try {
                // Removes every row of this table only; rows in the related stores are left in
                // place.
                db.execSQL("DELETE FROM " + TABLE_NAME);

            } catch (Exception e) {
                Logger.error(TAG, "Error in deleteActivities child: " + e.getMessage());
                ErrorLogger.log(e);
                return false;
            }

            return true;
        }
    }


    /**
     * Returns every child of fatherId ordered by the id column. The lock is held for the whole
     * read, including the related-row loads in readChild. If an exception occurs, the list holds
     * the children read before it, and the finally block closes the cursor on every path.
     */
    public ArrayList<TrackedActivity> getChildren(String fatherId) {
        synchronized (CacheManager.LOCK) {
            ArrayList<TrackedActivity> activities = new ArrayList<>();

            Cursor cursor = null;
            try {
                String strSql = "SELECT * FROM " + TABLE_NAME + " WHERE fatherId=?";
                strSql += " ORDER BY id";

                cursor = db.rawQuery(strSql, new String[]{String.valueOf(fatherId)});
                while (cursor.moveToNext()) {
                    activities.add(readChild(cursor));
                }

            } catch (Exception e) {
                Logger.error(TAG, "Error in getChilds: " + e.getMessage());
                ErrorLogger.log(e);
                return activities;

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return activities;
        }
    }
}
