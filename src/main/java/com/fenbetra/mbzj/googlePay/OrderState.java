/*
 * Integer codes for Order.state: None after doPay, Payed after purchase, Gained after delivery,
 * and PayFail on failure.
 */
package com.fenbetra.mbzj.googlePay;

public class OrderState {
    public static final int orderStatePayFail = -1;
    public static final int orderStateNone = 0;
    public static final int orderStatePayed = 1;
    public static final int orderStateCanceled = 2;
    public static final int orderStateGained = 3;
}
