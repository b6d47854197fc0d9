/*
 * Holds the app's local SQLite store, which creates three tables: per-child time limits keyed by
 * weekday and status, child profiles, and one lock password per user. Most writes first query on
 * the key columns and then choose between an UPDATE and an INSERT, so these methods, not a unique
 * constraint, keep one row per key. The add and update methods do that existence check through
 * ht_SelectChilds or ht_SelectGameSocialSetTime. Those two methods return live Cursors that the
 * caller moves through and closes. Values are always bound as parameters, while table names are
 * concatenated from the constants.
 */
package com.privenex.parent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.privenex.parent.utils.StringUtils;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ht_datebase";// 数据库名字
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version; version 2
	 * is the schema in which ht_childs carries childSex, childParent and childBirth.
	 */
	private static final int DB_VERSION = 2;// 版本号

	private static final String TABLE_GAME_SOCIAL_SET_TIME = "ht_game_social_set_time"; // 游戏，社交软件的时间限制
	private static final String TABLE_ADDRESS_LIST = "ht_address_list"; // 通讯录开关通讯录名单
	private static final String TABLE_MESSAGE_RECORD = "ht_message_record"; // 短信记录
	private static final String TABLE_MESSAGE = "ht_message"; // 短信开关开关列表
	private static final String TABLE_CHILDS = "ht_childs"; // 孩子
	private static final String TABLE_LOCK_PASS = "ht_lock_pass"; // 锁屏密码

	/**
	 * Version 1 to 2 migration statements. onCreate already builds these three columns, so they
	 * run only from onUpgrade on an existing version-1 database.
	 */
	private static final String ADD_COLUMNS_CHILDSEX = "ALTER TABLE ht_childs ADD childSex VARCHAR(50)";
	private static final String ADD_COLUMNS_CHILDParent = "ALTER TABLE ht_childs ADD childParent VARCHAR(50)";
	private static final String ADD_COLUMNS_CHILDBirth = "ALTER TABLE ht_childs ADD childBirth VARCHAR(50)";

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public SQLiteHelper(Context context) {
		// Opening is lazy: the file is created or upgraded on the first getReadableDatabase or
		// getWritableDatabase call, not here.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 删除数据库
	 * 
	 * @param context
	 */
	public void deleteDb(Context context) {
		// Removes the database file by name, so the next open runs onCreate again and starts with
		// empty tables.
		context.deleteDatabase(DB_NAME);
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
		// every insert in this class does.
		String sql1 = "CREATE TABLE " + TABLE_GAME_SOCIAL_SET_TIME
				+ "(id INTEGER PRIMARY KEY, userId INTEGER, childId INTEGER, status INTEGER, weekNum INTEGER, availabletime VARCHAR(10), time VARCHAR(50))";

		db.execSQL(sql1);
		String sql2 = "CREATE TABLE " + TABLE_CHILDS
				+ "(id INTEGER PRIMARY KEY, userId INTEGER, childId INTEGER, childName VARCHAR(50), childHead VARCHAR(255), phoneModel VARCHAR(50), systemVersion VARCHAR(50), intercept INTEGER, childSex VARCHAR(50), childParent VARCHAR(50), childBirth VARCHAR(50), time VARCHAR(15))";

		db.execSQL(sql2);
		String sql7 = "CREATE TABLE " + TABLE_LOCK_PASS
				+ "(id INTEGER PRIMARY KEY, userId INTEGER, pass VARCHAR(50))";
		db.execSQL(sql7);

	}

	/**
	 * 升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A fresh install never reaches this method, because onCreate builds the version-2 schema
		// directly; only a stored version of 1 gets the three child columns added.
		if (oldVersion == 1) {
			db.execSQL(ADD_COLUMNS_CHILDSEX);
			db.execSQL(ADD_COLUMNS_CHILDParent);
			db.execSQL(ADD_COLUMNS_CHILDBirth);
		}
	}

	/**
	 * 添加锁屏密码
	 * @param userId
	 * @param pass
	 * @return
	 */
	public int ht_addLockPass(String userId, String pass) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_LOCK_PASS + " where userId=?",
				new String[] { userId });
		// Keeps one row per userId: an existing row gets its pass replaced, otherwise a new row is
		// inserted. Example: calls for user 7 with pass A and then pass B leave a single row
		// holding B.
		if (cursor.moveToNext()) {
			db.execSQL("update " + TABLE_LOCK_PASS + " set pass=? where userId=?",
					new Object[] { pass, userId });
		} else {
			db.execSQL("insert into " + TABLE_LOCK_PASS + " (userId, pass) values(?,?)",
					new Object[] { userId, pass });
		}
		cursor.close();
		db.close();
		// Returns 1 on every path; a failing statement throws instead.
		return 1;
	}

	/**
	 * 查询锁屏密码
	 * @param userId
	 * @return 锁屏密码，没有记录时返回null
	 */
	public String ht_selectLockPass(String userId) {
		String pass = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_LOCK_PASS + " where userId=?",
				new String[] { userId });
		// Only the first matching row is read, and with no row for userId the method returns null.
		if (cursor.moveToNext()) {
			pass = cursor.getString(cursor.getColumnIndex("pass"));
		}
		cursor.close();
		return pass;
	}

	/**
	 * 添加孩子
	 * @param userId
	 * @param childId
	 * @param childName
	 * @param childHead
	 * @param intercept
	 * @param time
	 * @param phoneModel
	 * @param systemVersion
	 * @return
	 */
	public int ht_addChilds(String userId, String childId, String childName, String childHead, String intercept,
			String time, String phoneModel, String systemVersion) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = ht_SelectChilds(userId, childId);
		// For an existing child only childName changes; childHead, intercept, time and the device
		// fields keep their stored values. The result is 2 for an update and 1 for an insert.
		if (cursor.moveToNext()) {
			db.execSQL("update " + TABLE_CHILDS + " set childName=? where userId=? and childId=?",
					new Object[] { childName, userId, childId });
			result = 2;
		} else {
			db.execSQL(
					"insert into " + TABLE_CHILDS
							+ " (userId, childId, childName, childHead, phoneModel, systemVersion, intercept, time) values(?,?,?,?,?,?,?,?)",
					new Object[] { userId, childId, childName, childHead, phoneModel, systemVersion, intercept,
							time });
			db.close();
			result = 1;
		}
		return result;
	}

	/**
	 * Same upsert on userId and childId as ht_addChilds, extended with the version-2 columns: an
	 * existing row gets name, sex, parent and birth updated, and a new row receives all eleven
	 * fields.
	 */
	public int ht_addChildsNew(String userId, String childId, String childName, String childHead, String intercept,
							   String time, String phoneModel, String systemVersion, String childSex, String childParent,String childBirth) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = ht_SelectChilds(userId, childId);
		if (cursor.moveToNext()) {
			db.execSQL("update " + TABLE_CHILDS + " set childName=?,childSex=?,childParent=?,childBirth=? where userId=? and childId=?",
					new Object[] { childName, childSex, childParent, childBirth, userId, childId });
			result = 2;
		} else {
			db.execSQL(
					"insert into " + TABLE_CHILDS
							+ " (userId, childId, childName, childHead, phoneModel, systemVersion, intercept, time, childSex, childParent, childBirth) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { userId, childId, childName, childHead, phoneModel, systemVersion, intercept, time, childSex, childParent, childBirth });
			db.close();
			result = 1;
		}
		return result;
	}
	/**
	 * Update-only variant that never inserts. It returns 1 when the child row existed and was
	 * updated and 2 when none matched, which is the opposite of the add methods' codes.
	 */
	public int ht_updateChildsNew(String userId, String childId, String childName, String childSex, String childParent, String childBirth) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = ht_SelectChilds(userId, childId);
		if (cursor.moveToNext()) {
			db.execSQL("update " + TABLE_CHILDS + " set childName=?,childSex=?,childParent=?,childBirth=? where userId=? and childId=?",
					new Object[] { childName, childSex, childParent, childBirth, userId, childId});
			result = 1;
            db.close();
		} else {
            result = 2;
		}
		return result;
	}

	/**
	 * 更新昵称
	 * @return
	 */
	public int ht_updateChilds(String userId, String childId, String childName) {
		int result = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = ht_SelectChilds(userId, childId);
		// The return codes match ht_updateChildsNew: 1 means the name was set, 2 means no row
		// matched.
		if (cursor.moveToNext()) {
			db.execSQL("update " + TABLE_CHILDS + " set childName=? where userId=? and childId=?",
					new Object[] { childName, userId, childId });
			result = 1;
			db.close();
		} else {
			result = 2;
		}
		return result;
	}

	/**
	 * Returns the child's intercept flag. It gives 0 both when the stored value is 0 and when no
	 * row matches, so callers cannot tell these cases apart.
	 */
	public int ht_selectIntercept(String userId, String childId) {
		int intercept = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_CHILDS + " where userId=? and childId=?",
				new String[] { userId, childId });
		if (cursor.moveToNext()) {
			intercept = cursor.getInt(cursor.getColumnIndex("intercept"));
		}
		return intercept;
	}

	/**
	 * 更新电话拦截
	 */
	public int ht_updateIntercept(String userId, String childId, int intercept) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Writes without checking that the row exists; when nothing matches, no row changes and 1
		// is still returned.
		db.execSQL("update " + TABLE_CHILDS + " set intercept=?" + " where userId=? and childId=?",
				new Object[] { intercept, userId, childId });
		return 1;
	}

	/**
	 * 删除孩子资料
	 */
	public void ht_DeleteChilds(String userId, String childId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// If StringUtils.isEmpty(childId) is false, only that child is deleted; otherwise every
		// child row of the user is removed.
		if (!StringUtils.isEmpty(childId)) {
			db.execSQL("delete from " + TABLE_CHILDS + " where userId=?" + " and childId=?",
					new Object[] { userId, childId });
		} else {
			db.execSQL("delete from " + TABLE_CHILDS + " where userId=?", new Object[] { userId });
		}
		db.close();
	}

	/**
	 * 查询孩子
	 * @param userId
	 * @param childId
	 * @return
	 */
	public Cursor ht_SelectChilds(String userId, String childId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		// The same empty check decides the filter. Without a childId the cursor lists every child
		// of the user, which also widens the existence check used by the add and update methods.
		if (!StringUtils.isEmpty(childId)) {
			cursor = db.rawQuery("select * from " + TABLE_CHILDS + " where userId=? and childId=?",
					new String[] { userId, childId });
		} else {
			cursor = db.rawQuery("select * from " + TABLE_CHILDS + " where userId=?", new String[] { userId });
		}
		return cursor;
	}

	/**
	 * 游戏 社交软件时间设置
	 * 
	 * @param userId
	 * @param childId
	 * @param status
	 * @param weekNum
	 */
	public int ht_InsertGameSocialSetTime(String userId, String childId, String status, String weekNum,
			String availabletime, String time) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The upsert key is userId, childId, weekNum and status, and time and availabletime are
		// the stored payload.
		Cursor cursor = ht_SelectGameSocialSetTime(userId, childId, weekNum, status);
		if (cursor.moveToNext()) {
			db.execSQL("update " + TABLE_GAME_SOCIAL_SET_TIME
					+ " set time=?,availabletime=? where userId=? and childId=? and weekNum=? and status=?",
					new Object[] { time, availabletime, userId, childId, weekNum, status });
			Log.e("SQLHelper", "update");
		} else {
			Log.e("SQLHelper", "inert");
			db.execSQL(
					"insert into " + TABLE_GAME_SOCIAL_SET_TIME
							+ " (userId, childId, status, weekNum, availabletime, time) values(?,?,?,?,?,?)",
					new Object[] { userId, childId, status, weekNum, availabletime, time });
			Log.e("SQLHelper", "inert");
		}
		db.close();
		return 1;
	}

	/**
	 * 查询 游戏 社交软件时间设置
	 * 
	 * @param userId
	 * @param childId
	 * @param status
	 */
	public Cursor ht_SelectGameSocialSetTime(String userId, String childId, String weekNum, String status) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;

		// With a weekNum the query matches that weekday's rows; without one it returns every
		// weekday row for the child and status.
		if (!StringUtils.isEmpty(weekNum)) {
			cursor = db.rawQuery(
					"select * from " + TABLE_GAME_SOCIAL_SET_TIME
							+ " where userId=? and childId=? and weekNum=? and status=?",
					new String[] { userId, childId, weekNum, status });
		} else {
			cursor = db.rawQuery(
					"select * from " + TABLE_GAME_SOCIAL_SET_TIME + " where userId=? and childId=? and status=?",
					new String[] { userId, childId, status });
		}
		Log.e("SQLHelper", "select");
		return cursor;
	}

	public void Update() {
	}
}
