/*
 * Getters read the live builder, so changes after build() show; the real class copies at build.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not here): a link to share.
 */
public class ShareLinkContent {
	private final Builder builder;

	private ShareLinkContent(Builder builder) {
		this.builder = builder;
	}

	public static class Builder {
		private Uri imageUrl;
		private String contentTitle;
		private String quote;
		private Uri contentUrl;

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setQuote(String quote) {
			this.quote = quote;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}

	public Uri getImageUrl() {
		return builder.imageUrl;
	}

	public String getContentTitle() {
		return builder.contentTitle;
	}

	public String getQuote() {
		return builder.quote;
	}

	public Uri getContentUrl() {
		return builder.contentUrl;
	}
}
