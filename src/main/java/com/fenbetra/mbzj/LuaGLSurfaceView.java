/*
 * Shows an exit confirmation when the back key is pressed, but only after native code reports that
 * resource loading has finished. The dialog's texts come from string resources looked up by name
 * through GameActivity. Choosing OK stops the native side, finishes the activity and ends the
 * process.
 */
package com.fenbetra.mbzj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	public LuaGLSurfaceView(Context context) {
		super(context);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String isFinishLoadingRes = NativeConnector
					.getIsFinishLoadingRes();
			// The native side reports loading state as a string, and only "1" counts as finished.
			if (isFinishLoadingRes.equals("1")) {
				Log.i("onKeyDown:", "loadingfinish");
				new AlertDialog.Builder(GameActivity.instance)
						.setMessage(
								GameActivity.getResourceStrByName(
										GameActivity.instance, "tip"))
						.setPositiveButton(
								GameActivity.getResourceStrByName(
										GameActivity.instance, "ok"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										NativeConnector.exitApplication();
										// The native side is told to exit before the activity
										// finishes, and System.exit then ends the whole process.
										GameActivity.instance.finish();
										System.exit(0);
									}
								})
						.setNegativeButton(
								GameActivity.getResourceStrByName(
										GameActivity.instance, "cancel"),
								new DialogInterface.OnClickListener() {
									// Left empty because the dialog closes on its own when a
									// button is clicked, so cancel just leaves the game running.
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				Log.i("onKeyDown:", "loadingunfinish");
			}
		}
		// The event goes on to the base view in every case, including a back press that opened the
		// dialog.
		return super.onKeyDown(keyCode, event);
	}
}
