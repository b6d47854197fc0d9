package com.privenex.parent.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TestDialog {
	public static Handler mHandler;
	public Context context;
	int dialogResult;

	public static boolean showComfirmDialog(Activity context, String title ,String msg) {
		// The handler is bound to the calling thread's Looper, so the call must come from a thread
		// that has one, such as the UI thread.
		mHandler = new MyHandler();
		return (new TestDialog(context,title, msg).getResult()  == 1);
	}
	
	public TestDialog(Activity context, String title, String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogResult = 1;
				Message m = mHandler.obtainMessage();
				mHandler.sendMessage(m);
			}
		});
		// Back or a touch outside cancels the dialog: that also ends the loop, with no result.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		});
	    dialogBuilder.setTitle(title).setMessage(msg).create().show();
	    // Blocks the constructor in a nested loop until the positive button's or the cancel's
	    // message makes MyHandler throw. The catch swallows that exception to leave the loop.
	    try{Looper.loop();}
	    catch(Exception e){  	
	    }
	}
	public int getResult() {
		return dialogResult;
	}
	private static class MyHandler extends Handler {
		public void handleMessage(Message mesg) {
			throw new RuntimeException();
		}
	}
}
