/*
 * Persists a mapping from a hash string to a Thrift-serialized list of service descriptions in one
 * SQLite table, with the hash as primary key and the list as a blob. start opens the writable
 * database and must run before the other operations, which all use the cached database field; stop
 * closes it and clears the field. An insert that finds the database full wipes the table and
 * retries, and a duplicate hash gets its own return code. countAndPurge empties the table once its
 * row count passes a threshold, and entries whose blob cannot be deserialized are deleted when
 * read.
 */
package com.amazon.whisperlink.port.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SerializeUtil;
import com.amazon.whisperlink.util.StringUtil;

import org.apache.thrift.TException;

import java.util.Collections;
import java.util.List;

/**
 * A database provider to store hash and services data.
 *
 */
public class AndroidHashServicesProvider extends SQLiteOpenHelper implements
        HashServicesProvider {
    private static final String TAG = "AndroidHashServicesProvider";
    // database name and version
    public static final String WP_HASHSERVICES_DB_NAME = "hashservices.db";
    public static final int WP_HASHSERVICES_DB_VERSION = 1;
    private static final String BLOB_TYPE = " BLOB";
    private static final String COMMA_SEPARATOR = ",";
    /**
     * Returned when the entry could not be stored.
     */
    private static final long INVALID_ID = -1;
    /**
     * Returned when the hash already exists; the stored entry is left unchanged.
     */
    private static final long INSERT_CONFLICT = -2;

    private static final String SQL_CREATE_TABLE = "CREATE TABLE hashservices (hash TEXT PRIMARY KEY"
            + COMMA_SEPARATOR + "services" + BLOB_TYPE + " )";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS hashservices";

    private static final int HASH_INDEX = 0;
    private static final int SERVICES_INDEX = 1;
    /**
     * Size cap in bytes, applied by onCreate each time the table is created.
     */
    private static final long MAX_DATABASE_SIZE = 1000000L; //1MB
    /**
     * Null until start succeeds and again after stop; methods either check it or rely on catching
     * the resulting exception.
     */
    private SQLiteDatabase database;

    private static final String[] DEFAULT_PROJECTION = new String[] {
            "hash",
            "services"
    };

    public AndroidHashServicesProvider(Context context) {
        super(context, WP_HASHSERVICES_DB_NAME, null, WP_HASHSERVICES_DB_VERSION);
    }

    /**
     * A serialization failure returns INVALID_ID without touching the database; otherwise the
     * result comes from addOneEntry.
     */
    @Override
    public long addHashServices(String hash, List<Description> services) {
        byte[] data = null;
        try {
            data = SerializeUtil.serializeServices(services);
        } catch (TException e) {
            Log.error(TAG, "Failed to serialize services", e);
            return INVALID_ID;
        }
        return addOneEntry(this.database, hash, data);
    }

    /**
     * Returns the number of rows removed, which is 0 when not started or when the hash is absent.
     */
    @Override
    public int deleteHashServices(String hash) {
        if (database == null) {
            Log.error(TAG, "Failed to delete the hash, database is null.");
            return 0;
        }
        Log.info(TAG, "Deleting entry with hash " + hash);
        return this.database.delete("hashservices", "hash=?",
                new String[]{hash});
    }

    @Override
    @NotNull
    public List<Description> getServicesByHash(String hash) {
        Cursor cursor = null;
        List<Description> result = Collections.emptyList();
        try {
            // database is not null-checked here: before start this call throws, and the catch
            // below turns that into an empty result.
            cursor = database.query(
                    "hashservices",
                    DEFAULT_PROJECTION,
                    "hash=?",
                    new String[]{hash},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(SERVICES_INDEX);
                if (data == null || data.length == 0) {
                    return result;
                }
                try {
                    result = SerializeUtil.deserializeServices(data);
                } catch (TException e) {
                    Log.error(TAG, "Failed to de-serialize services hash data", e);
                    // clean up the entry with this hash
                    deleteHashServices(hash);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "Fail to query database", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * close releases the helper's open database, and clearing the field makes the methods that
     * check it log and return early.
     */
    @Override
    public void stop() {
        this.close();
        this.database = null;
    }

    @Override
    public boolean hasHash(String hash) {
        Cursor cursor = null;
        try {
            cursor = this.database.query(
                    "hashservices",
                    new String[]{"hash"},
                    "hash=?",
                    new String[]{hash},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                String resultHash = cursor.getString(HASH_INDEX);
                return !StringUtil.isEmpty(resultHash);
            }
        } catch (Exception e) {
            Log.error(TAG, "Fail to query database", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Example: with purgeThreshold 100, 101 stored rows trigger a purge and 100 rows do not.
     * Counting and purging share one transaction, so a failure inside rolls back the drop.
     */
    @Override
    public void countAndPurge(int purgeThreshold) {
        if (this.database == null) {
            Log.error(TAG, "Need to start the hash services provider first");
            return;
        }
        this.database.beginTransaction();
        Cursor cursor = null;
        try {
            // query all the hashes to count the entries
            cursor = this.database.query("hashservices",
                    new String[]{"hash"},
                    null,
                    null,
                    null,
                    null,
                    null);
            Log.debug(TAG, "count of database=" + cursor.getCount());
            if (cursor.getCount() > purgeThreshold) {
                // purge the database's table entries
                onUpgrade(this.database,
                        WP_HASHSERVICES_DB_VERSION,
                        WP_HASHSERVICES_DB_VERSION);
            }
            // Without this call endTransaction rolls back, so it comes only after all the work has
            // succeeded.
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(TAG, "Fail to commit transaction to count and purge database", e);
        } finally {
            this.database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs when getWritableDatabase first creates the database, and again on each purge through
     * onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        db.setMaximumSize(MAX_DATABASE_SIZE);
    }

    /**
     * Stored entries are discarded, not migrated between versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP_TABLE);
        onCreate(db);
    }

    /**
     * Insert one entry into the database.
     * @param database, the database to be operated on.
     * @param hash, the hash name.
     * @param data, the serialized byte array of the services list with the corresponding hash name.
     * @return the long row_id of the inserted entry.
     */
    private long addOneEntry(SQLiteDatabase database, String hash, byte[] data) {
        // An empty or null hash and null data are rejected before any write.
        if (database == null || StringUtil.isEmpty(hash) || data == null) {
            Log.error(TAG, "Fail to add one entry, invalid arguments");
            return INVALID_ID;
        }

        long row = INVALID_ID;
        ContentValues cv = new ContentValues();
        cv.put("hash", hash);
        cv.put("services", data);
        try {
            // Insert the new row, returning the primary key value of the new row
            row = database.insertWithOnConflict("hashservices",
                    null, cv, SQLiteDatabase.CONFLICT_FAIL);
        } catch (SQLiteFullException e) {
            Log.error(TAG, "Database is full, drop all the tables and recreate again");
            // The table is wiped and the insert is tried once more; an exception from this retry
            // is not caught here and reaches the caller.
            onUpgrade(database, WP_HASHSERVICES_DB_VERSION, WP_HASHSERVICES_DB_VERSION);
            row = database.insertWithOnConflict("hashservices",
                    null, cv, SQLiteDatabase.CONFLICT_FAIL);
        } catch (SQLiteConstraintException e) {
            Log.info(TAG, "Insertion conflict hit, ignore. hash=" + hash);
            row = INSERT_CONFLICT;
        } catch (Exception e) {
            // unknown database exception
            Log.error(TAG, "Unknown SQLite database exception", e);
        }
        return row;
    }

    @Override
    public void start() {
        // Any previously opened database is closed first so a repeated start gets a fresh handle.
        // Failures are logged and leave the field as it was.
        try {
            if (this.database != null) {
                this.close();
            }
            this.database = this.getWritableDatabase();
        } catch (Exception e) {
            Log.error(TAG, "Failed to get the database", e);
        }
    }
}
