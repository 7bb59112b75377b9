/*
 * Receives payment events: JSON for server verification, and confirmed deliveries with price.
 */
package com.fenbetra.mbzj.googlePay;

public interface GooglePayCallbackInterface {
	public void payCallback(int event_type, String message);

	public void googlePaySuccessCallback(String p_id, String g_order, String price, String param);
}
