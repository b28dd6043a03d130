package com.wanpu.pay;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the payment SDK, which no registry serves: no payment can be made here, so every
 * pay call answers unpaid.
 */
public class PayConnect {
	private static final PayConnect instance = new PayConnect();

	public static PayConnect getInstance(Context context) {
		return instance;
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void pay(Context context, String orderId, String userId, float amount, String goodsName,
			String goodsDescription, String notifyUrl, PayResultListener listener) {
		listener.onPayFinish(context, orderId, -1, "未支付", 0, amount, goodsName);
	}

	public void closePayView(Context context) {
	}

	public void confirm(String orderId, int payType) {
	}
}
