/*
 * Edits a two-part text stored as "first#second" in stateword.txt on external storage, filling two
 * fields from the file and writing them back on submit. After saving, it stops and then starts
 * Mserver so the service gets a fresh start once the file has changed.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class BiaoTiLanActivity extends Activity{
EditText edittext1,edittext2;
Button submit,back;
String stateword;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.biaotilan);
	edittext1=(EditText)findViewById(R.id.edittext1);
	edittext2=(EditText)findViewById(R.id.edittext2);
	submit=(Button)findViewById(R.id.submit);
	 stateword=FileUtils.readFromFile(Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/stateword.txt");
	 // keep empty parts so that an empty second field does not drop the index
	 String[] parts=stateword.split("#", -1);
	 // With no '#' in the file, the whole content lands in the first field; with "a#b#c" only "a"
	 // and "b" are shown, so saving writes "a#b" and drops "c".
	 edittext1.setText(parts[0]);
	 if(parts.length>1)
		 edittext2.setText(parts[1]);
	submit.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// A '#' typed into a field is stored as is, so first "x#y" and second "z" save as
			// "x#y#z" and reload as "x" and "y"; the write comes before the restart below.
			FileUtils.write2File(Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/stateword.txt", edittext1.getText().toString()+"#"+edittext2.getText().toString());
			Toast.makeText(BiaoTiLanActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
			Intent intent0=new Intent();
			intent0.setClass(MainActivity.context, Mserver.class);
			stopService(intent0);
			Intent intent=new Intent();
			intent.setClass(BiaoTiLanActivity.this, Mserver.class);
			startService(intent);
		}
		
	});
	back=(Button)findViewById(R.id.back);
	back.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			BiaoTiLanActivity.this.finish();
		}
		
	});
}
}
