/*
 * Opens the app's SQLite database through DatabaseHelper and exposes one DAO per table as public
 * fields, all built on the same writable connection. The static LOCK serializes the open, close
 * and reset steps here, and also every DAO operation that synchronizes on it. After closeDatabase,
 * the DAO fields still hold the closed connection until openDatabase runs again and replaces them.
 */
package es.zenravia.ciclogreen.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import es.zenravia.ciclogreen.cache.dao.ActivityChildDao;
import es.zenravia.ciclogreen.cache.dao.ActivityDao;
import es.zenravia.ciclogreen.cache.dao.ActivityRecognitionDao;
import es.zenravia.ciclogreen.cache.dao.PointDao;
import es.zenravia.ciclogreen.cache.dao.PointPausedDao;
import es.zenravia.ciclogreen.cache.dao.TimeDao;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

public class CacheManager {
    private static final String TAG = "a";

    /**
     * Shared by the DAOs as well as this class, and static, so it guards all CacheManager
     * instances together.
     */
    public static final Object LOCK = new Object();

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private Context context;

    public PointDao positions;
    public PointPausedDao markers;
    public TimeDao stats;
    public ActivityDao activities;
    public ActivityChildDao samples;
    public ActivityRecognitionDao routes;

    public CacheManager(Context context) {
        this.context = context;
        openDatabase();
    }

    /**
     * Empties the six tables but keeps their schema; one exception ends the sequence, so tables
     * after the failing one keep their rows.
     */
    public void resetDatabase() {

        synchronized (LOCK) {
            try {

                // Delete all tables
                positions.deleteAll();
                markers.deleteAll();
                stats.deleteAll();
                activities.deleteAll();
                samples.deleteAll();
                routes.deleteAll();

            } catch (Exception ex) {
                Logger.error(TAG, "Error in resetDatabase: " + ex.getMessage());
                ErrorLogger.log(ex);
            }
        }
    }

    public void closeDatabase() {

        synchronized (LOCK) {
            try {
                // The connection is closed before the helper that produced it.
                database.close();
                helper.close();

            } catch (Exception ex) {
                Logger.error(TAG, "Error closing database: " + ex.getMessage());
                ErrorLogger.log(ex);
            }
        }
    }

    public void openDatabase() {

        synchronized (LOCK) {
            // Building the helper runs its version check, which may delete the file or copy the
            // bundled one before getWritableDatabase opens it.
            helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();

            // Init table accessors
            positions = new PointDao(database);
            markers = new PointPausedDao(database);
            stats = new TimeDao(database);
            // These two DAOs take this manager so they can read related rows through the other DAO
            // fields at call time, which keeps them on the current connection after a reopen.
            activities = new ActivityDao(this, database);
            samples = new ActivityChildDao(this, database);
            routes = new ActivityRecognitionDao(database);
        }
    }
}
