/*
 * A form for creating an event. The user picks a gallery image, which goes to the crop activity
 * for a 320x320 square, and then fills in name, time, area and description. On submit, a missing
 * stored login opens UserMainActivity. Otherwise startInvite checks each field in turn, stops at
 * the first empty one with a toast, and then posts the fields and the picture as a Base64 JPEG to
 * eventadd.jsp on a worker thread. A main-thread handler reports the reply and closes the
 * activity.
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
import android.widget.EditText;
import android.widget.ImageView;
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

public class EventAddActivity extends Activity {
	
	/**
	 * The cropped bitmap, taken from the crop activity's "data" extra.
	 */
	Bitmap myPhotoBitmap;
	/**
	 * Stays "" until a cropped image is set, then "ok"; these are the only two values it takes.
	 */
	String photoOk = "";
	int invitei = 0;
	private View allInviteView;
	
	// 回退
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

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventadd);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("创建活动");
		
		ImageView photoView = (ImageView) findViewById(R.id.myInfoPhotoView);//获得布局文件中的ImageView对象 
		photoView.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View view) { 
                Intent intent = new Intent(Intent.ACTION_PICK);// 调用Android系统自带的一个图库 
                intent.setType("image/*"); 
                // Request code 1 marks the gallery pick and 3 the crop; onActivityResult
                // dispatches on these.
                startActivityForResult(intent, 1); 
            } 
        });

		TextView submitButton = (TextView) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) { 
	        	Intent myIntent = getIntent(); 
	    		String eventId = myIntent.getStringExtra("id");
	        
	        	if(MainActivity.userName==null || MainActivity.userName.equals("") || MainActivity.passWord==null || MainActivity.passWord.equals("")){
					Intent i = new Intent();
					i.setClass(EventAddActivity.this, UserMainActivity.class);
					startActivity(i);
				}else{
					startInvite(eventId);
				}
	        } 
	    });
		
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, 
            Intent data) { 
        // Cancelled picks or crops are ignored, leaving any earlier photo in place.
        if (resultCode != RESULT_CANCELED) { 
            switch (requestCode) { 
                case 1: 
                    // The picked image's Uri is passed straight on to the crop step.
                    startPhotoZoom(data.getData()); 
                    break; 
                // 取得裁剪后的图片 
                case 3: 
                    if (data != null) { 
                        this.setImageToView(data); 
                    } 
                    break; 
                 
                default: 
                    break; 
            } 
        } 
        super.onActivityResult(requestCode, resultCode, data); 
    } 
	
	public void startPhotoZoom(Uri uri) { 
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        // 设置裁剪 
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // outputX outputY 是裁剪图片宽高 
        intent.putExtra("outputX", 320); 
        intent.putExtra("outputY", 320); 
        // Makes the crop activity return the bitmap itself in the "data" extra, which
        // setImageToView reads.
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, 3); 
    } 
	
	private void setImageToView(Intent data) { 
        Bundle extras = data.getExtras(); 
        // Both checks are needed, since the result may carry no extras or no bitmap.
        if (extras != null && extras.getParcelable("data") != null) { 
            myPhotoBitmap = extras.getParcelable("data");

            ImageView imageView = (ImageView)findViewById(R.id.myInfoPhotoView);//获得布局文件中的ImageView对象 
            imageView.setImageBitmap(myPhotoBitmap);
            
            // Marks the photo as present; without it startInvite refuses to submit.
            photoOk = "ok";
        } 
    } 
	
	public void startInvite(final String eventId){
		// Checks run in a fixed order: picture, name, time, area and then description, with only
		// the first missing one reported.
		if(photoOk.trim().equals("")){
			setDialog("活动", "图片不能为空！");
		}else{
			TextView contenttext = (TextView) findViewById(R.id.eventNameText);
			
			final String eventName = contenttext.getText().toString();
			if(eventName==null || eventName.trim().equals("")){
				setDialog("活动", "名称不能为空！");
			}else{
				TextView eventTimeText = (TextView) findViewById(R.id.eventTimeText);
				final String eventTime = eventTimeText.getText().toString();
				if(eventTime==null || eventTime.trim().equals("")){
					setDialog("活动", "时间不能为空！");
				}else{
					TextView eventAreaText = (TextView) findViewById(R.id.eventAreaText);
					final String eventArea = eventAreaText.getText().toString();
					if(eventArea==null || eventArea.trim().equals("")){
						setDialog("活动", "地址不能为空！");
					}else{
						EditText eventContentText = (EditText) findViewById(R.id.eventContentText);
						final String eventContent = eventContentText.getText().toString();
						if(eventContent==null || eventContent.trim().equals("")){
							setDialog("活动", "说明不能为空！");
						}else{
							
							// Created here on the main thread, so handleMessage can show toasts
							// and call finish.
							final Handler handler = new Handler() {
					            public void handleMessage(Message msg) { 
					            	Bundle data = msg.getData();
					    			String s = data.getString("s");
					    			
					    			JSONTokener jsonParser;
									try {
										// The reply may be JSON or plain text. For {"result":"1"},
										// s becomes "1". For a raw "1", nextValue gives a number,
										// the cast throws, and s stays "1"; both count as success.
										jsonParser = new JSONTokener(s);
										JSONObject obj = (JSONObject) jsonParser.nextValue();  
						    			s = obj.getString("result");
									} catch (Exception e) {
										// not JSON: keep the raw response
									}
					    			
					    			System.out.println("---邀请"+s);
					    			String rs = "";
					    			if("1".equals(s)){
										rs = "提交成功！";
									}else{
										rs = "提交失败！";
									}
					    			setDialog("队伍", rs);
					    			// The activity closes on failure too, so the entered data is
					    			// not kept.
					    			finish();
					            } 
					        };
					        
					        Thread thread = new Thread() {
					        	@Override public void run() {    
					        		String url = MainActivity.serviceUrl+"eventadd.jsp";
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("name", MainActivity.userName));
									params.add(new BasicNameValuePair("password", MainActivity.passWord));
									params.add(new BasicNameValuePair("eventName", eventName));
									params.add(new BasicNameValuePair("eventTime", eventTime));
									params.add(new BasicNameValuePair("eventArea", eventArea));
									params.add(new BasicNameValuePair("eventContent", eventContent));
									// Always true here, because startInvite only reaches this
									// point after photoOk is set to "ok".
									if(photoOk.equals("ok")){
					            		// Scales the 320x320 crop to 500x500 before JPEG encoding
					            		// at quality 100.
					            		Bitmap smallbitmap = Bitmap.createScaledBitmap(myPhotoBitmap, 500, 500, true);
					            		ByteArrayOutputStream os = new ByteArrayOutputStream();
					            		smallbitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					            		byte[] smallbitmapbytes = os.toByteArray();
					            		
					            		// Base64.DEFAULT inserts line breaks into the encoded text
					            		// sent as the photo value.
					            		params.add(new BasicNameValuePair("photo", Base64.encodeToString(smallbitmapbytes, Base64.DEFAULT)));
					    				params.add(new BasicNameValuePair("photoName", ""));
					    				params.add(new BasicNameValuePair("photoType", ".jpeg"));
									}
									String s = ToolHelper.getWebString(url, params);
									s = s.trim();
									
									// The trimmed reply travels to the handler in the message
									// Bundle under the key "s".
									Message msg = new Message();
									Bundle data = new Bundle();
									data.putString("s", s);
									msg.setData(data);
					        		
					            	// 发状态变化消息
					        		handler.sendMessage(msg);
					        	}
					        };
					        thread.start(); 
					        
						}
					}
				}
			}
		}
	}
	
	/**
	 * The title argument is ignored, and only the message is shown as a long toast.
	 */
	private void setDialog(String t, String m){
		Toast.makeText(this, m, Toast.LENGTH_LONG).show();
	}
	
	public void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so that the analytics library can track time on this
		// screen.
		StatService.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
}
