/*
 * Shows a row of seven buttons, highlights one by index, and loads plan rows for a user and child
 * from SQLite into a list of maps. The constructor inflates the layout and wires the buttons.
 * setControlPlan must then store the context and ids, highlight the given index and read the rows,
 * writing default rows first when the query comes back empty. getData returns the cached list or
 * reloads it through setControlPlan with the stored values, and a click changes the selected
 * index, reports it through OnSelectTag and moves the highlight.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.parent.R;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlPlanView extends LinearLayout
{
    private Context context;
    private LinearLayout ll_control;
    private View view;
    /**
     * Index of the highlighted button, 0 to 6; starts at 0 and is replaced by setControlPlan or by
     * a click.
     */
    private Integer nSelectTag = 0;
    private OnSelectTag onSelectTag;
    /**
     * Filled by setControlPlan, one map per row; getData hands out this same list object.
     */
    private List<Map<String,Object>> planList = new ArrayList<>();
    private String userId,childId, status;

    public ControlPlanView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.layout_control_plan, this);
        initViews();
    }

    /**
     * Expects ll_control to hold at least seven RelativeLayout children, each with its Button at
     * position 0 and a highlight view at position 1. Each button's tag is its position, which the
     * click listener reads back. listener is a field initializer, so it is already set when the
     * constructor body calls this.
     */
    private void initViews()
    {
        ll_control = (LinearLayout) view.findViewById(R.id.ll_control);
        for(int idx = 0; idx < 7; idx++)
        {
            ((Button)((RelativeLayout)ll_control.getChildAt(idx)).getChildAt(0)).setTag(idx);
            ((Button)((RelativeLayout)ll_control.getChildAt(idx)).getChildAt(0)).setOnClickListener(listener);
        }
        setSelect(0);
    }

    public void setControlPlan(Context context, Integer currentWeek, String userId, String childId, String status)
    {
        this.context = context;
        this.nSelectTag = currentWeek;
        this.userId = userId;
        this.childId = childId;
        this.status  = status;
        setSelect(nSelectTag);
        SQLiteHelper sql = new SQLiteHelper(context);
        Cursor cursor = sql.ht_SelectGameSocialSetTime(userId, childId, null, status);
        // When no row matches the requested status, default rows are written and the query is run
        // again on a new helper, because the first helper has been closed.
        if(cursor.getCount() <= 0)
        {
            cursor.close();
            sql.close();
            initSQLite(userId,childId);
            sql  = new SQLiteHelper(context);
            cursor = sql.ht_SelectGameSocialSetTime(userId, childId, null, status);
        }
        // Each row becomes a map keyed by column name and is appended, so a second call adds to
        // whatever planList already holds.
        while(cursor.moveToNext())
        {
            Map<String, Object> map = new HashMap<>();
            map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
            map.put("userId", cursor.getInt(cursor.getColumnIndex("userId")));
            map.put("childId", cursor.getInt(cursor.getColumnIndex("childId")));
            map.put("status", cursor.getInt(cursor.getColumnIndex("status")));
            map.put("weekNum", cursor.getInt(cursor.getColumnIndex("weekNum")));
            map.put("availabletime", cursor.getString(cursor.getColumnIndex("availabletime")));
            map.put("time", cursor.getString(cursor.getColumnIndex("time")));
            planList.add(map);
        }
        cursor.close();
        sql.close();
    }

    public List<Map<String,Object>> getData()
    {
        if(!ListUtils.isEmpty(planList))
        {
            return planList;
        }
        else
        {
            setControlPlan(context, nSelectTag, userId,childId,status);
            return planList;
        }
    }

    /**
     * Counts status "0" rows. Unless there are exactly seven, it inserts one row per weekNum 1 to
     * 7 for each of status "0" and "1", fourteen rows with the same time values. Uses the context
     * stored by setControlPlan.
     */
    private void initSQLite(String userId,String childId)
    {
        SQLiteHelper sql = new SQLiteHelper(context);
        Cursor cursor = sql.ht_SelectGameSocialSetTime(userId, childId, null, "0");
        int count = cursor.getCount();
        if(count != 7)
        {
            for (int idx = 1; idx <= 7; ++idx)
            {
                sql.ht_InsertGameSocialSetTime(userId, childId, "0", String.valueOf(idx), "1440", "00:00-23:59");
                sql.ht_InsertGameSocialSetTime(userId, childId, "1", String.valueOf(idx), "1440", "00:00-23:59");
            }
        }
        cursor.close();
        sql.close();
    }

    /**
     * Gives child 1 of the matching RelativeLayout the lanse colour and every other one the baise
     * colour, so a tag outside 0 to 6 leaves all seven as baise.
     */
    public void setSelect(int tag)
    {
        for(int idx = 0; idx < 7; idx++)
        {
            if(tag == idx)
            {
                ((RelativeLayout) ll_control.getChildAt(tag)).getChildAt(1).setBackgroundColor(getResources().getColor(R.color.lanse));
            }
            else
            {
                ((RelativeLayout) ll_control.getChildAt(idx)).getChildAt(1).setBackgroundColor(getResources().getColor(R.color.baise));
            }
        }
    }

    View.OnClickListener listener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
			// The tag is the Integer set in initViews, and Integer.hashCode returns its int value,
			// so this recovers the index 0 to 6.
			int tag = v.getTag().hashCode();
            nSelectTag = tag;
            // The callback runs before the highlight moves, but nSelectTag already holds the new
            // index.
            if(onSelectTag != null)
            {
                onSelectTag.selectTag(nSelectTag);
            }
			setSelect(tag);
        }
    };

    public void setOnSelectTag(OnSelectTag onSelectTag)
    {
        this.onSelectTag = onSelectTag;
    }

    public interface OnSelectTag
    {
        void selectTag(int tag);
    }
}
