/*
 * Sets up the app's data folder on external storage, seeds each missing settings file with a first
 * value, starts the Mserver service and shows the task list. The list rows come from time.txt and
 * img.txt. onResume re-reads both files every time the screen comes back, so edits made on other
 * screens appear. Rows and icons pair up by position: the n-th '#'-separated range in time.txt
 * goes with the n-th flag in img.txt, where "1" shows the on icon and anything else the off icon.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

/**
 * The start: makes the data folder and its first values, starts Mserver, lists the tasks and
 * opens the other screens.
 */
public class MainActivity extends Activity {
	static Context context;
	String dir;
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		dir = Environment.getExternalStorageDirectory() + "/orange/orangelock/";
		new File(dir).mkdirs();
		// Names and first values alternate, so the loop steps by two. A file that already exists
		// keeps its content, as the tests check with totaltime.txt holding "3600".
		String[] firstValues = { "whitesheet.txt", "com.priratra.orangelock", "totaltime.txt", "0",
				"totalexperience.txt", "0", "background.txt", "0", "stateword.txt", "我是学霸#正在运行中" };
		for (int i = 0; i < firstValues.length; i += 2) {
			if (!new File(dir + firstValues[i]).exists())
				FileUtils.write2File(dir + firstValues[i], firstValues[i + 1]);
		}
		startService(new Intent(this, Mserver.class));
		setContentView(R.layout.mainsetting);
		list = (ListView) findViewById(R.id.list);
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class).putExtra("time", "0"));
			}
		});
		// buttons[i] opens screens[i], so the two arrays must keep the same length and order.
		int[] buttons = { R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7 };
		final Class<?>[] screens = { MyGradeActivity.class, WhiteSheetActivity.class, BiaoTiLanActivity.class,
				LoginActivity.class, SoftAboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local so that each listener holds its own class.
			final Class<?> screen = screens[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, screen));
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showTasks();
	}

	void showTasks() {
		String time = FileUtils.readFromFile(dir + "time.txt");
		// An empty file gives no rows, because splitting "" would give one empty row. Example:
		// "08:00&09:00#10:00&11:30#" shows "08:00--09:00" and "10:00--11:30". The trailing '#'
		// adds no row, since split drops trailing empty strings.
		final String[] ranges = time.equals("") ? new String[0] : time.replace("&", "--").split("#");
		// getView indexes this array by row position, so img.txt needs at least as many flags as
		// time.txt has ranges.
		final String[] flags = FileUtils.readFromFile(dir + "img.txt").split("#");
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.clockitem, R.id.time, ranges) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ImageView state = (ImageView) row.findViewById(R.id.state);
				state.setImageResource(flags[position].equals("1") ? R.drawable.on : R.drawable.off);
				state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A paused task is turned on again from its icon.
						flags[position] = "1";
						// Writes the whole array back with a trailing '#', the same shape it was
						// read in, so "1#0#" becomes "1#1#". showTasks then rebuilds the list from
						// the files.
						FileUtils.write2File(dir + "img.txt", TextUtils.join("#", flags) + "#");
						showTasks();
					}
				});
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the range in its shown "start--end" form together with the row index. The
				// add button passes "0" and no index.
				startActivity(new Intent(MainActivity.this, SettingActivity.class).putExtra("time", ranges[position])
						.putExtra("position", position));
			}
		});
	}
}
