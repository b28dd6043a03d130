package com.wanpu.pay;

import android.content.Context;

/**
 * Stand-in for the payment SDK's result callback; resultCode 0 means paid.
 */
public interface PayResultListener {
	void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString,
			int payType, float amount, String goodsName);
}
