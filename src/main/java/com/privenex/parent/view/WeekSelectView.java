/*
 * Shows a row of seven day buttons and loads per-day time settings for a user, child and status
 * from SQLite. The constructor inflates the layout and tags each button with its index, 0 to 6. A
 * click stores that index, reports it through OnSelectTag and restyles the row. setControlPlan
 * must run before getData: it saves the query arguments and context, seeds default rows when the
 * requested status has none, and reloads planList as one map per row. getData returns that list,
 * re-running setControlPlan with the saved arguments when the list is empty.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onclick select week and time
 */
public class WeekSelectView extends LinearLayout {

    private View view;
    /**
     * Set only by setControlPlan; initSQLite and the reload in getData both depend on it.
     */
    private Context context;
    // Store selected items
    private Integer nSelectTag = 0;
    // Store default opening time data
    private List<Map<String,Object>> planList = new ArrayList<Map<String,Object>>();

    /**
     * These fields are saved so that getData can repeat the last query.
     */
    private String userId;
    private String childId;
    private String status;
    private LinearLayout ll_control;
    private OnSelectTag onSelectTag;
    public interface OnSelectTag{
        public void selectTag(int tag);
    }
    public void setOnSelectTag(OnSelectTag onSelectTag) {
        this.onSelectTag = onSelectTag;
    }

    public WeekSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated layout to this view, and inflate then
        // returns the root, so view refers to this LinearLayout.
        view = LayoutInflater.from(context).inflate(R.layout.layout_week_select, this);

        initViews();
    }
    // init views
    private void initViews(){
        // The week_select layout must have at least seven LinearLayout children, each with a
        // TextView first; otherwise the casts or the getChildAt calls fail.
        ll_control = (LinearLayout)view.findViewById(R.id.week_select);
        for (int i = 0 ;i<7;i++ ){
            ((TextView) ((LinearLayout) ll_control.getChildAt(i)).getChildAt(0)).setTag(i);
            ((TextView) ((LinearLayout) ll_control.getChildAt(i)).getChildAt(0)).setOnClickListener(listener);
        }
        setSelect(0);//select the first day by default

    }
    /**
     * search sqlite,set time plan
     * @param context
     * @param currentWeek current week
     * @param userId
     * @param childId
     * @param status
     */
    public void setControlPlan(Context context, Integer currentWeek,
                               String userId, String childId,String status){
        this.context = context;
        this.nSelectTag = currentWeek;
        this.userId = userId;
        this.childId = childId;
        this.status = status;
        // The highlight follows currentWeek, which must be 0 to 6 to match a button.
        setSelect(nSelectTag);

        Log.e("textview","...super:currentWeek:"+currentWeek+"...userId:"+userId+"...childId:"+childId+"...status:"+status);

        SQLiteHelper sql = new SQLiteHelper(context);
        Cursor SC = sql.ht_SelectGameSocialSetTime(userId, childId, null, status);
        int count = SC.getCount();
        Log.e("textview","...星期数据count："+count);
        // Seeding runs only when the requested status has no rows. The helper and cursor are
        // closed first and new ones opened, so the second query sees the inserted rows.
        if(count<=0){
            Log.e("textview","...星期数据初始化");
            SC.close();
            sql.close();
            initSQLite(userId, childId);
            sql = new SQLiteHelper(context);
            SC = sql.ht_SelectGameSocialSetTime(userId, childId, null, status);
        }
        int seededCount = SC.getCount();
        Log.e("textview","...星期数据seededCount："+seededCount);
        // planList is cleared and refilled in place, so a list returned earlier by getData also
        // shows the new rows.
        planList.clear();
        while(SC.moveToNext()){
            Map<String, Object> sMap = new HashMap<String, Object>();
            // Integer columns are read with getInt, so ids and status are stored in the map as
            // Integer, even though they are passed as Strings when inserted.
            sMap.put("id", SC.getInt(SC.getColumnIndex("id")));
            sMap.put("userId", SC.getInt(SC.getColumnIndex("userId")));
            sMap.put("childId", SC.getInt(SC.getColumnIndex("childId")));
            sMap.put("status", SC.getInt(SC.getColumnIndex("status")));
            sMap.put("weekNum", SC.getInt(SC.getColumnIndex("weekNum")));
            sMap.put("availabletime", SC.getString(SC.getColumnIndex("availabletime")));
            sMap.put("time", SC.getString(SC.getColumnIndex("time")));
            planList.add(sMap);
        }
        SC.close();
        sql.close();
    }
    /**
     * save plan info
     * @return
     */
    public List<Map<String, Object>> getData() {
        List<Map<String, Object>> listForm = null;
        // Returns the live planList, not a copy. When it is empty, the list is reloaded with the
        // arguments from the last setControlPlan call.
        if(!ListUtils.isEmpty(planList)){
            Log.e("textview","...planList。。:"+planList.size());
            listForm = planList;
        }else{
            Log.e("textview", "...panList为空");
            setControlPlan(context,nSelectTag, userId, childId,status);
            listForm = planList;
        }
        return listForm;
    }

    /**
     * init default data for both statuses when missing
     * @param userId
     * @param childId
     */
    private void initSQLite(String userId, String childId){

        SQLiteHelper sql = new SQLiteHelper(context);
        Cursor SC = sql.ht_SelectGameSocialSetTime(userId, childId, null, "0");

        // Each status is handled on its own. When its row count is not seven, rows for weekNum 1
        // through 7 are inserted with the values "1440" and "00:00-23:59".
        if(SC.getCount()!=7){
            for(int i=1;i<=7;i++){
                sql.ht_InsertGameSocialSetTime(userId,childId,"0",String.valueOf(i),"1440","00:00-23:59");
                Log.e("textview","...初始化...childId1:"+i+"...childId:"+childId);
            }
        }
        SC.close();
        Cursor SC2 = sql.ht_SelectGameSocialSetTime(userId, childId, null, "1");
        if(SC2.getCount()!=7){
            for(int i=1;i<=7;i++){
                sql.ht_InsertGameSocialSetTime(userId,childId,"1", String.valueOf(i), "1440", "00:00-23:59");
                Log.e("textview","...初始化...childId2:"+i+"...childId:"+childId);
            }
        }
        SC2.close();
        sql.close();
    }
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tags are the Integer objects set in initViews, and Integer.hashCode returns the
            // value itself, so tag is the button index from 0 to 6.
            int tag = view.getTag().hashCode();
            nSelectTag = tag;
            if(onSelectTag!=null){
                // The listener is told before the row is restyled, and the stored index is the one
                // getData passes if it reloads.
                onSelectTag.selectTag(nSelectTag);
            }
            setSelect(tag);
        }
    };

    /**
     * Only the button whose index equals tag gets the selected background and the baise text
     * color. Any tag outside 0 to 6 leaves all seven buttons unselected.
     */
    public void setSelect(int tag) {
        for (int i = 0; i < 7; i++) {
            if (tag==i) {
                ((TextView) ((LinearLayout) ll_control.getChildAt(tag)).getChildAt(0)).setBackgroundResource(R.drawable.week_select_text_yes_shape);
                ((TextView) ((LinearLayout) ll_control.getChildAt(tag)).getChildAt(0)).setTextColor(getResources().getColor(R.color.baise));
            }else{
                ((TextView) ((LinearLayout) ll_control.getChildAt(i)).getChildAt(0)).setBackgroundResource(R.drawable.week_select_text_no_shape);
                ((TextView) ((LinearLayout) ll_control.getChildAt(i)).getChildAt(0)).setTextColor(getResources().getColor(R.color.lanse));
            }
        }
    }
}
