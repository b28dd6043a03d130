/*
 * Tests the picture picker reached from the settings screen: a picture fetched over HTTP is saved
 * under img/ and becomes the lock screen background, while an unreachable address yields failure
 * toasts and no file. A local server from the JDK's com.sun.net.httpserver serves a drawable from
 * the app's resources, and the helpers poll with short sleeps because the picture and the toasts
 * arrive some time after the clicks.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SelectPictureActivityTest extends AppTest {

	/** The picture screen that SettingActivity's set opens, pointed at url. */
	private SelectPictureActivity openPicture(String url) {
		// Time "0" opens settings for a new task; its set button must queue the picker with a
		// fixed default url and pos "1", and the url is then replaced by the test's own address.
		SettingActivity setting = start(SettingActivity.class, new Intent(app, SettingActivity.class).putExtra("time", "0"));
		setting.findViewById(R.id.set).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("http://files.example/image1.jpg", intent.getStringExtra("url"));
		assertEquals("1", intent.getStringExtra("pos"));
		return start(SelectPictureActivity.class, intent.putExtra("url", url));
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Polls at most 250 times, 20 ms apart (about five seconds), calling idle after each nap;
		// on timeout the final assertion reports the last toast seen.
		for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesThePictureAsTheLockBackground() throws Exception {
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/image2.png"));
		final CountDownLatch opened = new CountDownLatch(1);
		final AtomicBoolean answeredLate = new AtomicBoolean();
		// Port 0 lets the system pick a free port, read back later to build the url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The server answers only once the screen is open, so no download may hold it up.
				try {
					// If the latch is not released within five seconds, opening the screen waited
					// on this request, and the flag then fails the test.
					if (!opened.await(5, TimeUnit.SECONDS))
						answeredLate.set(true);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		server.start();
		try {
			SelectPictureActivity picture = openPicture("http://127.0.0.1:" + server.getAddress().getPort() + "/image1.jpg");
			opened.countDown();
			// Waits up to about five seconds for both the decoded bitmap and the image view's
			// drawable.
			for (int i = 0; i < 250 && (picture.mBitmap == null || picture.imageView.getDrawable() == null); i++) {
				Thread.sleep(20);
				idle();
			}
			assertFalse(answeredLate.get());
			assertNotNull(picture.imageView.getDrawable());
			picture.findViewById(R.id.sure).performClick();
			waitForToast("图片设置成功！");
		} finally {
			server.stop(0);
		}
		// The picture is saved as img/1.jpg under the app directory, and background.txt holds that
		// full path.
		String saved = dir + "img/1.jpg";
		assertTrue(new File(saved).exists());
		assertEquals(saved, read("background.txt"));

		write("totaltime.txt", "0");
		write("totalexperience.txt", "0");
		OrangeLockActivity lock = start(OrangeLockActivity.class,
				new Intent(app, OrangeLockActivity.class).putExtra("timelength", "60"));
		// A BitmapDrawable frame background shows the lock screen loaded the saved picture.
		assertTrue(lock.findViewById(R.id.frame).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void unreachablePictureShowsItsToast() throws Exception {
		// Binding to port 0 and closing at once yields a local port with nothing listening, so the
		// download cannot connect.
		ServerSocket closed = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		SelectPictureActivity picture = openPicture("http://127.0.0.1:" + port + "/image1.jpg");
		waitForToast("无法链接网络！");
		picture.findViewById(R.id.sure).performClick();
		waitForToast("图片设置失败！");
		// After the failed save the save dialog must no longer be showing.
		assertFalse(picture.mSaveDialog.isShowing());
		assertFalse(new File(dir + "img/1.jpg").exists());
	}
}
