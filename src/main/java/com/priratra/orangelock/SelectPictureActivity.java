/*
 * Shows one remote picture and saves it as the lock-screen background once the user confirms.
 * onCreate reads the picture address and position from the intent, then starts two worker threads.
 * One fills mBitmap through getImage, readStream and getImageStream. The other loads a small
 * preview into imageView on the UI thread. The confirm button opens a progress dialog and runs
 * saveFileRunnable, which writes mBitmap under mFileName and records the path in background.txt.
 * messageHandler then closes the dialog and shows the result, and the save has a picture only
 * after the download thread has set mBitmap.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SelectPictureActivity extends Activity {
    int screenWidth;
    int screenHeight;
    Button sureButton;
    String filePath;
    ImageView imageView;
    Intent intent;
    Button back;
    TextView numText;
    /**
     * 保存完毕后提示文字
     */
    String mSaveMessage;
    /**
     * 要保存的文件名
     */
    String mFileName;
    String pos;
    /**
     * Written by the connectNet thread and read by the save thread; it stays null until a download
     * has decoded.
     */
    Bitmap mBitmap;
    /**
     * 加载框
     */
    ProgressDialog mSaveDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.select_picture);
    	
    	// The screen size must be read before the download thread is started, because connectNet
    	// builds its sized query from screenWidth and screenHeight.
    	screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        
        // filePath and pos also have to be set before that thread starts: connectNet reads both,
        // and pos becomes the file name, e.g. pos "3" gives "3.jpg".
        intent = getIntent();
        filePath = intent.getStringExtra("url");
        pos = intent.getStringExtra("pos");
        
        /* 开启网络连接Thread */
        new Thread(connectNet).start();
        
        imageView = (ImageView) findViewById(R.id.imageView);
        // This preview query asks for width 240 and height 360. It is separate from the
        // screen-sized fetch started above, and also runs off the main thread.
        new Thread(new Runnable() {
            public void run() {
                final Bitmap preview = returnBitMap(filePath+"?imageView/2/w/240/h/360");
                runOnUiThread(new Runnable() { public void run() { imageView.setImageBitmap(preview); } });
            }
        }).start();
        sureButton = (Button) findViewById(R.id.sure);
        back = (Button) findViewById(R.id.back);
        numText = (TextView) findViewById(R.id.numText);
        numText.setText("第"+pos+"\u5F20");
        sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // The dialog is kept in mSaveDialog because messageHandler dismisses it after the
				 // save thread reports back.
				 mSaveDialog = ProgressDialog.show(SelectPictureActivity.this, "保存图片", "图片正在保存中，请稍等...", true);
                 new Thread(saveFileRunnable).start();
			}
		});
        
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }
	/**
	 * Blocking download that returns null when the URL cannot be parsed, the connection fails or
	 * the bytes do not decode, so callers run it off the main thread.
	 */
	public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return bitmap;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }
	
	/**
	 * Reads the whole body into memory with a 5 second connect timeout, and returns null for any
	 * status other than 200.
	 */
	public byte[] getImage(String path) throws Exception {  
        URL url = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        conn.setConnectTimeout(5 * 1000);  
        conn.setRequestMethod("GET");  
        InputStream inStream = conn.getInputStream();  
        if (conn.getResponseCode() == 200) {  
            return readStream(inStream);  
        }  
        return null;  
    }  
	
	/**
	 * Returns the open stream for the caller to decode and close, or null for a status other than
	 * 200.
	 */
	public InputStream getImageStream(String path) throws Exception {  
        URL url = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        conn.setConnectTimeout(5 * 1000);  
        conn.setRequestMethod("GET");  
       
        if (conn.getResponseCode() == 200) {  
            return conn.getInputStream();  
        }  
        return null;  
    }  
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, then closes both streams; a 3000-byte body
	 * takes three reads and yields 3000 bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        while( (len = inStream.read(buffer)) !=-1){  
            outStream.write(buffer, 0, len);  
        }  
        outStream.close();  
        inStream.close();  
        return outStream.toByteArray();  
    }  
	
	/**
	 * The screen-sized query is decoded first, and then the plain address is decoded into mBitmap
	 * again, so the bitmap kept is the one from filePath itself. Toasts go through runOnUiThread
	 * because this code runs on a worker thread, and any exception, a timeout included, ends in
	 * the network toast.
	 */
	private Runnable connectNet = new Runnable(){
    	@Override  
        public void run() {  
            try{
            	// The name is fixed before any download, so saveFile still gets a name if the
            	// fetch fails.
            	mFileName = pos + ".jpg";
                byte[] data = getImage(filePath+"?imageView/2/w/"+screenWidth+"/h/"+screenHeight);  
                if(data!=null){  
                     mBitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
                }else{
                    runOnUiThread(new Runnable() { public void run() { Toast.makeText(SelectPictureActivity.this, "Image error!", Toast.LENGTH_LONG).show(); } });
                }
                InputStream stream = getImageStream(filePath);
                mBitmap = BitmapFactory.decodeStream(stream);
                if(stream!=null) stream.close();
                connectHandler.sendEmptyMessage(0);
                Log.d("lxc333","set image ...");
            } catch(Exception e){
            	runOnUiThread(new Runnable() { public void run() { Toast.makeText(SelectPictureActivity.this, "无法链接网络！", Toast.LENGTH_LONG).show(); } });
                e.printStackTrace();  
            }
            
        }
    };  
    
        
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
            }
    };
    
    
    /**
     * 保存图片的Runnable类
     */
    private Runnable saveFileRunnable=new Runnable(){
        // mSaveMessage is set in both branches before the message is sent, so messageHandler reads
        // the text for this save.
        @Override
        public void run() {
            try {
                saveFile(mBitmap, mFileName);
                mSaveMessage = "图片设置成功！";
            } catch (IOException e) {
                mSaveMessage = "图片设置失败！";
                e.printStackTrace();
            }
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }};
    
    /**
     * 保存图片的文件方法
     * @param bm 对象化的图片
     * @param fileName 名字
     * @throws IOException
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
    	File dirFile=new File(Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/img/");
    	File myCaptureFile=null;
    	//判断文件夹是否存在,如果不存在则创建文件夹
        if(!dirFile.exists()){
            dirFile.mkdir();
        }
        myCaptureFile =new File(Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/img/"+ fileName);
        // A file that already exists is not rewritten, and its path is still written to
        // background.txt below, so choosing the same position again reselects the earlier file.
        if(!myCaptureFile.exists()){
	        // Nothing was downloaded: no empty file is left to block a later save.
	        if(bm==null) throw new IOException("no picture downloaded");
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
	        try {
	            // JPEG at quality 80; the finally block closes the stream even if compress or
	            // flush throws, and that IOException reaches saveFileRunnable.
	            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
	            bos.flush();
	        } finally {
	            bos.close();
	        }
        }
        FileUtils.write2File(Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/background.txt",Environment.getExternalStorageDirectory().toString()+"/orange/orangelock/img/" + fileName);
    }

    /**
     * 显示提示信息
     */
    private Handler messageHandler = new Handler() {
        // Created as an activity field, so it is bound to the main thread's looper and can touch
        // the dialog for messages sent from the save thread.
        @Override
        public void handleMessage(Message msg) {
            mSaveDialog.dismiss();
            Log.d("lxc333",mSaveMessage);
            Toast.makeText(SelectPictureActivity.this, mSaveMessage,
                    Toast.LENGTH_SHORT).show();
        }
        
    };
    
}
