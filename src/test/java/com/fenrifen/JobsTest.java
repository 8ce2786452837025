package com.fenrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class JobsTest extends AppHarness {

	@Test
	public void startRestoresTheSavedLoginAndShowsTheEvents() throws Exception {
		register("amy", "Amy");
		addEvent("amy", "Picnic");
		start(MainActivity.class, null);
		MainActivity.sp.edit().putString("userName", "amy").putString("passWord", "pw").commit();
		MainActivity.userName = "";
		MainActivity.passWord = "";

		MainActivity main = start(MainActivity.class, null);
		assertEquals("amy", MainActivity.userName);
		assertEquals("pw", MainActivity.passWord);
		ListView events = (ListView) main.findViewById(R.id.maplistview);
		waitFor(() -> events.getCount() == 1);
		assertEquals("Picnic", ((Event) events.getItemAtPosition(0)).getEventName());
	}

	@Test
	public void theEventListShowsEachEventAndOpensItsDetail() throws Exception {
		picnicOfAmyAndBob();

		MainActivity main = start(MainActivity.class, null);
		ListView events = (ListView) main.findViewById(R.id.maplistview);
		waitFor(() -> events.getChildCount() == 1);
		View row = events.getChildAt(0);
		assertEquals("Picnic", text(main, R.id.maplistviewitemshopname));
		assertEquals("Picnic time", text(main, R.id.maplistviewitemeventtime));
		assertEquals("Picnic place", text(main, R.id.maplistviewitemaddr));
		waitFor(() -> photoWidth((ImageView) row.findViewById(R.id.maplistviewitemImage)) == 8
			&& photoWidth((ImageView) row.findViewById(R.id.imageViewUser1)) == 8
			&& photoWidth((ImageView) row.findViewById(R.id.imageViewUser2)) == 8);
		assertTrue(((ImageView) row.findViewById(R.id.imageViewUser3)).getDrawable() instanceof GradientDrawable);

		events.performItemClick(row, 0, 0);
		assertEquals("1", opened(main, EventDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void loginFromTheMenuSavesTheLogin() throws Exception {
		register("amy", "Amy");
		UserMainActivity login = openLogin();

		type(login, R.id.loginNameText, "amy");
		type(login, R.id.loginPassWordText, "pw");
		assertEquals("登陆成功！", toastAfter(() -> login.findViewById(R.id.loginButton).performClick()));
		assertEquals("amy", MainActivity.userName);
		assertEquals("amy", MainActivity.sp.getString("userName", null));
		assertEquals("pw", MainActivity.sp.getString("passWord", null));
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerSendsTheUserWithTheCroppedPhoto() throws Exception {
		UserMainActivity user = openLogin();
		user.findViewById(R.id.registerButton).performClick();

		pickPhoto(user);
		type(user, R.id.nameEditText, "amy");
		type(user, R.id.passwordEditText, "pw");
		type(user, R.id.nickNameEditText, "Amy");
		assertEquals("注册成功！", toastAfter(() -> user.findViewById(R.id.registerButton).performClick()));
		assertEquals("amy", MainActivity.sp.getString("userName", null));
		JSONObject me = new JSONObject(post("myView.jsp", "name", "amy", "password", "pw"));
		assertEquals("Amy", me.getString("nickname"));
		assertEquals(200, ToolHelper.returnBitMap(me.getString("photoName")).getWidth());
	}

	@Test
	public void createAnEventSendsEveryFieldAndThePhoto() throws Exception {
		register("amy", "Amy");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		loginAs("amy");
		section(main, 1);
		EventAddActivity add = next(main, EventAddActivity.class);

		pickPhoto(add);
		type(add, R.id.eventNameText, "Picnic");
		type(add, R.id.eventTimeText, "Sunday 10:00");
		type(add, R.id.eventAreaText, "West Lake");
		type(add, R.id.eventContentText, "Bring food");
		assertEquals("提交成功！", toastAfter(() -> add.findViewById(R.id.submitButton).performClick()));
		JSONObject event = new JSONObject(post("eventView.jsp", "name", "amy", "password", "pw", "id", "1"));
		assertEquals("Picnic", event.getString("name"));
		assertEquals("Sunday 10:00", event.getString("eventtime"));
		assertEquals("West Lake", event.getString("address"));
		assertEquals("Bring food", event.getString("content"));
		assertEquals("1", event.getString("isJoin"));
		assertEquals(500, ToolHelper.returnBitMap(event.getString("eventphoto")).getWidth());

		screen.pause().resume();
		ListView events = (ListView) main.findViewById(R.id.maplistview);
		waitFor(() -> events.getCount() == 1);
	}

	@Test
	public void eventDetailShowsTheEventAndItsMembersAndJoins() throws Exception {
		register("amy", "Amy");
		register("bob", "Bob");
		addEvent("amy", "Picnic");
		loginAs("bob");
		EventDetailActivity detail = start(EventDetailActivity.class, new Intent().putExtra("id", "1"));
		LinearLayout members = (LinearLayout) detail.findViewById(R.id.inviteUsersView);
		waitFor(() -> members.getChildCount() == 1);
		assertEquals("Picnic", text(detail, R.id.textView1));
		assertEquals("Picnic time", text(detail, R.id.textView3));
		assertEquals("Picnic place", text(detail, R.id.textView4));
		assertEquals("Picnic content", text(detail, R.id.textView5));
		assertEquals(8, photoWidth((ImageView) detail.findViewById(R.id.imageView1)));
		assertEquals("Amy", text(detail, R.id.inviteUserNameTextView));
		assertEquals(8, photoWidth((ImageView) detail.findViewById(R.id.inviteUserPhotoView)));

		assertEquals("加入成功！", toastAfter(() -> detail.findViewById(R.id.joinButton).performClick()));
		assertEquals("聊天", text(detail, R.id.joinButton));
		assertEquals("1", new JSONObject(post("eventView.jsp", "name", "bob", "password", "pw", "id", "1")).getString("isJoin"));
		detail.findViewById(R.id.joinButton).performClick();
		assertEquals("1", opened(detail, ChatActivity.class).getStringExtra("id"));
		members.getChildAt(0).performClick();
		assertEquals("1", opened(detail, UserDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void chatSendsAMessageAndShowsTheEventsMessages() throws Exception {
		picnicOfAmyAndBob();
		post("chatSendMsg.jsp", "name", "bob", "password", "pw", "content", "hi all", "eventid", "1");
		loginAs("amy");
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("id", "1"));
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat_text);
		waitFor(() -> messages.getChildCount() == 1);

		type(chat, R.id.et_chat_msg, "hello");
		chat.findViewById(R.id.bt_send_msg).performClick();
		waitFor(() -> messages.getChildCount() == 2 && text(chat, R.id.et_chat_msg).isEmpty());
		String[][] shown = { { "Bob", "hi all" }, { "Amy", "hello" } };
		for (int i = 0; i < 2; i++) {
			View row = messages.getChildAt(i);
			assertEquals(shown[i][0], text(row, R.id.oneusernametext));
			assertEquals(shown[i][1], text(row, R.id.onechattext));
			waitFor(() -> photoWidth((ImageView) row.findViewById(R.id.chatuserphoto)) == 8);
		}

		server.stop(0);
		type(chat, R.id.et_chat_msg, "lost?");
		assertEquals("发送失败！", toastAfter(() -> chat.findViewById(R.id.bt_send_msg).performClick()));
		assertEquals("lost?", text(chat, R.id.et_chat_msg));
	}

	@Test
	public void aMembersProfileShowsNameSignDescriptionAndPhoto() throws Exception {
		register("amy", "Amy");
		post("myinfo.jsp", "name", "amy", "password", "pw", "nickname", "Amy", "content", "likes hiking", "sign", "hello");
		UserDetailActivity user = start(UserDetailActivity.class, new Intent().putExtra("id", "1"));
		waitFor(() -> text(user, R.id.oneUserNameTextView).equals("Amy"));
		assertEquals("hello", text(user, R.id.oneUserSignTextView));
		assertEquals("likes hiking", text(user, R.id.oneUserContentTextView));
		assertEquals(8, photoWidth((ImageView) user.findViewById(R.id.oneUserHeadPhoto)));
	}

	@Test
	public void myProfileLoadsAndSavesChangesAndANewPhoto() throws Exception {
		register("amy", "Amy");
		post("myinfo.jsp", "name", "amy", "password", "pw", "nickname", "Amy", "content", "likes hiking", "sign", "hello");
		MainActivity main = start(MainActivity.class, null);
		loginAs("amy");
		section(main, 3);
		MyInfoActivity info = next(main, MyInfoActivity.class);
		waitFor(() -> text(info, R.id.myNickNameText).equals("Amy"));
		assertEquals("likes hiking", text(info, R.id.myContentText));
		assertEquals("hello", text(info, R.id.mySignText));
		assertEquals(8, photoWidth((ImageView) info.findViewById(R.id.myInfoPhotoView)));

		type(info, R.id.myNickNameText, "Amy Lee");
		type(info, R.id.mySignText, "hi");
		pickPhoto(info);
		assertEquals("保存成功！", toastAfter(() -> info.findViewById(R.id.myInfoSaveButton).performClick()));
		JSONObject me = new JSONObject(post("myView.jsp", "name", "amy", "password", "pw"));
		assertEquals("Amy Lee", me.getString("nickname"));
		assertEquals("hi", me.getString("sign"));
		assertEquals("likes hiking", me.getString("content"));
		assertEquals(200, ToolHelper.returnBitMap(me.getString("photoName")).getWidth());
	}

	@Test
	public void myEventsListsTheEventsICreatedOrJoined() throws Exception {
		register("amy", "Amy");
		register("bob", "Bob");
		addEvent("amy", "Picnic");
		addEvent("bob", "Hike");
		addEvent("bob", "Party");
		post("eventjoin.jsp", "name", "amy", "password", "pw", "eventId", "2");
		MainActivity main = start(MainActivity.class, null);
		loginAs("amy");
		section(main, 2);
		ListView mine = (ListView) main.findViewById(R.id.replylistview);
		waitFor(() -> mine.getChildCount() == 2);
		assertEquals("Picnic", text(mine.getChildAt(0), R.id.itemeventnamereply));
		assertEquals("Hike", text(mine.getChildAt(1), R.id.itemeventnamereply));
		waitFor(() -> photoWidth((ImageView) mine.getChildAt(1).findViewById(R.id.itemuserphotoreply)) == 8);

		mine.performItemClick(mine.getChildAt(1), 1, 1);
		assertEquals("2", opened(main, EventDetailActivity.class).getStringExtra("id"));
	}

	// amy's event 1, Picnic, that bob joined
	static void picnicOfAmyAndBob() {
		register("amy", "Amy");
		register("bob", "Bob");
		addEvent("amy", "Picnic");
		post("eventjoin.jsp", "name", "bob", "password", "pw", "eventId", "1");
	}
}
