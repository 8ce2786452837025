/*
 * Runs the main screen. The drawer either opens another activity or swaps the frame between the
 * public event list and the user's own events. Each swap, and each resume, inflates a fresh layout
 * with an empty adapter and starts a thread that fetches and parses the event JSON. A main-thread
 * Handler then passes the list back to fill the adapter.
 */
package com.fenrifen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity {
	/**
	 * Static and shared across the app; they start empty and onCreate reloads them from the
	 * fenrifen preferences.
	 */
	public static String userName = "";
	public static String passWord = "";
	public static String serviceUrl = "http://localhost:8080/fenrifen/";
	public static SharedPreferences sp;

	int section = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		sp = getSharedPreferences("fenrifen", MODE_PRIVATE);
		userName = sp.getString("userName", "");
		passWord = sp.getString("passWord", "");

		String[] sections = { getString(R.string.title_section1), getString(R.string.title_section2),
			getString(R.string.title_section3), getString(R.string.title_section4) };
		ListView drawer = (ListView) findViewById(R.id.navigation_drawer);
		drawer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sections));
		drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the four title_section strings: 1 and 3 open other screens,
				// while 0 and 2 redraw the frame in place.
				if (position == 1) {
					startActivity(new Intent(MainActivity.this, EventAddActivity.class));
				} else if (position == 3) {
					startActivity(new Intent(MainActivity.this, MyInfoActivity.class));
				} else {
					section = position;
					getViewSection();
				}
			}
		});
	}

	// the event list (section 0) or my events (section 2), loaded anew into frameSwitch
	public void getViewSection() {
		// Any section other than 0 gets the mycenter layout, its reply list and a
		// MyEventListAdapter.
		View sectionView = getLayoutInflater().inflate(section == 0 ? R.layout.eventlistwindow : R.layout.mycenter, null);
		FrameLayout frameSwitch = (FrameLayout) findViewById(R.id.frameSwitch);
		frameSwitch.removeAllViews();
		frameSwitch.addView(sectionView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final ListView listView = (ListView) sectionView.findViewById(section == 0 ? R.id.maplistview : R.id.replylistview);
		final List<Event> eventList = new ArrayList<Event>();
		final ArrayAdapter<Event> adapter = section == 0 ? new EventListAdapter(this, eventList, listView)
			: new MyEventListAdapter(this, eventList, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, EventDetailActivity.class);
				intent.putExtra("id", eventList.get(position).getId());
				startActivity(intent);
			}
		});

		// Created on the main thread, so handleMessage runs there and the adapter is changed only
		// on the UI thread.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				adapter.addAll((List<Event>) msg.obj);
			}
		};
		// Copied into a final local because section can change before the thread reads it.
		final boolean mine = section != 0;
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, getEvents(mine)));
			}
		}.start();
	}

	/**
	 * Expects an object whose "events" array has entries with required id, name and eventphoto
	 * keys; time, address and userphoto fall back to empty strings.
	 */
	private List<Event> getEvents(boolean mine) {
		List<Event> events = new ArrayList<Event>();
		List<NameValuePair> params = null;
		// Only the my-events request posts the credentials; a null params makes getWebString send
		// a plain GET.
		if (mine) {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", userName));
			params.add(new BasicNameValuePair("password", passWord));
		}
		String s = ToolHelper.getWebString(serviceUrl + (mine ? "myEventList.jsp" : "eventList.jsp"), params).trim();
		try {
			JSONObject json = (JSONObject) new JSONTokener(s).nextValue();
			JSONArray ja = json.getJSONArray("events");
			for (int ei = 0; ei < ja.length(); ei++) {
				JSONObject o = ja.getJSONObject(ei);
				Event event = new Event();
				event.setId(o.getString("id"));
				event.setEventName(o.getString("name"));
				event.setImageUrl(o.getString("eventphoto"));
				event.setEventTime(o.optString("eventtime"));
				event.setAddress(o.optString("address"));
				event.setUserPhoto(o.optString("userphoto"));
				events.add(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return events;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_login) {
			startActivity(new Intent(this, UserMainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Also runs right after onCreate, so the current section is fetched again every time the
		// screen comes back.
		getViewSection();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
