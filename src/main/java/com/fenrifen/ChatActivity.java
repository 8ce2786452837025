/*
 * Shows the chat for one event, whose id comes from the launching intent's "id" extra. A Timer
 * started in onResume polls chatList.jsp through getChatMessage, which appends each returned chat
 * to the adapter on the UI thread. It also advances cid so that later polls ask only for newer
 * entries. The send button runs sendMsg and then a poll on a worker thread, and posts to
 * sendHandler, which clears the input or shows a failure toast. onPause and onStop cancel the
 * timer and reset timei so that the next onResume creates a fresh one.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChatActivity extends Activity {
	private ArrayList<Chat> chatMsglist;
	private ListView talkView;
	private ChatMsgViewAdapter chatMsgAdapter = null;
	
	String eventId;
	/**
	 * Poll cursor sent to the server; "0" asks from the start, and it is then replaced by the cid
	 * of the last chat received.
	 */
	String cid = "0";
	List<User> allUserList; 
	Handler handler;
	Handler sendHandler;
	Handler handlerMsg;
	Timer timer;
	/**
	 * Guard flag: 1 while a timer is running, so that onResume does not schedule a second one.
	 */
	int timei = 0;
	
	User mSelf = new User();
	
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
		setContentView(R.layout.chat_view);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("聊天信息");
		
		Intent myIntent = getIntent(); 
		eventId = myIntent.getStringExtra("id");
		
		chatMsglist = new ArrayList<Chat>();
		talkView = (ListView)findViewById(R.id.lv_chat_text);
		chatMsgAdapter = new ChatMsgViewAdapter(this, chatMsglist, talkView);
	    talkView.setAdapter(chatMsgAdapter);

		// Lets MyTask, which runs on the Timer thread, refresh the list on the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				chatMsgAdapter.notifyDataSetChanged();
			}
		};

		// Message what 1 means the server accepted the message, so the input is cleared and its
		// text is kept only on failure.
		sendHandler = new Handler() {
			public void handleMessage(Message msg) {
				chatMsgAdapter.notifyDataSetChanged();
				EditText inputMsg = (EditText) findViewById(R.id.et_chat_msg);
				if (msg.what == 1) {
					inputMsg.setText("");
				} else {
					Toast.makeText(ChatActivity.this, "发送失败！", Toast.LENGTH_LONG).show();
				}
			}
		};

		Button sendmsgButton = (Button) findViewById(R.id.bt_send_msg);
	    sendmsgButton.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v) { 
	        	 
	        	Thread thread = new Thread() {
		        	@Override public void run() {   
		        		EditText inputMsg = (EditText) findViewById(R.id.et_chat_msg);
		        		String msgcontent = inputMsg.getText().toString();
		        		
		        		// Empty or whitespace-only input sends nothing and shows no toast.
		        		if(msgcontent!=null && !msgcontent.trim().equals("")){
		        			// 发送消息
        					boolean sent = sendMsg();
        					// 得到消息
	        				getChatMessage();
	        				// The poll runs whether or not sending worked, so any new messages
	        				// show either way; only the send result picks what.
	        				Message msg = sendHandler.obtainMessage(sent ? 1 : 0, null);
	        				sendHandler.sendMessage(msg);
        				}
		        		
		        	}
		        };
		        thread.start(); 
	        } 
	    });

	}
	
	/**
	 * Synchronized so that the timer poll and a send-triggered poll cannot run at once with the
	 * same cid, which would add the same chats twice.
	 */
	private synchronized int getChatMessage(){
		int i = 0;
		try {
			String s = "";
			String url = MainActivity.serviceUrl+"chatList.jsp";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", MainActivity.userName));
			params.add(new BasicNameValuePair("password", MainActivity.passWord));
			params.add(new BasicNameValuePair("eventid", eventId));
			params.add(new BasicNameValuePair("cid", cid));
			s = ToolHelper.getWebString(url, params);
			
			JSONTokener jsonParser = new JSONTokener(s);
			JSONObject obj = (JSONObject) jsonParser.nextValue();
	        JSONArray ja = obj.getJSONArray("chats");
	        for(int ei=0; ei<ja.length(); ei++){
	        	// Counts the entries handled; MyTask uses a zero count to skip the refresh.
	        	i = i + 1;
	        	
	        	String uname = ((JSONObject)ja.get(ei)).getString("name");
		    	String ucontent = ((JSONObject)ja.get(ei)).getString("content");
		    	String ucid = ((JSONObject)ja.get(ei)).getString("cid");
		    	String uphoto = ((JSONObject)ja.get(ei)).getString("uphoto");
		    	
	        	final Chat c = new Chat();
	        	c.setName(uname);
				c.setText(ucontent);
				c.setImageUrl(uphoto);
				// 在主线程里加入列表
				runOnUiThread(new Runnable() {
					public void run() {
						chatMsgAdapter.add(c);
					}
				});
				
				// 变成最后一个的ID
				cid = ucid;
				
	        }
		}catch (Exception e) {
			// On a network or JSON failure, chats already added stay, cid keeps the last one
			// handled, and the count so far is returned.
			e.printStackTrace();
		}
		return i;
	}
	
	private boolean sendMsg(){
		try {
			EditText inputMsg = (EditText) findViewById(R.id.et_chat_msg);
			String msgcontent = inputMsg.getText().toString();
			
			String url = MainActivity.serviceUrl+"chatSendMsg.jsp";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", MainActivity.userName));
			params.add(new BasicNameValuePair("password", MainActivity.passWord));
			params.add(new BasicNameValuePair("content", msgcontent));
			params.add(new BasicNameValuePair("eventid", eventId));
			String s = ToolHelper.getWebString(url, params);
			s = s.trim();
			// Success only when the trimmed body is exactly "1".
			return "1".equals(s);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected void onResume() {
		super.onResume();
		if(timei==0){
			timei = 1;
			timer = new Timer();
			// First poll after 1000 ms, then one every 10000 ms.
			timer.schedule(new MyTask(), 1000, 10000);
		}
		
		StatService.onResume(this);
	}
	
	protected void onPause() {
		StatService.onPause(this);
		// A cancelled Timer cannot be rescheduled, which is why onResume builds a new one once
		// timei is back to 0.
		if(timer!=null)timer.cancel();
		timei = 0;
		super.onPause();
	}
	
	protected void onStop() {
		if(timer!=null)timer.cancel();
		timei = 0;
		super.onStop();
	}
	
	/**
	 * Runs on the Timer's own thread, so it only signals the main-thread handler instead of
	 * touching views.
	 */
	public class MyTask extends TimerTask{
		public void run(){
			
			int i1 = getChatMessage();
			
			if(i1!=0){
				Message msg = handler.obtainMessage(0, null);
				handler.sendMessage(msg);
			}
		}
	}

}
