/*
 * Follows the launch path from the launcher intent through the splash screen to home, then
 * switches to each of the other three tabs through the static HomeActivity.homeRg. At each step
 * show saves a picture and prints the texts on screen. Native graphics mode and a fixed screen of
 * 360 by 640 dp at xhdpi make the pictures drawn at one fixed size.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SplashActivity;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher (SplashActivity), then HomeActivity and each of its four tabs. Saves a
 * picture of each screen under target/screens/ and prints the texts shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTestCase {

	@Test
	public void startsFromTheLauncherAndShowsEachTab() throws IOException {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The manifest's launcher activity must be the splash screen.
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		Activity splash = start(SplashActivity.class, launcher);
		show(splash, "1-splash");

		// Moves the clock forward two seconds so the splash screen's delayed start of home takes
		// place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity home = startNext(splash);
		assertTrue(home instanceof HomeActivity);
		// Waits for the news content to load before taking the picture.
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("大数据"));
		settle();
		show(home, "2-news");

		RadioGroup tabs = HomeActivity.homeRg;
		String[] names = { "3-tech", "4-study", "5-me" };
		// This array and the names array are read by the same index, so they must stay the same
		// length and order.
		int[] ids = { R.id.rbtn_navi_news_tec, R.id.rbtn_navi_study, R.id.rbtn_navi_me };
		for (int i = 0; i < ids.length; i++) {
			tabs.check(ids[i]);
			settle();
			show(home, names[i]);
		}
		// The last tab checked is the me tab, so its texts must now be on screen.
		assertTrue(texts(home.getWindow().getDecorView()).contains("夜间模式"));
	}

	/** Saves the screen's picture and prints its texts. */
	private static void show(Activity activity, String name) throws IOException {
		savePicture(activity, name);
		// Prints the step name and the activity's class, then the texts on screen.
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n"
				+ texts(activity.getWindow().getDecorView()));
	}
}
