// Billing stand-in for recharge and membership (no payment provider here): a payment never goes through,
// unless a test has called setPaid(true).
package com.obderex.stub;

public class PayStandIn {
	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Pays money (yuan) through channel ("alipay" or "wxpay"); true when paid. */
	public static boolean pay(String channel, String money) {
		return paid;
	}
}
