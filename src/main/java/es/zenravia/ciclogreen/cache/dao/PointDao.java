/*
 * Persists and reads GPS track points in the Point table, keyed by the owning activity's id in the
 * activityId column. Points are inserted one at a time, can be trimmed from a given time onward
 * with deleteAfter, and are read back in ascending time order. Each method holds the shared
 * CacheManager.LOCK for its whole body. Each reports failure by logging it and returning -1, false
 * or the points read so far.
 */
package es.zenravia.ciclogreen.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.TrackPoint;

import java.util.ArrayList;

public class PointDao {

    private static final String TAG = "c";
    private static String TABLE_NAME = "Point";
    private SQLiteDatabase db;

    public PointDao(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Adds one point for activity uuid and returns its row id, or -1 when SQLite reports a failed
     * insert or an exception is caught.
     */
    public int insert(TrackPoint point, String uuid)  {
        synchronized (CacheManager.LOCK) {
            long pointId = 0L;
            try {
                ContentValues values = new ContentValues();
                values.put("activityId", uuid);
                values.put("latitude", point.getLatitude());
                values.put("longitude", point.getLongitude());
                values.put("time", point.getTime());
                values.put("speed", point.getSpeed());
                values.put("accuracy", point.getAccuracy());
                values.put("altitude", point.getAltitude());
                values.put("bearing", point.getBearing());

                pointId = db.insert(TABLE_NAME, null, values);

            }catch(Exception e) {
                Logger.error(TAG, "Error in addPoint: " + e.getMessage());
                ErrorLogger.log(e);
                return -1;
            }

            return (int) pointId;
        }
    }

    /**
     * True only if at least one point was removed; an activity with no points and a failed delete
     * both give false.
     */
    public boolean deleteByActivity(String uuid) {
        synchronized (CacheManager.LOCK) {
            int i = 0;
            try {
                i = db.delete(TABLE_NAME, "activityId=?", new String[]{uuid});

            } catch (Exception e) {
                Logger.error(TAG, "Error in deletePoints: " + e.getMessage());
                ErrorLogger.log(e);
                return false;
            }

            return (i > 0);
        }
    }

    /**
     * Drops the activity's points whose time is at or after timeFrame and keeps earlier ones: with
     * timeFrame 1000, a point at 999 stays while points at 1000 and 1500 go. Returns true whenever
     * no exception is thrown, even if nothing matched.
     */
    public boolean deleteAfter(String uuid, long timeFrame) {
        synchronized (CacheManager.LOCK) {
            try {
                // timeFrame is a long, so it is placed in the SQL as a number, while uuid is
                // passed as a bound argument.
                db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE activityId = ? AND time >= " + timeFrame, new String[]{uuid});

            } catch (Exception e) {
                Logger.error(TAG, "Error in deletePoints: " + e.getMessage());
                ErrorLogger.log(e);
                return false;
            }

            return true;
        }
    }

    /**
     * Clears the whole table for all activities; returns false only when an exception is caught.
     */
    public boolean deleteAll() {
        synchronized (CacheManager.LOCK) {
            try {
                db.execSQL("DELETE FROM " + TABLE_NAME);

            } catch (Exception e) {
                Logger.error(TAG, "Error in deletePoints: " + e.getMessage());
                ErrorLogger.log(e);
                return false;
            }

            return true;
        }
    }


    /**
     * Rebuilds the activity's points oldest first, copying every stored column into a new
     * TrackPoint. On an exception the list keeps the points read so far, and the finally block
     * closes the cursor on every path.
     */
    public ArrayList<TrackPoint> getPoints(String uuid) {
        synchronized (CacheManager.LOCK) {
            ArrayList<TrackPoint> points = new ArrayList<>();

            Cursor cursor = null;
            try {

                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE activityId = ? ORDER BY time ASC", new String[]{String.valueOf(uuid)});
                while (cursor.moveToNext()) {
                    TrackPoint point = new TrackPoint();
                    point.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    point.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    point.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    point.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
                    point.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                    point.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                    point.setBearing(cursor.getFloat(cursor.getColumnIndex("bearing")));

                    points.add(point);
                }

            } catch (Exception e) {
                Logger.error(TAG, "Error in readPoints: " + e.getMessage());
                ErrorLogger.log(e);
                return points;

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return points;
        }
    }
}
