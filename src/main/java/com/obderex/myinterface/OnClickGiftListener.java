/*
 * Listener with one callback carrying name and prize strings and one without arguments.
 */
package com.obderex.myinterface;

public interface OnClickGiftListener {
	void onClickGift(String name,String prize);
	void onClickPay();
}
