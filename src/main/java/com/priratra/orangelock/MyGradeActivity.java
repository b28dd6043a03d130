/*
 * Shows the user's study grade screen: total locked time, total experience, a grade from 1 to 14
 * with its title, and a rank. Before it reads anything, it makes sure the data directory exists on
 * external storage and seeds each missing data file with a default value. It resets adver.txt to
 * "0" once two or more weeks have passed since the week stored in adverweek.txt. The grade comes
 * from getGrade, which doubles its experience thresholds, and the rank comes from getRank, which
 * scales a remote "amount" value by that grade. If external storage is not mounted, it shows only
 * a toast.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class MyGradeActivity extends Activity {
	Button back;
	TextView totaltime, totalexperience, currentgrade, content,worldrank;
	/**
	 * Titles are listed from grade 1 to grade 14, so grade g uses heads[g - 1].
	 */
	public static String[] heads = { "学孬", "学傻", "学生气", "学水", "学沫", "学残", "学渣",
			"学弱", "学民", "学霸", "学鬼", "学神", "学痞", "学魔" };// 14种称号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygrade);
		back = (Button) findViewById(R.id.back);
		totaltime = (TextView) findViewById(R.id.totaltime);
		totalexperience = (TextView) findViewById(R.id.totalexperience);
		currentgrade = (TextView) findViewById(R.id.currentgrade);
		content = (TextView) findViewById(R.id.content);
		worldrank = (TextView) findViewById(R.id.worldrank);
		String str = "14.学魔：对学习走火入魔，他们把学习当做毒品和男女朋友，癫狂状态，不做题会死掉[50121,∞]。\n" +
				 "13.学痞：他们上课睡觉，下课玩闹，吃喝嫖赌样样精通，但他们的成绩仍然很好[20481,50120]。\n" +
				 "12.学神（学帝、学仙、学圣）：高大帅气，青春靓丽，不食人间烟火，天天游走在高难度的练习册当中却依然风华正茂[10241,20480]。\n" +
				 "11.学鬼：拥有着超乎常人的头脑，但是他们一生下来就注定孤独一生，他们没有朋友，不愿说话，行踪不定，神出鬼没[5121,10240]。\n" +
				 "10.学霸：隐匿在人间的有头脑的高智商人物，社交范围广泛，融合契合度高，琴棋书画样样精通，高端大气上档次[2561,5120]。\n" +
				 "9.学民：智商均衡，膜拜学霸，却瞧不起学渣等人物。他们只有一个信念，总有一天超越学霸，因此艰苦奋斗[1281,2560]。\n" +
				 "8.学弱：他们因为没日没夜的熬油点灯，已经身体虚弱，不堪重负。学习害死他们了。但是他们还是不到死亡不回头[641,1280]。\n" +
				 "7.学渣（学灰）：智商处于半疯癫状态，兢兢业业，刻苦学习，却总是不得志。但内心却有远大抱负，憧憬自己成为学霸的那一天，岂不知是南柯一梦[321,640]。\n" +
				 "6.学残：智商处于全疯癫状态。他们已经被学习折磨的痛苦不堪，没有人样。心里极度不健康，有扭曲的思想[161,320]。\n" +
				 "5.学沫：智商不够用，却也不是很努力，每天在混着日子。总是觉得能够不劳而获[81,160]。\n" +
				 "4.学水：已经不能用智商与努力太评判他们了，他们已经自甘堕落，自暴自弃好多年[41,80]。\n" +
				 "3.学生（升）气（汽）：学渣的升华状态，学水的汽化状态。可想而知，他们应该送往智障儿童医院[21,40]。\n" +
				 "2.学傻：这种人已经学傻了，整天呆头呆脑，连小学数学都做不好了[11,20]。\n" +
				 "1.学孬：真正能学到这种境界的人，请不要和他们说话，因为和他们说话你的智商也会降低[0,10]。\n";
		content.setText(str);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Every file read below is on external storage, so nothing is read or created unless it is
		// mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			File file = new File(sdDir.toString() + "/orange/orangelock/");
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(sdDir.toString() + "/orange/orangelock/position.txt");
			File f2 = new File(sdDir.toString() + "/orange/orangelock/adver.txt");
			File f3 = new File(sdDir.toString() + "/orange/orangelock/whitesheet.txt");
			File f4 = new File(sdDir.toString() + "/orange/orangelock/totaltime.txt");
	    	File f5 = new File(sdDir.toString() + "/orange/orangelock/totalexperience.txt");
	    	File f6 = new File(sdDir.toString() + "/orange/orangelock/background.txt");
	    	File f7 = new File(sdDir.toString() + "/orange/orangelock/xxx.txt");
	    	File f8 = new File(sdDir.toString() + "/orange/orangelock/adverweek.txt");
			// Each missing data file is written with its default ("1", "0" or this app's package
			// name), so the later reads and parseInt calls find a value.
			if (!f.exists()) {
				try {
					f.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/position.txt", "1");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			if (!f2.exists()) {
				try {
					file.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/adver.txt", "0");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			if (!f3.exists()) {
				try {
					file.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/whitesheet.txt", "com.priratra.orangelock");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			if (!f4.exists()) {
				try {
					file.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/totaltime.txt", "0");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			if (!f5.exists()) {
				try {
					file.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/totalexperience.txt", "0");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			if (!f6.exists()) {
				try {
					file.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/background.txt", "0");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			if (!f7.exists()) {
				try {
					file.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/xxx.txt", "0");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			if (!f8.exists()) {
				try {
					file.createNewFile();
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/adverweek.txt", "0");
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			String week = FileUtils.readFromFile(sdDir.toString() + "/orange/orangelock/adverweek.txt");
			// "0" means no week is stored; otherwise the stored week of the year is compared with
			// the current one, and a gap of two or more resets adver.txt.
			if(!week.equals("0")){
				Calendar cal = Calendar.getInstance();
				int currentweek = cal.get(Calendar.WEEK_OF_YEAR);
				int myweek = Integer.parseInt(week);
				if((currentweek - myweek) >= 2){
					FileUtils.write2File(sdDir.toString() + "/orange/orangelock/adver.txt", "0");
				}
			}
			String tt = FileUtils.readFromFile(Environment
					.getExternalStorageDirectory()
					+ "/orange/orangelock/totaltime.txt");
			String te = FileUtils.readFromFile(Environment
					.getExternalStorageDirectory()
					+ "/orange/orangelock/totalexperience.txt");
			// totaltime.txt holds seconds; for example, 3725 gives 1 hour, 2 minutes and 5
			// seconds, shown as "01:02:05".
			int tt1 = Integer.parseInt(tt);
			int hour = (tt1 / 3600);
			int minute = ((tt1 % 3600) / 60);
			int second = (tt1 % 3600) % 60;
			totaltime.setText(getMyString(hour) + ":" + getMyString(minute)
					+ ":" + getMyString(second));
			totalexperience.setText(te);
			int grade = getGrade(Integer.parseInt(te));
			// getGrade always returns a value from 1 to 14, so heads[grade - 1] stays inside the
			// array.
			currentgrade.setText(grade + "级," + heads[grade - 1]);
			worldrank.setText(getRank(grade)+"");
		} else {
			Toast.makeText(this, "外部存储卡不可用，请先检查！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pads values below 10 with a leading zero, so 5 gives "05" and 12 gives "12".
	 */
	public static String getMyString(int t) {
		String s = "";
		if (t < 10)
			s = "0" + t;
		else
			s = t + "";
		return s;
	}

	/**
	 * Each upper bound doubles, starting from 10, with grade 1 covering everything up to 10
	 * including negative values. For example, 50 falls in (40, 80] and gives grade 4, and anything
	 * above 40960 gives grade 14.
	 */
	public static int getGrade(int exp) {
		int grade = 0;
		if (exp <= 10)
			grade = 1;
		else if ((exp > 10) && (exp <= 20))
			grade = 2;
		else if ((exp > 20) && (exp <= 40))
			grade = 3;
		else if ((exp > 40) && (exp <= 80))
			grade = 4;
		else if ((exp > 80) && (exp <= 160))
			grade = 5;
		else if ((exp > 160) && (exp <= 320))
			grade = 6;
		else if ((exp > 320) && (exp <= 640))
			grade = 7;
		else if ((exp > 640) && (exp <= 1280))
			grade = 8;
		else if ((exp > 1280) && (exp <= 2560))
			grade = 9;
		else if ((exp > 2560) && (exp <= 5120))
			grade = 10;
		else if ((exp > 5120) && (exp <= 10240))
			grade = 11;
		else if ((exp > 10240) && (exp <= 20480))
			grade = 12;
		else if ((exp > 20480) && (exp <= 40960))
			grade = 13;
		else
			grade = 14;
		return grade;
	}
	public int getRank(int grade){
		// Reads the "amount" value through AppConnect, falling back to "99999" when it is not set.
		String sum = AppConnect.getInstance(this).getConfig("amount", "99999");
		int rank;
		int mysum = Integer.parseInt(sum);
		// When amount is still the default, the rank shown is simply 99999.
		if(mysum == 99999) rank = 99999; 
		else rank = (int)((14 - grade) * (mysum / 14) + (mysum / 14) * Math.random()) + 2;
		return rank;
	}
}
