/*
 * Displays a random scolding line and a button that closes the screen and kills background
 * processes of the package passed in the "packname" extra. Each creation bumps the shared static
 * Mserver.dialog counter. The fifth showing adds a warning toast, and a later showing posts a
 * random preset text and image to the user's Renren account, or to QZone if Renren has no user,
 * then resets the counter. Back, Home, Menu and Volume Down are swallowed.
 */
package com.priratra.orangelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

public class DialogActivity extends Activity{
static String[] marenyuju={"你个学渣，只是因为在人群中多看了你一眼，我便瞎了眼","你这个样子，你对得起一把屎一把尿把你喂大的父母么","说到做不到，你是猴子请来的逗比么？没有一点毅力么，煞笔！","我已经对你彻底失望了，马上叫工头把你拉回去搬砖","你的小脑没有发育好么？一点控制能力都没有么？我代表女神男神鄙视你！","别以为你现在在假装学习，就可以逃避良心的谴责，你个大头，母鸡母鸡！"};
Button button;
TextView maren;
String[] texts;
String[] images;
String packname;
PlatformActionListener paListener = new PlatformActionListener() {

    @Override
    public void onError(Platform platform, int action, Throwable t) {

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

    }

    @Override
    public void onCancel(Platform platform, int action) {
    }
};
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog);
	maren=(TextView)findViewById(R.id.maren);
	// Math.random() is in [0,1), so times 6 and truncated gives 0 to 5, e.g. 0.99 gives 5.94,
	// which becomes 5; marenyuju must keep six entries.
	int marenIndex=(int)(Math.random()*6);
	maren.setText(marenyuju[marenIndex]);
	Mserver.dialog++;
	  // texts[i] and images[i] are paired by index, and the share below uses one random index from
	  // 0 to 3 for both.
	  texts=new String[4];
	  images=new String[4];
       texts[0]="苍井空,川滨奈美,堤莎也加,町田梨乃,二阶堂仁美,饭岛爱,饭田夏帆,饭冢友子,芳本叶月,冈崎结由,冈田丽奈,高木萌美,华歌恋,吉川萌,及川奈央,吉川真奈美,这些女演员跟我关系密切，我是低调的陈老师，谢谢大家。";
       texts[1]="今天在澡堂里洗澡时，一不小心肥皂掉地上了，当我弯腰去捡的时候，节操掉了。";
       texts[2]="刚刚坐在我前面的女生，如图，和某明星长得好像啊，一下子，我就乱性了……";
       texts[3]="虽然我有基友，但我和基友之间的感情，你们这些俗人岂能理解，我爱我基友，谢谢大家，只需点赞不许评论。";
       images[0]="chengfa1.jpg";
       images[1]="chengfa2.gif";
       images[2]="chengfa3.jpg";
       images[3]="chengfa4.jpg";
       packname=getIntent().getStringExtra("packname");
	button=(Button)findViewById(R.id.button);
	button.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
			Mserver.activityManager.killBackgroundProcesses(packname);
			Mserver.activityManager.killBackgroundProcesses("com.priratra.orangelock.MyGradeActivity");
		}
		
	});
	// Showings 1 to 4 add nothing, the 5th warns, and the 6th shares and resets to 0, so the cycle
	// repeats every six showings.
	if(Mserver.dialog==5)
	{
		Toast.makeText(DialogActivity.this, "你小子多次违禁使用手机，再打开非白名单程序，你就会得到惩罚。", Toast.LENGTH_SHORT).show();
	}
	if(Mserver.dialog>5)
	{
		int index=(int)(Math.random()*4); 
		Platform renren = ShareSDK.getPlatform(DialogActivity.this, Renren.NAME);
        Platform qzone = ShareSDK.getPlatform(DialogActivity.this, QZone.NAME);
        // An empty stored user ID counts as not logged in; Renren is tried first and QZone only
        // when Renren has none, so at most one post is made.
        if(!renren.getDb().getUserId().equals(""))
        {
        	Renren.ShareParams sp = new Renren.ShareParams();
        	 sp.title = "我是傻逼，今天违禁玩手机了。还有我的号，没有被盗！！！";
             sp.titleUrl = "http://files.example/index.html";
             sp.text = texts[index];
             sp.imageUrl ="http://files.example/" + images[index];
             sp.comment = "来自【我是学霸】的机智惩罚";
            renren.setPlatformActionListener(paListener);
			renren.share(sp);
			Toast.makeText(DialogActivity.this, "你小子多次违禁使用手机，必须接受惩罚，惩罚待会你就知道。", Toast.LENGTH_SHORT).show();
        }
        else if(!qzone.getDb().getUserId().equals(""))
        {
        	QZone.ShareParams sp = new QZone.ShareParams();
        	 sp.title = "我是傻逼，今天违禁玩手机了。还有我的号，没有被盗！！！";
             sp.titleUrl = "http://files.example/index.html";
             sp.text = texts[index];
             sp.imageUrl ="http://files.example/" + images[index];
             sp.comment = "来自【我是学霸】的机智惩罚";
             sp.site = "我是学霸";
             sp.siteUrl = "http://files.example/example.jpg";
        	qzone.setPlatformActionListener(paListener);
        	qzone.share(sp);
        	Toast.makeText(DialogActivity.this, "你小子多次违禁使用手机，必须接受惩罚，惩罚待会你就知道。", Toast.LENGTH_SHORT).show();
        }
        // Both IDs are checked again so the login hint appears only when neither platform could be
        // used.
        if(renren.getDb().getUserId().equals("")&&qzone.getDb().getUserId().equals(""))
        	Toast.makeText(DialogActivity.this, "您到【我是学霸】设置里第三方认证登陆，有惊喜哦", Toast.LENGTH_SHORT).show();
        // The reset runs whether or not a post was made.
        Mserver.dialog=0;
	}
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Returning true marks these key codes as handled, so their default action does not run.
	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK||event.getKeyCode()==KeyEvent.KEYCODE_HOME||(event.getKeyCode()==KeyEvent.KEYCODE_MENU)||(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN))
		 return true;
	else
		 return super.onKeyDown(keyCode, event);
	}
}
