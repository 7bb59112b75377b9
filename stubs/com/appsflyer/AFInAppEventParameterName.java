package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK (attribution, not served): the event parameter names.
 */
public class AFInAppEventParameterName {
	public static final String SUCCESS = "af_success";
	public static final String LEVEL = "af_level";
	public static final String SCORE = "af_score";
	public static final String CONTENT_TYPE = "af_content_type";
	public static final String CONTENT_LIST = "af_content_list";
	public static final String REVENUE = "af_revenue";
	public static final String PRICE = "af_price";
	public static final String CURRENCY = "af_currency";
	public static final String QUANTITY = "af_quantity";
}
