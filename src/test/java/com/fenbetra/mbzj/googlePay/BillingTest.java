/*
 * Tests GooglePay's purchase flow against the PlayStoreBillingService stub, reached through
 * GameLauncher.playStore, and the DatabaseHelper order store. Purchases are signed with this
 * class's RSA key; useTestKey gives GooglePay the public half, and without it no signature
 * verifies. A purchase runs logIn (sets the role), buy (doPay plus sending the buy intent) and
 * answer (the activity result for request 10001); rows are read back by orderId through row.
 */
package com.fenbetra.mbzj.googlePay;

import static com.fenbetra.mbzj.GameLauncher.log;
import static com.fenbetra.mbzj.GameLauncher.playStore;
import static com.fenbetra.mbzj.GameLauncher.report;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.fenbetra.mbzj.GameActivity;
import com.fenbetra.mbzj.GameLauncher;
import com.fenbetra.mbzj.SDKManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Generated once for the whole class; a static initialiser cannot throw checked exceptions, so
	 * newKeyPair wraps them in AssertionError.
	 */
	private static final KeyPair keys = newKeyPair();
	private GameActivity activity;
	private DatabaseHelper db;

	private static KeyPair newKeyPair() {
		try {
			return KeyPairGenerator.getInstance("RSA").generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Before
	public void launchAndLogIn() throws Exception {
		activity = GameLauncher.launch().get();
		db = DatabaseHelper.getInstance(activity);
	}

	/** The test's own key: the app as shipped has none, so it verifies no purchase. */
	private void useTestKey() {
		// getEncoded gives the X.509 form of the public key, sent Base64-encoded; idling lets
		// billing setup finish before the test goes on.
		GooglePay.getInstance().init(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String purchase(String sku, String payload, String token, int state) {
		// Values are pasted in unescaped, so they must contain no quotes; the state goes in as a
		// bare number.
		return "{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	private static String sign(String json) throws Exception {
		// A signature verifies only over these exact UTF-8 bytes, so the JSON handed to answer
		// must be the string that was signed.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(json.getBytes(UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private void logIn(String roleId) {
		// Only the role id varies; the other login fields are fixed.
		SDKManager.getInstance().setLoginDataFromCpp("u1", roleId, "a1", "s", "Hero", "12", "1", "S1", "0", "t");
		idle();
	}

	private Order row(String orderId) {
		Map<String, Object> params = new HashMap<>();
		params.put("orderId", orderId);
		List<Order> orders = db.query(params);
		// Gives the first row with that orderId, or null when there is none.
		return orders.isEmpty() ? null : orders.get(0);
	}

	private static Order order(String orderId, String roleId, int state) {
		Order order = new Order();
		order.orderId = orderId;
		order.role_id = roleId;
		order.pId = "sku1";
		order.state = state;
		order.g_orderId = "{}";
		// The token and the g_orderId of "{}" only fill the row; tests that recover a purchase
		// expect g_orderId to be overwritten.
		order.token = "sig-" + orderId;
		order.price = "499";
		return order;
	}

	private Intent buy(String orderId) {
		SDKManager.getInstance().doPay("sku1", orderId, "desc", "etc", "499", "url", "1", "0");
		// Sending the buy intent's PendingIntent starts the stub's purchase screen on the
		// application, which the next line fetches with its extras.
		shadowOf(activity).getLastIntentSenderRequest().send();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void answer(int resultCode, String json, String signature) {
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
		// Delivered under request code 10001 with RESPONSE_CODE 0, the purchase JSON and its
		// signature.
		shadowOf(activity).callOnActivityResult(10001, resultCode, data);
		idle();
	}

	@Test
	public void verifiedPurchaseIsStoredPayedConsumedAndSentToTheGame() throws Exception {
		useTestKey();
		logIn("r1");
		Intent screen = buy("o1");
		// The payload joins order id, role id and price with #: o1, r1 and 499 give "o1#r1#499".
		assertEquals("o1#r1#499", screen.getStringExtra("developerPayload"));
		assertEquals(OrderState.orderStateNone, row("o1").state);

		String json = purchase("sku1", "o1#r1#499", "t1", 0);
		String signature = sign(json);
		playStore.addOwnedPurchase(json, signature);
		answer(Activity.RESULT_OK, json, signature);

		assertEquals(OrderState.orderStatePayed, row("o1").state);
		assertTrue(playStore.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		// The game gets event 0 with the signature as token; the event's JSON writes each / as \/,
		// hence the replace.
		assertTrue(log("NativeConnector").contains("onEventFromJava 0 {\"token\":\"" + signature.replace("/", "\\/") + "\",\"p_id\":\"o1\",\"sdk_order_id\""));
	}

	@Test
	public void cancelledOrUnverifiedPurchaseDeletesTheOrder() throws Exception {
		// No useTestKey here, so the signed purchase fails verification and its order is deleted
		// just as a cancel deletes one.
		logIn("r1");
		buy("o1");
		answer(Activity.RESULT_CANCELED, null, null);
		assertEquals(null, row("o1"));

		String json = purchase("sku1", "o2#r1#499", "t2", 0);
		buy("o2");
		answer(Activity.RESULT_OK, json, sign(json));
		assertEquals(null, row("o2"));
		assertFalse(log("NativeConnector").contains("onEventFromJava 0"));
	}

	@Test
	public void loginRecoversOwnedPurchasesAndResendsPayedOrders() throws Exception {
		useTestKey();
		db.insert(order("o1", "r1", OrderState.orderStateNone));
		db.insert(order("o2", "r1", OrderState.orderStateNone));
		db.insert(order("o3", "r1", OrderState.orderStatePayed));
		// The payload price 299 differs from the row's 499, yet the test expects o1 to be
		// recovered as payed.
		String json = purchase("sku1", "o1#r1#299", "t1", 0);
		playStore.addOwnedPurchase(json, sign(json));

		logIn("r1");

		assertEquals(OrderState.orderStatePayed, row("o1").state);
		assertEquals(json, row("o1").g_orderId);
		// o2 is not owned and still unpaid, so logging in deletes it, while the already payed o3
		// is sent to the game again.
		assertEquals(null, row("o2"));
		assertTrue(playStore.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		String events = log("NativeConnector");
		assertTrue(events.contains("\"p_id\":\"o1\""));
		assertTrue(events.contains("\"p_id\":\"o3\""));
	}

	@Test
	public void inventoryRules() throws Exception {
		db.insert(order("o1", "r1", OrderState.orderStateNone));
		String json = purchase("sku1", "o1#r1#499", "t1", 0);
		playStore.addOwnedPurchase(json, sign(json));
		logIn("r1");
		// Without the test key the owned purchase fails verification, and the row is left unpaid
		// rather than deleted.
		assertEquals("an unverified owned purchase fails the query", OrderState.orderStateNone, row("o1").state);

		useTestKey();
		db.insert(order("p1", "r1", OrderState.orderStatePayed));
		db.insert(order("p2", "r2", OrderState.orderStatePayed));
		playStore.consumePurchase(3, "", "t1");
		// Consuming t1 first removes o1's purchase; each new purchase has state 2.
		for (String pending : new String[] {purchase("sku1", "p1#r1#1", "t1", 2), purchase("sku2", "p2#r2#1", "t2", 2)}) {
			playStore.addOwnedPurchase(pending, sign(pending));
		}
		logIn("r1");
		assertEquals(null, row("p1"));
		assertEquals("r2", row("p2").role_id);
		// No p_id is sent at all: p1 is removed for role r1, and p2 belongs to r2 and is kept.
		assertFalse(log("NativeConnector").contains("p_id"));
	}

	@Test
	public void withoutPlayStoreBillingIsNotSetUpAndPayOpensNothing() {
		// With the billing service removed, setup fails, so doPay opens no screen and stores no
		// row.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(
				new android.content.ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
		useTestKey();
		SDKManager.getInstance().doPay("sku1", "o1", "desc", "etc", "499", "url", "1", "0");
		assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(null, row("o1"));
	}

	@Test
	public void confirmedDeliveryReportsThePaymentAndRemovesTheOrder() {
		db.insert(order("d1", "r1", OrderState.orderStatePayed));
		SDKManager.getInstance().submitDataFromCpp(report(10, "12", "{\"ret_code\":1,\"d1\":1}"));
		// A price of 499 is reported as 4.99 USD; after the payment is tracked the order row is
		// removed.
		assertTrue(log("Partytrack").contains("payment sku1 4.99 USD 1"));
		assertTrue(log("AppsFlyer").contains("trackEvent af_purchase"));
		assertEquals(null, row("d1"));
	}

	@Test
	public void failedDeliveryIsSentAgainAfterFourSecondsAtMostFiveTimes() throws Exception {
		db.insert(order("d2", "r1", OrderState.orderStatePayed));
		for (int i = 0; i < 6; i++) {
			SDKManager.getInstance().submitDataFromCpp(report(10, "12", "{\"ret_code\":-1,\"d2\":1}"));
		}
		idle();
		assertFalse(log("NativeConnector").contains("d2"));
		// Six failures are reported, yet nothing is resent before the delay; the test then waits
		// real time and drains, and exactly 5 resends arrive.
		Thread.sleep(5000);
		idle();
		assertEquals(5, log("NativeConnector").split("\"p_id\":\"d2\"", -1).length - 1);
	}

	@Test
	public void disposeUnbindsTheServiceAndClosesTheOrderStore() {
		// Opening the database first gives onDestory something to close.
		SQLiteDatabase database = db.getReadableDatabase();
		GooglePay.getInstance().onDestory();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertFalse(database.isOpen());
	}

	@Test
	public void orderStoreRules() {
		db.insert(order("k1", "r1", OrderState.orderStateNone));
		db.insert(order("k1", "r1", OrderState.orderStatePayed));
		db.insert(order("k1", "r2", OrderState.orderStatePayed));
		// Inserting an existing orderId leaves the first row unchanged, whatever its state or
		// role.
		assertEquals(OrderState.orderStateNone, row("k1").state);
		assertEquals("r1", row("k1").role_id);

		db.insert(order("k2", "r2", OrderState.orderStateNone));
		db.insert(order("k3", "r1", OrderState.orderStatePayFail));
		// The two-argument form removes only that role's rows in that state; the one-argument form
		// below removes the state for every role.
		db.delOrdersByState("r1", OrderState.orderStateNone);
		assertEquals(null, row("k1"));
		assertEquals("r2", row("k2").role_id);
		db.delOrdersByState(OrderState.orderStatePayFail);
		assertEquals(null, row("k3"));
	}
}
