/*
 * Builds an update prompt as an Android Dialog in one of two layouts, chosen once in the
 * constructor: a confirmation view that shows a version and description text, or a full-screen
 * download view with a progress bar. The constructor only builds the dialog; dialogShow displays
 * it and setProgress fills the download view. All buttons share one click listener that dismisses
 * the dialog and reports to the OnListener. While UpdateManage.isQiangzhi is set, back clicks are
 * refused with a toast instead.
 */
package com.privenex.parent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.R;

public class UpdateDialog {
    private ProgressBar m_pbSchedule;
    private TextView m_tvSchedule;
    /**
     * quxiao receives the Type the dialog was built with, so one listener can tell the two layouts
     * apart.
     */
    public interface OnListener{
        public void quxiao(int Type);
        void queding();

    }
    /**
     * 0 selects the confirmation layout; any other value selects the download layout.
     */
    private int Type = 0;
    OnListener listener;
    Dialog backdialog = null;
    public void setOnListener(OnListener listener){
        this.listener = listener;

    }
    public void dialogShow(){
        if (backdialog != null){
            backdialog.show();
        }

    }
    public UpdateDialog( Activity activity,int Type ,String version,String content) {
        this.activity = activity;
        this.Type = Type;
        // version and content are stored before showDialog runs, because it reads both fields to
        // fill its text views.
        this.version = version;
        this.content = content;
        if (this.Type == 0){
            showDialog(activity);
        }else {
            showDialog2(activity);
        }

    }
    private String version;
    private String content;
    Activity activity;

    /**
     * Dispatches on view id. Every path that is not refused calls listener, so setOnListener must
     * be called before any click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_update:
                    backdialog.dismiss();
                    listener.queding();
                    break;
                case R.id.btn_back:
                    // While the forced flag is set, the dialog stays open with a toast. Otherwise
                    // quxiao gets the Type and the dialog closes.
                    if (UpdateManage.isQiangzhi){
                        Toast.makeText(activity,activity.getResources().getString(R.string.banben),Toast.LENGTH_SHORT).show();

                    }else {
                        listener.quxiao(Type);
                        backdialog.dismiss();
                    }
                    break;
                case R.id.btn_down_back:
                    if (UpdateManage.isQiangzhi){
                        Toast.makeText(activity,activity.getResources().getString(R.string.banben),Toast.LENGTH_SHORT).show();

                    }else {
                        listener.quxiao(Type);
                        backdialog.dismiss();
                    }
                    break;
            }
        }
    };
    private void showDialog(Activity activity){
        backdialog=new Dialog(activity,R.style.back_dialog);
        backdialog.setContentView(R.layout.dialog_update);
        Button que = (Button) backdialog.findViewById(R.id.btn_update);
        Button fan = (Button) backdialog.findViewById(R.id.btn_back);
        TextView tv_version = (TextView) backdialog.findViewById(R.id.tv_version);
        // A V prefix is added, so version "2.1" shows as "V2.1".
        tv_version.setText("V"+version);
        TextView body_text = (TextView) backdialog.findViewById(R.id.body_text);
        body_text.setText(content);
        // Not cancelable, so the back key and outside touches leave it open; only the buttons
        // close it.
        backdialog.setCancelable(false);
        que.setOnClickListener(clickListener);
        fan.setOnClickListener(clickListener);
    }
    private void showDialog2(Activity activity){
        backdialog=new Dialog(activity,R.style.download_dialog);
        backdialog.setContentView(R.layout.update_down);
        backdialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_pbSchedule = (ProgressBar) backdialog.findViewById(R.id.pb_down_schedule);
        m_tvSchedule = (TextView) backdialog.findViewById(R.id.tv_down_schedule);
        Button fan = (Button) backdialog.findViewById(R.id.btn_down_back);
        backdialog.setCancelable(false);
        fan.setOnClickListener(clickListener);
    }
    /**
     * Sets the bar and shows the value as a percentage, so 42 appears as "42%".
     */
    public void setProgress(int value)
    {
        if(m_pbSchedule != null)
            m_pbSchedule.setProgress(value);
        m_tvSchedule.setText(String.valueOf(value) + "%");
    }
}
