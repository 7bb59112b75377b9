/*
 * Value object for one daily notification: three texts plus a time of day as hour, minute and
 * second. equals and hashCode use all six fields, so two items match only when every text and time
 * field matches. PushDataItemMng relies on this equality to refuse duplicates.
 */
package com.fenbetra.mbzj;

import java.util.Objects;

/**
 * One daily local notification: its texts and its time of day. Equal items have the same
 * hashCode, which PushService uses as the alarm's request code.
 */
public class PushDataItem {
	private String title;
	private String msg;
	private String ext;
	private int hour;
	private int minute;
	private int second;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument is not an instance, so it gives false; the strings are compared
		// null-safely through Objects.equals.
		if (!(o instanceof PushDataItem)) {
			return false;
		}
		PushDataItem item = (PushDataItem) o;
		return Objects.equals(title, item.title) && Objects.equals(msg, item.msg) && Objects.equals(ext, item.ext)
				&& hour == item.hour && minute == item.minute && second == item.second;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals. Changing any field after the item is stored changes
		// its hash.
		return Objects.hash(title, msg, ext, hour, minute, second);
	}
}
