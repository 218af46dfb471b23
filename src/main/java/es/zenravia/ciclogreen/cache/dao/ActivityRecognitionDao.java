/*
 * Deletes rows from the AutoActivityRecognition table, either those of one activity or all of
 * them, while holding the shared CacheManager.LOCK, and logs failures instead of throwing them.
 */
package es.zenravia.ciclogreen.cache.dao;

import android.database.sqlite.SQLiteDatabase;

import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

public class ActivityRecognitionDao {

    private static final String TAG = "e";
    private static String TABLE_NAME = "AutoActivityRecognition";
    private SQLiteDatabase db;

    public ActivityRecognitionDao(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Returns true only when at least one row matched uuid; false covers both no matching rows and
     * a caught exception, so the two cases cannot be told apart.
     */
    public boolean deleteByActivity(String uuid) {
        synchronized (CacheManager.LOCK) {
            int i = 0;
            try {
                i = db.delete(TABLE_NAME, "activityId=?", new String[]{uuid});

            } catch (Exception e) {
                Logger.error(TAG, "Error in deleteActivityRecognition: " + e.getMessage());
                ErrorLogger.log(e);
                return false;
            }

            return (i > 0);
        }
    }

    public boolean deleteAll() {
        synchronized (CacheManager.LOCK) {
            try {
                // Has no WHERE clause, so every row is removed; returns true whenever no exception
                // is thrown.
                db.execSQL("DELETE FROM " + TABLE_NAME);

            } catch (Exception e) {
                Logger.error(TAG, "Error in deletePoints: " + e.getMessage());
                ErrorLogger.log(e);
                return false;
            }

            return true;
        }
    }
}
