/*
 * Shows a pop-up ad when the screen opens and lets the user make a fixed 1.0 payment by tapping
 * the juankuan text. The click handler builds an order from the current time and the device ID and
 * hands it to PayConnect, which reports back through MyPayResultListener. On success the listener
 * closes the pay view, confirms the order and writes a marker file under external storage.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

import java.util.Date;

public class AdActivity extends Activity {
	TextView juankuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads);
		AppConnect.getInstance(this).showPopAd(this);
		juankuan=(TextView)findViewById(R.id.juankuan);
		juankuan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			 // The current time in milliseconds becomes the order ID, so each tap normally gets a
			 // new one.
			 String order_id = new Date().getTime() + "";
			 String user_id = PayConnect.getInstance(AdActivity.this).getDeviceId(AdActivity.this);
			 PayConnect.getInstance(AdActivity.this).pay(AdActivity.this, order_id, user_id, 1.0F, "支持开发者", "捐款", "", new MyPayResultListener());
			}
      
       });
	}

	public class MyPayResultListener implements PayResultListener {
        @Override
        public void onPayFinish(Context payViewContext, String orderId,
            int resultCode, String resultString, int payType, float amount,
            String goodsName) {
            // Result code 0 is the only success case; any other code just shows the failure text,
            // with no confirm and no file write.
            if (resultCode == 0) {
                Toast.makeText(AdActivity.this.getApplicationContext(), resultString+"："+amount+"元,成功支付", Toast.LENGTH_LONG).show();
                
                PayConnect.getInstance(AdActivity.this).closePayView(payViewContext);  //关闭Popview
                PayConnect.getInstance(AdActivity.this).confirm(orderId, payType);
                 FileUtils.write2File(Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/xxx.txt", "lxcol");
            } else {
                Toast.makeText(AdActivity.this.getApplicationContext(), resultString+",支付失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
