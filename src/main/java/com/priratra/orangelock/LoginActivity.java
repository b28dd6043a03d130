/*
 * Lets the user bind a QQ Zone account and a Renren account through ShareSDK, then share their
 * study record to every bound account. A platform counts as bound when its stored user ID is
 * non-empty, and onCreate and onActivityResult turn that state into the two status labels. The
 * share button reads total seconds and total experience from text files on external storage. It
 * formats them into a time and a grade, then posts the same message to each bound platform.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

public class LoginActivity extends Activity {
	LinearLayout button1, button2;
	Button button5, back;
	TextView text1, text2;
	/**
	 * Every authorize and share call below uses this listener. Its three callbacks do nothing, so
	 * results never reach the screen, and the labels change only in onCreate and onActivityResult.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {

		public void onError(Platform platform, int action, Throwable t) {

		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {

		}

		public void onCancel(Platform platform, int action) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		button1 = (LinearLayout) findViewById(R.id.button1);
		button2 = (LinearLayout) findViewById(R.id.button2);
		button5 = (Button) findViewById(R.id.button5);
		back = (Button) findViewById(R.id.back);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		Platform platform = ShareSDK.getPlatform(LoginActivity.this,
				QZone.NAME);
		// Labels are only ever switched to the bound text. An unbound platform keeps whatever text
		// the login layout gives it.
		if (!platform.getDb().getUserId().equals("")) {
			// 如果用户ID存在，即已授权
			text1.setText("QQ  已绑定                  ");

		}
		platform = ShareSDK
				.getPlatform(LoginActivity.this, Renren.NAME);
		if (!platform.getDb().getUserId().equals("")) {
			// 如果用户ID存在，即已授权
			text2.setText("人人网 已绑定                 ");
		}
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		button1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Platform qzone = ShareSDK.getPlatform(LoginActivity.this,
						QZone.NAME);
				qzone.setPlatformActionListener(paListener); // 设置事件回调
				qzone.showUser(null);
				qzone.authorize();
				// The logged ID is read as soon as authorize returns, so it shows whatever the
				// platform had stored at that moment.
				Log.i("appdebug333", "1@" + qzone.getDb().getUserId());
			}
		});
		button2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Platform renren = ShareSDK.getPlatform(LoginActivity.this,
						Renren.NAME);
				renren.setPlatformActionListener(paListener); // 设置事件回调
				renren.showUser(null);
				renren.authorize();
				Log.i("appdebug333", "2@" + renren.getDb().getUserId());
			}
		});

		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mtime = FileUtils
						.readFromFile(Environment
								.getExternalStorageDirectory()
								.toString()
								+ "/orange/orangelock/totaltime.txt");
				String mexperience = FileUtils.readFromFile(Environment
						.getExternalStorageDirectory().toString()
						+ "/orange/orangelock/totalexperience.txt");
				// Total study time is stored as seconds. For example, 3725 gives hour 1, minute 2
				// and second 5; each is passed through getMyString before being joined with
				// colons.
				int mtime2 = Integer.parseInt(mtime);
				int hour = mtime2 / 3600;
				int minute = mtime2 % 3600 / 60;
				int second = mtime2 % 3600 % 60;
				mtime = MyGradeActivity.getMyString(hour) + ":"
						+ MyGradeActivity.getMyString(minute) + ":"
						+ MyGradeActivity.getMyString(second);
				int grade = MyGradeActivity.getGrade(Integer
						.parseInt(mexperience));
				// Grade is used as a one-based index into heads, so grade 1 picks the entry at
				// index 0.
				String mgrade = grade + "级," + MyGradeActivity.heads[grade - 1];
				Platform renren = ShareSDK
						.getPlatform(LoginActivity.this, Renren.NAME);
				// Each platform is checked and shared to on its own. With both bound, the message
				// is posted twice and two toasts appear.
				if (!renren.getDb().getUserId().equals("")) {
					Renren.ShareParams sp = new Renren.ShareParams();
					sp.title = "拯救学渣的神器，安全无副作用";
					sp.titleUrl = "http://share.example/web.html"; // 点击跳转
					sp.text = "虽然以前我是一枚学渣，上课自习试总是玩手机，但是最近我用了【我是学霸】这款软件后，学习效率提高了一倍。最近，我一共学习了"
							+ mtime + ",当前等级" + mgrade + "。快起来看看你学到什么程度吧。"; // 分享文案
					sp.imageUrl = "http://share.example/example.jpg"; // 分享图片
					sp.comment = "我是学霸，我准备好了，你呢？"; // 我的评论
					renren.setPlatformActionListener(paListener); // 设置分享事件回调
					renren.share(sp);
					Toast.makeText(LoginActivity.this, "分享成功", Toast.LENGTH_SHORT)
							.show();
				}
				Platform qzone = ShareSDK.getPlatform(LoginActivity.this, QZone.NAME);
				if (!qzone.getDb().getUserId().equals("")) {
					// This uses the same title, text, image and comment as the Renren post, and
					// adds the site name and site URL fields of the QZone parameters.
					QZone.ShareParams sp = new QZone.ShareParams();
					sp.title = "拯救学渣的神器，安全无副作用";
					sp.titleUrl = "http://share.example/web.html"; // 点击跳转
					sp.text = "虽然以前我是一枚学渣，上课自习试总是玩手机，但是最近我用了【我是学霸】这款软件后，学习效率提高了一倍。最近，我一共学习了"
							+ mtime + ",当前等级" + mgrade + "。快起来看看你学到什么程度吧。"; // 分享文案
					sp.imageUrl = "http://share.example/example.jpg"; // 分享图片
					sp.comment = "我是学霸，我准备好了，你呢？"; // 我的评论
					sp.site = "我是学霸"; // 网站名称
					sp.siteUrl = "http://share.example/example.jpg"; // 网址
					qzone.setPlatformActionListener(paListener); // 设置分享事件回调
					qzone.share(sp);
					Toast.makeText(LoginActivity.this, "分享成功", Toast.LENGTH_SHORT)
							.show();
				}
				// Both user IDs are read again here, and the warning appears only when neither
				// platform has one.
				if (renren.getDb().getUserId().equals("")
						&& qzone.getDb().getUserId().equals("")) {
					Toast.makeText(LoginActivity.this, "您必须先通过第三方认证登陆后，才可以分享！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both platforms are read again when a started activity returns, so a binding made there
		// updates the labels without recreating this screen.
		Platform platform = ShareSDK.getPlatform(this, QZone.NAME);
		if (!platform.getDb().getUserId().equals("")) {
			// 如果用户ID存在，即已授权
			text1.setText("QQ  已绑定                  ");

		}
		platform = ShareSDK
				.getPlatform(LoginActivity.this, Renren.NAME);
		if (!platform.getDb().getUserId().equals("")) {
			// 如果用户ID存在，即已授权
			text2.setText("人人网 已绑定                 ");

		}
	}
}
