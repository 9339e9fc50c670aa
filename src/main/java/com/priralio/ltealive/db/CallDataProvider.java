/*
 * Exposes the two tables of the call database through Android's ContentProvider interface under
 * one authority. Each operation matches the incoming URI against the bare table paths registered
 * in the constructor. getTableName then maps the match code to a table name, and the matching
 * SQLiteDatabase call runs on the single writable database opened in onCreate. Inserts, updates
 * and deletes notify the content resolver, and a missed call history query returns a left join
 * with profile info. If the database failed to open, insert and query return null and update and
 * delete return 0.
 */
package com.priralio.ltealive.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.priralio.ltealive.util.Logger;

public class CallDataProvider extends ContentProvider {
    
    public static final String AUTHORITY = "com.priralio.ltealive";
    /**
     * Static and shared by all instances. It matches only the two bare table paths, so a URI with
     * a row id appended matches neither code.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int URI_MATCH_TABLE_MISSED_CALL_HISTORY = 0x01;
    private static final int URI_MATCH_TABLE_PROFILE_INFO        = 0x02;
    
    /**
     * Set once in onCreate; while it is null, each data operation exits at its first check.
     */
    private SQLiteDatabase database = null;
    
    public CallDataProvider() {
        // The paths are registered in the constructor, so the static matcher has no entries until
        // a provider instance exists.
        URI_MATCHER.addURI(AUTHORITY, CallDatabaseHelper.TABLE_MISSED_CALL_HISTORY, URI_MATCH_TABLE_MISSED_CALL_HISTORY);
        URI_MATCHER.addURI(AUTHORITY, CallDatabaseHelper.TABLE_PROFILE_INFO, URI_MATCH_TABLE_PROFILE_INFO);
    }
    
    @Override
    public boolean onCreate() {
        Logger.d(3 , "onCreate()");
        // Takes the database from the helper's per-process singleton rather than a helper of its
        // own.
        database = CallDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // Returning false reports a failed start to the platform.
        return (database != null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (database == null) {
            return null;
        }
        long rowId;
        final int sel_rowUri = URI_MATCHER.match(uri) ;
        Logger.d(Logger.TAG,"insert call match = " + sel_rowUri);
        switch (sel_rowUri) {
            case URI_MATCH_TABLE_MISSED_CALL_HISTORY:
            case URI_MATCH_TABLE_PROFILE_INFO:;
            // If values is empty, SQLite needs one column to write NULL into, and
            // getNullColumnHack supplies it. insert returns -1 on failure, such as a row whose
            // primary key already exists.
            rowId = database.insert(getTableName(sel_rowUri), getNullColumnHack(sel_rowUri), values);
            if (rowId != -1) {
                // The returned URI is the table URI plus the new rowid, e.g. rowId 7 gives
                // .../MISSED_CALL_HISTORY/7.
                Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(rowUri, null); 
                return rowUri;
            }
            // A failed insert leaves the switch and returns null without notifying anyone.
            break;
            default:
                throw new IllegalArgumentException("Can't insert into URI " + uri);
        }
        
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        int sel_rowUri = URI_MATCHER.match(uri) ;
        Logger.d(Logger.TAG,"query call match = " + sel_rowUri);
        switch (sel_rowUri) {
            case URI_MATCH_TABLE_MISSED_CALL_HISTORY:
                // Missed call history is joined with the profile info of the caller
                if (getTableName(sel_rowUri) != null && getTableName(sel_rowUri).equals(CallDatabaseHelper.TABLE_MISSED_CALL_HISTORY)) {
                    SQLiteQueryBuilder db_query = new SQLiteQueryBuilder();
                    String left_table = CallDatabaseHelper.TABLE_MISSED_CALL_HISTORY + "." + CallDatabaseHelper.MISSED_CALL_INFO.CALLER_ID;
                    String right_table = CallDatabaseHelper.TABLE_PROFILE_INFO + "." + CallDatabaseHelper.PROFILE_INFO.VN;
                    // The LEFT JOIN keeps every missed call row even when no profile has a VN
                    // equal to its CALLER_ID; the profile columns are then NULL.
                    db_query.setTables(CallDatabaseHelper.TABLE_MISSED_CALL_HISTORY + " LEFT JOIN " + CallDatabaseHelper.TABLE_PROFILE_INFO + " ON " + left_table + " = " +  right_table);
                    cursor = db_query.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                    // Ties the cursor to the request URI, so changes later notified on that URI
                    // reach it.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
            case URI_MATCH_TABLE_PROFILE_INFO:
                cursor = database.query(getTableName(sel_rowUri), projection, selection, selectionArgs, null, null, sortOrder);
                return cursor;
        }
        // Reached only when the URI matched neither table: query returns null here where insert
        // would throw.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (database == null) {
            return 0;
        }
        int retRow = 0;
        int sel_rowUri = URI_MATCHER.match(uri) ;
        Logger.d(Logger.TAG,"update call match = " + sel_rowUri);
        switch (sel_rowUri) {
            case URI_MATCH_TABLE_MISSED_CALL_HISTORY:
            case URI_MATCH_TABLE_PROFILE_INFO:
                // A null selection updates every row of the table; the count of changed rows is
                // returned.
                retRow = database.update(getTableName(sel_rowUri), values, selection, selectionArgs);
            // Observers are notified even when no row changed.
            getContext().getContentResolver().notifyChange(uri, null); 
            return retRow;
        
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (database == null) {
            return 0;
        }

        int delRow = 0;
        int sel_rowUri = URI_MATCHER.match(uri);
        Logger.d(Logger.TAG,"delete call match = " + sel_rowUri);
        switch (sel_rowUri) {
            case URI_MATCH_TABLE_MISSED_CALL_HISTORY:
            case URI_MATCH_TABLE_PROFILE_INFO:
                // A null selection deletes every row of the table.
                delRow = database.delete(getTableName(sel_rowUri), selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null); 
                return delRow;
        }
        
        // An unmatched URI yields 0 here instead of an exception.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Logger.d(3 , "getType()");
        // No MIME type is reported for either table.
        return null;
    }
    
    /**
     * Maps a match code to its table; any other code, including UriMatcher.NO_MATCH, throws.
     */
    private String getTableName(int sel_Uri) {
        switch (sel_Uri) {
            case URI_MATCH_TABLE_MISSED_CALL_HISTORY: {
                return CallDatabaseHelper.TABLE_MISSED_CALL_HISTORY;
            }
            case URI_MATCH_TABLE_PROFILE_INFO: {
                return CallDatabaseHelper.TABLE_PROFILE_INFO;
            }
            default:
                throw new IllegalArgumentException("URI match " + sel_Uri + " is unknown.");
        }
    }
    
    /**
     * Enum toString yields the constant's name, so these return "CALLER_RINGING_TIME" and "VN",
     * the same text the schema uses as column names.
     */
    private String getNullColumnHack(int sel_Uri) {
        switch (sel_Uri) {
            case URI_MATCH_TABLE_MISSED_CALL_HISTORY: {
                return CallDatabaseHelper.MISSED_CALL_INFO.CALLER_RINGING_TIME.toString();  
            }
            case URI_MATCH_TABLE_PROFILE_INFO: {
                return CallDatabaseHelper.PROFILE_INFO.VN.toString();
            }
            default:
                throw new IllegalArgumentException("Cant get null column hack column for match " + sel_Uri);
        }
    }
}
