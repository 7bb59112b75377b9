package com.helpshift.support;

/**
 * Stand-in for the Helpshift SDK (customer service, not served): how its screens are shown.
 */
public class ApiConfig {
	private final boolean requireEmail;

	private ApiConfig(boolean requireEmail) {
		this.requireEmail = requireEmail;
	}

	public boolean isRequireEmail() {
		return requireEmail;
	}

	public static class Builder {
		private boolean requireEmail;

		public Builder setRequireEmail(boolean requireEmail) {
			this.requireEmail = requireEmail;
			return this;
		}

		public ApiConfig build() {
			return new ApiConfig(requireEmail);
		}
	}
}
