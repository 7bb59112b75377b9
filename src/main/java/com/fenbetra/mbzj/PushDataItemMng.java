/*
 * Persists daily push items as one JSON array string in private SharedPreferences and picks the
 * item due next. readItems parses the whole array on each call, and saveItem rewrites it with one
 * item appended. newItem only checks an in-memory list for duplicates, so callers use it before
 * saveItem to keep the stored array unique. getNextItem compares times as seconds since midnight.
 */
package com.fenbetra.mbzj;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the daily push items across restarts, as one JSON array in SharedPreferences.
 */
public class PushDataItemMng {
	private static final String PREFS_NAME = "push_items";
	private static final String KEY_ITEMS = "items";
	private final SharedPreferences mPrefs;

	public PushDataItemMng(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public ArrayList<PushDataItem> readItems() {
		ArrayList<PushDataItem> items = new ArrayList<PushDataItem>();
		try {
			// A missing key reads as "[]", so a fresh install yields an empty list.
			JSONArray array = new JSONArray(mPrefs.getString(KEY_ITEMS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				PushDataItem item = new PushDataItem();
				// A missing text key gives null.
				item.setTitle((String) jo.opt("title"));
				item.setMsg((String) jo.opt("msg"));
				item.setExt((String) jo.opt("ext"));
				// getInt throws on a missing or non-numeric time field. The catch below then ends
				// the loop, so items parsed before the bad entry are returned and the rest are
				// dropped.
				item.setHour(jo.getInt("hour"));
				item.setMinute(jo.getInt("minute"));
				item.setSecond(jo.getInt("second"));
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Adds the item to items and returns true when no equal item is in it yet.
	 */
	public boolean newItem(ArrayList<PushDataItem> items, PushDataItem item) {
		if (items.contains(item)) {
			return false;
		}
		items.add(item);
		return true;
	}

	public void saveItem(PushDataItem item) {
		JSONArray array = new JSONArray();
		// Re-reads the stored array and appends without checking, so saving the same item twice
		// stores two entries.
		for (PushDataItem saved : readItems()) {
			array.put(toJson(saved));
		}
		array.put(toJson(item));
		// apply writes to disk later but updates the in-memory preferences at once, so a readItems
		// right after sees the new item.
		mPrefs.edit().putString(KEY_ITEMS, array.toString()).apply();
	}

	private JSONObject toJson(PushDataItem item) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("title", item.getTitle());
			jo.put("msg", item.getMsg());
			jo.put("ext", item.getExt());
			jo.put("hour", item.getHour());
			jo.put("minute", item.getMinute());
			jo.put("second", item.getSecond());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * The item whose time of day comes next after now, else the earliest one (tomorrow's first);
	 * null when there are none.
	 */
	public PushDataItem getNextItem(ArrayList<PushDataItem> items) {
		// Example: at 14:30:00 (52200 s), items at 09:00 (32400) and 20:00 (72000) give 20:00. At
		// 21:00 nothing is later, so 09:00 is returned for tomorrow. An item exactly at now is not
		// later, because the test is strictly greater.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		int nowSeconds = secondsOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
		PushDataItem next = null;
		PushDataItem earliest = null;
		for (PushDataItem item : items) {
			if (earliest == null || secondsOfDay(item) < secondsOfDay(earliest)) {
				earliest = item;
			}
			if (secondsOfDay(item) > nowSeconds && (next == null || secondsOfDay(item) < secondsOfDay(next))) {
				next = item;
			}
		}
		return next != null ? next : earliest;
	}

	private int secondsOfDay(PushDataItem item) {
		return secondsOfDay(item.getHour(), item.getMinute(), item.getSecond());
	}

	private int secondsOfDay(int hour, int minute, int second) {
		// Example: 20:15:30 gives 72000 + 900 + 30 = 72930. There is no range check, so hour 25
		// gives a value past 86400.
		return hour * 3600 + minute * 60 + second;
	}

	public void clear() {
		mPrefs.edit().remove(KEY_ITEMS).apply();
	}
}
