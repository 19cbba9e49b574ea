/*
 * Opens the app's single SQLite file through SQLiteOpenHelper and hands schema work to the camera,
 * calendar and setting table classes. onCreate builds the three tables. onUpgrade drops and
 * rebuilds each one, so raising DB_VERSION discards every stored row. The class also offers quote
 * escaping for SQL literals and a copy of the database file into Downloads.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class DatabaseHelper  extends SQLiteOpenHelper {

    public static String DB_NAME = "SqlLite.db";
    /**
     * When an existing file has a lower version, onUpgrade runs on the next open and empties all
     * three tables.
     */
    public static int DB_VERSION = 3;
    // The device table NotificationHelper's lookups (hasDevice, getDeviceType) read; nothing calls them.
    public static String TABLE_NAME = CameraTable.TABLE_NAME;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Doubles each single quote so the text can sit inside a quoted SQL literal; for example
     * O'Neil becomes O''Neil. A null src makes replaceAll throw, and the method returns an empty
     * string.
     */
    public static synchronized String escapeSql(String src) {
        String data = "";
        try {
            data = src.replaceAll("[']", "''");
        } catch(Exception e) {
        }
        return data;
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {
        // Each createTable catches its own errors, so a failure in one table does not stop the
        // next from being created.
        CameraTable.createTable(arg0);
        CalendarTable.createTable(arg0);
        SettingTable.createTable(arg0);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        // The old and new version numbers are passed on but not used by any table, so every
        // upgrade fully rebuilds the schema.
        CameraTable.dropTable(arg0, arg1, arg2);
        CalendarTable.dropTable(arg0, arg1, arg2);
        SettingTable.dropTable(arg0, arg1, arg2);
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public void closeDatabase() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.close();
    }

    // Copies the database file into the public Downloads folder; false when it was not copied
    public synchronized boolean backupDatabase(Context context)
    {
        try {
            Calendar calendar = Calendar.getInstance();

            // The name is the current time in milliseconds followed by "backup.db", so each backup
            // gets a separate file.
            final File dst = new File(
                android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), calendar.getTimeInMillis() + "backup.db");
            final File src = context.getDatabasePath(DatabaseHelper.DB_NAME);
            if (src.exists()) {
                FileInputStream fileInputStream = new FileInputStream(src);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(dst);
                    try {
                        FileChannel src2 =  fileInputStream.getChannel();
                        FileChannel dst2 = fileOutputStream.getChannel();

                        // Copies the whole file from position 0 in one transfer. The nested
                        // finally blocks close the output stream before the input stream.
                        dst2.transferFrom(src2, 0, src2.size());
                    } finally {
                        fileOutputStream.close();
                    }
                } finally {
                    fileInputStream.close();
                }
                return true;
            }
        } catch (Exception e) {
        }
        // Reached when the database file is missing or any step throws.
        return false;
    }
}
