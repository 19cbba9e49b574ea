/*
 * Stores one settings row per device id: an image string, a time-clock string, a temperature
 * string and an integer flag for non-stop monitoring. As with the other tables, DatabaseHelper
 * calls the static createTable and dropTable. Instances use the helper's handle for reads and
 * writes until close. saveSetting inserts or overwrites a whole row, while updateImage changes
 * only the image of a row that already exists. Errors go to Logger.log, whose body is empty, so
 * callers see only the default return value.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.SettingConfig;
import app.log.Logger;

import java.util.ArrayList;

public class SettingTable {

    public static String TABLE_NAME = "table_setting";
    public static String COLUMN_DID = "did";
    public static String COLUMN_IMG = "img";
    public static String COLUMN_TIMECLOCK = "timeclock";
    public static String COLUMN_TEMPERATURE = "temperature";
    public static String COLUMN_NONESTOPMONITORING = "nonestopmonitoring";
    /**
     * Set by the constructor and nulled by close; calls made after close fail inside their try
     * blocks and return their defaults.
     */
    private SQLiteDatabase db = null;


    public SettingTable(DatabaseHelper dbHelper) {

        this.db = dbHelper.getReadableDatabase();
    }

    public static synchronized void createTable(SQLiteDatabase db) {
        try {

            // Only the last column is INTEGER; the read methods fetch it with getInt and the other
            // columns with getString.
            String create_notice_sql = "CREATE TABLE " + TABLE_NAME + " ( " +
                    COLUMN_DID + " TEXT , " +
                    COLUMN_IMG + " TEXT , " +
                    COLUMN_TIMECLOCK + " TEXT , " +
                    COLUMN_TEMPERATURE + " TEXT , " +
                    COLUMN_NONESTOPMONITORING + " INTEGER " +
                    ");";

            create_notice_sql  = "" + create_notice_sql;
            db.execSQL(create_notice_sql);
        } catch ( Exception e ) {
            Logger.log( "sqllite", e.getMessage());
        }
    }

    public static synchronized void dropTable(SQLiteDatabase db, int oldVer, int newVer) {
        try {
            // The version numbers are ignored, so every upgrade loses all saved settings.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
            createTable(db);
        } catch ( Exception e ) {
            Logger.log( "sqllite", e.getMessage());
        }
    }

    public ArrayList<SettingConfig> getAllSettings() {


        ArrayList<SettingConfig> data = new ArrayList<SettingConfig>();
        Cursor cursor = null;
        try {

            String sql = "select *  from " + TABLE_NAME;

            sql = "" + sql;
            cursor = this.db.rawQuery(sql, null);

            // Returning here still runs the finally block that closes the cursor.
            if (cursor == null || cursor.getCount() == 0) return data;
            if (cursor.moveToFirst() ) {
                // Builds one SettingConfig per row for getCount rows. The argument order is did,
                // image, time clock, temperature, flag.
                for ( int i = 0; i < cursor.getCount(); i++ ) {

                    SettingConfig item = new SettingConfig(cursor.getString(cursor.getColumnIndex( COLUMN_DID )),
                            cursor.getString(cursor.getColumnIndex( COLUMN_IMG )),
                            cursor.getString(cursor.getColumnIndex( COLUMN_TIMECLOCK )),
                            cursor.getString(cursor.getColumnIndex( COLUMN_TEMPERATURE )),
                            cursor.getInt(cursor.getColumnIndex( COLUMN_NONESTOPMONITORING )));

                    data.add(item);

                    cursor.moveToNext();
                }
            }

        } catch ( Exception e ) {
            Logger.log("sqllite", e.toString());
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * uid is matched and stored under the did column, the same key getSetting and updateImage use.
     */
    public void saveSetting( String uid, String image, String timeclock, String temperature, int none_stop) {

        Cursor cursor = null;
        try {
            // A null string argument throws here; the exception is caught and nothing is written.
            uid = uid.trim();
            image = image.trim();
            timeclock = timeclock.trim();
            temperature = temperature.trim();
            String sql = "select " + COLUMN_DID + " from " + TABLE_NAME +
                    " where " + COLUMN_DID + "=?";

            sql = "" + sql;
            cursor = this.db.rawQuery(sql, new String[]{uid});
            //         추가하기
            StringBuilder ab = new StringBuilder("");
            Object[] args;
            // The first save for device d1 inserts a row, and a later save overwrites all four of
            // its values. This keeps one row per did as long as rows are written only here.
            if (cursor != null && cursor.getCount() != 0) {
                ab.append("update " + TABLE_NAME + " set " + COLUMN_IMG + " = ? , " +
                        COLUMN_TIMECLOCK + " = ? , " +
                        COLUMN_TEMPERATURE + " = ? , " +
                        COLUMN_NONESTOPMONITORING + " = " + none_stop + " where " +
                        COLUMN_DID + "=?");
                args = new Object[]{image, timeclock, temperature, uid};
            }
            else {
                ab.append("INSERT INTO " + TABLE_NAME + " (" + COLUMN_DID + "," + COLUMN_IMG + ","
                        + COLUMN_TIMECLOCK + "," + COLUMN_TEMPERATURE + "," + COLUMN_NONESTOPMONITORING + ")" +
                                        " values (?,?,?,?," + none_stop + ")");
                // Four bound values fill the four placeholders; the fifth value is already in the
                // statement text.
                args = new Object[]{uid, image, timeclock, temperature};
            }

            this.db.execSQL(ab.toString(), args);

        } catch ( Exception e ) {
            Logger.log("sqllite", e.getMessage());
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
    }

    public SettingConfig getSetting(String did) {

        Cursor cursor = null;
        // Trimmed outside the try, so a null did reaches the caller as an exception.
        did = did.trim();
        try {
            String sql = "select *  from " + TABLE_NAME + " where " + COLUMN_DID + "=?";

            sql = "" + sql;
            cursor = this.db.rawQuery(sql, new String[]{did});

            // Returns null when no row matches; when duplicates exist, only the first row is
            // returned.
            if ( cursor != null && cursor.getCount() == 0 ) return null;

            if ( cursor.moveToFirst() ) {

                SettingConfig item = new SettingConfig(cursor.getString(cursor.getColumnIndex( COLUMN_DID )),
                        cursor.getString(cursor.getColumnIndex( COLUMN_IMG )),
                        cursor.getString(cursor.getColumnIndex( COLUMN_TIMECLOCK )),
                        cursor.getString(cursor.getColumnIndex( COLUMN_TEMPERATURE )),
                        cursor.getInt(cursor.getColumnIndex( COLUMN_NONESTOPMONITORING )));
                return item;
            }

        } catch ( Exception e ) {
            Logger.log("sqllite", e.toString());
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
        // Also reached after a caught exception, so a failed read returns null.
        return null;
    }

    public void updateImage( String did, String image ) {


        String sql = "";
        Cursor cursor = null;
        StringBuilder ab = new StringBuilder("");
        try {
            did = did.trim();
            image = image.trim();
            sql = "select * from " + TABLE_NAME + " where " + COLUMN_DID + "=?";
            sql = "" + sql;
            cursor = this.db.rawQuery(sql, new String[]{did});
            // Updates only an existing row. For an unknown did nothing is inserted, so the image
            // is not stored until saveSetting creates that row.
            if ( cursor != null && cursor.getCount() > 0 ) {
                ab.append("update " + TABLE_NAME + " set " + COLUMN_IMG + "=? where " +
                        COLUMN_DID + "=?");
                this.db.execSQL(ab.toString(), new Object[]{image, did});
            }
        } catch (Exception e) {
            Logger.log( "sql", e.toString());
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
    }

    public void deleteSetting( String did ) {
        try {

            did = did.trim();
            String query = "Delete from " + TABLE_NAME +
                    " where " + COLUMN_DID + "=?";
            query = "" + query;
            // Removes every row with that did; the camera row in CameraTable is left in place.
            this.db.execSQL(query, new Object[]{did});

        } catch ( Exception e ) {
            Logger.log("sqllite", e.getMessage());
        }
    }

    public void close() {

        // The null check makes a repeated close call do nothing.
        if ( db != null ) {
            try {
                db.close();
                db = null;
            } catch ( Exception e ) {}
        }
    }

}
