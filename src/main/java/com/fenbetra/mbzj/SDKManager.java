/*
 * Bridges the native game engine to Android SDKs through one shared instance. init takes the
 * GameActivity and sets up Google login, Google billing, Facebook login, PartyTrack and AppsFlyer
 * tracking, then reports SDK readiness to native code on the GL thread. Native code then calls
 * doLogin, doPay, setLoginDataFromCpp and submitDataFromCpp. The last one decodes a JSON event
 * whose triggle_type picks an analytics event, a payment verification, a share or the help screen.
 * Billing results come back through callbaceInterface, and activity lifecycle and key events are
 * passed on to the login and billing helpers. init must run before any method that uses mActivity,
 * which stays null until then.
 */
package com.fenbetra.mbzj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.fenbetra.mbzj.Login.FaceBookLogin;
import com.fenbetra.mbzj.Login.GoogleGameLogin;
import com.fenbetra.mbzj.googlePay.GooglePay;
import com.fenbetra.mbzj.googlePay.GooglePayCallbackInterface;
import com.fenbetra.mbzj.sdks.HelpShiftHelper;

import it.partytrack.sdk.Track;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
	private static final String TAG = "SDKManager"; 
	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object and
	 * needs no locking.
	 */
	private static final SDKManager mgr = new SDKManager(); 
	private GameActivity mActivity = null; 
	private String m_appChannel = null; 
	private String m_appVer = null; 
	/**
	 * Set to true when a server-login event is submitted and never reset here. It is volatile so
	 * that threads other than the one that wrote it see the new value.
	 */
	public static volatile boolean hasLoginServer = false;
	
	
	public static SDKManager getInstance(){
		return mgr;
	}
	
	/**
	 * The string values are matched by doLogin's switch. The custom type "0" has no case there, so
	 * it falls to default and does nothing.
	 */
	class LoginType{
		public static final String kLoginType_Other = "0"; 		//自定义登陆
		public static final String kLoginType_Facebook = "11"; 		//Facebook登陆
		public static final String kLoginType_Google = "12"; 		//Google登陆
	}
	class ParamType {
		public static final int kParamTypeIsSDKViewAvilable = 1;
	}
	
	/**
	 * These codes are compared with the triggle_type field in submitDataFromCpp. Codes 13 to 16,
	 * 20, 21 and 101 to 103 have no case there and fall to default.
	 */
	public class SubmitType{
		public static final int kSubmitTypeLoginSDK = 1;   // 登录SDK
		public static final int kSubmitTypeLoginServer = 2; // 登录服务器
		public static final int kSubmitTypeCreateRole = 3;  // 创建角色、账号
		public static final int kSubmitTypeLevelUp = 4;		// 升级
		public static final int kSubmitTypeGuideFinishPerStep = 5; // 引导完成
		public static final int kSubmitTypeGuideFinishAtPoint = 6; // 引导完成(选择关键步骤打点)
		public static final int kSubmitTypePassFinish = 7; // 通关情况上报  
		public static final int kSubmitTypeGotIngot = 8; // 获得钻石
		public static final int kSubmitTypeUseIngot = 9; // 消费钻石
		public static final int kSubmitTypeServerChargeVerifySucc = 10; // 支付校验完成
		public static final int kSubmitTypeOpenSDKView = 11; // 打开SDK界面
		public static final int kSubmitTypeGotoShare = 12; // 进行分享操作
		public static final int kSubmitTypeGetUserinfoReply = 13;  // 获取用户信息回调
		public static final int kSubmitTypeUserUnregister = 14; // 用户登出
		public static final int kSubmitTypeGetItemsFromMailBox = 15;// 从邮箱中收获到奖励
		public static final int kSubmitTypeGiveFriendPower = 16;// 赠送好友体力
		public static final int kSubmitTypeUseCoin = 20;// 消费金币
		public static final int ksubmitTypeGetCoin= 21;// 获得金币
		public static final int  kSubmitTypeEvent = 101;//事件
		public static final int kSubmitTypeToast = 102;//提示消息
		public static final int kSubmitTypeVideoAds = 103;//视频广告
		public static final int kSubmitTypeCustomerService = 104; //客服
	
	}
	
	
	/**
	 * The PartyTrack app id is read as a resource string and converted with Integer.valueOf, so a
	 * non-numeric value throws NumberFormatException before Track.start runs.
	 */
	public void init(GameActivity context, String channel, String appver) {
		mActivity = context;
		m_appChannel = channel;
		m_appVer = appver;
		// The fields are assigned first because doInitSDK reads mActivity and m_appChannel.
		doInitSDK();
		String partyTrack_key = GameActivity.getResourceStrByName(mActivity, "partytrack_appkey");
		String partyTrack_appId = GameActivity.getResourceStrByName(mActivity, "partytrack_appId");
		Track.start(mActivity, Integer.valueOf(partyTrack_appId), partyTrack_key);
	}
	
	private void doInitSDK(){
		Log.i("======doInitSDK","doInitSDK");
		GoogleGameLogin.getInstance().init(mActivity,m_appChannel);
		GooglePay.getInstance().init(mActivity, mActivity.getResourceStrByName(mActivity, "pay_id"));
		// The pay callback is registered right after GooglePay is initialised, so billing results
		// reach callbaceInterface from then on.
		GooglePay.getInstance().initPayCallback(callbaceInterface);
		FaceBookLogin.getInstance().init(mActivity,m_appChannel);
		// The init event is posted to the GL thread, where native callbacks are delivered. If the
		// put fails, the event still fires, carrying the empty object "{}".
		mActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jo = new JSONObject();
				try {
					jo.put("platForm", mActivity.getResourceStrByName(mActivity, "platform"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NativeConnector.onEventFromJava(NativeConnector.EventType.kEventTypeSDKInitSucc, jo.toString());
			}
		});
		
		// This runs right after the GL task is queued, so AppsFlyer may finish starting before
		// native code receives the init event.
		initAppsflyer();
	}
	
	private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	
	private void initAppsflyer()
	{
		// USD matches the currency used for the purchase revenue in googlePaySuccessCallback.
		AppsFlyerLib.getInstance().setCurrencyCode("USD");
		AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), APPSFLYER_DEV_KEY);
	}
	
	public void doLogin(String loginType)
	{
		Log.i("=====doLogin","doLogin"); 
		// Java's switch on a String throws NullPointerException when loginType is null.
		switch (loginType) {
		case LoginType.kLoginType_Google:
			GoogleGameLogin.getInstance().login();
			break;
		case LoginType.kLoginType_Facebook:
			FaceBookLogin.getInstance().doLogin();
			break;
		default:
			break;
		}
	}
	/**
	 * Signs out of both providers, whichever one was used to log in.
	 */
	public void onLogout(){
		GoogleGameLogin.getInstance().signOut();
		FaceBookLogin.getInstance().onLogout();
	}
	
	
	/**
	 * Only the Google session is signed out; the Facebook session is left as it is.
	 */
	public void switchAccount(){
		Log.i("====SwitchAccount","switchAccount"); //切换账号
		GoogleGameLogin.getInstance().signOut();
	}
	
	/**
	 * All eight arguments are passed unchanged to GooglePay. The success callback later divides
	 * the price string by 100, so "499" is reported as 4.99.
	 */
	public void doPay(String p_id,String p_orderId,String p_orderDesc,String p_orderEtc,String p_price,String p_callbackUrl,String p_gameGrade,String p_gameVipGradeStr){
        Log.i("====dopay", ">>>>>do pay from cpp");
		Log.i("p_orderDesc = ", p_orderDesc);        
		Log.i("p_orderEtc = ", p_orderEtc);        
		Log.i("p_trackPay", "p_trackPay");
		Log.i("p_callbackUrl", p_callbackUrl);
		Log.i("p_orderId", p_orderId);
        GooglePay.getInstance().doPay(p_id,p_orderId,p_orderDesc,p_orderEtc,p_price,p_callbackUrl,p_gameGrade,p_gameVipGradeStr);
	}
	
	/**
	 * Only p_roleid is used. The role id is set before checkPayOrders, so pending orders are
	 * checked under that role, and both calls run on the UI thread.
	 */
	public void setLoginDataFromCpp(String p_uid,final String p_roleid,String p_aid,String p_session,String p_roleName,String p_roleLevel,String p_hostID,String p_hostName,String p_vipLevel,String p_accessToken){
		Log.i("====setLoginDataFromCpp","setLoginDataFromCpp");//玩家登陆游戏后，设置角色ID并检查未完成的订单
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GooglePay.getInstance().setRoleId(p_roleid);
				GooglePay.getInstance().checkPayOrders();
			}
		});
	}
	
	/**
	 * The common fields are all read before the switch with getString or getInt. If any key is
	 * missing, a JSONException is thrown, caught below, and the whole event is dropped.
	 */
	public void submitDataFromCpp(String jsonStr){
		Log.i("====submitDataFromCpp",jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json!=null) {
				int theType = json.getInt("triggle_type");
				final String role_id = json.getString("role_id");
				final String account_id = json.getString("account_id");
				final String role_level = json.getString("role_level");
				final String role_coin = json.getString("role_coin");
				final int role_ingot = json.getInt("role_ingot");
				final String server_id = json.getString("server_id");
				final String server_name = json.getString("server_name");
				final String role_name = json.getString("role_name");
				final String role_vip = json.getString("role_vip");
				final int role_last_ingot = json.getInt("role_last_ingot");
				int role_exp = json.getInt("role_exp");
				// One map serves whichever case runs; the cases that track an event fill it before
				// sending it.
				Map<String, Object> events = new HashMap<String, Object>(); 
				switch (theType) {
				case SubmitType.kSubmitTypeLoginSDK:
			
					break;
				case SubmitType.kSubmitTypeLoginServer:
					// The customer user id is set before trackEvent, so the login event is linked
					// to this role.
					AppsFlyerLib.getInstance().setCustomerUserId(role_id);
					events.put("role_name", role_name);
					events.put("role_id", role_id);
					events.put("role_level", role_level);
					AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.LOGIN, events);
					hasLoginServer = true;
					break;
				case SubmitType.kSubmitTypeCreateRole:
					AppsFlyerLib.getInstance().setCustomerUserId(role_id);
					events.put(AFInAppEventParameterName.SUCCESS, 1);
					AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.COMPLETE_REGISTRATION, events);
					break;
				case SubmitType.kSubmitTypeLevelUp:
					events.put(AFInAppEventParameterName.LEVEL, role_level);
					events.put(AFInAppEventParameterName.SCORE, role_coin);
					AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.LEVEL_ACHIEVED, events);
					// role_level is read again as an int. When it is 27, the map is cleared and a
					// second event is sent, so level "27" produces both LEVEL_ACHIEVED and
					// ACHIEVEMENT_UNLOCKED.
					if(json.getInt("role_level") == 27){
						events.clear();
						events.put(AFInAppEventParameterName.CONTENT_TYPE,"achievement_unlocked");
						events.put(AFInAppEventParameterName.CONTENT_LIST, "the user may be our game's fans");
						AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.ACHIEVEMENT_UNLOCKED, events);
					}
					break;
				case SubmitType.kSubmitTypeGuideFinishPerStep:
				
					break;
				case SubmitType.kSubmitTypeGuideFinishAtPoint:
					events.clear();
					String content_type = "guide_finish";
					events.put(AFInAppEventParameterName.CONTENT_TYPE, content_type);
					events.put(AFInAppEventParameterName.CONTENT_LIST, "the guide finish");
					AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.TUTORIAL_COMPLETION, events);
					break;
				case SubmitType.kSubmitTypePassFinish:
					// dungeon_id is read once as a string for the label and once as an int for the
					// test. For example, dungeon_id 2 sends "dungeonid=2", while dungeon_id 4
					// leaves the switch without tracking anything.
					JSONObject data = json.getJSONObject("role_data");
					if (data!=null) {
						String dungeonidJson = "dungeonid=" + data.getString("dungeon_id");
						String passidJson = "passid=" + data.getString("pass_id");
						if (data.getInt("dungeon_id") > 3) {
							break;
						}
						events.put("dungeon_id", dungeonidJson);
						events.put("pass_id", passidJson);
						AppsFlyerLib.getInstance().trackEvent(mActivity, "af_dungeon_pass", events);
					}
					break;
				case SubmitType.kSubmitTypeGotIngot:
					if (json.has("role_data")) {
						JSONObject data1 = json.getJSONObject("role_data");
					    String itemctgid = data1.getString("item_id");
				        int  item_amount = data1.getInt("item_amount");
				        if(data1.has("item_sub_id")){
					        String  item_sub_id = data1.getString("item_sub_id");
					        String item_subs = itemctgid + "_" + item_sub_id;
				        }
					}
					break;
				case SubmitType.kSubmitTypeUseIngot:
					if (json.has("role_data")) {
						JSONObject data1 = json.getJSONObject("role_data");
					    String itemid = data1.getString("item_id");
				        if(data1.has("item_amount")){
				        	int  item_amount = data1.getInt("item_amount");
				        	
				        }
				        int  item_cost = data1.getInt("item_cost");
				        if(data1.has("item_sub_id")){
					        String  item_sub_id = data1.getString("item_sub_id");
					        String item_subs = itemid + "_" + item_sub_id;
				        }
					}
				
					break;
				case SubmitType.kSubmitTypeServerChargeVerifySucc:
					// The raw JSON string is passed on unchanged, so GooglePay parses the
					// verification data itself.
					GooglePay.getInstance().submitDataFromCpp(jsonStr);
					break;
				case SubmitType.kSubmitTypeOpenSDKView:
					
					break;
				case SubmitType.kSubmitTypeGotoShare:
					
					// A Facebook share is started only when share_platform is 3. share_type
					// arrives as a string and is parsed to an int. A non-numeric value throws
					// NumberFormatException, which the JSONException handler below does not catch.
					JSONObject shareParam = new JSONObject();
					if (json.has("role_data")) {
						JSONObject data1 = json.getJSONObject("role_data");
						if (data1.has("share_platform")) {
							int sharePlatForm = data1.getInt("share_platform");
							if (sharePlatForm == 3) {
								shareParam.put("share_type",Integer.parseInt(data1.getString("share_type")));                    // 分享的类型
								shareParam.put("share_platform",sharePlatForm);               // 分享的平台
								shareParam.put("share_content", data1.getString("share_content"));                   // 分享的内容(文本类型)
								shareParam.put("share_title", data1.getString("share_title"));   					 // 分享的标题(文本类型)
								shareParam.put("share_imgurl", data1.getString("share_imgurl"));             // 分享的图片链接
								shareParam.put("share_contenturl", data1.getString("share_contenturl"));				// 分享的内容链接
								FaceBookLogin.getInstance().doFbShare(shareParam);
							}
						}
					}
					break;
				case SubmitType.kSubmitTypeCustomerService:
					HelpShiftHelper.openHelpShift(mActivity);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns an empty string, whatever jsonStr contains.
	 */
	public String returnJsonParamToCPP(String jsonStr) {     
		String result = "";
		Log.i("====returnJsonParamToCPP","returnJsonParamToCPP print from java");
	
		return result;
	}
	
	public void submitUserInfoFromCpp(String userId,String roleId,String nickName,String lvstr,String serstr,String serverName,int trigger){
		
	}
	
	/**
	 * Failure and status events are passed to native code on the GL thread. Purchase success is
	 * handled on the UI thread, where it reads user info from native code and records revenue.
	 */
	GooglePayCallbackInterface callbaceInterface = new GooglePayCallbackInterface() {
		
		@Override
		public void payCallback(final int eventType,final String data) {
			mActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					Log.i("=====GooglePay", "paycallback");
					NativeConnector.onEventFromJava(eventType, data);
				}
			});
		};
		
		@Override
		public void googlePaySuccessCallback(final String productID, final String orderID ,final String price,final String ingot_param) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// User info is fetched from native code as JSON. If parsing it fails, the
					// PartyTrack payment is skipped, but the AppsFlyer purchase below still runs
					// because it sits outside the try.
					String userInfo = NativeConnector.getUserInfo();
					Log.i("=====googlePaySuccessCallback",userInfo);
					try {
						JSONObject data = new JSONObject(userInfo);
						String role_id = data.getString("role_id");
						String role_level = data.getString("role_level");
						int role_ingot = data.getInt("role_ingot");
						int role_last_ingot = data.getInt("role_last_ingot");
						// The price string is divided by 100 before reporting, so "199" becomes
						// 1.99 USD with quantity 1.
						Track.payment(productID, Float.parseFloat(price)/100, "USD", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Map<String, Object> events = new HashMap<String, Object>(); 
					// Revenue and price get the same value, and a non-numeric price throws
					// NumberFormatException here.
					events.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(price)/100);
					events.put(AFInAppEventParameterName.PRICE,Double.parseDouble(price)/100);
					events.put(AFInAppEventParameterName.CONTENT_TYPE, "recharge");
					events.put(AFInAppEventParameterName.CURRENCY, "USD");
					events.put(AFInAppEventParameterName.QUANTITY, 1);
					AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.PURCHASE, events);
				}
			});
		}
	};
	
	//=========================生命周期===========================================================================================
	protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result reaches all three helpers. Only GooglePay's return value is passed
		// back, telling the activity whether billing handled it.
		Log.i("SDKManager", "onActivityResult");
		GoogleGameLogin.getInstance().onActivityResult(requestCode, resultCode, data);
		FaceBookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
		return GooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
	};

	protected void onResume() {
		Log.i("SDKManager", "onResume");
		// Billing and Facebook are resumed together, and onPause below pauses the same two
		// helpers.
		GooglePay.getInstance().onResume();
		FaceBookLogin.getInstance().onResume();
	};

	protected void onRestart() {
	
	};

	protected void onPause() {
		Log.i("SDKManager", "onPause");
		GooglePay.getInstance().onPause();
		FaceBookLogin.getInstance().onPause();
	};

	protected void onStart() {
		// Only Google login needs the start callback; the stop callback does nothing.
		GoogleGameLogin.getInstance().onStart();
	};

	protected void onStop() {};

	protected void onDestroy() {	
		Log.i("====SDKManager","onDestroy");
		
	};

	public void onNewIntent(Intent intent) {};

	/**
	 * The back key opens a confirmation dialog, and confirming calls System.exit(0), which ends
	 * the whole process. The method returns true for every key code, so the caller treats every
	 * key as handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {   //退出游戏
	        	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("退出游戏").setMessage("确定要退出游戏吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);						
					}
				}).setNegativeButton("取消", null).setCancelable(true).create().show();
	        }
		 return true;
    }
	
	/**
	 * Always returns false.
	 */
	public static boolean isRewardVideaInitSuccess(){
		return false;
	}
}
