/*
 * Stores calendar ids for each member, each paired with a date string, in a three-column SQLite
 * table that has no key or unique constraint. DatabaseHelper calls the static createTable and
 * dropTable while it builds or upgrades the database. Each instance holds the helper's database
 * handle, which getCalendarIds, saveCalendar and deleteCalendar use until close releases it.
 * String arguments are trimmed before use, so ids that differ only in surrounding spaces match the
 * same rows. Errors go to Logger.log and are not rethrown.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.Logger;

import java.util.ArrayList;

public class CalendarTable {

    public static String TABLE_NAME = "table_calendar";
    public static String COLUMN_MEMBER_ID = "member_id";
    public static String COLUMN_CALENDAR_ID = "calendar_id";
    public static String COLUMN_CALENDAR_DATE = "calendar_date";

    /**
     * Set by the constructor and nulled by close. After close, a query throws a
     * NullPointerException inside the methods' try blocks, so they log it and return their
     * default.
     */
    private SQLiteDatabase db = null;


    public CalendarTable(DatabaseHelper dbHelper) {

        this.db = dbHelper.getReadableDatabase();
    }

    public static synchronized void createTable(SQLiteDatabase db) {
        try {

            // All columns are TEXT with no key, so a (member, calendar) pair stays single only
            // through the lookup-then-write in saveCalendar.
            String create_notice_sql = "CREATE TABLE " + TABLE_NAME + " ( " +
                    COLUMN_MEMBER_ID + " TEXT , " +
                    COLUMN_CALENDAR_ID + " TEXT , " +
                    COLUMN_CALENDAR_DATE + " TEXT " +
                    ");";

            create_notice_sql  = "" + create_notice_sql;
            db.execSQL(create_notice_sql);
        } catch ( Exception e ) {
            // Without IF NOT EXISTS, the statement throws when the table already exists; that
            // error is only logged.
            Logger.log("sqllite", e.getMessage());
        }
    }

    public static synchronized void dropTable(SQLiteDatabase db, int oldVer, int newVer) {
        try {
            // The version arguments are not used, so every upgrade leaves an empty table and all
            // stored rows are lost.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
            createTable(db);
        } catch ( Exception e ) {
            Logger.log("sqllite", e.getMessage());
        }
    }

    public ArrayList<String> getCalendarIds(String memberId) {

        ArrayList<String> data = new ArrayList<String>();
        try {

            // A null memberId throws here, and the method returns the empty list.
            memberId = memberId.trim();
            String sql = "select " + COLUMN_CALENDAR_ID + " from " + TABLE_NAME +
                    " where " + COLUMN_MEMBER_ID + "=?";

            sql = "" + sql;
            Cursor cursor = this.db.rawQuery(sql, new String[]{memberId});

            if (cursor == null) return data;
            try {
                if (cursor.getCount() == 0) return data;
                // Reads exactly getCount rows by stepping the cursor; three matching rows give
                // three ids in cursor order.
                if (cursor.moveToFirst() ) {
                    for ( int i = 0; i < cursor.getCount(); i++ ) {
                        String itemID = cursor.getString(cursor.getColumnIndex(COLUMN_CALENDAR_ID));
                        data.add(itemID);
                        cursor.moveToNext();
                    }
                }
            } finally {
                // Runs on the early return for an empty result as well, so the cursor is always
                // closed once it was opened.
                cursor.close();
            }

        } catch (Exception e) {
            Logger.log("sqllite", e.toString());
        }
        return data;
    }

    public void saveCalendar(String memberId, String calendar_id, String calendar_date) {

        try {
            memberId = memberId.trim();
            calendar_id = calendar_id.trim();
            calendar_date = calendar_date.trim();
            String sql = "select * from " + TABLE_NAME + " where " + COLUMN_MEMBER_ID +
                    "=?" + " and " + COLUMN_CALENDAR_ID + "=?";

            sql = "" + sql;
            Cursor cursor = this.db.rawQuery(sql, new String[]{memberId, calendar_id});
            //         추가하기
            StringBuilder ab = new StringBuilder("");
            Object[] args;
            // Updates when the pair already has a row and inserts otherwise. For example, saving
            // (m1, c7, d1) inserts a row, and a later save of (m1, c7, d2) only replaces its date.
            if (cursor != null && cursor.getCount() != 0) {
                ab.append("update " + TABLE_NAME + " set " + COLUMN_CALENDAR_DATE + " = ? where "
                        + COLUMN_MEMBER_ID + "=?"
                        + " and " + COLUMN_CALENDAR_ID + "=?");
                args = new Object[]{calendar_date, memberId, calendar_id};
            } else {
                ab.append("INSERT INTO " + TABLE_NAME + " (" + COLUMN_MEMBER_ID + ","
                        + COLUMN_CALENDAR_ID + "," + COLUMN_CALENDAR_DATE +
                        ") values (?,?,?)");
                args = new Object[]{memberId, calendar_id, calendar_date};
            }

            this.db.execSQL(ab.toString(), args);
            cursor.close();

        } catch (Exception e) {
            Logger.log("sqllite", e.getMessage());
        }
    }


    public void deleteCalendar(String client_no) {

        // This trim sits outside the try, so a null client_no reaches the caller as an exception
        // instead of being logged.
        client_no = client_no.trim();
        try {

            String sql = "DELETE FROM " + TABLE_NAME + " WHERE "
                    + COLUMN_MEMBER_ID + "=?";
            sql = "" + sql;
            // Removes every calendar row of that member in one statement.
            this.db.execSQL(sql, new Object[]{client_no});
        } catch (Exception e) {
            Logger.log("sqllite", e.toString());
        }
    }

    public void close() {

        // The null check makes a second close call do nothing.
        if (db != null) {
            try {
                db.close();
                db = null;
            } catch (Exception e) {
            }
        }
    }

}
