/*
 * One locally stored purchase order. state holds an OrderState code and token holds the purchase
 * signature.
 */
package com.fenbetra.mbzj.googlePay;

public class Order {
    public String orderId;
    public String g_orderId;
    public String role_id;
    public String pId;
    public int state;
    public String token;
    public String price;
}
