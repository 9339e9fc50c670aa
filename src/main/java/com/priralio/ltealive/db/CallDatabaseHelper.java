/*
 * Creates and versions the SQLite file that holds missed call history and caller profile image
 * paths, and hands out one shared helper per process. onCreate builds both tables from the CREATE
 * statements, whose column names come from the enum constants. onUpgrade drops both tables and
 * rebuilds them, so any version change discards every stored row.
 */
package com.priralio.ltealive.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priralio.ltealive.util.Logger;

public class CallDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "ltealive_cam.db";
    
    //	DB Table: 고정정보 
    public final static String TABLE_MISSED_CALL_HISTORY = "MISSED_CALL_HISTORY";
    public final static String TABLE_PROFILE_INFO = "PROFILE_INFO";
    
    

    // 테이블 생성 SQL
    public static final String DB_MISSED_CALL_HISTORY = "CREATE TABLE " + TABLE_MISSED_CALL_HISTORY + " ("
                + MISSED_CALL_INFO.CALLER_ID + " TEXT NOT NULL,"
                + MISSED_CALL_INFO.CALLER_RINGING_TIME + " TEXT NOT NULL, "
                + MISSED_CALL_INFO.BUDDY_NICKNAME + " TEXT, "
                + MISSED_CALL_INFO.IS_CONFIRM_CALL + " TEXT, "               
                + MISSED_CALL_INFO.IS_VCALL + " TEXT, "
                + "CONSTRAINT [] PRIMARY KEY (" + MISSED_CALL_INFO.CALLER_RINGING_TIME + ")" + ");";
    
   
    /**
     * The primary key allows only one profile row per VN.
     */
    public static final String DB_PROFILE_INFO = "CREATE TABLE " + TABLE_PROFILE_INFO + " ("
            + PROFILE_INFO.VN + " TEXT NOT NULL,"
            + PROFILE_INFO.IMG_PATH + " TEXT, "
            + "CONSTRAINT [] PRIMARY KEY (" + PROFILE_INFO.VN + ")" + ");";

    private static CallDatabaseHelper instance = null;    
    /**
     * Passed to SQLiteOpenHelper; opening a file stored at a different version runs onUpgrade,
     * which empties both tables.
     */
    protected static int databaseVersion = 4;
    
    /**
     * Constant names go verbatim into the SQL as column names, so renaming one changes the schema
     * and every query that names that column.
     */
    public enum MISSED_CALL_INFO{                               /* 수신된(부재중 등) 이력 정보  */
        CALLER_ID,                                              /* [상대방] NOT NULL, 전화번호 */
        CALLER_RINGING_TIME,                                    /* [상대방] NOT NULL, 수신 시간 */
        BUDDY_NICKNAME,                                         /* [상대방] IS NULL, 메신저 닉네임 */
        IS_CONFIRM_CALL,                                        /* [나여부] IS NULL, 확인 여부 */
        IS_VCALL
        
    }

    public enum PROFILE_INFO{                                   /* 상대방 프로파일 정보 */
        VN,                                                     /* [고유번호] NOT NULL */                                     
        IMG_PATH,                                               /* [정보내용] IS NULL, 이미지 경로 */                                         
    }
    
    public CallDatabaseHelper(Context context) {
        super(context, DB_NAME, null, databaseVersion);
    }    
    
    public static synchronized CallDatabaseHelper getInstance(Context context) {
        if (CallDatabaseHelper.instance == null) {
            // Stores the application context so the singleton does not keep a shorter-lived
            // context passed by a caller.
            CallDatabaseHelper.instance = new CallDatabaseHelper(context.getApplicationContext());
        }
        return CallDatabaseHelper.instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_MISSED_CALL_HISTORY);    // 수신 이력 DB
        db.execSQL(DB_PROFILE_INFO);           // 프로파일 DB
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(3 , "onUpgrade oldV : " + oldVersion + " newV : " + newVersion);
        // IF EXISTS lets the drop succeed even when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSED_CALL_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE_INFO);
        
        onCreate(db);
    }
}
