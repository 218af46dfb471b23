/*
 * Keeps the track points recorded while an activity is paused in the PointPaused table, which uses
 * the same columns as regular points. Points are added one at a time, removed per activity or all
 * at once, and read back newest first. All methods lock the shared CacheManager.LOCK and log any
 * failure. They then return -1, false or the points read so far.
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

public class PointPausedDao {

    private static final String TAG = "d";
    private static String TABLE_NAME = "PointPaused";
    private SQLiteDatabase db;

    public PointPausedDao(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row or an exception is caught.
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
                Logger.error(TAG, "Error in addPointPause: " + e.getMessage());
                ErrorLogger.log(e);
                return -1;
            }

            return (int) pointId;
        }
    }


    /**
     * Uses execSQL, which gives no row count, so it returns true even when the activity had no
     * paused points and false only on an exception.
     */
    public boolean deleteByActivity(String uuid) {
        synchronized (CacheManager.LOCK) {

            try {
                db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE activityId = ?", new String[]{uuid});

            } catch (Exception e) {
                Logger.error(TAG, "Error in deletePoints: " + e.getMessage());
                ErrorLogger.log(e);
                return false;
            }

            return true;
        }
    }

    /**
     * Removes every paused point for all activities.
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
     * Returns the paused points in descending time order, so the latest comes first: points at
     * times 100, 200 and 300 come back as 300, 200, 100. Rows read before a failure are still
     * returned, and the cursor is closed in finally.
     */
    public ArrayList<TrackPoint> getPoints(String uuid) {
        synchronized (CacheManager.LOCK) {
            ArrayList<TrackPoint> points = new ArrayList<>();

            Cursor cursor = null;
            try {

                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE activityId = ? ORDER BY time DESC", new String[]{String.valueOf(uuid)});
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
