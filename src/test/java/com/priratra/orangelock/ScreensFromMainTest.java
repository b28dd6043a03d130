/*
 * Drives the main screen's buttons 5, 6 and 7 and the donation screen under Robolectric. Each test
 * starts from a fresh main screen and checks the screens opened, the files written, the service
 * stopped and restarted, and the toasts shown.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class ScreensFromMainTest extends AppTest {
	private MainActivity main;

	@Before
	public void startMain() {
		main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// Takes any service start queued while the main screen opened, so the next start read in
		// the first test is the restart that follows saving.
		shadowOf(app).getNextStartedService();
	}

	@Test
	public void notificationWordsAreSavedAndMserverRestartsWithThem() {
		main.findViewById(R.id.button5).performClick();
		BiaoTiLanActivity words = startNext(BiaoTiLanActivity.class);
		assertEquals("我是学霸", ((EditText) words.findViewById(R.id.edittext1)).getText().toString());
		assertEquals("正在运行中", ((EditText) words.findViewById(R.id.edittext2)).getText().toString());
		((EditText) words.findViewById(R.id.edittext1)).setText("学霸模式");
		((EditText) words.findViewById(R.id.edittext2)).setText("");
		// With the second field emptied, the stored text is the first field followed by a bare
		// '#'.
		words.findViewById(R.id.submit).performClick();
		assertEquals("学霸模式#", read("stateword.txt"));
		assertEquals(Mserver.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent restart = shadowOf(app).getNextStartedService();
		// Creating the service from the restart intent runs its startup, which must post a
		// foreground notification titled with the saved words.
		ServiceController<Mserver> controller = Robolectric.buildService(Mserver.class, restart).create();
		try {
			Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
			assertEquals("学霸模式", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		} finally {
			// Destroying in finally keeps the service from outliving a failed assertion.
			controller.destroy();
		}
	}

	@Test
	public void shareWithNobodySignedInOnlyWarns() {
		main.findViewById(R.id.button6).performClick();
		LoginActivity login = startNext(LoginActivity.class);
		login.findViewById(R.id.button1).performClick();
		login.findViewById(R.id.button2).performClick();
		assertEquals("QQ  未绑定", ((TextView) login.findViewById(R.id.text1)).getText().toString());
		login.findViewById(R.id.button5).performClick();
		// Exactly one toast is expected, the share refusal, so the sign-in buttons pressed before
		// it must show none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("您必须先通过第三方认证登陆后，才可以分享！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutOpensFeedbackAndTheSponsorScreen() {
		main.findViewById(R.id.button7).performClick();
		SoftAboutActivity about = startNext(SoftAboutActivity.class);
		about.findViewById(R.id.fankui).performClick();
		about.findViewById(R.id.zanzhu).performClick();
		// Only the sponsor button is checked for a started screen; the feedback click merely must
		// not throw.
		startNext(AdActivity.class);
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void donationEndsUnpaid() {
		AdActivity ad = start(AdActivity.class, new Intent(main, AdActivity.class));
		ad.findViewById(R.id.juankuan).performClick();
		assertEquals("未支付,支付失败", ShadowToast.getTextOfLatestToast());
	}
}
