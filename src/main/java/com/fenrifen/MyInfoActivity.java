/*
 * Shows and edits the signed-in user's profile: nickname, content, sign and photo. On create, a
 * worker thread runs getMyUser to fill myUser and myPhotoBitmap from the server, then sends an
 * empty message so the handler can fill the views on the main thread. Tapping the photo opens a
 * picker (request 1) and then a square crop (request 3). A returned crop replaces myPhotoBitmap
 * and sets photoOk to "ok". Saving posts the MainActivity credentials and the edited texts, plus
 * the photo as Base64 JPEG when photoOk is "ok", and shows the server's reply code as a Toast.
 */
package com.fenrifen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyInfoActivity extends Activity {

	 /**
	  * Holds the fetched photo, or the cropped one after setImageToView; the save thread scales
	  * this bitmap only when photoOk is "ok".
	  */
	 Bitmap myPhotoBitmap;
	 String imageFilePath="";
	 /**
	  * Becomes "ok" only in setImageToView, so the photo parameters are left out of a save until a
	  * crop returns data.
	  */
	 String photoOk="";
	 int photoCode=0;
	 /**
	  * Filled by getMyUser on a worker thread and read by the handler only after that thread's
	  * message arrives.
	  */
	 User myUser=new User();

	
	 @Override
	
	  public boolean onOptionsItemSelected(MenuItem item) {
	
	   // The home (up) item closes the activity; every item, home included, is still passed to the
	   // superclass.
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
	
	  setContentView(R.layout.myinfo);
	
	  ActionBar actionBar = getActionBar();
	
	  actionBar.setDisplayHomeAsUpEnabled(true);
	
	  actionBar.setTitle("我的资料");
	
	  // Must follow setContentView, because getMyInfo looks up views to attach listeners.
	  getMyInfo();
	
	 }
	 
	 public void getMyInfo(){
		 final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					try{
						// The check uses myPhotoBitmap, which getMyUser sets together with the
						// user's image, so a failed fetch leaves the layout's default picture.
						if(myPhotoBitmap!=null){
							ImageView myInfoPhotoView=(ImageView) findViewById(R.id.myInfoPhotoView);
							myInfoPhotoView.setImageBitmap(myUser.getImage());
						}

						((EditText) findViewById(R.id.myNickNameText)).setText(myUser.getNickName());
						// The text "null" is skipped because org.json's getString returns it for a
						// JSON null value.
						if(myUser.getContent()!=null&&!myUser.getContent().equals("null")){
							((EditText) findViewById(R.id.myContentText)).setText(myUser.getContent());
						}
						if(myUser.getSign()!=null&&!myUser.getSign().equals("null")){
							((EditText) findViewById(R.id.mySignText)).setText(myUser.getSign());
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			// Network work runs off the main thread; the message carries no data and only signals
			// that myUser has been filled as far as parsing got.
			new Thread(){
				public  void run(){
					getMyUser();
					Message message=new Message();  
					handler.sendMessage(message);
				}
			}.start();
	
		  ImageView photoView=(ImageView) findViewById(R.id.myInfoPhotoView);
		  // Request code 1 comes back in onActivityResult, which passes the picked URI on to the
		  // crop step.
		  photoView.setOnClickListener(new View.OnClickListener(){
			  @Override
			   public void onClick(View v) {
			    Intent intent = new Intent(Intent.ACTION_PICK);  
			    intent.setType("image/*");  
			    startActivityForResult(intent, 1);  
			   }  
		  });	
		  Button saveButton=(Button) findViewById(R.id.myInfoSaveButton);
		  saveButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String myNickNameText=((EditText) findViewById(R.id.myNickNameText)).getText().toString();
				// The nickname is checked before any request, so an empty or whitespace-only name
				// only shows a Toast.
				if(myNickNameText==null||myNickNameText.trim().equals("")){
					setDialog("个人信息","昵称不能为空！");
				}else{
					final Handler handler = new Handler(){
						public void handleMessage(Message msg) {
							Bundle b = msg.getData();
							String s= b.getString("s");
					    	System.out.println("---邀請"+s);
							String rs="";
							// Reply codes: "1" means saved, "3" means duplicate nickname, and
							// anything else, including an empty reply, counts as failure.
							if("1".equals(s)){
								rs="保存成功！";
							}else if("3".equals(s)){
								rs="保存失败,昵称有重名！";
							}else{
								rs="保存失败！";
							}
							setDialog("个人信息",rs);
						
							
						}
					};
					new Thread(){
						public  void run(){
							  String urlStr=MainActivity.serviceUrl+"myinfo.jsp";
						      System.out.println(urlStr);
							  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				              nameValuePairs.add(new BasicNameValuePair("name", MainActivity.userName) );
				              nameValuePairs.add(new BasicNameValuePair("password", MainActivity.passWord) );
				              // Example: a 320x320 crop is scaled to 200x200, compressed as
				              // quality-100 JPEG and sent Base64; photoName goes out empty with
				              // type ".jpeg".
				              if(photoOk.equals("ok")){
				                  Bitmap bitMap = Bitmap.createScaledBitmap(myPhotoBitmap, 200,200, true);
				                  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				                  bitMap.compress(Bitmap.CompressFormat.JPEG,100, outputStream);    
				                  byte[] byteArray = outputStream.toByteArray();  
				                  nameValuePairs.add(new BasicNameValuePair("photo",Base64.encodeToString(byteArray, Base64.DEFAULT)));
				                  nameValuePairs.add(new BasicNameValuePair("photoName","") );
				                  nameValuePairs.add(new BasicNameValuePair("photoType",".jpeg") );
				              }
				              // The fields are read again here, not taken from the checked value,
				              // so all three texts come from the same moment.
				              String myNickNameText=((EditText) findViewById(R.id.myNickNameText)).getText().toString();
					 		  String myContentText=((EditText) findViewById(R.id.myContentText)).getText().toString();
					 		  String signText=((EditText) findViewById(R.id.mySignText)).getText().toString();
						      nameValuePairs.add(new BasicNameValuePair("nickname", myNickNameText) );
						      nameValuePairs.add(new BasicNameValuePair("content", myContentText) );
						      nameValuePairs.add(new BasicNameValuePair("sign", signText) );
						      // trim strips surrounding whitespace so the reply compares exactly
						      // against the codes in the handler.
						      String s=ToolHelper.getWebString(urlStr, nameValuePairs).trim();
						      System.out.println(s);
							  Message message=new Message(); 
							  Bundle bundle = new Bundle(); 
							  bundle.putString("s",s);   
							  message.setData(bundle);
							  handler.sendMessage(message);
						}
					}.start();
					
				}
			}});
		  

	    
	 }

	
	
	
		
	 /**
	  * Runs on the worker thread. It posts the credentials to myView.jsp, parses the reply as a
	  * JSON object, and copies nickname, content, sign and the photo loaded from photoName into
	  * myUser. Any exception is printed, leaving myUser unchanged or partly filled.
	  */
	 private void getMyUser(){
		 

		 String urlStr=MainActivity.serviceUrl+"myView.jsp";
	        
		 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	     nameValuePairs.add(new BasicNameValuePair("name", MainActivity.userName) );
	     nameValuePairs.add(new BasicNameValuePair("password", MainActivity.passWord) );
	       
	     String mys= ToolHelper.getWebString(urlStr, nameValuePairs);	
	        
	     
	     	try{
	     			
	     			JSONTokener jsonParser = new JSONTokener(mys);
	                // A reply that is not a JSON object makes the cast throw, and the catch below
	                // absorbs it.
	                JSONObject person = (JSONObject) jsonParser.nextValue();
	                String nickname = person.getString("nickname");
	        	    String content = person.getString("content");
		        	String photoName = person.getString("photoName");
		        	String sign = person.getString("sign");
		        
		        	myUser.setNickName(nickname);
		        	myUser.setContent(content);
		        	myUser.setSign(sign);
			        String myphotourl=photoName;
				    myPhotoBitmap = ToolHelper.returnBitMap(myphotourl);
					myUser.setImage(myPhotoBitmap);
 
	     	}catch(Exception e){
	     		
	     		e.printStackTrace();
	     		
	     	}
	     
	     
		 }
	 
	 
	 @Override 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	  // 结果码不等于取消时候  
	  if (resultCode != RESULT_CANCELED) {  
	    
	   // Request 1 is the gallery pick and request 3 is the crop; other codes are ignored.
	   switch (requestCode) {  
	   case 1:  
	     startPhotoZoom(data.getData());  
	    break;  
	   case 3:  
	    if (data != null) { 
	     setImageToView(data);  
	    }  
	    break;  
	   }  
	  }  
	  super.onActivityResult(requestCode, resultCode, data);  
	 }  
	 
	 public void startPhotoZoom(Uri uri) {   
	  // Asks a crop activity for a 1:1, 320x320 bitmap returned inline as the "data" extra, which
	  // setImageToView reads when request 3 returns.
	  Intent intent = new Intent("com.android.camera.action.CROP");  
	  intent.setDataAndType(uri, "image/*");    
	  intent.putExtra("crop", "true");    
	  intent.putExtra("aspectX", 1);    
	  intent.putExtra("aspectY", 1);    
	  intent.putExtra("outputX", 320);    
	  intent.putExtra("outputY", 320);  
	  intent.putExtra("return-data", true);    
	  startActivityForResult(intent, 3);   
	 } 

	 private void setImageToView(Intent data) {  
	  Bundle extras = data.getExtras();  
	  // Only a non-null "data" bitmap marks the photo as changed; otherwise the previous bitmap
	  // and photoOk stay as they were.
	  if (extras != null && extras.getParcelable("data") != null) {  
	    myPhotoBitmap = extras.getParcelable("data");  
	    ImageView imageView=(ImageView) findViewById(R.id.myInfoPhotoView);
	    imageView.setImageBitmap(myPhotoBitmap);
	    photoOk="ok";
	  }  
	 }
	 private void setDialog(String title,String message) {  
		    
		   // Shows the message as a long Toast.
		   Toast.makeText(MyInfoActivity.this, message, Toast.LENGTH_LONG).show();
		     
		}


		@Override
		  public void onPause() {
		    super.onPause();
		    // The StatService calls are paired with onResume below so that each pause matches a
		    // resume.
		    StatService.onPause(this);
		  }
		   
		  @Override
		  protected void onResume() {
		    super.onResume();
		    StatService.onResume(this);
		  }

}
