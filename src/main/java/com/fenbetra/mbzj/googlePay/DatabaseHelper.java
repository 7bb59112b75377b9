/*
 * Stores purchase orders in a local SQLite table named orders, keyed by orderId, through one
 * shared helper. getInstance creates the helper once and opens the database handle that all
 * queries and updates use. insert checks query first so that an existing orderId and role_id pair
 * is not written twice, and delete checks query first so that it only runs on an existing order.
 * Other methods update a row by orderId or delete in bulk by order_state, optionally limited to
 * one role. close releases the handle.
 */
package com.fenbetra.mbzj.googlePay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "order_data.db";
	private static final int version = 1;
	/**
	 * Set once in getInstance and reset to null by close; insert and delete do nothing while it is
	 * null.
	 */
	private SQLiteDatabase db = null;
	private static DatabaseHelper databaseHelper = null;
	private static final String TABLE_NAME = "orders";
	private static final String TAG = "DatabaseHelper";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	public static DatabaseHelper getInstance(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
			// Runs only when the helper is first created; later calls return the same helper
			// whatever context they pass.
			databaseHelper.db = databaseHelper.getReadableDatabase();
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		Log.i("======database", "oncreate");
		// orderId is the primary key, so at most one row exists for each orderId.
		sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
				"orderId varchar(128) primary key, " +
				"g_orderId varchar(128)," +
				"role_id varchar," +
				"p_id varchar(64)," +
				"order_state integer," +
				"token TEXT, " +
				"price varchar(64)" +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

	/**
	 * Skips the insert when a row with the same orderId and role_id already exists; for example,
	 * inserting order "A" twice for role "r1" stores one row.
	 */
	public void insert(Order order) {
		if (db != null) {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("orderId",order.orderId);
			map.put("role_id",order.role_id);
			List<Order> orders = query(map);
			if (orders.size() > 0) return;
			Log.i("=======insert","role_id = " + order.role_id);
			ContentValues values = new ContentValues();
			values.put("orderId", order.orderId);
			values.put("g_orderId", order.g_orderId);
			values.put("p_id", order.pId);
			values.put("order_state", order.state);
			values.put("token", order.token);
			values.put("role_id", order.role_id);
			values.put("price",order.price);
			db.insert(TABLE_NAME, null, values);
		}
	}


	public List<Order> query(Map<String, Object> condition) {
		Log.i(TAG, ">>>query orders");
		List<Order> orders = new ArrayList<Order>();
		StringBuffer sql = new StringBuffer();
		// An empty condition map selects every row; otherwise each entry adds one equality test,
		// joined with and.
		if (condition.size() <= 0) {
			sql.append("select * from " + TABLE_NAME);
		}else{
			sql.append("select * from " + TABLE_NAME + " where ");
		}
		Set<String> keys = condition.keySet();
		List<String> args = new ArrayList<String>();
		boolean first = true;
		for (String key : keys) {
			if(!first){
				sql.append(" and ");
			}
			sql.append(key);
			sql.append("=");
			Object obj = condition.get(key);
			// Integer values are written into the SQL text and other values are bound;
			// {orderId:"A", order_state:1} gives "orderId=? and order_state=1" with args ["A"], in
			// HashMap iteration order.
			if(obj instanceof Integer){
				sql.append(condition.get(key));
			}else{
				// non-integer values are bound as parameters
				sql.append("?");
				args.add(String.valueOf(condition.get(key)));
			}
			first = false;
		}
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Order order = new Order();
				String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
				String g_orderId = cursor.getString(cursor.getColumnIndex("g_orderId"));
				String p_id = cursor.getString(cursor.getColumnIndex("p_id"));
				// Columns are looked up by name, so the mapping does not depend on column order.
				int order_state = cursor.getInt(cursor.getColumnIndex("order_state"));
				String token = cursor.getString(cursor.getColumnIndex("token"));
				String role_id = cursor.getString(cursor.getColumnIndex("role_id"));
				String price = cursor.getString(cursor.getColumnIndex("price"));
				order.g_orderId = g_orderId;
				order.orderId = orderId;
				order.pId = p_id;
				order.state = order_state;
				order.token = token;
				order.role_id = role_id;
				order.price = price;
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * Uses query only to check that the order exists before deleting it by orderId.
	 */
	public void delete(String orderId) {
		if (db != null) {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("orderId", orderId);
			List<Order> orders = query(map);
			Log.i("=======result.size =",orders.size()+"");
			if (orders.size() > 0) {
				Log.i("==delete g_orderId","orderId");
				String sql = "DELETE from " + TABLE_NAME + " where orderId=?;";
				db.execSQL(sql, new Object[]{orderId});
			}
		}
	}

	/**
	 * Deletes only the rows that match both the role and the state.
	 */
	public void delOrdersByState(String roleId,int order_state){
		Log.i("delete order ====","role_id = " + roleId + " state =" + order_state);
		String whereClause = "role_id=? and order_state=?";
		String[] whereArgs = {roleId, String.valueOf(order_state)};
		db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Rewrites every field except price on the row with this orderId; when no row matches, nothing
	 * changes.
	 */
	public void updateOrder(Order order){
		Log.i(TAG,"updateOrder>>>>>>");
		ContentValues values = new ContentValues();
		values.put("g_orderId",order.g_orderId);
		values.put("p_id", order.pId);
		values.put("order_state", order.state);
		values.put("token", order.token);
		values.put("role_id", order.role_id);
		String whereClause = "orderId=?";
		String[] whereArgs = { order.orderId};
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	public void updateOrderState(String order_id, int state) {
		// A null or empty id returns before touching the database.
		if (order_id == null || "".equals(order_id)) return;
		ContentValues values = new ContentValues();
		values.put("order_state", state);
		String whereClause = "orderId=?";
		String[] whereArgs = { order_id};
		db.update(TABLE_NAME, values, whereClause, whereArgs);
		Log.i("orders", ">>>>updateOrderState>>>" + order_id + ">>>" + state);
	}

	/**
	 * Deletes rows in this state for every role.
	 */
	public void delOrdersByState(int order_state){
		Log.i("============delOrdersByState 1","delOrdersByState");
		String whereClause = "order_state=?";
		String[] whereArgs = {String.valueOf(order_state)};
		db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * After this, db stays null and getInstance returns the existing helper without reopening it.
	 */
	@Override
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
