/*
 * Shows a voice-only chat with the child selected in MApplication and keeps the on-screen history
 * in step with RongYun events. onCreate binds views, registers listeners, asks RongYun for recent
 * history and checks the recording and storage permissions. RongYun reports results through
 * rongYunListener: onLatest fills the list in one pass, while onSend and onRecv go through the
 * Handler with what = 1 to append a single message. The fields messages and msgTypes are parallel
 * lists that ChatAdapter reads together, so every insert or clear must touch both.
 */
package com.privenex.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.ChatAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.bean.MsgType;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.media.AudioRecorderButton;
import com.privenex.parent.media.MediaManager;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.RongYun;
import com.privenex.parent.utils.TimeUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one child, identified by the id read into user; all sends, history requests and
 * clears use that id.
 */
public class ChatActivity extends Activity {
	private TextView tv_name;// 标题
	private ImageView iv_back, iv_right;//返回
	private ListView lv_chat;//消息列表
	private TextView tv_send, tv_cencal;//录音
	private ChatAdapter adapter;
	private AudioRecorderButton btn_send;

	/**
	 * Index i here describes messages.get(i); onLatest, the Handler and onRemoveConversation each
	 * add to or clear both lists together.
	 */
	private List<MsgType> msgTypes = new ArrayList<>();
	private List<Message> messages = new ArrayList<>();
	private LinearLayout ll_loading;

	private String user;
	private MApplication app;
	/**
	 * These flags are static, so they hold the last permission and child state seen by any
	 * instance rather than per screen.
	 */
	public static boolean isLuYin = false;
	public static boolean isCunChu = false;
	public static boolean isChildren = false;
	private static final int REQUEST_RECORD_AUDIO = 0;
	/**
	 * Cleared at the end of every onLatest call.
	 */
	public boolean isTop = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		AppManager.getInstance().add(this);
		setContentView( R.layout.activity_chat );
		// Order matters: initViews sets app, user and the views that initEvents wires; initEvents
		// creates the adapter and registers rongYunListener before initDatas requests history, so
		// onLatest has a listener and an adapter to fill.
		initViews();
		initEvents();
		initDatas();
		initPermission();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().finish(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume, so the delete button's check in the click listener reflects
		// the application's current state.
		isChildren = app.isChildren();
	}

	//授权
	private void initPermission() {
		// Both permissions must already be granted to set the two flags; if either is missing,
		// both flags are cleared and the explanation dialog is queued.
		if (ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED&&
				ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
			isLuYin = true;
			isCunChu = true;
		}else{
			isLuYin = false;
			isCunChu = false;
			// Posted to the Handler instead of shown directly; case 11 builds the BackDialog whose
			// confirm button calls requestRecordPermission.
			android.os.Message msg = new android.os.Message();
			msg.what = 11 ;
			handler.sendMessage( msg );
		}
	}
	private void requestRecordPermission() {
		// Both branches request the recording and storage permissions.
		if (!ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.RECORD_AUDIO ) && !ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
			ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_RECORD_AUDIO );
		} else {
			ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_RECORD_AUDIO );
		}
	}
	//权限结果
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Both flags become true only when exactly two results come back and both are granted; any
		// other answer clears both.
		if (requestCode == REQUEST_RECORD_AUDIO) {
			// Recording and storage permission request.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// Permission has been granted.
				isLuYin = true;
				isCunChu = true;
			} else {
				// Permission request was denied.
				isLuYin = false;
				isCunChu = false;
			}
		} else {
			super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}

	/**
	 * Reads the current child's name and id from MApplication; app must be set here because
	 * onResume and the listeners use it later.
	 */
	protected void initViews() {
		app = (MApplication) getApplication();
		String childName = app.isCurrentChildrenName();
		tv_name = (TextView)findViewById( R.id.tv_name );
		tv_name.setText( childName );
		user = app.isCurrentChildrenId() ;

		iv_back = (ImageView)findViewById( R.id.iv_back );
		iv_right = (ImageView)findViewById( R.id.iv_right );
		lv_chat = (ListView)findViewById( R.id.lv_chat );
		tv_send = (TextView)findViewById( R.id.tv_send );

		ll_loading = (LinearLayout) findViewById( R.id.ll_loading );
		btn_send = (AudioRecorderButton) findViewById( R.id.btn_send );

		// onEmptyChilds shows the same HomeDialog that the right title button shows when
		// isChildren is false.
		btn_send.setOnAudioRecorderListener( new AudioRecorderButton.OnAudioRecorderListener() {
			@Override
			public void onEmptyChilds() {
				HomeDialog dialog = new HomeDialog( ChatActivity.this , app.isLanguage() );
				dialog.show();
			}
		} );
	}

	protected void initEvents() {
		iv_back.setOnClickListener( listener );
		iv_right.setOnClickListener( listener );
		btn_send.setAudioFinishRecorderListener( audioFinishRecorderListener );
		// RongYun holds a single listener set through a static call.
		RongYun.setOnRongYunListener( rongYunListener );
		adapter = new ChatAdapter( this, messages );
		adapter.setChatListener( chatListener );
		lv_chat.setAdapter( adapter );
	}

	protected void initDatas() {
		// Requests the 50 most recent messages for user; the answer arrives in
		// rongYunListener.onLatest.
		RongYun.getLatestMessages( user , 50 );
	}

	AudioRecorderButton.AudioFinishRecorderListener audioFinishRecorderListener = new AudioRecorderButton.AudioFinishRecorderListener() {
		@Override
		public void onFinish(float seconds, String filePath) {
			// Recordings of one second or less are not sent; longer ones send the file with the
			// length truncated to whole seconds, so 2.7 s goes out as 2.
			if(seconds > 1.0f){//录音时间大于一秒
				Log.e( "mmmmm","fasong" );
				RongYun.Send( ChatActivity.this , user , filePath , (int)seconds );
			}else{
				Toast.makeText( ChatActivity.this , ChatActivity.this.getResources().getString( R.string.im_talk_timeShort ) , Toast.LENGTH_SHORT ).show();
			}
		}
	};

	RongYun.OnRongYunListener rongYunListener = new RongYun.OnRongYunListener() {
		@Override
		public void onSend(Message msg) {
			// Wrapped in a Handler message with what = 1 so that the append and the list refresh
			// run in handleMessage.
			android.os.Message m = new android.os.Message();
			m.what = 1 ;
			m.obj = msg ;
			handler.sendMessage( m );
		}

		@Override
		public void onRecv(Message msg) {
			// Same path as onSend, so both sent and received messages are appended identically.
			android.os.Message m = new android.os.Message();
			m.what = 1 ;
			m.obj = msg ;
			handler.sendMessage( m );
		}

		@Override
		public void onLatest(List<Message> list) {//获取历史消息成功
			ll_loading.setVisibility( View.INVISIBLE );//关闭加载框
			// An empty or null history skips the list update but still hides the loading view and
			// clears isTop.
			if(!ListUtils.isEmpty( list )){
				Long previousTime = null;
				// Day boundaries parsed from TimeUtils strings; setTimes compares them with
				// message times converted to seconds.
				Long ztTime = Long.parseLong( TimeUtils.getYesterdayStart() );
				//今天早晨
				Long jtTime =Long.parseLong(TimeUtils.getTodayStart());
				// Builds one MsgType per message, in order, before the batch is added to messages.
				for (int i = 0 ; i < list.size() ; i++){
					Message m = list.get( i );
					Message.MessageDirection direction = m.getMessageDirection();
					// previousTime still holds the previous message's raw millisecond time; it becomes
					// seconds here to compare with t1. It is null only for the first message.
					if(previousTime != null){
						previousTime = previousTime / 1000 ;
					}
					MsgType msgType = null ;
					// Outgoing messages are classified by sent time and incoming ones by received
					// time, and that same field becomes previousTime for the next message.
					if(direction == Message.MessageDirection.SEND ){//自己
						msgType = setTimes( list ,i , ztTime , jtTime , previousTime , 0 );
						previousTime = m.getSentTime();
					}else{
						msgType = setTimes( list ,i , ztTime , jtTime , previousTime , 1 );
						previousTime = m.getReceivedTime();
					}
					msgTypes.add( msgType );
				}
				messages.addAll( list );
				adapter.setMsgType( msgTypes );
				adapter.notifyDataSetChanged();
				// Jumps to the end of the list so the newest message is in view.
				lv_chat.setSelection( messages.size() );
			}
			isTop = false ;
		}
		// Picks dataType from which day band t1 falls in (2 before yesterday's start, 1 between
		// yesterday's and today's start, 0 otherwise) and type 1 for the first message or after a
		// gap over 300 s, else 0.
		private MsgType setTimes( List<Message> list ,Integer i, Long ztTime, Long jtTime, Long previousTime , int type) {
			MsgType msgType = new MsgType();
			Message message = list.get( i );
			Long t1 =null ;
			if(type == 0){
				t1 = message.getSentTime();
			}else{
				t1 = message.getReceivedTime();
			}
			if(t1 != null){
				// Milliseconds to seconds, so the 300 s threshold and the previousTime gap use the
				// same unit.
				t1 = t1 / 1000 ;
			}
			if(t1 < ztTime){
				if(previousTime == null){
					msgType.setDataType( 2 );
					msgType.setType( 1 );
				}else if(t1 - previousTime > 300 ){//大于5分钟显示时间
					msgType.setDataType( 2 );
					msgType.setType( 1 );
				}else{
					msgType.setDataType( 2 );
					msgType.setType( 0 );
				}
			}else if(t1 > ztTime && t1 < jtTime ){
				if(previousTime == null){
					msgType.setDataType( 1 );
					msgType.setType( 1 );
				}else if(t1 - previousTime > 300 ){
					msgType.setDataType( 1 );
					msgType.setType( 1 );
				}else{
					msgType.setDataType( 1 );
					msgType.setType( 0 );
				}
			}else{
				if(previousTime == null){
					msgType.setDataType( 0 );
					msgType.setType( 1 );
				}else if(t1 - previousTime > 300 ){
					msgType.setDataType( 0 );
					msgType.setType( 1 );
				}else{
					msgType.setDataType( 0 );
					msgType.setType( 0 );
				}
			}
			return  msgType ;
		}
		@Override
		public void onRemoveConversation(boolean isDone) {
			if(isDone){
				// Both parallel lists are cleared together so the adapter never sees a message
				// without its MsgType.
				messages.clear();
				msgTypes.clear();
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs on the thread that created the activity; case 1 appends one message, case 11 shows the
	 * permission explanation.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message message) {
			super.handleMessage( message );
			switch (message.what){
				// Live messages always get dataType 0 and type 0, unlike history, where setTimes
				// decides both values.
				case 1 :
					Message msg = (Message) message.obj ;
					if(msg != null ){
						MsgType msgType = new MsgType();
						msgType.setDataType( 0 );
						msgType.setType( 0 );
						msgTypes.add( msgType );
						messages.add( msg );
						adapter.notifyDataSetChanged();
						lv_chat.setSelection( messages.size() );
					}
					break;
				// Confirm dismisses the dialog and asks the system for both permissions again;
				// cancel only dismisses it, leaving the flags false.
				case 11:
					final BackDialog dialog = new BackDialog( ChatActivity.this );
					dialog.setContent( ChatActivity.this.getResources().getString( R.string.dialog_quanxian ) );
					dialog.setMipcaListener( new BackDialog.MipcaListener() {
						@Override
						public void done() {
							dialog.dismiss();
							requestRecordPermission();
						}

						@Override
						public void cancel() {
							dialog.dismiss();
						}
					} );
					dialog.show();
					break;
			}
		}
	};

	//消息item 中部件的点击
	ChatAdapter.ChatListener chatListener = new ChatAdapter.ChatListener() {
		@Override
		public void OnChatClick( View view , int position ,int type) {
			// type 0 plays the tapped voice message and marks it read; any other type pauses
			// playback.
			if(type == 0){
				//语音播放
				Message msg = messages.get( position );
				VoiceMessage mc = (VoiceMessage) msg.getContent() ;
				Uri uri = mc.getUri();
				// 开始语音播放
				MediaManager.playSound(uri.getPath(),
						new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {

							}
						});
				// The read status is changed on the message object and then written to
				// RongIMClient by message id, and the refreshed item is put back so the adapter
				// redraws it.
				msg.getReceivedStatus().setRead();
				RongIMClient.getInstance().setMessageReceivedStatus(msg.getMessageId(), msg.getReceivedStatus());
				messages.set( position , msg );
				adapter.notifyDataSetChanged();
			}else{
				//语音暂停
				MediaManager.pause();
			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.iv_right :
					// Clearing the conversation is offered only when isChildren is true; otherwise
					// the HomeDialog is shown.
					if(isChildren){
						goDelete();
					}else{
						HomeDialog dialog = new HomeDialog( ChatActivity.this , app.isLanguage() );
						dialog.show();
					}
					break;
				case R.id.iv_back:
					ChatActivity.this.finish();
					// Exit animation applied right after finish so it replaces the default
					// transition.
					overridePendingTransition( R.anim.zoom_in_finish , R.anim.zoom_out_finish );
					break;
			}
		}
	};

	/**
	 * 判断listview是否滑动到了顶部
	 */
	public boolean isListViewReachTopEdge(final ListView listView) {
		// True only when the first adapter item is visible and its view's top edge sits exactly at
		// the list's top; a partly scrolled first item or no children gives false.
		boolean result = false;

		if (listView.getFirstVisiblePosition() == 0) {
			final View topChildView = listView.getChildAt(0);
			if (topChildView != null)
				result = topChildView.getTop() == 0;
			else
				result = false;
		}
		return result;
	}
	private void goDelete(){
		// Playback is paused before the confirmation dialog opens.
		MediaManager.pause();
		final BackDialog dialog = new BackDialog( ChatActivity.this );
		dialog.setContent( ChatActivity.this.getResources().getString( R.string.im_talk_delete_message ) );
		dialog.setMipcaListener( new BackDialog.MipcaListener() {
			@Override
			public void done() {
				dialog.dismiss();
				// Only asks RongYun to clear; the on-screen lists empty later, when
				// onRemoveConversation reports true.
				RongYun.clearMessages( user );
			}
			@Override
			public void cancel() {
				dialog.dismiss();
			}
		} );
		dialog.show();
	}
}
