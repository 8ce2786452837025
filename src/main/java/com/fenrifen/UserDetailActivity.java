/*
 * Shows another user's public profile for the id given in the launching intent's "id" extra.
 * getViewOneUserForInvite starts a worker thread that calls getOneUser. That method requests
 * userView.jsp with the id in the query, parses name, sign, content and photoName, and builds
 * oneUser with the downloaded photo. A message then lets the main-thread handler fill the views.
 * If the fetch or parse fails, oneUser stays null and the views keep their layout values.
 */
package com.fenrifen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserDetailActivity extends Activity {

	 /**
	  * Stays null until getOneUser has read every key, and the handler checks this before touching
	  * views.
	  */
	 public User oneUser;

		
		 @Override
		  public boolean onOptionsItemSelected(MenuItem item) {
		   switch (item.getItemId()) {
		    case android.R.id.home:
		     finish();
		     break;
		    default:
		     break;
		   }
		   return super.onOptionsItemSelected(item);
		  }		
		 @Override
		 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.user);
		  ActionBar actionBar = getActionBar();
		  actionBar.setDisplayHomeAsUpEnabled(true);
		  actionBar.setTitle("用户信息");

			  Intent intent=this.getIntent();
			  // A missing extra yields null, which string concatenation in getOneUser turns into
			  // the text "null".
			  String userId=intent.getStringExtra("id");
			  getViewOneUserForInvite(userId);

		 }
		 
		 public void getViewOneUserForInvite(final String userId){
			 final Handler handler = new Handler(){
					public void handleMessage(Message msg) {
						try{
							System.out.println("-------------单");
	
							if(oneUser!=null){
								ImageView imView1 = (ImageView) findViewById(R.id.oneUserHeadPhoto);
								imView1.setImageBitmap(oneUser.getImage());
								// Fields whose text is "null", which getString returns for JSON
								// null, are left as the layout shows them.
								if(oneUser.getName()!=null&&!oneUser.getName().equals("null")){
									((TextView) findViewById(R.id.oneUserNameTextView)).setText(oneUser.getName());
								}
								if(oneUser.getSign()!=null&&!oneUser.getSign().equals("null")){
									((TextView) findViewById(R.id.oneUserSignTextView)).setText(oneUser.getSign());
								}
								if(oneUser.getContent()!=null&&!oneUser.getContent().equals("null")){
									((TextView) findViewById(R.id.oneUserContentTextView)).setText(oneUser.getContent());
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				new Thread(){
					public  void run(){
						getOneUser(userId);
						// The message carries no payload; it signals only that the fetch finished,
						// whether or not it succeeded.
						Message message=handler.obtainMessage(0,null);
						handler.sendMessage(message);
					}
				}.start();
					    	
		 }

		
		


		private void getOneUser(String id ){

			// The id travels in the query string, so no parameter list is passed to getWebString.
			String urlStr=MainActivity.serviceUrl+"userView.jsp?id="+id;
		     
		     String mys= ToolHelper.getWebString(urlStr,null);
		     System.out.println(mys);
			try{
		     JSONTokener jsonParser = new JSONTokener(mys);
             JSONObject person = (JSONObject) jsonParser.nextValue();
             String name = person.getString("name");
             String sign = person.getString("sign");
             String content = person.getString("content");
             String photoName = person.getString("photoName");
             
        	 // oneUser is created only after all four keys are read, so a missing key leaves it
        	 // null rather than half filled.
        	 oneUser=new User();
        	 oneUser.setName(name);
        	 oneUser.setSign(sign);
        	 oneUser.setContent(content);
        	 
        	 Bitmap bitmap=ToolHelper.returnBitMap(photoName);
        	 oneUser.setImage(bitmap);
        	 
			}catch(Exception e){
	     		e.printStackTrace();
	     		
			}
				   
		}

		@Override
		  public void onPause() {
		    super.onPause();
		    // The StatService calls are paired with onResume so that each pause matches a resume.
		    StatService.onPause(this);
		  }
		   
		  @Override
		  protected void onResume() {
		    super.onResume();
		    StatService.onResume(this);
		  }

}
