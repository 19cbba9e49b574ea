/*
 * Keeps one row per camera id, holding its password, display name, a custom string and an integer
 * model, with the password stored AES-encrypted. Writes pass the trimmed password through
 * CodecUtil.aesEncrypt using the key and IV from AppStorage. getAllCameras and getCamera pass it
 * back through aesDecrypt before building a DeviceConfig, so both sides must get the same key and
 * IV for stored passwords to read back. DatabaseHelper creates and rebuilds the table through the
 * static methods, and instance methods use the helper's handle until close.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.DeviceConfig;
import app.log.Logger;
import app.prefs.AppStorage;
import app.prefs.CodecUtil;

import java.util.ArrayList;

public class CameraTable {

	public static String TABLE_NAME = "table_camera";
	public static String COLUMN_DID = "did";
	public static String COLUMN_PW = "pw";
	public static String COLUMN_NAME = "name";

	public static String COLUMN_MODEL = "model";
	public static String COLUMN_CUSTOM = "custom";

	private SQLiteDatabase db = null;


	public CameraTable(DatabaseHelper dbHelper) {

		this.db = dbHelper.getReadableDatabase();
	}

	public static synchronized void createTable(SQLiteDatabase db) {
		try {

			// model is the only INTEGER column; the read methods fetch it with getInt and the text
			// columns with getString.
			String create_notice_sql = "CREATE TABLE " + TABLE_NAME + " ( " +
					COLUMN_DID + " TEXT , " +
					COLUMN_PW + " TEXT , " +
					COLUMN_NAME + " TEXT , " +
					COLUMN_CUSTOM + " TEXT , " +
					COLUMN_MODEL + " INTEGER " +
					");";

			create_notice_sql  = "" + create_notice_sql;
			db.execSQL(create_notice_sql);
		} catch ( Exception e ) {
			Logger.log( "sqllite", e.getMessage());
		}
	}

	public static synchronized void dropTable(SQLiteDatabase db, int oldVer, int newVer) {
		try {
			// The version numbers are ignored, so an upgrade deletes every saved camera.
			db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
			createTable(db);
		} catch ( Exception e ) {
			Logger.log( "sqllite", e.getMessage());
		}
	}

    public void updatePassword(String did, String pwd) {

        did = did.trim();
        pwd = pwd.trim();
        // The trim and encryption run before the try, so a null argument or a failure in CodecUtil
        // reaches the caller instead of being logged.
        pwd = CodecUtil.aesEncrypt(AppStorage.getAesKey(), AppStorage.getAesIv(), pwd);
        try {
            // Changes only the encrypted password. An unknown did matches no row, and nothing is
            // inserted.
            String update = "update " + TABLE_NAME + " set " + COLUMN_PW + "=? where " + COLUMN_DID + "=?";
            db.execSQL(update, new Object[]{pwd, did});
        } catch (Exception e) {
            Logger.log("sqllite", e.toString());

        }
    }

	public ArrayList<DeviceConfig> getAllCameras() {


		ArrayList<DeviceConfig> data = new ArrayList<DeviceConfig>();
		Cursor cursor = null;
		try {

			String sql = "select *  from " + TABLE_NAME;

			sql = "" + sql;
			cursor = this.db.rawQuery(sql, null);

			// The early return still runs the finally block, which closes the cursor.
			if (cursor == null || cursor.getCount() == 0) return data;
			if (cursor.moveToFirst() ) {
				for ( int i = 0; i < cursor.getCount(); i++ ) {

					// DeviceConfig takes the id, the decrypted password, the name, custom and then
					// model. This differs from saveCamera's parameter order of password, name,
					// model, custom.
					DeviceConfig item = new DeviceConfig(cursor.getString(cursor.getColumnIndex( COLUMN_DID )),
							CodecUtil.aesDecrypt(AppStorage.getAesKey(), AppStorage.getAesIv(),  cursor.getString(cursor.getColumnIndex( COLUMN_PW ))),
							cursor.getString(cursor.getColumnIndex( COLUMN_NAME )),
							cursor.getString(cursor.getColumnIndex( COLUMN_CUSTOM )),
							cursor.getInt(cursor.getColumnIndex( COLUMN_MODEL )));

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

    public void saveCamera( String did, String pwd, String name, int model, String custom ) {

		Cursor cursor = null;
		try {
			did = did.trim();
			pwd = pwd.trim();
			pwd = CodecUtil.aesEncrypt(AppStorage.getAesKey(), AppStorage.getAesIv(), pwd);
			name = name.trim();
			custom = custom.trim();
			// The lookup decides between update and insert, which keeps one row per trimmed did as
			// long as rows are written only through this method.
			String sql = "select " + COLUMN_DID + " from " + TABLE_NAME +
					" where " + COLUMN_DID + "=?";

			sql = "" + sql;
			cursor = this.db.rawQuery(sql, new String[]{did});
			//         추가하기
            StringBuilder ab = new StringBuilder("");
            System.out.println("cursor: " + cursor + ",cursor.getCount():" + cursor.getCount() + ",custom_param:" + custom);
			Object[] args;
			if ( cursor != null && cursor.getCount() != 0 ) {
				// model is an int concatenated into the statement as a number literal, so model 2
				// gives "model = 2". The text values stay bound parameters, in the order of the
				// question marks.
				ab.append("update " + TABLE_NAME + " set " + COLUMN_PW + " = ? , " +
										COLUMN_NAME + " = ? ," +
                                        COLUMN_CUSTOM + " = ? , " +
                                        COLUMN_MODEL + " = " + model + " where " +
							COLUMN_DID + "=?");
				args = new Object[]{pwd, name, custom, did};
			}
			else {
				ab.append("INSERT INTO " + TABLE_NAME + " (" + COLUMN_DID + ","
							+ COLUMN_PW + "," + COLUMN_NAME + "," + COLUMN_CUSTOM + "," + COLUMN_MODEL + ")" +
												" values (?,?,?,?," + model + ")");
				// Four bound values fill the four placeholders; the fifth value, model, is already
				// written into the statement text.
				args = new Object[]{did, pwd, name, custom};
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

	public DeviceConfig getCamera(String did) {

		Cursor cursor = null;
		// Trimmed outside the try, so a null did throws to the caller.
		did = did.trim();
		try {
			String sql = "select *  from " + TABLE_NAME + " where " + COLUMN_DID + "=?";

			sql = "" + sql;
			cursor = this.db.rawQuery(sql, new String[]{did});

			// Returns null when no row matches; when several match, only the first is used.
			if ( cursor != null && cursor.getCount() == 0 ) return null;

			if ( cursor.moveToFirst() ) {

				DeviceConfig item = new DeviceConfig(cursor.getString(cursor.getColumnIndex( COLUMN_DID )),
						CodecUtil.aesDecrypt(AppStorage.getAesKey(), AppStorage.getAesIv(), cursor.getString(cursor.getColumnIndex( COLUMN_PW ))),
						cursor.getString(cursor.getColumnIndex( COLUMN_NAME )),
						cursor.getString(cursor.getColumnIndex( COLUMN_CUSTOM )),
						cursor.getInt(cursor.getColumnIndex( COLUMN_MODEL )));
				return item;
			}

		} catch ( Exception e ) {
			Logger.log("sqllite", e.toString());
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		// Reached after a caught exception, so a read or decryption failure also yields null.
		return null;
	}

	public void updateName( String did, String name ) {


		did = did.trim();
		name = name.trim();
		try {
			String update = "update " + TABLE_NAME + " set " + COLUMN_NAME + "=? where " + COLUMN_DID + "=?";
			// Only the display name changes; the password and other columns keep their values.
			db.execSQL("" + update, new Object[]{name, did});
		} catch (Exception e) {
			Logger.log( "sqllite", e.toString());

		}
	}

	public void deleteCamera( String did ) {
		try {

			did = did.trim();
			String query = "Delete from " + TABLE_NAME +
					" where " + COLUMN_DID + "=?";
			query = "" + query;
			// Removes the camera row only; a SettingTable row under the same did stays until
			// deleteSetting removes it.
			this.db.execSQL(query, new Object[]{did});

		} catch ( Exception e ) {
			Logger.log("sqllite", e.getMessage());
		}
	}

	public void close() {

		if ( db != null ) {
			try {
				db.close();
				db = null;
			} catch ( Exception e ) {}
		}
	}

}
