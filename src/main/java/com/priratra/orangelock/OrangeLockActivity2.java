/*
 * Shows the same lock layout as a system overlay window through the inner LockLayer instead of as
 * the activity's content. onCreate reads the session length, adds 30 seconds and loads the totals
 * from text files. It starts a loop in which updateThread computes the percent and elapsed seconds
 * and sends them to handler one second later. handler writes them to the views and posts
 * updateThread again. When progress reaches 100 the loop stops, writes full-session totals and a
 * "0" into img.txt, vibrates, notifies and ends the process. onDestroy stops the loop, removes the
 * overlay and adds totals scaled by the shown percent.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OrangeLockActivity2 extends Activity {
	private CircleProgress mCircleProgressBar;
	TextView text, totaltime, totalexperience, currenttask, currenttime, white;
	Vibrator vibrator;
	/**
	 * Static, so onCreate resets time to keep each session counting from zero; islive goes 1, then
	 * 2 in onCreate, then 0 in onDestroy.
	 */
	static int time = 0, islive = 1;
	ImageView lockbg;
	File homeFile;
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000; // 需要自己定义标志

	/**
	 * Session length in seconds, including the 30 extra seconds added in onCreate.
	 */
	int timelength;
	LockLayer lockLayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		islive = 2;
		time = 0;

		View lock = View.inflate(this, R.layout.locklayout, null);
		mCircleProgressBar = (CircleProgress) lock.findViewById(R.id.roundBar);
		text = (TextView) lock.findViewById(R.id.text1);
		totaltime = (TextView) lock.findViewById(R.id.totaltime);
		totalexperience = (TextView) lock.findViewById(R.id.totalexperience);
		currenttask = (TextView) lock.findViewById(R.id.currenttask);
		currenttime = (TextView) lock.findViewById(R.id.currenttime);
		lockbg = (ImageView) lock.findViewById(R.id.lockbg);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		Intent intent = getIntent();
		// Example: an extra of "1500" gives 1530 seconds.
		timelength = Integer.parseInt(intent.getStringExtra("timelength")) + 30; // 获取锁屏界面锁屏时长

		// 获取累计总时长和总经验值
		String mtime = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
				+ "/orange/orangelock/totaltime.txt");
		String mexperience = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
				+ "/orange/orangelock/totalexperience.txt");
		int totalSeconds = Integer.parseInt(mtime);
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds % 3600) / 60;
		int second = 0;
		totaltime.setText(new StringBuilder(getMyString(hour)).append(":").append(getMyString(minute)).append(":")
				.append(getMyString(second)).toString());
		totalexperience.setText(mexperience);

		currenttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("debug666", "4444t");
			}
		});

		// Same start guard as the other lock activity, on the progress view's own islive.
		if (mCircleProgressBar.islive != 2) {
			currenttask.setText("当前任务:  约" + (timelength / 60) + "分钟");
			mCircleProgressBar.startCartoom(timelength);
			Toast.makeText(this, "启动", Toast.LENGTH_SHORT).show();
			// Starts a one-second tick. updateThread sends a message one second later, and
			// handleMessage posts updateThread again.
			handler.post(updateThread);
		}

		// 读取背景图片
		Log.i("debug666", "3333");
		String value = FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString()
				+ "/orange/orangelock/background.txt");
		if (!value.equals("0")) {
			try {
				FileInputStream fis = new FileInputStream(value);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				BufferedInputStream bis = new BufferedInputStream(fis);
				Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
				bis.close();
				// A custom image goes into the ImageView as its content; the default image is set
				// as its background instead.
				lockbg.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			lockbg.setBackgroundResource(R.drawable.image2);
		}

		// 以悬浮窗方式显示锁屏界面
		lockLayer = new LockLayer(this);
		lockLayer.setLockView(lock);
		// lock adds the overlay only once setLockView has given it a view, so this order matters.
		lockLayer.lock();
	}

	public void click() {
		mCircleProgressBar.startCartoom(34);
		Toast.makeText(this, "启动", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回、Home、Menu和音量减键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Long presses of Back and Home are consumed as well.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	public void onAttachedToWindow() {
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean flag = true;
		// Only Back is intercepted: true is returned without dispatching, so the key never reaches
		// onKeyDown or onBackPressed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.isLongPress()) {
			}
			break;
		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
	}

	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			// Integer percent, e.g. main 45 of max 60 gives 75; getMaxProgress must not be 0.
			msg.arg1 = (100 * mCircleProgressBar.getMainProgress()) / mCircleProgressBar.getMaxProgress();
			// time is static and onCreate resets it, so each session counts from zero.
			msg.arg2 = ++time;
			// The message arrives one second later, and handleMessage posts this runnable again,
			// so each cycle waits about a second.
			handler.sendMessageDelayed(msg, 1000);
			// Until the first message is handled the label may hold no ":"; then all checks are
			// skipped for this tick.
			if (currenttime.getText().toString().contains(":")) {
				String[] timeString = currenttime.getText().toString().split(":");
				// "hh:mm:ss" becomes seconds, e.g. "00:25:31" gives 1531.
				int shownSeconds = Integer.parseInt(timeString[0]) * 3600 + Integer.parseInt(timeString[1]) * 60
						+ Integer.parseInt(timeString[2]);
				// Once the shown elapsed time passes timelength, the entry at Mserver.mposition in
				// img.txt is set to "0" on every later tick.
				if (shownSeconds > timelength) {
					String data = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/img.txt");
					// Rebuilt with a trailing "#": "1#1#1" with position 1 becomes "1#0#1#"; split
					// drops trailing empty strings, so the extra "#" does not build up.
					String[] flags = data.split("#");
					for (int i = 0; i < flags.length; i++) {
						if (i == Mserver.mposition) {
							flags[i] = "0";
						}
					}
					String newData = "";
					for (int i = 0; i < flags.length; i++) {
						newData += flags[i] + "#";
					}
					FileUtils.write2File(Environment.getExternalStorageDirectory() + "/orange/orangelock/img.txt",
							newData);
				}
				// Full completion: stop ticking, credit the whole session, update img.txt, then
				// vibrate, notify and close.
				if (msg.arg1 >= 100) {
					handler.removeCallbacks(updateThread);

					String mtime = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/totaltime.txt");
					FileUtils.write2File(Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/totaltime.txt", Integer.parseInt(mtime) + timelength + "");
					String mexperience = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/totalexperience.txt");
					FileUtils.write2File(Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/totalexperience.txt",
							Integer.parseInt(mexperience) + getAward(timelength / 60) + "");
					String data = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/img.txt");
					String[] flags = data.split("#");
					for (int i = 0; i < flags.length; i++) {
						if (i == Mserver.mposition) {
							flags[i] = "0";
						}
					}
					String newData = "";
					for (int i = 0; i < flags.length; i++) {
						newData += flags[i] + "#";
					}
					FileUtils.write2File(Environment.getExternalStorageDirectory() + "/orange/orangelock/img.txt",
							newData);
					// Waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s; -1 means no repeat.
					vibrator.vibrate(new long[] { 1000, 1000, 1000, 1000 }, -1);
					notifyBar();
					OrangeLockActivity2.this.finish();
					// After finish the process is killed outright.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg2 is elapsed seconds, e.g. 3725 shows "01:02:05".
			text.setText(msg.arg1 + "%");
			int hour = msg.arg2 / 3600;
			int minute = (msg.arg2 % 3600) / 60;
			int second = (msg.arg2 % 3600) % 60;
			currenttime.setText(new StringBuilder(getMyString(hour)).append(":").append(getMyString(minute)).append(":")
					.append(getMyString(second)).toString());
			// Reposting here keeps the loop going; removing updateThread and all messages stops
			// it.
			handler.post(updateThread);
		}
	};

	@Override
	protected void onDestroy() {
		islive = 0;
		// Null clears every pending message and runnable, so no tick touches the views after the
		// overlay goes.
		handler.removeCallbacksAndMessages(null);
		// Removes the overlay window added in onCreate.
		lockLayer.unlock();

		// Reads the last shown percent, e.g. "40%" gives 40.
		int percent = Integer.parseInt(text.getText().toString().split("%")[0]);
		String mtime = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
				+ "/orange/orangelock/totaltime.txt");
		FileUtils.write2File(
				Environment.getExternalStorageDirectory() + "/orange/orangelock/totaltime.txt",
				Integer.parseInt(mtime) + (timelength * percent) / 100 + "");
		String mexperience = FileUtils.readFromFile(Environment.getExternalStorageDirectory()
				+ "/orange/orangelock/totalexperience.txt");
		FileUtils.write2File(
				Environment.getExternalStorageDirectory() + "/orange/orangelock/totalexperience.txt",
				Integer.parseInt(mexperience) + getAward((timelength / 60 * percent) / 100) + "");
		super.onDestroy();
	}

	/**
	 * Pads single digits to two characters, e.g. 5 gives "05".
	 */
	public String getMyString(int t) {
		return t < 10 ? "0" + t : "" + t;
	}

	// 获取本次任务总成就
	public int getAward(int minute) {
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

	public void notifyBar() {
		Log.i("debug666", "1111");
		int icon = R.drawable.ic_launcher; // 图标
		String title = "我是学霸"; // 状态栏标题
		int percent = Integer.parseInt(text.getText().toString().split("%")[0]);
		// Same truncated scaling as onDestroy, e.g. 1530 s at 100% gives 25 minutes and award 10.
		String content = "您设置的时间到了,恭喜你获得" + getAward((timelength / 60 * percent) / 100) + "经验"; // 状态栏内容

		// 创建一个Notifiation对象
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, content, System.currentTimeMillis());

		// 定义通知要转向的页面
		Intent intent = new Intent(this, MyGradeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, title, content, pi);

		// 默认提示音
		notification.defaults = Notification.DEFAULT_SOUND;

		// 添加消息通知（在statusbar上显示）
		NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// ID 1 makes a later notify with that ID replace this notification.
		manager.notify(1, notification);
	}

	/**
	 * Owns the overlay window and an isLocked flag so each addView is paired with one removeView.
	 */
	class LockLayer {
		private LockLayer mLockLayer;
		private Activity mActivity;
		private boolean isLocked;
		private View mLockView;
		private WindowManager mWindowManager;
		private WindowManager.LayoutParams mLockViewLayoutParams;

		/**
		 * Caches a second LockLayer in this instance's field on first call; onCreate builds its
		 * layer with the constructor instead.
		 */
		synchronized LockLayer getInstance(Activity act) {
			if (mLockLayer == null) {
				mLockLayer = new LockLayer(act);
			}
			return mLockLayer;
		}

		LockLayer(Activity act) {
			mActivity = act;
			init();
		}

		private void init() {
			isLocked = false;
			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			mLockViewLayoutParams = new WindowManager.LayoutParams();
			mLockViewLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
			mLockViewLayoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
			// The system-error window type places the overlay above other windows; not focusable
			// means it takes no key focus.
			mLockViewLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			mLockViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}

		/**
		 * Adds the view only if one is set and it is not already shown, so repeated calls add it
		 * once.
		 */
		public synchronized void lock() {
			if (mLockView != null) {
				if (!isLocked) {
					mWindowManager.addView(mLockView, mLockViewLayoutParams);
				}
			}
			isLocked = true;
		}

		/**
		 * Removes the view only while locked, so a second call does nothing.
		 */
		public synchronized void unlock() {
			if (mWindowManager != null) {
				if (isLocked) {
					mWindowManager.removeView(mLockView);
				}
			}
			isLocked = false;
		}

		/**
		 * Besides storing the view, binds the outer white field to the overlay's button; each
		 * click shows a prompt for one second, then restores the label.
		 */
		public synchronized void setLockView(View v) {
			mLockView = v;
			white = (TextView) mLockView.findViewById(R.id.white);
			white.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString()
							+ "/orange/orangelock/whitesheet.txt");
					Log.i("debug666", "3333t");

					white.setText("请先在程序设置里设置白名单程序！");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							white.setText("应用白名单");
						}
					}, 1000);
				}
			});

		}
	}
}
