/*
 * Lists the installed apps that lack the system flag, each with a checkbox, and keeps a whitelist
 * of package names in whitesheet.txt under orange/orangelock on external storage. getData builds
 * the list once in onCreate and marks each row's "white" flag by whether the file text contains
 * its package name. It also appends to the file each system package the file does not yet contain,
 * followed by ";". MyAdapter renders the shared items list, and a checkbox click rewrites both the
 * file and that row's flag.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhiteSheetActivity extends Activity{
	
	ListView listView;
	Button backButton;
	/**
	 * Each map holds icon, appName, packageName and white (1 or 0); MyAdapter reads this field
	 * directly.
	 */
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private MyAdapter adapter;
	int mPosition;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whitesheet);
		
		listView=(ListView)findViewById(R.id.applist);
		backButton=(Button)findViewById(R.id.back);
		
		// getData also writes the file, so opening this screen adds system packages to the
		// whitelist before any row is shown.
		items=getData();
		adapter=new MyAdapter(this);
		listView.setAdapter(adapter);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WhiteSheetActivity.this.finish();
			}
		});		
		
	}

    /*
     * 获取手机中的app列表，并判断是否为系统应用，若为系统应用，则直接加入白名单中默认好用
     */
    public ArrayList<HashMap<String, Object>> getData() {  
        // A new list is built and returned; onCreate assigns it to the field of the same name.
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        PackageManager pm = this.getPackageManager();  
        List<PackageInfo> packs = pm.getInstalledPackages(0);  
        String whitesheetString = FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/whitesheet.txt");  //白名单
        String path = Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/whitesheet.txt";
        String systemApps = ""; //系统应用
        for (PackageInfo pi : packs) {  
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Masking with FLAG_SYSTEM yields 0 for apps without the flag, so only they become
            // rows; system apps go to the else branch and are never listed.
            if ((pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) <= 0) {
                map.put("icon", pi.applicationInfo.loadIcon(pm));  
                map.put("appName", pi.applicationInfo.loadLabel(pm));  
                map.put("packageName", pi.applicationInfo.packageName);
                if(whitesheetString.contains(pi.applicationInfo.packageName)){
                	map.put("white", 1);
                }else{
                	map.put("white", 0);
                }
                items.add(map);
            }else{
            	if(!whitesheetString.contains(pi.applicationInfo.packageName)){
            		systemApps+= pi.applicationInfo.packageName+";";
            	} 
            }
        }  
        // Writes the old text plus the new system packages; when none are new, systemApps is empty
        // and the text is unchanged.
        FileUtils.write2File(path, whitesheetString+systemApps);
		return items;
    } 
    
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			this.mInflater= LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows the items field, so items must be assigned before the adapter
			// is set.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		ViewHolder holder = null;
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A fresh holder is made each call but kept only for a newly inflated row; a recycled
			// row uses the holder stored in its tag.
			holder = new ViewHolder();  
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.appitem, null);  
				holder.img = (ImageView)convertView.findViewById(R.id.icon);
				holder.appName=(TextView)convertView.findViewById(R.id.appName);
				holder.packageName=(TextView)convertView.findViewById(R.id.packageName);
				holder.white=(CheckBox)convertView.findViewById(R.id.white);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();  
			}

			
			// Rebound on every getView so a recycled checkbox acts on its current position. Each
			// click rereads the file and keeps the item's "white" flag in step with it.
			holder.white.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/whitesheet.txt";
					String whitesheetString = FileUtils.readFromFile(path);
					String packageString = items.get(position).get("packageName").toString().trim();
					// Toggles the entry: if "package;" is absent it is appended and the flag set
					// to 1, otherwise every match is removed and the flag set to 0, e.g. file
					// "a.b;c.d;" and a click on c.d gives "a.b;".
					if(!whitesheetString.contains(packageString+";")){
						FileUtils.write2File(path, whitesheetString+packageString+";");
						items.get(position).put("white", 1);
					}else{
						whitesheetString=whitesheetString.replaceAll(packageString+";", "");
						FileUtils.write2File(path, whitesheetString);
						items.get(position).put("white", 0);
					}
				}
			});
			
			// All row views are set from the map at this position, overwriting what a recycled
			// view showed.
			holder.img.setBackgroundDrawable((Drawable)items.get(position).get("icon"));
			holder.appName.setText((CharSequence)items.get(position).get("appName"));
			holder.packageName.setText((String)items.get(position).get("packageName"));
			// The checked state comes from the item's flag, set in getData and on each click, not
			// from the current file.
			holder.white.setChecked(items.get(position).get("white").toString().trim().equals("1"));
			
			return convertView;
		}
	}
    
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public final class ViewHolder {  
		public ImageView img;  
		public TextView appName,packageName;  
		public CheckBox white; 
		public Button viewBtn; 
	} 
}
