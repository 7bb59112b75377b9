/*
 * Runs in-app purchases through an IabHelper and keeps each order in a local database, so that
 * paid orders still reach the game after an interruption. doPay stores an order in state None,
 * launches the purchase flow with the payload "orderId#roleId#price", and starts a timer that
 * repeatedly calls checkPayOrders to query the inventory. Purchase and inventory results mark
 * orders Payed, consume them and send each one to payCallback so the server can verify it.
 * submitDataFromCpp receives the server's answer: success deletes the order and calls
 * googlePaySuccessCallback, and ret_code -1 re-sends the order after 4 seconds, at most kMAXTIME
 * times. doPay and checkPayOrders do nothing until setup started by init succeeds, and the timer
 * and retry state live in static fields.
 */
package com.fenbetra.mbzj.googlePay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
    private static final String TAG = "====GooglyPay";

    /**
     * Request code that doPay passes to launchPurchaseFlow.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Re-send limit per order in submitDataFromCpp. Counts 0 to 4 each trigger one re-send; once
     * failure_count reaches 5 the entry is dropped, so an order is re-sent at most five times.
     */
    private static final int kMAXTIME = 5;
    private static int reqTimes = 0;//已发起查询订单的次数

    private static GooglePay googlePay = null;
    /**
     * Number of timer runs that queried the inventory. It counts only while googleNeedRetry is
     * true and is reset by stopTimer.
     */
    private static int goole_retried_time = 0;
    /**
     * The Handler and Runnable are created on the first startTimer call and then reused. Because
     * they are static, every instance shares them.
     */
    private static Handler google_timer = null;
    private static Runnable google_runnable = null;
    /**
     * Gate for the timer. When it is false the runnable keeps rescheduling itself every 10 s
     * without querying or counting. doPay and onResume set it, and onPause clears it.
     */
    private static boolean googleNeedRetry = false;
    /**
     * With a limit of 10 and a delay of 10 s, runs 1 to 10 reschedule. Run 11 finds 10 < 11 and
     * stops, so a doPay gives at most 11 queries, the last about 110 s later.
     */
    private static final int GOOGLE_RETRY_MAX_TIME = 10;
    private static final long GOOGLE_RETRY_DELAY = 10 * 1000;

    // 发货失败的订单
    public class DeliberyFailureOrder
    {
        /**
         * The order is loaded from the database on its first -1 result. failure_count counts how
         * often it has been re-sent.
         */
        public Order order = null;
        public int failure_count = 0;
    }
    /**
     * Holds orders whose delivery failed, keyed by game order id. An entry is added on the first
     * -1 result and removed on success or when the re-send limit is reached.
     */
    private static Map<String, DeliberyFailureOrder> payedOrders = new HashMap<String, DeliberyFailureOrder>();

    /**
     * Creates the shared instance on the first call, and every later call returns that same
     * object.
     */
    public static GooglePay getInstance() {

        if (googlePay == null) {
            googlePay = new GooglePay();
        }

        return googlePay;

    }

    /**
     * Set in init and passed to each DatabaseHelper.getInstance call.
     */
    private Activity mContext = null;

    /**
     * Null before init and after onDestory. The listeners check it and drop any result that
     * arrives after disposal.
     */
    private IabHelper mHelper = null;
    /**
     * True only after setup succeeds. A setup failure or a disconnect sets it back to false, and
     * within this class only a successful setup sets it true again.
     */
    private boolean iap_is_ok = false;
    private String curr_sku = null;
    /**
     * Stays "default" until setRoleId is called. It is written into the purchase payload and
     * filters the Payed and None orders in confirmOrdersWithServer.
     */
    private String roleId = "default";
    /**
     * Game order id of the latest doPay. A failed purchase deletes this row, whatever order the
     * failed purchase carries.
     */
    private String orderId = ""; //记录当前订单
    String base64EncodedPublicKey = "";
    List<String> additionalSkuList;

    /**
     * It is called with no null check, so initPayCallback must be called before any purchase,
     * inventory or server result arrives.
     */
    private GooglePayCallbackInterface mCallbackInterface = null;

    /**
     * Event codes for the first argument of payCallback. Only kEventTypeSDKPaySucc is passed in
     * this class.
     */
    public static class EventType {
        public static int kEventTypeSDKPaySucc = 0;
        public static int kEventTypeSDKInitSucc = 1;
    }

    // 临时删除数据库中的数据,防止表单累积
    private void clearDatabase(){
        // Only PayFail and Gained rows are removed. Payed rows stay until delivered and None rows
        // stay until confirmOrdersWithServer, so an undelivered purchase survives a restart.
        DatabaseHelper.getInstance(mContext).delOrdersByState(OrderState.orderStatePayFail);
        DatabaseHelper.getInstance(mContext).delOrdersByState(OrderState.orderStateGained);
    }
    /**
     * Stores the context and key, validates them, creates the helper and starts setup
     * asynchronously. It then clears old rows at once, without waiting for setup to finish.
     */
    public void init(Activity context,String base64) {
        mContext = context;
        base64EncodedPublicKey = base64;
        // Gets the database helper once with this activity. The result is not kept, because every
        // later use fetches it again.
        DatabaseHelper.getInstance(context);
        // Throws RuntimeException before any billing setup if the key contains this marker text or
        // the package name starts with com.example.
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in GooglePay.java. See README.");
        }
        if (context.getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }


        // Create the helper, passing it our context and the public key to
        // verify signatures with
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        mHelper.enableDebugLogging(false);


        Log.i(TAG, "Starting setup");
        // The listener runs once setup completes and decides iap_is_ok. Until then doPay and
        // checkPayOrders return without doing anything.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i("====onIabSetupFinished", "onIabSetupFinished");
                if (!result.isSuccess()) {
                    Log.i(TAG, "Problem setting up In-app Billing: " + result);
                    iap_is_ok = false;
                    return;
                } // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                {
                    iap_is_ok = false;
                    return;
                } // IAB is fully set up.
                else {
                    Log.d(TAG, "Setup successful. Querying inventory.");

                    iap_is_ok = true;
                }

            }

            @Override
            public void onIabdisConnect() {
                // After a disconnect, doPay and checkPayOrders do nothing until a new setup
                // succeeds.
                iap_is_ok = false;
            }
        });

        clearDatabase();

    }

    /**
     * Call this before doPay and before any inventory check. The role goes into the payload and
     * filters which Payed orders are sent.
     */
    public void setRoleId(String roleid) {
        Log.i("====setRoleId =", "roleid = "+roleid);
        roleId = roleid;
    }

    public void initPayCallback(GooglePayCallbackInterface callbackInterface) {
        mCallbackInterface = callbackInterface;
    }

    /**
     * The listener only logs the result. The order is already stored as Payed before consuming, so
     * the outcome of the consume never changes its state.
     */
    private IabHelper.OnConsumeFinishedListener getConsumeFinishedListener() {

        IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isFailure()) {
                    Log.i("onConsumeFinishedLister", "failure");
                }
                if (result.isSuccess()) {
                    Log.i("onConsumeFinishedLister", "successful");
                }

            }
        };

        return consumeListener;
    }

    /**
     * Handles the server's verdict. Expects triggle_type and role_data, where role_data holds
     * ret_code and the order id as its only other key. Example:
     * {"triggle_type":1,"role_ingot":150,"role_last_ingot":100,"role_data":{"ret_code":1,"A1":0}}
     * delivers order A1. If a required key is missing, getInt throws, control jumps to the catch,
     * and the method ends.
     */
    public void submitDataFromCpp(String jsonStr) {

        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                // The value is discarded. The call only requires triggle_type to exist as an int,
                // otherwise it throws JSONException.
                json.getInt("triggle_type");

                if (json.has("role_data")) {
                    JSONObject data = json.getJSONObject("role_data");
                    Log.i("=====kSubmitTypeServerChargeVerifySucc", jsonStr);
                    int ret_value = -1;
                    // If role_data has no ret_code, control falls to the failure path, where
                    // getInt("ret_code") throws and the catch ends the method.
                    if (data.has("ret_code")) {
                        ret_value = data.getInt("ret_code");
                        //支付成功
                        if (ret_value == 1) {

                            // 更新数据库数据
                            Log.i(TAG, "发货支付成功");

                            //发货成功，重置计数
                            reqTimes = 0;

                            String orderId = "";
                            // Takes the first key other than ret_code as the order id. If there is
                            // no such key, orderId stays "".
                            Iterator<String> keys = data.keys();
                            while (keys.hasNext()) {
                                String next = keys.next();
                                if (!"ret_code".equals(next))
                                {
                                    orderId = next;
                                    break;
                                }
                            }
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("orderId", orderId);

                            List<Order> orders = DatabaseHelper.getInstance(mContext).query(params);
                            // With no matching row the success callback is skipped. The state
                            // update and delete below still run.
                            if (orders.size() > 0) {
                                Order order = orders.get(0);
                                // 回调扣款成功接口
                                String price = order.price;
                                if (price == null)
                                    price = "0";

                                // Both keys are required. If either is missing, getInt throws, the
                                // catch is reached, and the order is neither marked Gained nor
                                // deleted.
                                int role_ingot = json.getInt("role_ingot");
                                int role_last_ingot = json.getInt("role_last_ingot");
                                // Gives previous/added/total. With role_last_ingot 100 and
                                // role_ingot 150 this is "100/50/150".
                                String ingot_param = role_last_ingot + "/" + (role_ingot - role_last_ingot) + "/" + role_ingot;

                                mCallbackInterface.googlePaySuccessCallback(order.pId, order.g_orderId, price, ingot_param);
                            }

                            // 先把数据置为已发货状态
                            DatabaseHelper.getInstance(mContext).updateOrderState(orderId, OrderState.orderStateGained);

                            // 再删除缓存中该数据
                            DatabaseHelper.getInstance(mContext).delete(orderId);

                            // Dropping the failure entry means any later failure for the same id
                            // starts counting from zero.
                            if (payedOrders.containsKey(orderId))
                            {
                                payedOrders.remove(orderId);
                            }
                            Log.i(TAG, ">>>>发货成功");
                            return;
                        }
                    }

                    // Reached when ret_code is anything but 1. Only -1 leads to a re-send, and
                    // every other code ends the method with no action.
                    Log.i("pay fail ====", jsonStr);
                    JSONObject jsonData = new JSONObject();
                    DeliberyFailureOrder deliberyFailureOrder = null;

                    String orderId = "";
                    Iterator<String> keys = data.keys();
                    int retCode = data.getInt("ret_code");
                    if (retCode == -1)
                    {
                        while (keys.hasNext()) {
                            String next = keys.next();
                            if (!"ret_code".equals(next))
                            {
                                orderId = next;
                                break;
                            }
                        }
                        // Looks up the cached failure entry for this order id, if there is one.
                        Set<String> failKey = payedOrders.keySet();
                        Iterator<String> iterator = failKey.iterator();
                        while(iterator.hasNext())
                        {
                            String key = iterator.next();
                            if (key.equals(orderId))
                            {
                                if (payedOrders.containsKey(orderId)) {
                                    deliberyFailureOrder = payedOrders.get(orderId);
                                }
                                break;
                            }
                        }

                        // On the first failure the order is loaded from the database and cached
                        // with a count of 0. If there is no row, nothing can be re-sent.
                        if (deliberyFailureOrder == null)
                        {
                            Log.i("============deliberyFailureOrder","null");
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("orderId", orderId);

                            List<Order> orders = DatabaseHelper.getInstance(mContext).query(params);
                            if (orders.size() > 0) {
                                deliberyFailureOrder = new DeliberyFailureOrder();
                                deliberyFailureOrder.order = orders.get(0);
                                deliberyFailureOrder.failure_count = 0;
                                payedOrders.put(orderId, deliberyFailureOrder);
                            }
                        }

                        // 订单不在缓存中，无法重发
                        if (deliberyFailureOrder == null) {
                            return;
                        }

                        if (deliberyFailureOrder.failure_count >= kMAXTIME) {
                            payedOrders.remove(orderId);
                            return;
                        }

                        Order order = deliberyFailureOrder.order;
                        // p_id carries the game order id, as in confirmOrdersWithServer, and token
                        // carries the stored purchase signature.
                        jsonData.put("p_id", order.orderId);
                        jsonData.put("token", order.token);

                        String oid = order.g_orderId;
                        Timestamp now = new Timestamp(System.currentTimeMillis());
                        // With no stored g_orderId, the current time in milliseconds is sent as
                        // sdk_order_id, for example "1700000000000".
                        if (oid == null || "".equals(oid)) {
                            oid = "".concat(now.getTime() + "");
                        }
                        jsonData.put("sdk_order_id", oid);
                        // The count goes up before the re-send is scheduled, so the fifth re-send
                        // leaves it at 5 and the next -1 drops the entry.
                        deliberyFailureOrder.failure_count++;
                        Log.i(TAG, ">>>>发货失败" + "ret_code=" + data.getInt("ret_code"));
                        // 4s 后再通知客户端调用验证接口
                        final String deliveryData = jsonData.toString();
                        // Fires after 4000 ms on the Timer's own thread, then cancels the timer
                        // from run. The 4000 ms period therefore never produces a second call.
                        Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    mCallbackInterface.payCallback(EventType.kEventTypeSDKPaySucc, deliveryData);
                                    timer.cancel();
                                }
                            };
                        timer.schedule(task,4000,4000);
                        return;
                    }

                }

            }
        } catch (JSONException e)

        {
            e.printStackTrace();
        }
    }

    /**
     * Starts an inventory query only when setup succeeded and the helper has no other asynchronous
     * operation running. Otherwise it does nothing and a later timer run tries again.
     */
    public void checkPayOrders()
    {
        Log.i("====loginGameServer", "loginGameServer");
        if (iap_is_ok && !mHelper.mAsyncInProgress) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }

    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success, cancels the retry timer, records every purchased item as a Payed order,
        // consumes them, and then sends all Payed orders of the current role to the server.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.i(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Any successful query ends the retry cycle and resets the count. Only another doPay
            // restarts the timer.
            stopTimer();//收到消息，取消定时器，如果为空不影响
            List<Purchase> purchases = new ArrayList<Purchase>();
            List<Purchase> goods = inventory.getAllPurchases();

            List<String> goodsStr = inventory.getAllOwnedSkus();

            Log.i("=========goodsStr", "" + goodsStr.size());

            for (int j = 0; j < goodsStr.size(); j++) {
                Log.i("=====goodsStr", "" + goodsStr.get(j));
            }
            for (int i = 0; i < goods.size(); i++) {
                Purchase purchase = goods.get(i);
                // The payload is "orderId#roleId#price", so "A1#r9#6.99" gives A1 at index 0, r9
                // at 1 and 6.99 at 2.
                String[] payload = purchase.getDeveloperPayload().split("#");
                if (purchase.getPurchaseState() != 0) {//0表示支付成功，数据库中该订单如果是当前角色的就删除，防止失效的订单占据空间
                    // Only rows of the current role are deleted. Items that are not purchased are
                    // neither recorded nor consumed.
                    if (roleId.equals(payload[1])) {

                        DatabaseHelper.getInstance(mContext).delete(payload[0]);
                    }
                    continue;
                }

                Map<String, Object> param = new HashMap<>();
                param.put("orderId", payload[0]);
                List<Order> orders = DatabaseHelper.getInstance(mContext).query(param);

                // Every purchased item is queued for consuming, whether or not a database row
                // exists.
                purchases.add(purchase);
                Order order = new Order();
                // g_orderId holds the purchase's original JSON. The current time in milliseconds
                // is used only when that JSON is empty.
                order.g_orderId = purchase.getOriginalJson();
                Timestamp now = new Timestamp(System.currentTimeMillis());
                if (order.g_orderId == null || "".equals(order.g_orderId)) {
                    order.g_orderId = "".concat(now.getTime() + "");
                }

                order.orderId = payload[0];
                order.pId = purchase.getSku();
                // The role comes from the payload, so purchases made under another role keep their
                // own role id.
                order.role_id = payload[1];
                order.state = OrderState.orderStatePayed;
                order.token = purchase.getSignature();
                order.price = payload[2];


                // A missing row is inserted. An existing row is overwritten only while it is still
                // None, so Payed and Gained rows are left as they are.
                if (orders.size() == 0) {
                    DatabaseHelper.getInstance(mContext).insert(order);


                } else {
                    for (Order or : orders) {
                        if (or.orderId.equals(payload[0])) {

                            if (or.state == OrderState.orderStateNone) {
                                DatabaseHelper.getInstance(mContext).updateOrder(order);

                            }
                        }
                    }
                }


            }
            if (purchases.size() > 0) {
                // If the helper is busy, the purchases are not consumed in this pass.
                if (!mHelper.mAsyncInProgress) {
                    mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                        // 消除该次订单-消除成功
                        @Override
                        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

                        }
                    });
                }
            }
            // 开始发货
            confirmOrdersWithServer();
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Sends every Payed order of the current role to payCallback and then deletes that role's None
     * rows. Payed rows stay Payed until submitDataFromCpp reports success, so each inventory check
     * sends them again.
     */
    private void confirmOrdersWithServer() {
        Log.i("=====", "取出缓存订单，对未发货的订单进行发货");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_state", OrderState.orderStatePayed);
        params.put("role_id", roleId);

        List<Order> orders = DatabaseHelper.getInstance(mContext).query(params);

        for (Order order : orders) {
            JSONObject payData = new JSONObject();
            try {
                payData.put("token", order.token);
                payData.put("p_id", order.orderId);
                String oid = order.g_orderId;
                Timestamp now = new Timestamp(System.currentTimeMillis());
                if (oid == null || "".equals(oid)) {
                    oid = "".concat(now.getTime() + "");
                }
                payData.put("sdk_order_id", oid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "game start to gain....>>" + order.orderId + ">>>" + order.state + ">>>" + order.token);
            mCallbackInterface.payCallback(EventType.kEventTypeSDKPaySucc, payData.toString());


        }

        DatabaseHelper.getInstance(mContext).delOrdersByState(roleId, OrderState.orderStateNone);
        Log.i("====confirmOrderswithServer", "confirmOrderswithServer end");
    }


    /**
     * On failure, marks the payload's order PayFail and deletes the latest doPay order. On
     * success, stores the order as Payed for the current role, consumes it, and sends it to
     * payCallback for server verification.
     */
    private IabHelper.OnIabPurchaseFinishedListener getPurchaseLister() {
        IabHelper.OnIabPurchaseFinishedListener purchaseListner = new IabHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: "
                        + purchase);

                // if we were disposed of in the meantime, quit.
                if (mHelper == null)
                    return;
                // Any purchase result stops the retry timer and resets its count.
                stopTimer();  //同上，点了支付，开始计时，把计时器停掉
                if (result.isFailure()) {
                    if (purchase != null) {
                        String[] payload = purchase.getDeveloperPayload().split("#");
                        DatabaseHelper.getInstance(mContext).updateOrderState(payload[0], OrderState.orderStatePayFail);
                    }
                    DatabaseHelper.getInstance(mContext).delete(orderId);//把失败订单从数据库删除
                }


                if (result.isSuccess()) {
                    // A successful result is assumed to carry a purchase, since getSku and
                    // getDeveloperPayload are called on it directly.
                    Log.i("====pay successful", " role_id =" + roleId + "p_id = " + purchase.getSku());
                    // 更新数据库数据

                    String[] payload = purchase.getDeveloperPayload().split("#");

                    Order order = new Order();
                    order.g_orderId = purchase.getOriginalJson();
                    Timestamp now = new Timestamp(System.currentTimeMillis());
                    if (order.g_orderId == null || "".equals(order.g_orderId)) {
                        order.g_orderId = "".concat(now.getTime() + "");
                    }

                    order.orderId = payload[0];
                    order.pId = purchase.getSku();
                    order.role_id = roleId;
                    order.state = OrderState.orderStatePayed;
                    order.token = purchase.getSignature();
                    order.price = payload[2];

                    DatabaseHelper.getInstance(mContext).updateOrder(order);  //这里没有进行比较orderid，不排除有的时候支付成功，order没有处理

                    // 1. 先把支付成功的数据写入缓存文件

                    // 2. 发起消除在消除之前防止不能及时返回数据给客户端，
                    // 哪怕应用关闭,因为支付后缓存已保存下来了
                    mHelper.consumeAsync(purchase, getConsumeFinishedListener());


                        JSONObject payData = new JSONObject();
                        try {
                            payData.put("token", order.token);
                            // payload[0] is the same game order id stored in order.orderId.
                            payData.put("p_id", payload[0]);
                            payData.put("sdk_order_id", order.g_orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mCallbackInterface.payCallback(EventType.kEventTypeSDKPaySucc, payData.toString());




                }

            }

        };

        return purchaseListner;
    }

    /**
     * Uses only p_id, p_orderId and p_price. It does nothing unless setup has succeeded and no
     * other helper operation is running.
     */
    public void doPay(String p_id, String p_orderId, String p_orderDesc, String p_orderEtc, String p_price, String p_callbackUrl,String p_gameGrade,String p_gameVipGradeStr) {
        if (iap_is_ok && !mHelper.mAsyncInProgress) {


            Log.i(TAG, "doPay");
            Log.i("========p_price", p_price + "====");

            Order order = new Order();

            order.orderId = p_orderId;
            order.g_orderId = ""; //google不需要g_orderId
            order.pId = p_id;
            order.role_id = roleId;
            // The order stays None until a purchase result or an inventory query moves it to
            // Payed.
            order.state = OrderState.orderStateNone;
            order.token = "";
            order.price = p_price;

            DatabaseHelper.getInstance(mContext).insert(order);
            orderId = p_orderId;  //记录当前订单
            Log.i("======p_orderId", p_orderId);
            mHelper.launchPurchaseFlow(mContext, p_id, RC_REQUEST,
                    getPurchaseLister(), p_orderId + "#" + roleId + "#" + p_price);
            // Arms the retry. stopTimer removes any pending run and resets the count, so only one
            // runnable is queued and it starts from zero.
            googleNeedRetry = true;
            stopTimer();
            startTimer();

        }
    }

    private void startTimer() {
        if (google_timer == null) {
            // A no-argument Handler binds to the calling thread's Looper, so the first call must
            // come from a thread that has one, such as the main thread.
            google_timer = new Handler();
        }

        if (google_runnable == null) {
            google_runnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, ">>>timer start work...");
                    // While paused it keeps polling every 10 s without querying or using up
                    // retries.
                    if (!googleNeedRetry) {
                        google_timer.postDelayed(this, GOOGLE_RETRY_DELAY);
                        return;
                    }

                    Log.i(TAG, ">>>timer start do work...");
                    // google 查询
                    GooglePay.getInstance().checkPayOrders();
                    goole_retried_time++;

                    // The timer stops once the count goes past 10, that is, on the 11th run.
                    if (GOOGLE_RETRY_MAX_TIME < goole_retried_time) {
                        stopTimer();
                    } else {
                        google_timer.postDelayed(this, GOOGLE_RETRY_DELAY);
                    }
                }
            };
        }

        google_timer.postDelayed(google_runnable, GOOGLE_RETRY_DELAY);
    }

    /**
     * Resets the count only after the timer has been created once. Otherwise it just logs.
     */
    private void stopTimer() {
        Log.i(TAG, ">>>timer stop work...");
        if (google_timer != null && google_runnable != null) {
            goole_retried_time = 0;
            google_timer.removeCallbacks(google_runnable);
        }
    }

    /**
     * Forwarded from the activity lifecycle. Resuming lets pending timer runs query again, and
     * pausing makes them skip.
     */
    public void onResume() {
        googleNeedRetry = true;
    }

    public void onPause() {
        googleNeedRetry = false;
    }

    /**
     * Must be forwarded from the activity. It returns true when the helper handled the purchase
     * result, which triggers the purchase listener.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);


        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {

            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            return false;

        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
    }

    /**
     * Stops the timer and disposes the helper. Setting mHelper to null makes late listener calls
     * return early, and the database is closed only when a helper existed.
     */
    public void onDestory() {
        Log.i(TAG, "onDestory");
        stopTimer();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
            DatabaseHelper.getInstance(mContext).close();
        }
    }
}
