/*
 * Lets the user edit one group's per-weekday time window and allowed minutes, then save the plan
 * remotely and copy it into the local SQLite table. initViews reads the group from the Intent, has
 * ControlPlanView load the plan, picks today's weekday and renders it through setWeek. The start,
 * end and hour pickers write their results into the planList entry at currentWeek, keeping the
 * labels in step. The done button sends the whole list through GameSocialModel, whose callback
 * stores each entry locally and closes the screen, while isBack decides whether leaving asks for
 * confirmation first.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.DateView.MyDialog;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.GameSocialModel;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.TimeUtils;
import com.privenex.parent.view.ControlPlanView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edits one group's daily control plan. Each planList entry holds "weekNum", "time" as
 * "HH:mm-HH:mm" and "availabletime" as a minute count in a String; currentWeek is the index of the
 * entry being shown and edited.
 */
public class GroupEditActivity extends BaseActivity {
    private ImageView lv_img;
    private TextView tv_name, tv_details;
    private LinearLayout ll_start, ll_end, ll_hour;
    private TextView tv_startTime, tv_endTime, tv_hour;
    private ControlPlanView v_cpv;
    private RotateDialog dialog;
    private View ll_control_plan;

    /**
     * Filled from the Intent in initViews; status is not an extra but derived from the parity of
     * groupId, and is passed both to ControlPlanView and to the local database write.
     */
    private String groupId, name, details, time, status, group_time_type;

    /**
     * Replaced by v_cpv.getData() in initViews; the pickers edit its maps in place and the done
     * button sends the whole list, not only the current day.
     */
    private List<Map<String, Object>> planList = new ArrayList<>();
    /**
     * Index into planList of the day whose values are on screen; every picker result is written to
     * this entry.
     */
    private Integer currentWeek = 0;

    private HttpContract http;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        setTitle(this, getResources().getString(R.string.title_group_set), R.drawable.common_icon_back, getResources().getString(R.string.done));
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        lv_img = (ImageView) findViewById(R.id.lv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_details = (TextView) findViewById(R.id.tv_details);
        v_cpv = (ControlPlanView) findViewById(R.id.v_cpv);

        ll_start = (LinearLayout) findViewById(R.id.ll_start);
        ll_end = (LinearLayout) findViewById(R.id.ll_end);
        ll_hour = (LinearLayout) findViewById(R.id.ll_hour);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        tv_hour = (TextView) findViewById(R.id.tv_hour);


        dialog = new RotateDialog(this);

        Intent intent = getIntent();
        groupId = intent.getStringExtra("id");
        // With no id, name, time, group_time_type and status stay null, and the null status is
        // still passed to setControlPlan below.
        if(!StringUtils.isEmpty(groupId)) {
            name = intent.getStringExtra("name");
            time = intent.getStringExtra("time");
            group_time_type = intent.getStringExtra("group_time_type");
            // Integer.parseInt throws on a non-numeric id. Odd ids, e.g. 7, get status "0" and the
            // social icon; even ids, e.g. 8, get "1" and the game icon.
            if(Integer.parseInt(groupId)%2!=0) {
                status = "0";
                lv_img.setImageResource(R.drawable.icon_social_white);
            } else {
                status = "1";
                lv_img.setImageResource(R.drawable.icon_game_white);
            }
            tv_name.setText(name);
        }



        // The weekday value is used directly as a planList index, so its range has to match the
        // order of entries ControlPlanView returns.
        currentWeek = TimeUtils.dayOfWeek();
        // Must run before getData() so the view has loaded the plan that planList then holds.
        v_cpv.setControlPlan(this, currentWeek, app.getAccountId(), app.isCurrentChildrenId(), status);
        planList = v_cpv.getData();
        // Tapping a day switches currentWeek first, so later picker results land in that day's
        // entry, then refreshes the labels.
        v_cpv.setOnSelectTag(new ControlPlanView.OnSelectTag(){

            @Override
            public void selectTag(int tag) {
                currentWeek = tag;
                setWeek(tag);
            }
        });
        // Runs after planList is filled, because setWeek indexes into it.
        setWeek(currentWeek);

        // Only needed once the done button is tapped, so creating it after the view setup is
        // enough.
        http = new GameSocialModel();
    }


    /**
     * Shows day k's time window and allowed time. k is used directly as a planList index.
     */
    private void setWeek(int k) {
        // Refetches from the view when the list is missing or has fewer than k entries; a list
        // whose size equals k is used as it is.
        if(planList == null || planList.size() < k) {
            planList = v_cpv.getData();
        }
        Map<String, Object> map = planList.get(k);
        String timeStr = (String) map.get("time");
        // The stored window must contain a "-", e.g. "08:00-21:30" gives start "08:00" and end
        // "21:30".
        String[] times = timeStr.split("-");
        tv_startTime.setText(times[0]);
        tv_endTime.setText(times[1]);

        String availabletime = (String) map.get("availabletime");
        Integer mm = Integer.parseInt(availabletime);
        // At 60 minutes or more the value is shown in hours, e.g. 90 gives 1 whole hour plus 30/60
        // = 1.5, displayed as "1.5".
        if(mm >= 60) {
            Integer wholeHours = mm/60;
            Integer min = mm%60;
            Double fraction = 0.0;
            if(min != 0) {
                fraction = (min/60.0);
            }
            Double hours = wholeHours + fraction;
            // One decimal place is kept, e.g. 100 minutes is 1.666… and shows as "1.7", while 120
            // shows as "2.0".
            DecimalFormat df = new DecimalFormat("######0.0");
            tv_hour.setText(df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
            tv_details.setText(getResourcesString(R.string.group_header_title)
                    + getResourcesString(R.string.group_header_enabel_use) + df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
        } else {
            // Below 60 the raw minute count is shown, e.g. 45 gives "45" followed by the minute
            // unit.
            tv_details.setText(getResourcesString(R.string.group_header_title)
                    + getResourcesString(R.string.group_header_enabel_use) + mm + " " + getResourcesString(R.string.dialog_minute));
            tv_hour.setText(mm + " " + getResourcesString(R.string.dialog_minute));
        }
    }
    @Override
    protected void initEvents() {
        // The same listener also serves the title bar ids ll_back and ll_right handled in the
        // switch below.
        titleListener(this, listener);
        ll_start.setOnClickListener(listener);
        ll_end.setOnClickListener(listener);
        ll_hour.setOnClickListener(listener);
    }

    /**
     * True while there is no unsaved start or end change; false makes back ask for confirmation.
     * Reset to true when a save reports success or failure.
     */
    private boolean isBack = true;
    ViewContract.View.ViewGameSocialTime httpBack = new ViewContract.View.ViewGameSocialTime() {
        @Override
        public void onResult(String msg) {
            // On success every planList entry is written to the local table in list order and the
            // screen closes.
            isBack = true;
            for (Map<String, Object> map : planList) {
                Integer num = (Integer) map.get("weekNum");
                String time = (String) map.get("time");
                String availabletime = (String) map.get("availabletime");
                SQLiteHelper dbHelper = new SQLiteHelper(GroupEditActivity.this);
                // weekNum is stored as a String, and availabletime and time keep their planList
                // text form.
                dbHelper.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), status, String.valueOf(num), availabletime, time);
            }
            goBack();
        }

        @Override
        public void onFailure(String msg) {
            // A failed save keeps the screen open with the edits intact; a toast appears only when
            // the message is not empty.
            isBack = true;
            if(!StringUtils.isEmpty(msg)) {
                Toast(msg);
            }
        }

        @Override
        public void show() {
            // show and cancel bracket the save request with the rotating progress dialog.
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    if(!isBack) {
                        goBackDialog();
                    } else {
                        goBack();
                    }
                    break;
                case R.id.ll_right:
                    try {
                        // Sends every day's entry in planList together with the group id, name and
                        // time type.
                        http.UpdateGameSocial(app.isCurrentChildrenId(), groupId, name, planList, app.getToken(),
                                group_time_type, httpBack, GroupEditActivity.this);
                    } catch (EmptyException e) {
                        // The exception is only printed, so the screen stays open and nothing
                        // tells the user.
                        e.printStackTrace();
                    }
                    break;
                // Allowed-time picker, seeded with the current start and end labels; unlike the
                // two time pickers it passes 1 as the last argument.
                case R.id.ll_hour:
                    String startTime = tv_startTime.getText().toString();
                    String endTime = tv_endTime.getText().toString();
                    final MyDialog dialog = new MyDialog(GroupEditActivity.this, null, startTime, endTime, 1);
                    dialog.setOnClick(new MyDialog.OnClick() {
                        @Override
                        public void confirm(String data) {
                            dialog.dismiss();
                            Map<String, Object> map = planList.get(currentWeek);
                            String[] b = data.split(":");
                            // The picked "H:mm" value becomes minutes, e.g. "1:30" gives 90, which
                            // is shown as "1.5" hours.
                            Integer mm = Integer.parseInt(b[0])*60 + Integer.parseInt(b[1]);
                            if(mm >= 60) {
                                Integer wholeHours = mm/60;
                                Integer min = mm%60;
                                Double fraction = 0.0;
                                if(min != 0) {
                                    fraction = (min/60.0);
                                }
                                Double hours = wholeHours + fraction;
                                DecimalFormat df = new DecimalFormat("######0.0");
                                tv_hour.setText(df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
                                tv_details.setText(getResourcesString(R.string.group_header_title)
                                        + getResourcesString(R.string.group_header_enabel_use) + df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
                            } else {
                                tv_hour.setText(mm + " " + getResourcesString(R.string.dialog_minute));
                                tv_details.setText(getResourcesString(R.string.group_header_title)
                                        + getResourcesString(R.string.group_header_enabel_use) + mm + " " + getResourcesString(R.string.dialog_minute));
                            }
                            // Stored as a String because setWeek and the database write read
                            // availabletime as text.
                            map.put("availabletime", String.valueOf(mm));
                            planList.set(currentWeek, map);
                        }
                    });
                    dialog.showAtLocation(GroupEditActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.ll_start:
                    String time = tv_startTime.getText().toString();
                    String endTime1 = tv_endTime.getText().toString();
                    // An end of "00:00" is passed to the start picker as null rather than as a
                    // bound.
                    if(endTime1.equals("00:00")) {
                        String[] b = endTime1.split(":");
                        if(Integer.parseInt(b[0])==0 && Integer.parseInt(b[1])==0) {
                            endTime1 = null;
                        }
                    }
                    final MyDialog dialog1 = new MyDialog(GroupEditActivity.this, time, null, endTime1, 0);
                    dialog1.setOnClick(new MyDialog.OnClick() {
                        @Override
                        public void confirm(String data) {
                            dialog1.dismiss();
                            String[] b = data.split(":");
                            // Both parts are zero-padded through getNumber, e.g. "8" and "5" give
                            // "08:05".
                            String timeStr = getNumber(b[0]) +":" + getNumber(b[1]);
                            tv_startTime.setText(timeStr);
                            // Marks unsaved changes so back asks before discarding them.
                            isBack = false;
                            Map<String, Object> map = planList.get(currentWeek);
                            String timeStr1 = (String) map.get("time");
                            String[] times = timeStr1.split("-");
                            times[0] = timeStr;
                            timeStr1 = times[0] + "-" + times[1];
                            map.put("time", timeStr1);
                            String[] start = times[0].split(":");
                            String[] end = times[1].split(":");
                            // When the end hour is 0, e.g. "00:00" or "00:30", the window length
                            // is not recomputed and availabletime keeps its previous value.
                            if(Integer.parseInt(end[0]) != 0) {
                                Integer mm1 = (Integer.parseInt(start[0]) * 60 + Integer.parseInt(start[1]));
                                Integer mm2 = (Integer.parseInt(end[0]) * 60 + Integer.parseInt(end[1]));
                                // Window length in minutes, e.g. 08:00 to 10:30 gives 630 − 480 =
                                // 150, shown as "2.5" hours and stored as "150".
                                Integer mm = mm2 - mm1;
                                if (mm >= 60) {
                                    Integer wholeHours = mm / 60;
                                    Integer min = mm % 60;
                                    Double fraction = 0.0;
                                    if (min != 0) {
                                        fraction = (min / 60.0);
                                    }
                                    Double hours = wholeHours + fraction;
                                    DecimalFormat df = new DecimalFormat("######0.0");
                                    tv_hour.setText(df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
                                    tv_details.setText(getResourcesString(R.string.group_header_title)
                                            + getResourcesString(R.string.group_header_enabel_use) + df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
                                } else {
                                    tv_hour.setText(mm + " " + getResourcesString(R.string.dialog_minute));
                                    tv_details.setText(getResourcesString(R.string.group_header_title)
                                            + getResourcesString(R.string.group_header_enabel_use) + mm + " " + getResourcesString(R.string.dialog_minute));
                                }
                                map.put("availabletime", String.valueOf(mm));
                            }
                            planList.set(currentWeek, map);
                        }
                    });
                    dialog1.showAtLocation(GroupEditActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;

                case R.id.ll_end:
                    String time1 = tv_startTime.getText().toString();
                    String endTime3 = tv_endTime.getText().toString();
                    // The end picker gets the current end first and the start second, with null in
                    // the third position, the reverse of how the start picker is seeded.
                    final MyDialog dialog2 = new MyDialog(GroupEditActivity.this, endTime3, time1, null, 0);
                    dialog2.setOnClick(new MyDialog.OnClick() {
                        @Override
                        public void confirm(String data) {
                            dialog2.dismiss();
                            String[] b = data.split(":");
                            String timeStr = getNumber(b[0]) +":" + getNumber(b[1]);
                            tv_endTime.setText(timeStr);
                            isBack = false;
                            Map<String, Object> map = planList.get(currentWeek);
                            String timeStr1 = (String) map.get("time");
                            String[] times = timeStr1.split("-");
                            times[1] = timeStr;
                            timeStr1 = times[0] + "-" + times[1];
                            map.put("time", timeStr1);
                            String[] start = times[0].split(":");
                            String[] end = times[1].split(":");
                            // Same rule as the start picker: an end hour of 0 leaves availabletime
                            // untouched; otherwise it becomes end minus start in minutes.
                            if(Integer.parseInt(end[0]) != 0) {
                                Integer mm1 = (Integer.parseInt(start[0]) * 60 + Integer.parseInt(start[1]));
                                Integer mm2 = (Integer.parseInt(end[0]) * 60 + Integer.parseInt(end[1]));
                                Integer mm = mm2 - mm1;
                                if (mm >= 60) {
                                    Integer wholeHours = mm / 60;
                                    Integer min = mm % 60;
                                    Double fraction = 0.0;
                                    if (min != 0) {
                                        fraction = (min / 60.0);
                                    }
                                    Double hours = wholeHours + fraction;
                                    DecimalFormat df = new DecimalFormat("######0.0");
                                    tv_hour.setText(df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
                                    tv_details.setText(getResourcesString(R.string.group_header_title)
                                            + getResourcesString(R.string.group_header_enabel_use) + df.format(hours) + " " + getResourcesString(R.string.dialog_hour));
                                } else {
                                    tv_hour.setText(mm + " " + getResourcesString(R.string.dialog_minute));
                                    tv_details.setText(getResourcesString(R.string.group_header_title)
                                            + getResourcesString(R.string.group_header_enabel_use) + mm + " " + getResourcesString(R.string.dialog_minute));
                                }
                                map.put("availabletime", String.valueOf(mm));
                            }
                            planList.set(currentWeek, map);
                        }
                    });

                    dialog2.showAtLocation(GroupEditActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirming leaves without saving; cancelling only closes the dialog and keeps the edits.
     */
    private void goBackDialog() {
        final BackDialog dialog = new BackDialog(GroupEditActivity.this);
        dialog.setContent(getResourcesString(R.string.setting_logout_sure));
        dialog.setMipcaListener(new BackDialog.MipcaListener(){
            @Override
            public void done() {
                dialog.dismiss();
                goBack();

            }
            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void goBack() {
        // Finishes through AppManager, then sets the closing animation, which Android applies when
        // it is called right after finish.
        AppManager.getInstance().finish(GroupEditActivity.this);
        overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
    }

    /**
     * Zero-pads an hour or minute to two digits, e.g. "5" gives "05" and "12" stays "12"; parsing
     * first means "007" gives "07".
     */
    private String getNumber(String num) {
        Integer number = Integer.parseInt(num);
        Integer length = String.valueOf(number).length();
        if(length == 2) {
            return String.valueOf(number);
        } else {
            return "0" + number;
        }
    }

    /**
     * Back key either asks first or closes, following the same rule as the title bar back button;
     * the key is consumed so the default back handling does not close the screen as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(!isBack) {
                goBackDialog();
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
