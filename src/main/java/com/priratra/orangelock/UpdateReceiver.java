/*
 * Each broadcast received advances a focus session kept in OrangeLockActivity's static fields.
 * onReceive computes a percentage and an elapsed-seconds count and posts them to a Handler, which
 * writes them into the activity's text views as "NN%" and "hh:mm:ss". Once the session ends, it
 * records the results in files under orange/orangelock on external storage, then vibrates and
 * notifies.
 */
package com.priratra.orangelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

public class UpdateReceiver extends BroadcastReceiver {

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			OrangeLockActivity.text.setText(msg.arg1 + "%");
			//更新已经进行时间
			int hour = msg.arg2 / 3600;
			int minute = msg.arg2 % 3600 / 60;
			int second = msg.arg2 % 3600 % 60;
			OrangeLockActivity.currenttime.setText(OrangeLockActivity.getMyString(hour)
					+ ":" + OrangeLockActivity.getMyString(minute) + ":" + OrangeLockActivity.getMyString(second));

		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Message msg = handler.obtainMessage();
		if(Mserver.shutdown!=2){
			// Multiplying before dividing keeps integer precision, e.g. progress 45 of max 60
			// gives 4500 / 60 = 75.
			msg.arg1 = OrangeLockActivity.mCircleProgressBar.getMainProgress() * 100
					/ OrangeLockActivity.mCircleProgressBar.getMaxProgress();
			OrangeLockActivity.time++;
			msg.arg2 = OrangeLockActivity.time;
			handler.sendMessage(msg);
		}

		//如果到达指定的时间，则闹钟提醒
		String[] ctime = OrangeLockActivity.currenttime.getText().toString().split(":");
		int ftime = Integer.parseInt(ctime[0]) * 3600 + Integer.parseInt(ctime[1])
				* 60 + Integer.parseInt(ctime[2]);

		// When shutdown is 2 no message was filled, so arg1 stays 0 and only the other two tests
		// apply.
		if (msg.arg1 >= 100||Mserver.shutdown==2||ftime>OrangeLockActivity.timelength) {
			OrangeLockActivity.cancelUpdateBroadcast(OrangeLockActivity.context); // 取消定时

			// 更新本地已专注的总时间
			String mtime = FileUtils.readFromFile( Environment
					.getExternalStorageDirectory() + "/orange/orangelock/totaltime.txt");
			// Adds the planned timelength, not ftime, to the stored total; the file must already
			// hold an integer.
			FileUtils.write2File(
					Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/totaltime.txt", ""
							+ (Integer.parseInt(mtime) + OrangeLockActivity.timelength));
			
			// 更新本地已获取的经验
			String mexperience = FileUtils
					.readFromFile(Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/totalexperience.txt");
			// Experience is getAward of timelength in whole minutes, e.g. 1500 seconds passes 25.
			FileUtils.write2File(
					Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/totalexperience.txt",
					""
							+ (Integer.parseInt(mexperience) + OrangeLockActivity
									.getAward(OrangeLockActivity.timelength / 60)));
			
			// 更新锁定过的图片记录
			String[] flags = FileUtils
					.readFromFile(
							Environment.getExternalStorageDirectory()
									+ "/orange/orangelock/img.txt").split("#");
			// Only the entry at index Mserver.mposition becomes "0"; the rebuild below appends "#"
			// after every entry, the last included.
			for (int i = 0; i < flags.length; i++) {
				if (i == Mserver.mposition)
					flags[i] = "0";
			}
			String newData = "";
			for (int i = 0; i < flags.length; i++) {
				newData += flags[i] + "#";
			}
			FileUtils.write2File(
					Environment.getExternalStorageDirectory()
							+ "/orange/orangelock/img.txt", newData);

			OrangeLockActivity.vibrator.vibrate(2000);
			OrangeLockActivity.notifyBar();
			OrangeLockActivity.kill = 1;
			return;
		}
	}

}
