package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): showing a link opens the share screen for
 * result under one request code, so every dialog's result reaches the callback registered for it.
 */
public class ShareDialog {
	public static final int REQUEST_CODE = 64207;
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result());
	}

	public boolean canShow(ShareLinkContent content) {
		return true;
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent("com.facebook.SHARE")
				.putExtra("title", content.getContentTitle())
				.putExtra("quote", content.getQuote())
				.putExtra("image_url", content.getImageUrl())
				.putExtra("content_url", content.getContentUrl());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
