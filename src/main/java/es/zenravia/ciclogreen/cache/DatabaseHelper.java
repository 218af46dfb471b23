package es.zenravia.ciclogreen.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This helper class manages database creation and update.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Version 50 appears three times here (open-helper version, stored preference, comparison);
     * all must change together.
     */
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private Context context;

    /**
     * The tables of the bundled CiclogreenApp.db asset, name and columns, for building them on an
     * open connection, beneath which the asset cannot be copied; they must change with the asset.
     */
    private static final String[][] TABLES = {
            {"Activity", "id TEXT, userId TEXT, method INTEGER, distance INTEGER, duration INTEGER, ciclos INTEGER, date INTEGER, fromOrigin TEXT, state INTEGER, qrStart TEXT, qrEnd TEXT, isDriver INTEGER, isAutomatic INTEGER"},
            {"ActivityChild", "id TEXT, fatherId TEXT, method INTEGER, distance INTEGER, duration INTEGER, ciclos INTEGER, date INTEGER, qrStart TEXT, qrEnd TEXT, isDriver INTEGER"},
            {"Point", "activityId TEXT, latitude REAL, longitude REAL, time INTEGER, speed REAL, accuracy REAL, altitude REAL, bearing REAL"},
            {"PointPaused", "activityId TEXT, latitude REAL, longitude REAL, time INTEGER, speed REAL, accuracy REAL, altitude REAL, bearing REAL"},
            {"Times", "activityId TEXT, time INTEGER, status INTEGER"},
            {"AutoActivityRecognition", "activityId TEXT"}
    };

    public DatabaseHelper(Context context) {
        // Constructing the helper touches files on disk through checkDatabaseVersion before any
        // open.
        super(context, "CiclogreenApp.db", null, 50);

        this.context = context;

        checkDatabaseVersion();
    }

    /**
     * Copy db from assets.
     */
    private void copyDatabaseFromAssets() {
        // The target path comes from the platform database location, so the copy lands where
        // SQLiteOpenHelper will open it.
        String folder = context.getDatabasePath("CiclogreenApp.db").getParent();
        String path = context.getDatabasePath("CiclogreenApp.db").getPath();

        File f = new File(folder);

        if (!f.exists()) {
            // mkdir creates only the last directory level; a missing parent makes the copy give up
            // here.
            if (!f.mkdir()) {
                Logger.error(TAG, "Unable to create database directory");
                return;
            }
        }

        InputStream databaseInput = null;
        OutputStream databaseOutput = null;

        try {

            databaseInput = context.getAssets().open("CiclogreenApp.db");
            databaseOutput = new FileOutputStream(path);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((length = databaseInput.read(buffer)) > 0) {
                databaseOutput.write(buffer, 0, length);
            }
            databaseOutput.flush();

            // Set new database version
            PreferencesUtils.putValue(context, "ciclogreen_version_db", 50);

        } catch (IOException ex) {
            Logger.error(TAG, "Unable to read database .db: " + ex.getCause());
            ErrorLogger.log(ex);

        } finally {

            try {

                if (databaseInput != null)
                    databaseInput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {

                if (databaseOutput != null)
                    databaseOutput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the app.
     *
     * @return true if it exists, false if it doesn't.
     */
    private boolean databaseExists() {
        // Check if database exists
        return context.getDatabasePath("CiclogreenApp.db").exists();
    }

    /**
     * Checking version and erasing database if necessary
     */
    private void checkDatabaseVersion() {

        // Delete old database name
        try {
            if (!context.getDatabasePath("Ciclogreen.db").delete()) {
                Logger.error(TAG, "Unable to update database");
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // Erasing database if a new version of the database is configured
        if (databaseExists() && 50 > PreferencesUtils.getInt2(context, "ciclogreen_version_db", 1)) {
            if (!context.getDatabasePath("CiclogreenApp.db").delete()) {
                Logger.error(TAG, "Unable to update database");
            }
            // Written even when the delete failed, so a stale file is not retried on the next
            // start.
            PreferencesUtils.putValue(context, "ciclogreen_version_db", 50);
        }

        // Runs after any deletion above, so an outdated file is replaced by the bundled asset in
        // the same call.
        if (!databaseExists()) {
            copyDatabaseFromAssets();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        try {
            Logger.debug(TAG, "[onCreate] Creating database");
            // The connection is already open, so the asset's tables are created on it rather than
            // the asset file being copied beneath it.
            for (String[] table : TABLES) {
                database.execSQL("CREATE TABLE " + table[0] + " (" + table[1] + ")");
            }
            // As after a copy, so the next start does not take this file for an old one and delete it.
            PreferencesUtils.putValue(context, "ciclogreen_version_db", 50);

        } catch (SQLiteException ex) {
            Logger.error(TAG, "Error creating database: " + ex.getMessage());
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            Logger.debug(TAG, "[onUpgrade] Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

            // An upgrade drops the tables and creates them again, discarding existing rows.
            for (String[] table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table[0]);
            }
            onCreate(db);

        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
            ErrorLogger.log(ex);
        }
    }
}
