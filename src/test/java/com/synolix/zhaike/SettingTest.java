/*
 * Checks what the settings screen does: the push switch, applied on back; the cache size, and
 * clearing it; the version check message; the rating link; and the me tab's links to settings and
 * about us. Most tests open a fresh SettingActivity with start, act on views by id and read the
 * outcome from push state, files, a toast, a dialog or a started intent. meTab comes from
 * MeTabTestCase.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Settings (push, cache, version, rating) and about us.
 */
public class SettingTest extends MeTabTestCase {

	@Test
	public void pushSwitchIsAppliedOnBack() {
		Activity settings = start(SettingActivity.class, null);
		CheckBox push = (CheckBox) settings.findViewById(R.id.cb_setting_push);
		// Push starts out enabled.
		assertTrue(push.isChecked());
		push.performClick();
		settings.findViewById(R.id.iv_setting_back).performClick();
		// After back, push must be stopped, and a newly opened screen must show the switch off, so
		// the choice is kept.
		assertTrue(JPushInterface.isPushStopped(context()));
		assertFalse(((CheckBox) start(SettingActivity.class, null).findViewById(R.id.cb_setting_push)).isChecked());
	}

	@Test
	public void clearCacheShowsAndEmptiesItsSize() throws IOException {
		File cached = new File(context().getCacheDir(), "page.tmp");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 2048 zero bytes, shown as 2048 / 1024 = "2.0KB"; after clearing, the label reads
			// "0KB", with no decimal.
			out.write(new byte[2048]);
		}
		Activity settings = start(SettingActivity.class, null);
		TextView size = (TextView) settings.findViewById(R.id.tv_settings_cache_size);
		assertEquals("2.0KB", size.getText().toString());
		settings.findViewById(R.id.rl_settings_clear_cache).performClick();
		assertEquals("0KB", size.getText().toString());
		// Clearing must delete the file, not just reset the label.
		assertFalse(cached.exists());
	}

	@Test
	public void versionCheckSaysLatestOrTellsTheNewerVersion() {
		Activity settings = start(SettingActivity.class, null);
		settings.findViewById(R.id.rl_settings_version_number).performClick();
		// The installed version matches the latest one the dialog names, 2.0.0, so a toast says it
		// is already the newest.
		waitFor(() -> "已是最新版本".equals(toast()));

		// Lowers the version the shadow package manager reports; a new screen is started so its
		// check reads 1.9.0 and reports 2.0.0 as newer.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
				.versionName = "1.9.0";
		Activity older = start(SettingActivity.class, null);
		older.findViewById(R.id.rl_settings_version_number).performClick();
		waitFor(() -> dialogText().contains("当前最新版本是2.0.0"));
	}

	@Test
	public void ratingOpensTheMarket() {
		Activity settings = start(SettingActivity.class, null);
		settings.findViewById(R.id.rl_settings_goal).performClick();
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The link opens the market page for this package's id.
		assertEquals("market://details?id=com.synolix.zhaike", market.getDataString());
	}

	@Test
	public void meTabOpensSettingsAndAboutUsWithTheVersion() {
		HomeActivity home = meTab();
		home.findViewById(R.id.iv_my_setting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.rlyt_my_about_us).performClick();
		Activity about = startNext(home);
		// About us shows the version name with a "V" prefix.
		assertEquals("V2.0.0", ((TextView) about.findViewById(R.id.tv_aboutus_version)).getText().toString());
	}
}
