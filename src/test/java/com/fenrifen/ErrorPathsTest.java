package com.fenrifen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

public class ErrorPathsTest extends AppHarness {

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		register("amy", "Amy");
		UserMainActivity login = openLogin();
		Runnable submit = () -> login.findViewById(R.id.loginButton).performClick();

		type(login, R.id.loginNameText, "amy");
		assertEquals("请输入用户名和密码！", toastAfter(submit));
		type(login, R.id.loginPassWordText, "wrong");
		assertEquals("登陆失败！", toastAfter(submit));
		assertEquals("", MainActivity.userName);
		assertEquals(null, MainActivity.sp.getString("userName", null));
	}

	@Test
	public void registerRefusesAMissingFieldNoPhotoATakenNameAndATakenNickname() throws Exception {
		register("amy", "Amy");
		UserMainActivity user = openLogin();
		user.findViewById(R.id.registerButton).performClick();
		Runnable submit = () -> user.findViewById(R.id.registerButton).performClick();

		type(user, R.id.nameEditText, "amy");
		type(user, R.id.passwordEditText, "pw");
		assertEquals("请填写完整信息！", toastAfter(submit));
		type(user, R.id.nickNameEditText, "Ann");
		assertEquals("请填上传头像！", toastAfter(submit));
		pickPhotoCroppedToAFile(user);
		assertEquals("请填上传头像！", toastAfter(submit));
		pickPhoto(user);
		assertEquals("失败，用户名已存在.", toastAfter(submit));
		type(user, R.id.nameEditText, "ann");
		type(user, R.id.nickNameEditText, "Amy");
		assertEquals("失败，昵称已存在.", toastAfter(submit));
		assertEquals("0", post("login.jsp", "name", "ann", "password", "pw"));
	}

	@Test
	public void anEventNeedsEachOfItsFields() throws Exception {
		register("amy", "Amy");
		loginAs("amy");
		EventAddActivity add = start(EventAddActivity.class, new Intent());
		Runnable submit = () -> add.findViewById(R.id.submitButton).performClick();

		pickPhotoCroppedToAFile(add);
		assertEquals("图片不能为空！", toastAfter(submit));
		pickPhoto(add);
		assertEquals("名称不能为空！", toastAfter(submit));
		type(add, R.id.eventNameText, "Picnic");
		assertEquals("时间不能为空！", toastAfter(submit));
		type(add, R.id.eventTimeText, "Sunday");
		assertEquals("地址不能为空！", toastAfter(submit));
		type(add, R.id.eventAreaText, "West Lake");
		assertEquals("说明不能为空！", toastAfter(submit));
		assertEquals("{\"events\":[]}", post("eventList.jsp"));
	}

	@Test
	public void notLoggedInCreateAndJoinOpenTheLoginScreen() throws Exception {
		EventAddActivity add = start(EventAddActivity.class, new Intent());
		add.findViewById(R.id.submitButton).performClick();
		opened(add, UserMainActivity.class);

		EventDetailActivity detail = start(EventDetailActivity.class, new Intent().putExtra("id", "1"));
		detail.findViewById(R.id.joinButton).performClick();
		opened(detail, UserMainActivity.class);
	}

	@Test
	public void myProfileRefusesAnEmptyNicknameAndATakenOne() throws Exception {
		register("amy", "Amy");
		register("bob", "Bob");
		loginAs("amy");
		MyInfoActivity info = start(MyInfoActivity.class, new Intent());
		waitFor(() -> text(info, R.id.myNickNameText).equals("Amy"));
		Runnable save = () -> info.findViewById(R.id.myInfoSaveButton).performClick();

		type(info, R.id.myNickNameText, " ");
		assertEquals("昵称不能为空！", toastAfter(save));
		type(info, R.id.myNickNameText, "Bob");
		pickPhotoCroppedToAFile(info);
		assertEquals("保存失败,昵称有重名！", toastAfter(save));
		assertEquals("Amy", new JSONObject(post("myView.jsp", "name", "amy", "password", "pw")).getString("nickname"));
	}
}
