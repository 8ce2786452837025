package com.fenrifen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FenrifenServer;

// Starts the app: the server stand-in on serviceUrl's port 8080 (or the one already there), then MainActivity
// under Robolectric, and prints what its first screen shows. Run: mvn test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		try {
			FenrifenServer.start(8080);
		} catch (BindException e) {
			System.out.println("a server is already on port 8080: showing its events");
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView events = (ListView) activity.findViewById(R.id.maplistview);
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(activity.getString(R.string.title_section1) + ": " + events.getCount());
		for (int i = 0; i < events.getCount(); i++) {
			Event event = (Event) events.getItemAtPosition(i);
			System.out.println(event.getEventName() + " | " + event.getEventTime() + " | " + event.getAddress());
		}
	}
}
