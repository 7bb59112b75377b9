package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's GL view (no renderer here): a focusable view that takes the
 * keys, and like the engine takes Back for the game.
 */
public class Cocos2dxGLSurfaceView extends View {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
