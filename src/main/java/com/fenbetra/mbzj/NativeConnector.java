/*
 * Declares the static native entry points that Java code uses to pass SDK login, payment, events,
 * lifecycle and memory signals to native code, and to read values back from it. None of these
 * methods has a Java body, so calling one before its native implementation is bound throws
 * UnsatisfiedLinkError.
 */
package com.fenbetra.mbzj;

public class NativeConnector 
{
	public static native void initSDK(String accountServerURL);
	public static native void needRelogin();
	public static native String getCompileTag();
	public static native void setAppName(String name);
	public static native void cancelLogin(boolean cancel);
	public static native void callLogin(String type, String userId, String sessionKey, String platform, String gameId, String gameKey, String extra, int zoneId, String zone, String roleId, String roleName);
	public static native void payCallBack(int price, String payNum, String productName, String info);
	public static native void onEventFromJava(int type, String info);
	public static native void newMessageComming(boolean hasNewMsg);
	public static native void pauseLogo();
	public static native void resumeLogo();
	public static native void exitSDK();
	/**
	 * LuaGLSurfaceView treats a result of "1" as loading finished before it offers the exit
	 * dialog.
	 */
	public static native String getIsFinishLoadingRes();
	public static native boolean onBackKeyDown();
	public static native void nativeOnLowMemory();
	public static native String getUserInfo();
	/**
	 * Called from the exit dialog's OK button, before the activity finishes and the process exits.
	 */
	public static native void exitApplication();
	public static native void triggerCrash();
	
	public static native void paramCollect(String eventName, String eventKey, boolean eventNewer, 
			boolean cpBinged, String platform, String cpVersion, String deviceId, 
			int zoneId, String zoneName, String roleId, String roleName, 
			String factionCPId, String factionCPName, String vipLevel, 
			long rechargeSum);
	
	/**
	 * These codes are public static but not final, so they are not compile-time constants: they
	 * can be reassigned at runtime and cannot be used as switch case labels.
	 */
	public static class EventType 
	{
		public static int kEventTypeSDKPaySucc = 0;
		public static int kEventTypeSDKInitSucc = 1;
		public static int kEventTypeSDKSoudStartOrStop = 2;
		public static int kEventTypeSDKActivityChanged = 3;
		public static int kEventTypeSDKAvailabilityChanged = 4;
		public static int kEventTypeSDKIsViewAppearOrDisappear = 5;
		public static int kEventTypeTOASTIMG = 6;
		public static int kEventTypeShareResult = 7;
		public static int kEventTypeVedioBack = 8;
	};
}
