/*
 * Lets the user pick a start and end time on four wheels and stores the range as a timed task. The
 * "time" extra is "0" for a new task or "HH:MM--HH:MM" for an edited one, whose index comes as
 * "position"; onCreate and onResume set the wheels from it or from preferences. Tasks live in
 * time.txt as "HH:MM&HH:MM#" entries, with a flag per index in img.txt, and onClick checks a range
 * against the gaps between stored ones before appending or replacing. Stop clears a flag through
 * pauseItem, and the picture button opens SelectPictureActivity.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priratra.orangelock.wheelview.NumericWheelAdapter;
import com.priratra.orangelock.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;

public class SettingActivity extends Activity implements View.OnClickListener {
	Button start,stop,set,fankui;
	WheelView hour1, min1;
    WheelView hour2, min2;
    static SharedPreferences pre;
    int TEXTSIZE;
    Calendar c;
    String mtime;
    String[] mtime2;
    SharedPreferences.Editor editor;
    static int state;    //1表示任务已开启，-1表示已停止
    static int ghour,gminute;
    static int ghour2,gminute2;
    static int chour,cminute;
    TextView tasknow;
    DisplayMetrics dm;
    Intent intent2,intent;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		intent2 = getIntent();
		mtime = intent2.getStringExtra("time");
		state=0;
		start = (Button) findViewById(R.id.start);
		stop = (Button) findViewById(R.id.stop);
		set = (Button) findViewById(R.id.set);
		fankui = (Button) findViewById(R.id.fankui);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // One 25th of the screen width, e.g. 1080 pixels gives 43.
	    TEXTSIZE = dm.widthPixels/25;
		hour1 = (WheelView) findViewById(R.id.hour1); 
		hour1.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
	    hour1.setLabel("   hours");
	    hour1.setCyclic(true);
	    hour1.TEXT_SIZE=TEXTSIZE;
	   
	    hour2 = (WheelView) findViewById(R.id.hour2); 
	    hour2.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
	    hour2.setLabel("   hours");
	    hour2.setCyclic(true);
	    hour2.TEXT_SIZE=TEXTSIZE;
	    
	    min1 = (WheelView) findViewById(R.id.min1);   
	    min1.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
	    min1.setLabel("   mins");
	    min1.setCyclic(true);
	    min1.TEXT_SIZE = TEXTSIZE;
	    
	    min2 = (WheelView) findViewById(R.id.min2);   
	    min2.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
	    min2.setLabel("   mins");
	    min2.setCyclic(true);
	    min2.TEXT_SIZE = TEXTSIZE;
	    
	    tasknow = (TextView) findViewById(R.id.tasknow);
		
		pre = getSharedPreferences("pre", Activity.MODE_PRIVATE);
        editor = pre.edit();
		c = Calendar.getInstance();
		// "08:30--09:15" splits into "08:30" and "09:15", giving hour item 8 and minute item 30;
		// parseInt accepts the leading zero.
		if(!mtime.equals("0")){
			mtime2 = mtime.split("--");
			String[] startParts = mtime2[0].split(":");
			String[] endParts = mtime2[1].split(":");
			hour1.setCurrentItem(Integer.parseInt(startParts[0]));
	        min1.setCurrentItem(Integer.parseInt(startParts[1]));
	        hour2.setCurrentItem(Integer.parseInt(endParts[0]));
	        min2.setCurrentItem(Integer.parseInt(endParts[1]));
		}
		else{
			// A new task opens on the last started range from preferences, or on the current hour
			// and minute.
			hour1.setCurrentItem(pre.getInt("ghour", c.get(Calendar.HOUR_OF_DAY)));
	        min1.setCurrentItem(pre.getInt("gminute", c.get(Calendar.MINUTE)));
	        hour2.setCurrentItem(pre.getInt("ghour2", c.get(Calendar.HOUR_OF_DAY)));
	        min2.setCurrentItem(pre.getInt("gminute2", c.get(Calendar.MINUTE)));		
		}
       start.setOnClickListener(this);	
       stop.setOnClickListener(this);
       set.setOnClickListener(this);
       fankui.setOnClickListener(this);
    	if(Mserver.islive==1)
	    	tasknow.setText("正在进行的任务："+ghour+":"+gminute+"至"+ghour2+":"+gminute2+"进行中");		
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.start)
		{
			  ghour = hour1.getCurrentItem();
	          gminute = min1.getCurrentItem();
	          ghour2 = hour2.getCurrentItem();
	          gminute2 = min2.getCurrentItem();
	          // Minutes since midnight, e.g. 08:30 is 510.
	          int curtime1 = ghour*60+gminute;
		  	  int curtime2 = ghour2*60+gminute2;
	        // The end must be at least two minutes after the start: 510 to 511 fails, 510 to 512
	        // passes.
	        if(curtime1<curtime2-1)
	        {  
			  //整理已存在的任务
			  String str = FileUtils.readFromFile(Environment.getExternalStorageDirectory()+"/orange/orangelock/time.txt");              
			  // "08:00&09:00#10:00&11:00#" yields two entries and four slots, because split drops
			  // the trailing empty piece. An empty file still gives one empty entry, so it is not
			  // parsed and ok is set instead.
			  String[] dataString = str.split("#");  
			  int[] alltime=new int[dataString.length*2];
			  int i=0;
			  int ok=0;
			  if(!str.equals(""))
			  {
				  
			  for(String data : dataString){  
				  String time1 = data.split("&")[0];
			      String time2 = data.split("&")[1];  
			      alltime[i]=Integer.parseInt(time1.split(":")[0])*60+Integer.parseInt(time1.split(":")[1]);
			      alltime[i+1]=Integer.parseInt(time2.split(":")[0])*60+Integer.parseInt(time2.split(":")[1]);	
			      i = i+2;
			  }
			  // After sorting, slot 2i+1 is an end and slot 2i+2 the next start, as long as stored
			  // ranges do not overlap. With [480,540,600,660], a range of 550 to 590 fits the
			  // 540–600 gap.
			  Arrays.sort(alltime);
			  for(i=0;i<dataString.length-1;i++)
			  {
				  if(curtime1>alltime[i*2+1]&&curtime2<alltime[i*2+2])
				  {
					  ok = 1;
				  }
			  }
			  }
			  else{
				  ok=1;				  
			  }
			  
		  	if(mtime.equals("0"))
			  {
				  // Accepted if the range starts after the last end, ends before the first start,
				  // or fits a gap; 700 to 720 passes against 660.
				  if(!(curtime1>alltime[(dataString.length*2)-1]||curtime2<alltime[0]||ok==1))
				  {
					  dialog("错误提示：你本次选择的任务时间范围与之前保存的有冲突，请更换时间范围");
				  }
			       else{  
					editor.putInt("ghour", ghour);
			        editor.putInt("gminute", gminute);
			        editor.putInt("ghour2", ghour2);
			        editor.putInt("gminute2", gminute2);
			        editor.commit();  
			        tasknow.setText("正在进行的任务："+getTime(ghour)+":"+getTime(gminute)+"至"+getTime(ghour2)+":"+getTime(gminute2)+"进行中");
			        dialog("任务已开启,正在进行的任务："+getTime(ghour)+":"+getTime(gminute)+"至"+getTime(ghour2)+":"+getTime(gminute2)+"进行中");
			        state = 1;
			      //将任务时间写入到临时文件
			        str = FileUtils.readFromFile(Environment.getExternalStorageDirectory()+"/orange/orangelock/time.txt");
			        str = str+getMyString(ghour)+":"+getMyString(gminute)+"&"+getMyString(ghour2)+":"+getMyString(gminute2)+"#";
			        FileUtils.write2File(Environment.getExternalStorageDirectory()+"/orange/orangelock/time.txt",str);
			        
			        //将图片设置状态更改为正在运行
			        str = FileUtils.readFromFile(Environment.getExternalStorageDirectory()+"/orange/orangelock/img.txt");
			        str = str+"1#";
			        FileUtils.write2File(Environment.getExternalStorageDirectory()+"/orange/orangelock/img.txt",str);
			        finish();
			      }
			  }
			else{//判断是否跟之前的其他任务冲突
				 
				  // alltime2 drops the edited task's start and the slot after it. With
				  // [480,540,600,660,720,780] and an edit starting at 600, the copy skips two
				  // slots and gives [480,540,720,780].
				  if(dataString.length>1)
				  {
					  int position = 0; 
				  int[] alltime2=new int[(dataString.length*2)-2];
				  int k;
				  for(i=0,k=0;i<alltime2.length;k++,i++)
				  {
					  if(Integer.parseInt(mtime2[0].split(":")[0])*60+Integer.parseInt(mtime2[0].split(":")[1]) ==alltime[i])
					  k=k+2;
					  alltime2[i]=alltime[k];					  
				  }
				  // The gaps are checked again without the edited task, whose old range may now be free.
				  for(i=0;i<dataString.length-2;i++)
				  {
					  if(curtime1>alltime2[i*2+1]&&curtime2<alltime2[i*2+2])
						  ok = 1;
				  }
				  
				   // The last slot of alltime2 is index length*2-3, and the empty branch means the
				   // range is accepted.
				   if(curtime1>alltime2[(dataString.length*2)-3]||curtime2<alltime2[0]||ok==1)
				   {
				   }
				   else{
					   dialog("错误提示：你本次选择的任务时间范围与之前保存的有冲突，请更换时间范围"); 
					   return;
				   }
				   // The entry is replaced by its file-order index in str, the text read before
				   // the checks, and every entry is rejoined with a trailing "#".
				   position = intent2.getIntExtra("position", 0);
				   String time = getMyString(ghour)+":"+getMyString(gminute)+"&"+getMyString(ghour2)+":"+getMyString(gminute2);			  
				  String[] dataStringNew = str.split("#"); 
				  dataStringNew[position] = time;
				  str="";
			  for(i=0;i<dataStringNew.length;i++)
			  {
				 str = str + dataStringNew[i]+"#";
				  
			  }
			  
			  FileUtils.write2File(Environment.getExternalStorageDirectory()+"/orange/orangelock/time.txt",str);
			  String imgdata = FileUtils.readFromFile(Environment.getExternalStorageDirectory()+"/orange/orangelock/img.txt");			  
			  String[] imgdatastr =imgdata.split("#");
			  // Editing changes only the time, so a task whose flag is "0" stays off and a toast
			  // is shown.
			  if(imgdatastr[position].equals("0"))
			  {
				String content = "当前任务为关闭状态，如需开启请单击该行左边图标";		
				Toast.makeText(this, content, Toast.LENGTH_LONG).show();
			  }
			  finish();	  
			}
			else{
				// With one stored task, the edit is that task, so the conflict check is skipped
				// and time.txt is overwritten with the new range alone.
				String time = getMyString(ghour)+":"+getMyString(gminute)+"&"+getMyString(ghour2)+":"+getMyString(gminute2)+"#";
				  FileUtils.write2File(Environment.getExternalStorageDirectory()+"/orange/orangelock/time.txt",time);
				  String imgdata = FileUtils.readFromFile(Environment.getExternalStorageDirectory()+"/orange/orangelock/img.txt");			  
				  String[] imgdatastr =imgdata.split("#"); 
				  if(imgdatastr[0].equals("0"))
					  {
					    String content = "当前任务为关闭状态，如需开启请单击该行左边图标";	
						Toast.makeText(this, content, Toast.LENGTH_LONG).show();
					  }
				  finish();
			}
			}
	        }
	        else{
	        	dialog("开始时间需小于结束时间并且间隔至少一分钟！");
	        }
		}
		else if(v.getId()==R.id.stop)
		{
			// A new task has nothing stored, so only the state and the task text change; an edited
			// task has its flag set to "0".
			if(mtime.equals("0")){
			dialog("任务尚未开始");
			state = -1;
			tasknow.setVisibility(View.GONE);
			}
			else{
				int position = intent2.getIntExtra("position", 0);
				pauseItem(position);
				dialog("任务已结束");
				state = -1;
				tasknow.setVisibility(View.GONE);
			}
		}
		else if(v.getId()==R.id.set)
		{
			 intent = new Intent(SettingActivity.this, SelectPictureActivity.class);
			 // The address comes from the string resource looked up by the name picture_url, and
			 // pos "1" makes the saved file 1.jpg.
			 intent.putExtra("url", getString(getResources().getIdentifier("picture_url", "string", getPackageName())));
			 intent.putExtra("pos", "1");
	         startActivity(intent);
		}
		else if(v.getId()==R.id.fankui)
		{
			finish();
		}
	}
	/* 针对小时和分钟"%02d" */   
    public String getMyString(int t)
    {
    	// Pads to two digits for the files: 7 gives "07", and 12 stays "12".
    	if(t<10)
    		return "0"+t;
        else
        	return String.valueOf(t);
    }
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        // This also runs when the activity returns, e.g. from the picture screen, so the wheels go
        // back to the stored range and unsaved turns are lost.
        if(!mtime.equals("0")){
			mtime2 = mtime.split("--");
			String[] startParts = mtime2[0].split(":");
			String[] endParts = mtime2[1].split(":");
			hour1.setCurrentItem(Integer.parseInt(startParts[0]));
	        min1.setCurrentItem(Integer.parseInt(startParts[1]));
	        hour2.setCurrentItem(Integer.parseInt(endParts[0]));
	        min2.setCurrentItem(Integer.parseInt(endParts[1]));
		}
        else{
		hour1.setCurrentItem(pre.getInt("ghour", c.get(Calendar.HOUR_OF_DAY)));
        min1.setCurrentItem(pre.getInt("gminute", c.get(Calendar.MINUTE)));
        hour2.setCurrentItem(pre.getInt("ghour2", c.get(Calendar.HOUR_OF_DAY)));
        min2.setCurrentItem(pre.getInt("gminute2", c.get(Calendar.MINUTE)));		
        }
        }
		
	protected void dialog(String str) {   
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		   builder.setMessage(str);   
		   builder.setTitle("来自“我是学霸”的消息");   
		   builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {   
		   @Override   
		   public void onClick(DialogInterface dialog, int which) {   
		     dialog.dismiss();   
		     }   
		   });   
		   
		  builder.create().show();   
		 }
	/**
	 * Expects "address#size" and shows the size as a float; confirming hands the address to an
	 * ACTION_VIEW intent.
	 */
	protected void dialog2(String website) {  
		final String web =website.split("#")[0];
		String size =website.split("#")[1];
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage("服务器上锁屏壁纸包有更新，是否前去下载（大小为"+Float.parseFloat(size)+"M）");   
		  builder.setTitle("来自“我是学霸”的消息");   
		  builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {   
				   @Override   
				   public void onClick(DialogInterface dialog, int which) { 
					   Intent intent = new Intent();         
				        intent.setAction(Intent.ACTION_VIEW);
				        Uri content_url = Uri.parse(web);
				        intent.setData(content_url);  
				        startActivity(intent);
				     dialog.dismiss();   
				     }   
				   });   
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
		   @Override   
		   public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();   
		     }   
		   });   
		   
		  builder.create().show();   
		 }
	public String getTime(int t)
	{
		String tmp=String.valueOf(t);
		if(t<10)
			tmp="0"+t;
		return tmp;
	}
	/**
	 * Sets the flag at position to "0" and rewrites img.txt with "#" after each entry, so "1#1#"
	 * with position 1 becomes "1#0#". A position past the end leaves the content unchanged.
	 */
	public void pauseItem(int position)
	{
		String imgdata =FileUtils.readFromFile(Environment.getExternalStorageDirectory()+"/orange/orangelock/img.txt");
		String[] imgdatastr =imgdata.split("#");
		
		for(int i=0;i<imgdatastr.length;i++)
		{
			if(i==position)
				imgdatastr[i]="0";
		}
		String newData = "";
		for(int i=0;i<imgdatastr.length;i++)
		{
			newData=newData+imgdatastr[i]+"#";
				
		}
		FileUtils.write2File(Environment.getExternalStorageDirectory()+"/orange/orangelock/img.txt",newData);
		
	}
	
    
}
