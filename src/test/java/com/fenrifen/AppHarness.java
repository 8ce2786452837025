package com.fenrifen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.FenrifenServer;

// The app against a fresh server stand-in from stubs/ for each test.
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = FenrifenServer.start(0);
		MainActivity.serviceUrl = "http://localhost:" + server.getAddress().getPort() + "/fenrifen/";
		MainActivity.userName = "";
		MainActivity.passWord = "";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static String post(String page, String... fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return ToolHelper.getWebString(MainActivity.serviceUrl + page, params).trim();
	}

	static String photo() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return Base64.getMimeEncoder().encodeToString(jpeg.toByteArray());
	}

	// a user with password "pw" and a photo
	static void register(String name, String nickname) {
		post("register.jsp", "name", name, "password", "pw", "nickname", nickname, "photo", photo());
	}

	static void loginAs(String name) {
		MainActivity.userName = name;
		MainActivity.passWord = "pw";
	}

	static void addEvent(String name, String eventName) {
		post("eventadd.jsp", "name", name, "password", "pw", "eventName", eventName, "eventTime", eventName + " time",
			"eventArea", eventName + " place", "eventContent", eventName + " content", "photo", photo());
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// the toast that a click brings
	static String toastAfter(Runnable click) throws Exception {
		final int shown = ShadowToast.shownToastCount();
		click.run();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	// the intent of the next screen that an activity opened
	static Intent opened(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			fail("did not open " + expected.getSimpleName() + ": " + intent);
		}
		return intent;
	}

	// that screen, started as the app starts it
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		return start(expected, opened(from, expected));
	}

	// the login screen, opened from MainActivity's menu
	static UserMainActivity openLogin() {
		MainActivity main = start(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.action_login);
		return next(main, UserMainActivity.class);
	}

	// a section of MainActivity picked from its list
	static void section(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, position, position);
	}

	static void pickPhoto(Activity activity) {
		pickPhoto(activity, new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
	}

	// a crop that hands back no bitmap under "data", only the file it wrote
	static void pickPhotoCroppedToAFile(Activity activity) {
		pickPhoto(activity, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://media/photo/2")));
	}

	static void pickPhoto(Activity activity, Intent cropped) {
		activity.findViewById(R.id.myInfoPhotoView).performClick();
		ShadowActivity screen = shadowOf(activity);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
		Intent crop = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(crop, Activity.RESULT_OK, cropped);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// the width of the photo shown, 0 where none is
	static int photoWidth(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}
}
