/*
 * Shows a full-screen lock view for a timed session, reading the session length in seconds from
 * the "timelength" extra and the running totals from text files under external storage. onCreate
 * starts the progress animation and a repeating one-second alarm broadcast, and registers
 * UpdateReceiver for that broadcast. Several fields are static so the static helpers, notifyBar
 * above all, can reach the live views, the session length and a Context. The screen closes when
 * kill becomes 1, which a background thread polls. onDestroy resets the static counters, cancels
 * the alarm and unregisters the receiver.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OrangeLockActivity extends Activity {
	static CircleProgress mCircleProgressBar;
	static TextView text;
	TextView totaltime, totalexperience, currenttask;
	static TextView currenttime;
	static Vibrator vibrator;
	/**
	 * Static elapsed counter shared across instances; onDestroy resets it to 0 so the next session
	 * starts fresh.
	 */
	static int time = 0;
	/**
	 * Lifecycle marker: 1 before any instance, 2 once onCreate runs, 0 after onDestroy.
	 */
	static int islive = 1;
	/**
	 * Session length in seconds; divided by 60 wherever minutes are needed.
	 */
	static int timelength;
	TextView white;
	ImageView lockbg;
	File homeFile;
	FrameLayout frame;
	/**
	 * Close request flag polled by exitThread; onCreate clears it so a stale 1 does not close a
	 * new session at once.
	 */
	static int kill = 0;
	/**
	 * Set in onCreate so the static notifyBar can build its notification without an instance.
	 */
	static Context context;
	UpdateReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locklayout);
		context = this;
		kill = 0;

		mCircleProgressBar = (CircleProgress) findViewById(R.id.roundBar);
		text = (TextView) findViewById(R.id.text1);
		totaltime = (TextView) findViewById(R.id.totaltime);
		totalexperience = (TextView) findViewById(R.id.totalexperience);
		currenttask = (TextView) findViewById(R.id.currenttask);
		currenttime = (TextView) findViewById(R.id.currenttime);
		white = (TextView) findViewById(R.id.white);
		lockbg = (ImageView) findViewById(R.id.lockbg);
		frame = (FrameLayout) findViewById(R.id.frame);
		islive = 2;

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		Intent intent = getIntent();
		if (intent != null) {
			// The extra must be present and hold a decimal string of seconds, otherwise parseInt
			// throws and onCreate aborts.
			timelength = Integer.parseInt(intent.getStringExtra("timelength")); // 获取锁屏界面锁屏时长
		}

		// 获取累计总时长和总经验值
		String mtime = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
				+ "/orange/orangelock/totaltime.txt");
		String mexperience = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
				+ "/orange/orangelock/totalexperience.txt");
		// totaltime.txt holds seconds; only hours and minutes are shown and seconds are forced to
		// 00, e.g. 3725 gives "01:02:00".
		int totalSeconds = Integer.parseInt(mtime);
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds % 3600) / 60;
		int second = 0;
		totaltime.setText(new StringBuilder(getMyString(hour)).append(":").append(getMyString(minute)).append(":")
				.append(getMyString(second)).toString());
		totalexperience.setText(mexperience);

		white.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String white2 = FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString()
						+ "/orange/orangelock/whitesheet.txt");
				// A whitelist holding only this app's own package counts as no whitelist: the
				// label is blanked, then after one second shows a prompt to set one.
				if (white2.equals("com.priratra.orangelock")) {
					white.setText("");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							white.setText("请先在程序设置里设置白名单程序！");
						}
					}, 1000);
				} else {
					// 开始执行home
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// Otherwise the button launches the home screen through the standard MAIN/HOME
					// intent.
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}
		});

		// The countdown, label and alarm start only when the progress view's own islive field is
		// not 2.
		if (mCircleProgressBar.islive != 2) {
			currenttask.setText("当前任务:  约" + (timelength / 60) + "分钟");
			mCircleProgressBar.startCartoom(timelength);
			Toast.makeText(this, "启动", Toast.LENGTH_SHORT).show();
			// Fires "com.priratra.orangelock.update" every 1000 ms from now, waking the device.
			// UpdateReceiver, registered at the end of onCreate, handles it.
			sendUpdateBroadcastRepeat(this);
		}

		// 读取背景图片
		String value = FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString()
				+ "/orange/orangelock/background.txt");
		// background.txt holds either "0" for the bundled image or a path to an image file.
		if (!value.equals("0")) {// 自有背景图
			try {
				FileInputStream fis = new FileInputStream(value);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the image at full resolution.
				options.inSampleSize = 1;
				BufferedInputStream bis = new BufferedInputStream(fis);
				Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
				bis.close();
				frame.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			frame.setBackgroundResource(R.drawable.image2);
		}

		// Polls kill every 5 ms and calls finish() once it becomes 1. The loop ends once this
		// activity is finishing.
		new Thread(exitThread).start();

		receiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("com.priratra.orangelock.update");
		OrangeLockActivity.this.registerReceiver(receiver, intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys so the default handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onAttachedToWindow() {
		// The window type is changed before the base attach call so it applies to the window being
		// attached.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	// 轮询kill标志，置1时关闭界面
	Runnable exitThread = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread; finish() may be called several times until isFinishing()
			// turns true, which ends the loop.
			while (!isFinishing()) {
				if (kill == 1) {
					finish();
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {// 拦截返回home键
		// Home returns false without dispatching and Back returns true without dispatching, so
		// onKeyDown never sees Back; every other key goes through normal dispatch.
		boolean flag = true;
		switch (ev.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
			flag = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			if (ev.isLongPress()) {
			}
			break;
		default:
			flag = super.dispatchKeyEvent(ev);
			break;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: counters reset, alarm cancelled, receiver unregistered so
		// no tick reaches a destroyed activity.
		islive = 0;
		time = 0;
		mCircleProgressBar.setMainProgress(0);
		cancelUpdateBroadcast(this);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public static void sendUpdateBroadcastRepeat(Context ctx) {
		Intent intent = new Intent("com.priratra.orangelock.update");
		// Same action and request code 0 as in cancelUpdateBroadcast, so both calls resolve to the
		// same PendingIntent and cancel can match it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// First fire is immediate, then every 1000 ms on the elapsed-time clock, waking the device
		// if asleep.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000, pendingIntent);
	}

	public static void cancelUpdateBroadcast(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.priratra.orangelock.update");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		am.cancel(pendingIntent);
	}

	public static String getMyString(int t) {
		// Pads single digits to two characters, e.g. 7 gives "07" and 12 gives "12".
		return t < 10 ? "0" + t : "" + t;
	}

	// 获取本次任务总成就
	public static int getAward(int minute) {
		// Maps session minutes to experience by range; 0 or negative minutes fall in the first
		// range and give 5, above 1440 no range matches and 0 is returned. Example: 60 minutes
		// gives 20.
		int award = 0;
		if (minute <= 20) {
			award = 5;
		} else if (minute > 20 && minute <= 45) {
			award = 10;
		} else if (minute > 45 && minute <= 90) {
			award = 20;
		} else if (minute > 90 && minute <= 120) {
			award = 30;
		} else if (minute > 120 && minute <= 180) {
			award = 40;
		} else if (minute > 180 && minute <= 240) {
			award = 60;
		} else if (minute > 240 && minute <= 300) {
			award = 70;
		} else if (minute > 300 && minute <= 360) {
			award = 80;
		} else if (minute > 360 && minute <= 450) {
			award = 90;
		} else if (minute > 450 && minute <= 540) {
			award = 100;
		} else if (minute > 540 && minute <= 600) {
			award = 120;
		} else if (minute > 600 && minute <= 1080) {
			award = 150;
		} else if (minute > 1080 && minute <= 1440) {
			award = 160;
		}

		return award;
	}

	public static void notifyBar() {
		int icon = R.drawable.ic_launcher; // 图标
		String title = "我是学霸"; // 状态栏标题
		// text shows "NN%"; splitting on "%" keeps the number, e.g. "75%" gives 75.
		int percent = Integer.parseInt(text.getText().toString().split("%")[0]);
		// Minutes are truncated before scaling: timelength 3600 at 75% gives 60*75/100 = 45
		// minutes, so award 10.
		String content = "您设置的时间到了,恭喜你获得" + OrangeLockActivity.getAward((timelength / 60 * percent) / 100) + "经验"; // 状态栏内容

		@SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, content, System.currentTimeMillis());

		// 定义通知要转向的页面
		Intent intent = new Intent();
		// Uses the static context stored by onCreate, so onCreate must have run first.
		intent.setClass(context, MyGradeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, title, content, pi);

		// 默认提示音
		notification.defaults = Notification.DEFAULT_SOUND;

		// Assigning the flags replaces any set earlier; tapping the notification then removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
		// 添加消息通知（在statusbar上显示）
		NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Reusing ID 1 makes a later notification replace this one rather than stack.
		manager.notify(1, notification);
	}
}
