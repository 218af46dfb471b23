/*
 * Records timestamped status values per activity in the Times table and returns them as TimedCount
 * objects. insert adds one row per call, and getTimes reads them back newest first, mapping time
 * to timestamp and status to count. Every method synchronizes on CacheManager.LOCK and logs
 * exceptions instead of rethrowing them.
 */
package es.zenravia.ciclogreen.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.activity.TimedCount;

import java.util.ArrayList;

public class TimeDao {

    private static final String TAG = "f";
    private static String TABLE_NAME = "Times";
    private SQLiteDatabase db;

    public TimeDao(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Stores value in the status column at time timeFrame for activity uuid. Returns the row id,
     * or -1 on a failed insert or caught exception.
     */
    public int insert(String uuid, int value, long timeFrame)  {
        synchronized (CacheManager.LOCK) {
            long pointId = 0L;
            try {
                ContentValues values = new ContentValues();
                values.put("activityId", uuid);
                values.put("time", timeFrame);
                values.put("status", value);

                pointId = db.insert(TABLE_NAME, null, values);

            }catch(Exception e) {
                Logger.error(TAG, "Error in addTime: " + e.getMessage());
                ErrorLogger.log(e);
                return -1;
            }

            return (int) pointId;
        }
    }

    /**
     * False means either that nothing matched uuid or that the delete threw.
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
     * Empties the table for all activities; returns true unless an exception is caught.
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
     * Returns the activity's entries newest first: rows at times 10 and 20 come back as 20, then
     * 10. If reading fails partway, the entries already collected are returned.
     */
    public ArrayList<TimedCount> getTimes(String uuid) {
        synchronized (CacheManager.LOCK) {
            ArrayList<TimedCount> values = new ArrayList<>();

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE activityId = ? ORDER BY time DESC", new String[]{String.valueOf(uuid)});
                while (cursor.moveToNext()) {
                    TimedCount timedCount = new TimedCount();
                    timedCount.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
                    timedCount.setCount(cursor.getInt(cursor.getColumnIndex("status")));
                    values.add(timedCount);
                }

            } catch (Exception e) {
                Logger.error(TAG, "Error in getTimesForActivity: " + e.getMessage());
                ErrorLogger.log(e);
                return values;

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return values;
        }
    }
}
