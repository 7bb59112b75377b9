package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): hands each activity result to the
 * callback registered for its request code. A screen answers an error with the extra "error",
 * a cancel with any result but RESULT_OK, and success with RESULT_OK.
 */
public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

	public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, Function<Intent, RESULT> success) {
		callbacks.put(requestCode, (resultCode, data) -> {
			if (data != null && data.hasExtra("error")) {
				callback.onError(new FacebookException(data.getStringExtra("error")));
			} else if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(success.apply(data));
			} else {
				callback.onCancel();
			}
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		callback.accept(resultCode, data);
		return true;
	}
}
