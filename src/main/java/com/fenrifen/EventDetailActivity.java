/*
 * Shows one event fetched from the server, its member list, and a button that either joins the
 * event or, once joined, opens its chat. onCreate reads the event id from the intent and calls
 * getViewOneEvent. That method's worker thread fills oneEvent and isJoin, then a Handler on the
 * main thread draws them and calls getUserView. Because of that chain, members are fetched only
 * after the event detail arrives. Worker threads do the requests and parsing, while views are
 * touched only on the main thread, in onCreate or in a Handler's handleMessage.
 */
package com.fenrifen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventDetailActivity extends Activity {

	/**
	 * Read from the "id" extra and sent with the join, detail and member requests.
	 */
	public String eventId;
	/**
	 * Null until setDouBanOneEvent parses a complete reply; the detail handler skips drawing while
	 * it is null.
	 */
	public Event oneEvent;
	/**
	 * Starts as "" so equals("1") works before any reply arrives. "1" means the user has joined,
	 * set either from the event reply or by a successful join.
	 */
	String isJoin = "";
	List<User>	userList;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen;
		// every item still reaches the superclass afterwards.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
			break;
			default:
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("活动详情");
		
		userList = new ArrayList<User>();
		
		Intent intent = getIntent();
		eventId = intent.getStringExtra("id");

		final TextView joinButton = (TextView) this.findViewById(R.id.joinButton);

		joinButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Credentials come from the static MainActivity fields; a null or empty name or
				// password opens UserMainActivity instead of joining.
				if (MainActivity.userName == null || MainActivity.userName.equals("")
					|| MainActivity.passWord == null || MainActivity.passWord.equals("")) {

					Intent i = new Intent();
					i.setClass(EventDetailActivity.this, UserMainActivity.class);
					startActivity(i);
				} else {

					if (isJoin.equals("1")) {
						Intent chatIntent = new Intent(EventDetailActivity.this, ChatActivity.class);
						chatIntent.putExtra("id", eventId);
						startActivity(chatIntent);

					} else {


						// Built on the main thread, so handleMessage runs there and may change
						// views; the worker thread below only sends the trimmed reply text.
						final Handler handler = new Handler() {

							public void handleMessage(Message msg) {

								String s = msg.getData().getString("s");
								try {
									// The reply is expected as a JSON object with a "result"
									// field. If parsing fails the exception is dropped and s keeps
									// the raw trimmed body, so a bare "1" body also counts as
									// success.
									JSONTokener jsonParser = new JSONTokener(s);
									JSONObject person = (JSONObject) jsonParser.nextValue();
									s = person.getString("result");


								} catch (Exception e) {
								}
								System.out.println("---邀请" + s);

								String rs = "";
								if ("1".equals(s)) {
									rs = "加入成功！";
									// Marking joined here makes the next tap on the same button
									// open ChatActivity instead of joining again.
									isJoin = "1";
									TextView joinButton = (TextView) EventDetailActivity.this.findViewById(R.id.joinButton);
									joinButton.setText("聊天");

								} else {
									rs = "加入失败！";
								}
								setDialog("队伍", rs);
							}

						};
						new Thread() {

							public void run() {
								String url = MainActivity.serviceUrl + "eventjoin.jsp";
								List<NameValuePair> l = new ArrayList<NameValuePair>();
								l.add(new BasicNameValuePair("name", MainActivity.userName));
								l.add(new BasicNameValuePair("password", MainActivity.passWord));
								l.add(new BasicNameValuePair("eventId", eventId));

								String s = ToolHelper.getWebString(url, l).trim();

								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("s", s);
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}
						.start();

					}
				}
			}
		});


		String vi = intent.getStringExtra("vi");
		// A "vi" extra of "1" hides the join button; the detail and member list still load.
		if (vi != null && vi.equals("1")) {

			joinButton.setVisibility(View.GONE);

		}
		getViewOneEvent(eventId);

	}

	public void getViewOneEvent(final String eventId) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				
				
				if (isJoin.equals("1")) {

					TextView joinButton = (TextView) EventDetailActivity.this.findViewById(R.id.joinButton);
					joinButton.setText("聊天");

				}
				System.out.println("-------------单个");
				if (oneEvent != null) {
					ImageView imView1 = (ImageView) EventDetailActivity.this.findViewById(R.id.imageView1);
					if (oneEvent.getImage() != null) {
						imView1.setImageBitmap(oneEvent.getImage());
					}
					TextView textView1 = (TextView) EventDetailActivity.this.findViewById(R.id.textView1);
					textView1.setText(oneEvent.getTitle());

					TextView textView3 = (TextView) EventDetailActivity.this.findViewById(R.id.textView3);
					textView3.setText(oneEvent.getEventTime());

					TextView textView4 = (TextView) EventDetailActivity.this.findViewById(R.id.textView4);
					textView4.setText(oneEvent.getAddress());

					TextView textView5 = (TextView) EventDetailActivity.this.findViewById(R.id.textView5);
					textView5.setText(oneEvent.getContent());
					
				}
				// Called here so the member request starts only after the detail request has
				// finished and been drawn.
				getUserView();
				
			}

		};
		new Thread() {
			public void run() {

				setDouBanOneEvent(eventId);
				Message message = handler.obtainMessage(0, null);
				handler.sendMessage(message);
			}
		}.start();

	}

	private void setDialog(String t, String m) {
		Toast.makeText(this, m, Toast.LENGTH_LONG).show();

	}

	/**
	 * Runs on the worker thread and does both the network call and the image download.
	 * JSONObject.getString throws on a missing key, and isJoin and oneEvent are set only after all
	 * five event fields are read. So any missing key among the six leaves both unchanged.
	 */
	private void setDouBanOneEvent(String eid) {

		List<NameValuePair> l = new ArrayList<NameValuePair>();
		l.add(new BasicNameValuePair("name", MainActivity.userName));
		l.add(new BasicNameValuePair("password", MainActivity.passWord));
		l.add(new BasicNameValuePair("id", eid));

		String ones = ToolHelper.getWebString(MainActivity.serviceUrl + "eventView.jsp", l).trim();

		try {
			JSONTokener jsonParser = new JSONTokener(ones);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			String title = person.getString("name");
			String image = person.getString("eventphoto");
			String eventTime = person.getString("eventtime");
			String address = person.getString("address");
			String content = person.getString("content");
			isJoin = person.getString("isJoin");
			oneEvent = new Event();
			oneEvent.setTitle(title);
			oneEvent.setEventTime(eventTime);
			oneEvent.setAddress(address);
			oneEvent.setContent(content);
			oneEvent.setImage(ToolHelper.returnBitMap(image));

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public void getUserView() {

		final Handler handler = new Handler() {
			LinearLayout inviteUsersView = (LinearLayout) EventDetailActivity.this.findViewById(R.id.inviteUsersView);
			public void handleMessage(Message msg) {

				// Appends one row per user. Each row's click opens UserDetailActivity with that
				// user's id, copied into the final uid so the listener keeps it.
				for (User u : userList) {
					View inviteoneuser = getLayoutInflater().inflate(R.layout.userlistviewitem, null);
					TextView userNameTextView = (TextView) inviteoneuser.findViewById(R.id.inviteUserNameTextView);
					userNameTextView.setText(u.getName());
					ImageView userImage = (ImageView) inviteoneuser.findViewById(R.id.inviteUserPhotoView);
					if (u.getImage() != null) {
						userImage.setImageBitmap(u.getImage());
					}
					final String uid = u.getId();
					inviteoneuser.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								Intent userDetailIntent = new Intent(EventDetailActivity.this, UserDetailActivity.class);
								userDetailIntent.putExtra("id", uid);
								startActivity(userDetailIntent);
								
								}
						});

					inviteUsersView.addView(inviteoneuser);
				}
			}
		};
		new Thread() {

			public void run() {

				setUserList();
				Message message = handler.obtainMessage(0, null);
				handler.sendMessage(message);
			}
		}
		.start();
	}
	
	/**
	 * Expects {"users":[{"id","name","photoname"},...]} and downloads each photo here on the
	 * worker thread. Users are appended one by one, so if the third entry lacks a key, the first
	 * two stay listed and the rest are skipped.
	 */
	private void setUserList() {
		
		String url = MainActivity.serviceUrl + "userList.jsp";
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		l.add(new BasicNameValuePair("eventId", eventId));
		

		String s = ToolHelper.getWebString(url, l).trim();
		try {
			JSONTokener jsonParser = new JSONTokener(s);
			JSONObject json = (JSONObject) jsonParser.nextValue();
			JSONArray ja = json.getJSONArray("users");
			for (int ei = 0; ei < ja.length(); ei++) {
				String id = ((JSONObject)ja.get(ei)).getString("id");
				String title = ((JSONObject)ja.get(ei)).getString("name");
				String photoname = ((JSONObject)ja.get(ei)).getString("photoname");
				User user = new User();
				user.setId(id);
				user.setName(title);
				user.setPhotoName(photoname);
				user.setImage(ToolHelper.returnBitMap(photoname));
				userList.add(user);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
