/*
 * Shows the softabout screen and wires its three views: the back button closes it, the fankui text
 * calls showFeedback on the AppConnect instance for this activity, and the zanzhu text opens
 * AdActivity.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.waps.AppConnect;

public class SoftAboutActivity extends Activity{
	Button back;
	TextView fankui;
	TextView zanzhu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softabout);
		
		back=(Button)findViewById(R.id.back);
		fankui=(TextView)findViewById(R.id.fankui);
		zanzhu=(TextView)findViewById(R.id.zanzhu);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() removes this activity, so control returns to the activity that started
				// it.
				finish();
			}
		});
		
		fankui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppConnect.getInstance(SoftAboutActivity.this).showFeedback(); 
			}
		});
		
		zanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// An explicit intent naming the class, so only AdActivity in this app is started,
				// with this activity kept beneath it.
				intent.setClass(SoftAboutActivity.this, AdActivity.class);
				startActivity(intent);
			}
		});		
	}
}
