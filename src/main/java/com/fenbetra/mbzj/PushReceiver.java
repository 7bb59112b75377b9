package com.fenbetra.mbzj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives PushService's alarms: shows the notification through the running service, and after a
 * daily alarm asks the service to arm the next one.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PushService service = PushService.getInstance();
		if (service != null) {
			service.pushNotification(intent.getStringExtra("title"), intent.getStringExtra("msg"), intent.getStringExtra("ext"));
		}
		if (PushService.RECEIVER_ACTION_PUSH.equals(intent.getAction())) {
			Intent next = new Intent(context, PushService.class);
			next.setAction(PushService.SERVICE_ACTION_PUSH);
			context.startService(next);
		}
	}
}
