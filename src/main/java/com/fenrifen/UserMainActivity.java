/*
 * Hosts a login form and a registration form that replace each other inside one container view,
 * and sends the entered fields to the server on a background thread. A Handler built on the UI
 * thread receives the reply, reads a result code and shows a toast. On success it stores the name
 * and password in MainActivity's static fields and shared preferences, then closes. Registration
 * also needs an avatar. A tap on the image starts a picker (request 1), then a 1:1 crop (request
 * 3). The cropped bitmap and the photoOk flag are then read when the register request is built.
 */
package com.fenrifen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserMainActivity extends Activity {
	public User oneUser;
	String imageFilePath = "";
	/**
	 * Set to "ok" only by setImageToView after a cropped picture arrives, and never cleared here,
	 * so it stays set when switching between the login and register views.
	 */
	String photoOk = "";
	/**
	 * Cropped bitmap returned inline by the crop activity; read later on the registration worker
	 * thread to build the upload.
	 */
	Bitmap myPhotoBitmap;

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The up arrow closes this screen; the item is still passed on to the superclass.
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermain);		
		getViewLogin();
	}
	/**
	 * Each switch inflates a fresh layout, so listeners must be attached again every time, after
	 * the views are added, or findViewById would not find them.
	 */
	public void getViewLogin()
	{
		ActionBar bar =getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("登录");
		
		View userlogin= getLayoutInflater().inflate(R.layout.userlogin, null);
		LinearLayout userSwitch=(LinearLayout) findViewById(R.id.useraddview);
		// Clearing first matters because the login TextView and the register Button both use the
		// id registerButton. If both layouts were present, findViewById would return whichever
		// comes first.
		userSwitch.removeAllViews();
		userSwitch.addView(userlogin,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		TextView registerButton=(TextView) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				getViewRegister();
			}
		});
		Button loginButton=(Button)findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final String nametext = ((EditText) findViewById(R.id.loginNameText)).getText().toString();
				final String passwordtext = ((EditText) findViewById(R.id.loginPassWordText)).getText().toString();
				// Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
				if (nametext == null||nametext.trim().equals("") || passwordtext == null||passwordtext.trim().equals(""))
				{
					setDialog("登录", "请输入用户名和密码！");
				} 
				else 
				{
					System.out.println("---"+nametext);
					// Created inside the click on the main thread, so handleMessage runs there and
					// can show toasts and call finish.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String s = msg.getData().getString("s");						
							// The reply is expected to be a JSON object with a "result" field. If
							// parsing or the cast fails, s keeps the raw trimmed body, so a plain
							// "1" response also counts as success.
							try
							{
								JSONTokener jsonParser = new JSONTokener(s);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								s = jsonObj.getString("result");
							}
							catch(Exception e)
							{
								
							}
							System.out.println("---登陆"+s);
							if("1".equals(s))
							{
								MainActivity.userName = nametext;
								MainActivity.passWord = passwordtext;
								
								// Saved in preferences so the credentials outlive the process;
								// commit writes synchronously before the activity finishes.
								SharedPreferences.Editor editor=MainActivity.sp.edit();
								editor.putString("userName", MainActivity.userName);
								editor.putString("passWord", MainActivity.passWord);//用putString的方法保存数据  
								editor.commit();										

								setDialog("登陆", "登陆成功！");
								finish();
							}else {
								setDialog("登陆", "登陆失败！");
							}
						}
					};
					// The blocking web call runs on its own thread and hands its text back through
					// the handler as the "s" entry of a Bundle.
					new Thread() {
						@Override
						public void run() {
							String actionUrl = MainActivity.serviceUrl + "login.jsp";
							List<NameValuePair> argsMap = new ArrayList<NameValuePair>();
							argsMap.add(new BasicNameValuePair("name", nametext));
							argsMap.add(new BasicNameValuePair("password", passwordtext));
							String s = ToolHelper.getWebString(actionUrl,argsMap).trim();		    
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("s", s);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}.start();
					 
				}
			}
		} );
	}
	/**
	 * Same swap pattern as getViewLogin, plus the avatar picker hookup.
	 */
	public void getViewRegister()
	{
		ActionBar bar =getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("注册");
		
		View userregister= getLayoutInflater().inflate(R.layout.userregister, null);
		LinearLayout userSwitch=(LinearLayout) findViewById(R.id.useraddview);
		userSwitch.removeAllViews();
		userSwitch.addView(userregister,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		// Must run after addView, because it looks up myInfoPhotoView inside the register layout
		// just added.
		getMyPhoto();
		
		TextView rloginButton=(TextView) findViewById(R.id.rloginButton);
		rloginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				getViewLogin();
			}
		});
		Button registerButton=(Button)findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final String nametext = ((EditText) findViewById(R.id.nameEditText)).getText().toString();
				final String passwordtext = ((EditText) findViewById(R.id.passwordEditText)).getText().toString();
				final String nickNameText = ((EditText) findViewById(R.id.nickNameEditText)).getText().toString();
				// All three fields are required before the photo check is even reached.
				if (nametext == null||nametext.trim().equals("") || passwordtext == null||passwordtext.trim().equals("")||nickNameText == null||nickNameText.trim().equals(""))
				{
					setDialog("注册", "请填写完整信息！");
				} 
				else
				{
					// A cropped photo is mandatory; without one no request is sent.
					if(!photoOk.equals("ok"))
					{
						setDialog("注册", "请填上传头像！");
					}
					else
					{
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								String s = msg.getData().getString("s");					
								System.out.println("---注册"+s);
								try
								{
									JSONTokener jsonParser = new JSONTokener(s);
									JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
									s = jsonObj.getString("result");
								}
								catch(Exception e)
								{
									
								}
								// Result codes: "1" success, "2" user name taken, "3" nickname
								// taken. Anything else, including an unparsable reply, is a
								// generic failure.
								if("1".equals(s))
								{
									MainActivity.userName = nametext;
									MainActivity.passWord = passwordtext;
									
									SharedPreferences.Editor editor=MainActivity.sp.edit();
									editor.putString("userName", MainActivity.userName);
									editor.putString("passWord", MainActivity.passWord);//用putString的方法保存数据  
									editor.commit();
									
									setDialog("注册", "注册成功！");
									finish();
								}
								else if("2".equals(s))
								{
									setDialog("注册", "失败，用户名已存在.");
								}
								else if("3".equals(s))
								{
									setDialog("注册", "失败，昵称已存在.");
								}
								else
								{
									setDialog("注册", "注册失败！");
								}
							}
						};
						new Thread() {
							@Override
							public void run() {
								String actionUrl = MainActivity.serviceUrl + "register.jsp";
								List<NameValuePair> argsMap = new ArrayList<NameValuePair>();
								argsMap.add(new BasicNameValuePair("name", nametext));
								argsMap.add(new BasicNameValuePair("password", passwordtext));
								argsMap.add(new BasicNameValuePair("nickname", nickNameText));
								if(photoOk.equals("ok"))
					    		{
					    		    // The crop returns 320x320, which is rescaled to 200x200 here.
					    		    // It is compressed as JPEG at quality 100, and with
					    		    // Base64.DEFAULT the text has a line break every 76
					    		    // characters.
					    		    Bitmap smallbitmap = Bitmap.createScaledBitmap(myPhotoBitmap,200, 200, true);  		    
					    		    ByteArrayOutputStream baos = new ByteArrayOutputStream();					    		    
					    		    smallbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					    		    byte[] smallbitmapbytes = baos.toByteArray();
									
									argsMap.add(new BasicNameValuePair("photo", Base64.encodeToString(smallbitmapbytes,Base64.DEFAULT)));
									argsMap.add(new BasicNameValuePair("photoName", ""));
									// The type ".jpeg" matches the JPEG compression above; the
									// name is sent empty.
									argsMap.add(new BasicNameValuePair("photoType", ".jpeg"));

					    		}
								String s = ToolHelper.getWebString(actionUrl,argsMap).trim();		       		    
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("s", s);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}.start();	
					}									
					 
				}
			}
		} );
	}
	
	/**
	 * Tapping the avatar opens a picker for any image type with request code 1, which
	 * onActivityResult turns into a crop request.
	 */
	public void getMyPhoto()
	{
		ImageView myInfoPhotoView=(ImageView) findViewById(R.id.myInfoPhotoView);
		myInfoPhotoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候   
		if (resultCode != RESULT_CANCELED) {
			// Two-stage flow: request 1 (picked image) starts the crop, and request 3 (crop
			// result) shows the bitmap.
			switch (requestCode) {
			//包含了剪切的功能，选择相册返回图片的时候，进行裁剪
			case 1:
				startPhotoZoom(data.getData());
				break;
				//裁剪结果请求码
			case 3:
				if (data != null) {
					setImageToView(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//自定义的裁剪方法
	public void startPhotoZoom(Uri uri) 
	{
		// The crop is fixed at a 1:1 aspect ratio and 320x320 output. return-data asks for the
		// bitmap in the "data" extra instead of a file, and the result comes back under request
		// code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		//裁剪宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//裁剪出来的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	//显示裁剪后的照片到ImageView
	private void setImageToView(Intent data) 
	{
		Bundle extras = data.getExtras();
		// A picture is accepted only when the extras carry a "data" parcelable; otherwise
		// myPhotoBitmap and photoOk keep their previous values.
		if (extras != null && extras.getParcelable("data") != null) 
		{
			myPhotoBitmap = extras.getParcelable("data");
			ImageView myInfoPhotoView=(ImageView) findViewById(R.id.myInfoPhotoView);
			myInfoPhotoView.setImageBitmap(myPhotoBitmap);
			photoOk = "ok";			
		}
	}	
	private void setDialog(String title,String content)
	{		
		// Messages are shown as a long toast, so they stay on screen briefly even after finish()
		// closes the activity.
		Toast.makeText(UserMainActivity.this, content, Toast.LENGTH_LONG).show();
	}
	@Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the statistics library; it is kept paired with the
        // StatService.onResume call below.
        StatService.onPause(this);
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
