package com.synolix.zhaike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.application.MyApplication;

import net.tsz.afinal.FinalHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ZhaikeServer;

/**
 * Runs the app in Robolectric against the replacement server (stubs/server), which every plain-HTTP
 * request reaches through the proxy setting of the test JVM (pom.xml, surefire).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() {
		try {
			ZhaikeServer.startOnce(Integer.getInteger("http.proxyPort"));
		} catch (UncheckedIOException e) {
			// already serving: started by the tests of another Robolectric sandbox of this JVM
			if (!(e.getCause() instanceof BindException)) {
				throw e;
			}
		}
	}

	/** The counts the app keeps for as long as it runs start empty, as in a newly started app. */
	@Before
	public void forgetCounts() {
		MyApplication.visitArticleReadInterfaceTimeMap.clear();
		MyApplication.articleReadMap.clear();
		MyApplication.articleLikeMap.clear();
	}

	/** The answers to the requests of a test's screens reach them, not the screens of the next test. */
	@After
	public void answerTheRequests() {
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(FinalHttp.class, "POOL");
		waitFor(() -> {
			sleep(10); // a request that an answer has just made is running by then
			return requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, its clock with it, until the condition holds; the app's requests answer on it. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			sleep(10);
		}
	}

	/** Runs the main looper for a while, so that the requests of a screen are answered. */
	protected static void settle() {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(25);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static Activity startNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the visible TextViews under the view, one per line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Answers a request to the replacement server, through the same proxy setting as the app's. */
	protected static String request(String method, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Saves a picture of the screen as target/screens/<name>.png (with @GraphicsMode NATIVE). */
	protected static void savePicture(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The text of the dialog shown last, or "" when none is showing. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Takes the device off the network. */
	protected static void offline() {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Signs a seeded user in the way the login screens save it. */
	protected static void signIn(int userId, String name, String email) {
		context().getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE).edit().putInt("id", userId)
				.putString("name", name).putString("type", "LOCAL").putString("email", email).commit();
	}
}
