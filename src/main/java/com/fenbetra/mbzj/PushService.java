/*
 * Schedules local notifications with AlarmManager, based on the action of each start intent. It
 * can store a daily item and set the next daily alarm, set a one-time alarm after a delay in
 * seconds, set the next daily alarm again, or cancel alarms and delete the stored items. Daily
 * items are read and saved through PushDataItemMng, and each alarm sends a broadcast carrying
 * title, msg and ext. pushNotification shows a message and can be reached through the static
 * instance that onCreate records, and sentIntents collects the PendingIntents set here so that a
 * clear can cancel them.
 */
package com.fenbetra.mbzj;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class PushService extends Service {

	/**
	 * SERVICE_* actions pick the branch in onStartCommand, and RECEIVER_* actions are set on the
	 * broadcast intents that the alarms deliver.
	 */
	public static final String SERVICE_ACTION_PUSH = "com.service.fenbetra.push";
	public static final String RECEIVER_ACTION_PUSH= "com.receiver.fenbetra.action.push";
	public static final String SERVICE_ACTION_PUSH_ADD = "com.service.fenbetra.push.add";
	public static final String SERVICE_ACTION_PUSH_ADD_ONETIME = "com.service.fenbetra.push.add.onetime";
	public static final String RECEIVER_ACTION_PUSH_ADD_ONETIME= "com.receiver.fenbetra.action.push.onetime";
	public static final String SERVICE_ACTION_PUSH_CLEAR = "com.service.fenbetra.push.clear";

	/**
	 * Stays null until onCreate runs, so getInstance returns null before the service exists.
	 */
	private static PushService mInstance = null;
	private PushDataItemMng mMng = null;
	/* AlamManager has sent intent */
	ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
	public static PushService getInstance(){
		return mInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mMng = new PushDataItemMng(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, Service.START_STICKY, startId);
		if(intent != null){
			if(intent.getAction()!=null){
				if(intent.getAction().equals(SERVICE_ACTION_PUSH_ADD)){
					String title = intent.getStringExtra("title");
					String msg = intent.getStringExtra("msg");
					String ext = intent.getStringExtra("ext");
					// Hour, minute and second come in as string extras, and a missing or
					// non-numeric value makes parseInt throw NumberFormatException.
					int hour = Integer.parseInt(intent.getStringExtra("hour"));
					int minute = Integer.parseInt(intent.getStringExtra("minute"));
					int second = Integer.parseInt(intent.getStringExtra("second"));
					PushDataItem item = new PushDataItem();
					item.setTitle(title);
					item.setMsg(msg);
					item.setExt(ext);
					item.setHour(hour);
					item.setMinute(minute);
					item.setSecond(second);
					ArrayList<PushDataItem> items = this.mMng.readItems();
					// The item is saved only if newItem accepts it against the stored list, but
					// the next alarm is set either way, using the list read before the save.
					if(this.mMng.newItem(items, item)){
						this.mMng.saveItem(item);
					}
					this.fireNextPush(items);
				}else if(intent.getAction().equals(SERVICE_ACTION_PUSH_ADD_ONETIME)){
					String title = intent.getStringExtra("title");
					String msg = intent.getStringExtra("msg");
					String ext = intent.getStringExtra("ext");
					int delaySecond = Integer.parseInt(intent.getStringExtra("delaySecond"));
					this.firePush(title, msg, ext, delaySecond);
				}else if(intent.getAction().equals(SERVICE_ACTION_PUSH)){
					/* 记录发消息结束后再次开启提醒 */
					this.fireNextPush(this.mMng.readItems());
				}else if(intent.getAction().equals(SERVICE_ACTION_PUSH_CLEAR)){
					System.out.println("pushNotification:SERVICE_ACTION_PUSH_CLEAR");
					// Stored daily items are matched by request code too, so their alarms are cancelled
					// even when this instance did not arm them.
					for (PushDataItem item : this.mMng.readItems()) {
						sentIntents.add(PendingIntent.getBroadcast(this, item.hashCode(), new Intent(RECEIVER_ACTION_PUSH), PendingIntent.FLAG_UPDATE_CURRENT));
					}
					// The items are read before clear so that their request codes are still there
					// to build the intents to cancel.
					this.mMng.clear();
					for (int i = 0; i < sentIntents.size(); i++) {
						System.out.println("pushNotification:cancel AlarmManager");
						AlarmManager am =(AlarmManager)this.getSystemService(ALARM_SERVICE);
						am.cancel(sentIntents.get(i));
					}
					// Emptying the list after cancelling stops a later clear from cancelling the
					// same intents again.
					sentIntents.clear();
				}
			}
		}else{
			// A null intent comes when the system restarts this sticky service, and the daily
			// alarm is set again from the stored items.
			this.fireNextPush(this.mMng.readItems());
		}
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated service gets a null intent.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	/**
	 * When getNextItem returns null, no alarm is set.
	 */
	private void fireNextPush(ArrayList<PushDataItem> items) {
		PushDataItem item = this.mMng.getNextItem(items);
		if(item!=null){
			Calendar calendar = Calendar.getInstance();
			// Only the hour, minute and second are replaced, so the date and the current
			// millisecond stay. For example, at 20:00 an item for 08:30:00 lands in the past today
			// and is moved to 08:30:00 tomorrow.
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, item.getHour());
			calendar.set(Calendar.MINUTE, item.getMinute());
			calendar.set(Calendar.SECOND, item.getSecond());
			/* 次日 */
			if(calendar.getTimeInMillis() <= (System.currentTimeMillis()+1000)){
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			long nextTime = calendar.getTimeInMillis();
			Intent intent = new Intent();
			intent.setAction(RECEIVER_ACTION_PUSH);
			intent.putExtra("title", item.getTitle());
			intent.putExtra("msg", item.getMsg());
			intent.putExtra("ext", item.getExt());
			// The request code is the item's hashCode, and FLAG_UPDATE_CURRENT puts the new extras
			// into a matching PendingIntent that already exists.
			PendingIntent pi = PendingIntent.getBroadcast(this, item.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.sentIntents.add(pi);
			AlarmManager am =(AlarmManager)this.getSystemService(ALARM_SERVICE);
			am.cancel(pi);
			Log.i("fireNextPush", "fireNextPush,now time:"+System.currentTimeMillis()+",next time:"+nextTime);
			// From KitKat on, set is inexact and may be delayed, so setExact is used to fire at
			// the exact time.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				am.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
			}else{
				am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
			}
		}
	}
	
	
	private void firePush(String title,String msg,String ext,int deleySecond) {
		Calendar calendar = Calendar.getInstance();
		// The 1000L multiplier makes the product a long, so a large delay cannot overflow int. A
		// delay of 90 gives now plus 90000 ms.
		calendar.setTimeInMillis(System.currentTimeMillis()+deleySecond*1000L);
		long nextTime = calendar.getTimeInMillis();
		Intent intent = new Intent();
		intent.setAction(RECEIVER_ACTION_PUSH_ADD_ONETIME);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		intent.putExtra("ext", ext);
		AlarmManager am =(AlarmManager)this.getSystemService(ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT drops any matching PendingIntent and makes a new one, so a second
		// identical request in the same second replaces the first.
		PendingIntent pi = PendingIntent.getBroadcast(this, hashCode(title, msg, ext, nextTime), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		this.sentIntents.add(pi);
		am.cancel(pi);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			am.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
		}else{
			am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
		}
	}
	
	private int hashCode(String title,String msg,String ext,long deleyTime){
		/* 同一内容的消息在同一秒内得到相同的请求码，用于防止短期内多次添加 */
		return (title+msg+ext+deleyTime/1000).hashCode();
	}
	
	/**
	 * Uses notification id 0, so each call replaces the notification shown by the call before it.
	 */
	public void pushNotification(String title,String msg,String ext) {
		System.out.println("pushNotification in pushservice:"+title+",msg:"+msg);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		long when = System.currentTimeMillis();
		Notification.Builder mBuilder = new Notification.Builder(this);
		mBuilder.setWhen(when);
		mBuilder.setContentTitle(title);
		mBuilder.setTicker(title);
		mBuilder.setContentText(msg);
		mBuilder.setAutoCancel(true);
		//振动 
		mBuilder.setVibrate(new long[]{0, 100, 200, 300});
		//灯光 
		mBuilder.setLights(Color.BLUE, 5000, 5000);
		Intent notificationIntent = new Intent(this, GameActivity.class);    
		notificationIntent.setAction(Intent.ACTION_MAIN);    
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, not
		// from an activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);    
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);   
		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		// The icon is looked up by the resource name "icon", and getIdentifier returns 0 when no
		// such drawable exists.
		notification.icon = getResources().getIdentifier("icon", "drawable", getApplicationContext().getPackageName());
		mNotificationManager.notify(0, notification);
	}
	

}
