package com.helpshift;

/**
 * Stand-in for the Helpshift SDK (customer service, not served): how it is installed.
 */
public class InstallConfig {
	private final boolean enableInAppNotification;

	private InstallConfig(boolean enableInAppNotification) {
		this.enableInAppNotification = enableInAppNotification;
	}

	public boolean isEnableInAppNotification() {
		return enableInAppNotification;
	}

	public static class Builder {
		private boolean enableInAppNotification;

		public Builder setEnableInAppNotification(boolean enable) {
			enableInAppNotification = enable;
			return this;
		}

		public InstallConfig build() {
			return new InstallConfig(enableInAppNotification);
		}
	}
}
