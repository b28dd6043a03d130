/*
 * Runs as a foreground service that checks every three seconds whether the current time of day
 * falls inside an enabled lock range, and while it does, brings up OrangeLockActivity and pushes
 * away any app whose package is not in the whitelist file. The ranges come from time.txt and their
 * on/off flags from img.txt on external storage, and check() turns them into the static fields
 * length and mposition that the lock screen and the receiver read. A broadcast receiver handles
 * screen off, screen on and a finish action, and the static flags shutdown and islive carry the
 * service's state to other classes.
 */
package com.priratra.orangelock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

//这个后天服务,是用来判断当前时间在不在锁屏时间段范围内的
public class Mserver extends Service{
	/**
	 * Current hour and minute; both the polling thread and the broadcast receiver write these.
	 */
	int chour,cminute;
	Calendar c;
	/**
	 * Static flag: set to 1 when the lock view is shown, and to 2 when the time is outside every
	 * enabled range.
	 */
	static int shutdown;
	int currentapiVersion;
	/**
	 * Index of the last matching range and the minutes left in it, both set by check() only when
	 * it returns 1.
	 */
	static int mposition,length;
	static int islockview;
	int start = 0;
	static SharedPreferences pre2;
	static ActivityManager activityManager;
	/**
	 * Keeps the polling loop running; onDestroy clears it, so the thread ends after its current
	 * sleep.
	 */
	boolean prepared;
	SharedPreferences pre;
	/**
	 * Static running flag: set to 1 in onCreate and back to 0 on destroy, on the finish broadcast,
	 * or on screen-on outside every range.
	 */
	static int islive = 0;//是否正在执行
	static int dialog = 0;
	int ghour,gminute,ghour2,gminute2;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("lxc111", "111111");		
		
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// stateword.txt must hold at least two '#'-separated fields, because the first one becomes
		// the notification title and the second its text.
		String content = FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString() + "/orange/orangelock/stateword.txt");
		Notification notification = new Notification(R.drawable.ic_launcher,
				"我是学霸正在运行中",System.currentTimeMillis());
		Intent notificationIntent = new Intent(this,MyGradeActivity.class);  
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, content.split("#", -1)[0], content.split("#", -1)[1], pendingIntent);
		// Id 9999 identifies this ongoing notification, which keeps the service in the foreground.
		startForeground(9999, notification);//设置前台服务，让服务更牢固
	
		Log.i("lxc111", "222222");
		prepared = true;
		islive = 1;
		start = 0;
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		pre2 = getSharedPreferences("pre", MODE_PRIVATE);
		// One receiver is registered for all three actions, so a single unregisterReceiver call
		// removes them all.
		registerReceiver(br, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(br, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(br, new IntentFilter("com.priratra.orangelockactivity.finishserver"));
		ghour = SettingActivity.ghour;//定义起始时间的z值
		gminute = SettingActivity.gminute;
		ghour2 = SettingActivity.ghour2;//定义结束时间的值
		gminute2 = SettingActivity.gminute2;
			// The start guard lets updateThread start only once for this service instance.
			if(start == 0){
				updateThread.start();	
				start = 1;
			}
	}
	
	public void showLockView(final Context context) {			
		shutdown = 1;//锁屏
		// 弹出锁屏界面,打开lockscreen这个activity		
			Intent intent = new Intent(context, OrangeLockActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);//如果这个实例正在运行，么不要再启动这个实例了，直接把这个实例重新调到前方来视为用户体验好点
			// Converts minutes to seconds as a string; for example, length 75 gives "4500".
			intent.putExtra("timelength", (length * 60) + "");//传递进来总时长，以便倒计时
			context.startActivity(intent);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(br != null)
		unregisterReceiver(br);
		islive = 0;
		prepared = false;
	}
	Thread updateThread = new Thread(){
		@Override     
		public void run() {// 线程的随后一步是调用run()方法。一旦run()方法终止，线程也就结束了。
	   			while (prepared) {
	   				c=Calendar.getInstance(Locale.CHINA);
					chour=c.get(Calendar.HOUR_OF_DAY);
					cminute=c.get(Calendar.MINUTE);
	   				if(check(chour,cminute) == 1){
	   					// The lock screen is launched only when OrangeLockActivity.islive is not
	   					// 2.
	   					if(OrangeLockActivity.islive != 2)
	   					LockScreen();
	   					// The top task's package is matched as a substring of the whole whitelist
	   					// file's text, so any package not found there is shown DialogActivity and
	   					// has its background processes killed.
	   					String packname = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
	   					String content = FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString() + "/orange/orangelock/whitesheet.txt");
	   					if(!content.contains(packname)){
		   					Intent intent = new Intent(Mserver.this,DialogActivity.class);//自己的弹出框
		   					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);//如果这个实例正在运行，么不要再启动这个实例了，直接把这个实例重新调到前方来视为用户体验好点
		   					intent.putExtra("packname", packname);
		   					startActivity(intent);
		   					activityManager.killBackgroundProcesses(packname);
	   					}
	   					
	   				}	  
	   				else shutdown = 2;
	   				try {
						// This sets the polling period; screen and finish events are handled at
						// once by the receiver.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	             }
	   			
		}
	};
	//判断当前时间是不是在锁屏时间段内
		public int check(int chour, int cminute){
			// Both times are compared in minutes since midnight. For example, time.txt
			// "08:00&10:30" with img.txt "1" at 9:15 gives 555 against 480..630, so check returns
			// 1 with length 75.
			int currenttime = chour * 60 + cminute;//当前时间转化为分钟
			int gtime1,gtime2;
			int k = 0;
			String time = FileUtils.readFromFile(Environment.getExternalStorageDirectory() + "/orange/orangelock/time.txt");
			String img = FileUtils.readFromFile(Environment.getExternalStorageDirectory() + "/orange/orangelock/img.txt");
			// An empty time.txt means there are no ranges, so the result stays 0.
			if(!time.equals("")){	
				String[] ranges = time.split("#");
				String[] flags = img.split("#");
				for(int i=0;i<ranges.length;i++){
					String startTime = ranges[i].split("&")[0];
					String endTime = ranges[i].split("&")[1];
					gtime1 = Integer.parseInt(startTime.split(":")[0]) * 60 + Integer.parseInt(startTime.split(":")[1]);//起始时间转化为分钟
					gtime2 = Integer.parseInt(endTime.split(":")[0]) * 60 + Integer.parseInt(endTime.split(":")[1]);//截至时间转化为分钟
					// Both ends are inclusive, and each range needs a flag of "1" at the same
					// index in img.txt; if several ranges match, the last one sets length and
					// mposition.
					if((currenttime >= gtime1)&&(currenttime <= gtime2) && flags[i].equals("1")){
					    	length = gtime2 - currenttime;
					    	// At the exact end minute, length becomes 1 rather than 0, so the lock
					    	// still runs for one minute.
					    	if(length == 0)
					    		length = 1;
							k = 1;
							mposition = i;
					    }
				}
			}
			return k;
		}
	
	public void LockScreen(){
		showLockView(Mserver.this);
	}
	
	
	private BroadcastReceiver br = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			c = Calendar.getInstance(Locale.CHINA);
			chour=c.get(Calendar.HOUR_OF_DAY);
			cminute=c.get(Calendar.MINUTE);
			String img = FileUtils.readFromFile(Environment.getExternalStorageDirectory() + "/orange/orangelock/img.txt");
			String[] flags = img.split("#");
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				// check() runs first and refreshes mposition, so the flag that is indexed belongs
				// to the range that just matched.
				if((check(chour,cminute) == 1) && flags[mposition].equals("1") && ((OrangeLockActivity.islive == 2) || (OrangeLockActivity.islive == 2))){
					showLockView(context);
				}
			}
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				if((check(chour,cminute) == 0)){//当前不在锁屏时间段内
					islive = 0;	
					shutdown = 2;
				}
			}
			if(intent.getAction().equals("com.priratra.orangelockactivity.finishserver")){
				Mserver.this.stopSelf();
				Toast.makeText(Mserver.this, "已经自动解锁了，你可以操作手机了", Toast.LENGTH_LONG).show();
				// Setting br to null after unregistering makes onDestroy skip a second
				// unregisterReceiver call on the same receiver.
				unregisterReceiver(br);
				br = null;
				islive = 0;
			}
		}	
	};
	
}
