/*
 * Shows the social and game restriction groups for the currently selected child and opens a
 * group's settings page on tap. On each resume the list is cleared and, if a child is selected,
 * GameSocialModel is asked for the groups. The reply callback httpBack fills the list, starts one
 * app-list request per group, writes each group's weekly schedule into local SQLite rows, then
 * puts today's row back into each item. groupAppHttpBack attaches returned apps by matching the
 * group id against groupIdList. The fields list and groupIdList are shared by all these callbacks
 * and the click handlers, and both keep the order of the server reply.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.GameSocialRestrictsAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.base.OnRecyclerItemListener;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.bean.GameSocial;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.model.GameSocialModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.utils.TimeUtils;
import com.privenex.parent.view.LoadingLayout;
import com.privenex.parent.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏社交页面
 */
public class GameSocialRestrictsActivity extends BaseActivity {


    /**
     * Source of the account id, selected child id, token, language flag and child-present flag
     * used by every request and database call.
     */
    private MApplication app;
    /**
     * Notice panel that btn_close hides; nothing in this class shows it again.
     */
    private LinearLayout ll_text;
    private Button btn_close;
    /**
     * Switched to NODATA when no child is selected or no groups come back; dismissed once groups
     * arrive.
     */
    private LoadingLayout ll_empty;//空白页面
    private MyRecyclerView rv_recycler;
    private GameSocialRestrictsAdapter adapter;
    /**
     * Passed to the adapter in initViews and only changed in place, with notifyDataSetChanged
     * after each change, so the adapter and the callbacks always see the same items.
     */
    private List<GameSocial> list = new ArrayList<GameSocial>();
    /**
     * Serves both the group request and the per-group app-list requests.
     */
    HttpContract http;
    /**
     * Read again from app in every onResume so initDatas reflects a child being added or removed
     * while this page was hidden.
     */
    private boolean isChildren = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initEvents, because initEvents attaches listeners to views and
        // the adapter that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_social_restricts);
        setTitle(this, getResources().getString(R.string.title_group_restrict), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is refreshed before initDatas reads it, and the list is cleared because
        // httpBack appends with addAll; without the clear, returning to this page would show each
        // group twice.
        isChildren = app.isChildren();
        if (!ListUtils.isEmpty(list)) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        initDatas();
    }

    @Override
    protected void initViews() {
        // Assigned here because onResume reads app, and onCreate always runs before the first
        // onResume.
        app = (MApplication) getApplication();
        ll_text = (LinearLayout) findViewById(R.id.ll_text);
        btn_close = (Button) findViewById(R.id.btn_close);
        ll_empty = (LoadingLayout) findViewById(R.id.ll_empty);
        rv_recycler = (MyRecyclerView) findViewById(R.id.rv_recycler);
        adapter = new GameSocialRestrictsAdapter(list, this);
        http = new GameSocialModel();

    }

    @Override
    protected void initEvents() {
        // The same listener object handles both the title-bar back item (ll_back) and btn_close.
        titleListener(this, listener);
        btn_close.setOnClickListener(listener);
        rv_recycler.setOnRefreshListener(refreshListener);
        adapter.setOnRecyclerItemClicklistener(itemListener);
        rv_recycler.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {
        // Without a child there is nothing to query, so only the empty state is shown. If the
        // request throws EmptyException, the trace is printed and the page keeps its current
        // state.
        if (isChildren) {
            try {
                // The language code from setLanguage is sent with the group request.
                String language = setLanguage();
                http.SelectGameSocial(app.isCurrentChildrenId(), language, app.getToken(), httpBack, this);
            } catch (EmptyException e) {
                e.printStackTrace();
            }
        } else {
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }
    }

    /**
     * Stores the app's language setting through SystemTool and then reads back the resulting code,
     * so the request uses the same language that was just saved.
     */
    private String setLanguage() {
        //保存系统语言
        SystemTool.setLanguage(this, app.isLanguage());
        //获取系统语言
        String languageCode = SystemTool.getLanguage(this, app.isLanguage());
        return languageCode;
    }


    // 初始化条件
    private void initSQLite(String userId, String childId) {
        // Seeds default schedule rows: type "0" for social and "1" for game, each with days "1" to
        // "7", availabletime "1440" and range "00:00-23:59". It is called from httpBack when a
        // group arrives with no control text.
        SQLiteHelper sql = new SQLiteHelper(this);
        // 初始化 discuose_type_id = 0 ；0 表示社交的数据
        Cursor cursor = sql.ht_SelectGameSocialSetTime(userId, childId, null, "0");
        // Seeding only runs when the row count for the type is not exactly 7. For example, 0
        // existing rows give 7 inserts, one per day.
        if (cursor.getCount() != 7) {
            for (int i = 1; i <= 7; i++) {
                sql.ht_InsertGameSocialSetTime(
                        userId,
                        childId,
                        "0",
                        String.valueOf(i),
                        "1440",
                        "00:00-23:59");
                Log.e("textview", "...初始化...childId1:" + i + "...childId:" + childId);
            }
        }
        cursor.close();


        // 初始化 discuose_type_id = 1 ；1 表示游戏的数据
        Cursor cursor2 = sql.ht_SelectGameSocialSetTime(userId, childId, null, "1");
        if (cursor2.getCount() != 7) {
            for (int i = 1; i <= 7; i++) {
                sql.ht_InsertGameSocialSetTime(
                        userId,
                        childId,
                        "1",
                        String.valueOf(i),
                        "1440",
                        "00:00-23:59");
                Log.e("textview", "...初始化...childId2:" + i + "...childId:" + childId);
            }
        }
        cursor2.close();

    }

    /**
     * Back closes this page through AppManager with the zoom-out animation; btn_close only hides
     * the notice panel.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    AppManager.getInstance().finish(GameSocialRestrictsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish,R.anim.zoom_out_finish);
                    break;
                case R.id.btn_close:
                    ll_text.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Group ids in reply order: index 0 is the social group and index 1 the game group.
     * groupAppHttpBack routes app lists by comparing against these two entries.
     */
    private List<String> groupIdList = new ArrayList<>();

    /**
     * Handles the group list reply. It updates the UI, fetches apps per group, syncs schedules
     * into SQLite, then replaces each item's control text with today's time range.
     */
    ViewContract.View.ViewGameSocial<List<GameSocial>> httpBack = new ViewContract.View.ViewGameSocial<List<GameSocial>>() {

        @Override
        public void onSuccess(List<GameSocial> gameSocials) {
            // An empty reply leaves the list as it is and shows the empty state.
            if (ListUtils.isEmpty(gameSocials)) {
                ll_empty.setErrorType(LoadingLayout.NODATA);

            } else {
                ll_empty.dismiss();
                // Appends to the list that onResume emptied, so positions here match indexes in
                // gameSocials and groupIdList.
                list.addAll(gameSocials);
                adapter.notifyDataSetChanged();

                // Rebuilt in the same order as gameSocials, because groupAppHttpBack treats index
                // 0 as social and index 1 as game.
                groupIdList.clear();
                for (int i = 0; i < gameSocials.size(); i++) {
                    GameSocial gs = gameSocials.get(i);
                    try {
                        // A new SQLiteHelper is created for each group.
                        SQLiteHelper sql = new SQLiteHelper(GameSocialRestrictsActivity.this);
                        String controlText = gs.getControl_text();
                        String controlId = gs.getId();
                        //存js放 接口需要用到
                        groupIdList.add(controlId);

                        Log.e("jjj", "...群组id..controlId:" + controlId + "...controlText:" + controlText + "...name = " + gs.getGroup_name());
                        try {
                            // One app-list request per group. Its reply reaches groupAppHttpBack
                            // together with this controlId. The id is added to groupIdList first
                            // so the reply can be routed.
                            http.SelectGameSocialApps2(controlId, app.getToken(), groupAppHttpBack, GameSocialRestrictsActivity.this);
                        } catch (EmptyException e) {
                            e.printStackTrace();
                        }
                        // Empty or literal "null" control text seeds defaults for both types, not
                        // only for this group's type.
                        if (StringUtils.isEmpty(controlText) || "null".equals(controlText)) {
                            initSQLite(app.getAccountId(), app.isCurrentChildrenId());
                        } else {
                            // Position 0 is written as social rows (type "0") and position 1 as
                            // game rows (type "1"). A group at any later position is fetched and
                            // shown but gets no schedule rows.
                            if (i == 0) {
                                Log.e("jjj", "...群组...社交");

                                // The control text is JSON with one entry per day, each holding
                                // starttime, endtime and availabletime. For example, Mon
                                // {"starttime":"08:00","endtime":"20:00","availabletime":"120"}
                                // becomes type "0", day "1", availabletime "120", time
                                // "08:00-20:00".
                                JSONObject json = new JSONObject(controlText);
                                //周一
                                String mon = json.getString("Mon");
                                // getString returns the day entry as JSON text, which is parsed
                                // again here. A missing day or field throws JSONException, so the
                                // remaining days of this group are skipped while rows already
                                // written stay.
                                JSONObject monJson = new JSONObject(mon);
                                String mon_starttime = monJson.getString("starttime");
                                String mon_endtime = monJson.getString("endtime");
                                String mon_availabletime = monJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", "1", mon_availabletime, mon_starttime + "-" + mon_endtime);
                                //周二
                                String tue = json.getString("Tue");
                                JSONObject tueJson = new JSONObject(tue);
                                String tue_starttime = tueJson.getString("starttime");
                                String tue_endtime = tueJson.getString("endtime");
                                String tue_availabletime = tueJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", "2", tue_availabletime, tue_starttime + "-" + tue_endtime);
                                //周三
                                String wed = json.getString("Wed");
                                JSONObject wedJson = new JSONObject(wed);
                                String wed_starttime = wedJson.getString("starttime");
                                String wed_endtime = wedJson.getString("endtime");
                                String wed_availabletime = wedJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", "3", wed_availabletime, wed_starttime + "-" + wed_endtime);
                                //周四
                                String thu = json.getString("Thu");
                                JSONObject thuJson = new JSONObject(thu);
                                String thu_starttime = thuJson.getString("starttime");
                                String thu_endtime = thuJson.getString("endtime");
                                String thu_availabletime = thuJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", "4", thu_availabletime, thu_starttime + "-" + thu_endtime);
                                //周五
                                String fri = json.getString("Fri");
                                JSONObject friJson = new JSONObject(fri);
                                String fri_starttime = friJson.getString("starttime");
                                String fri_endtime = friJson.getString("endtime");
                                String fri_availabletime = friJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", "5", fri_availabletime, fri_starttime + "-" + fri_endtime);
                                //周六
                                String sta = json.getString("Sta");
                                JSONObject staJson = new JSONObject(sta);
                                String sta_starttime = staJson.getString("starttime");
                                String sta_endtime = staJson.getString("endtime");
                                String sta_availabletime = staJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", "6", sta_availabletime, sta_starttime + "-" + sta_endtime);
                                //周日
                                String sun = json.getString("Sun");
                                JSONObject sunJson = new JSONObject(sun);
                                String sun_starttime = sunJson.getString("starttime");
                                String sun_endtime = sunJson.getString("endtime");
                                String sun_availabletime = sunJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", "7", sun_availabletime, sun_starttime + "-" + sun_endtime);

                            } else if (1 == i) {
                                Log.e("jjj", "...群组...游戏");
                                // Same per-day parsing as the social branch; every row here is
                                // written with type "1".
                                JSONObject json = new JSONObject(controlText);
                                //周一
                                String mon = json.getString("Mon");
                                JSONObject monJson = new JSONObject(mon);
                                String mon_starttime = monJson.getString("starttime");
                                String mon_endtime = monJson.getString("endtime");
                                String mon_availabletime = monJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", "1", mon_availabletime, mon_starttime + "-" + mon_endtime);
                                //周二
                                String tue = json.getString("Tue");
                                JSONObject tueJson = new JSONObject(tue);
                                String tue_starttime = tueJson.getString("starttime");
                                String tue_endtime = tueJson.getString("endtime");
                                String tue_availabletime = tueJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", "2", tue_availabletime, tue_starttime + "-" + tue_endtime);
                                //周三
                                String wed = json.getString("Wed");
                                JSONObject wedJson = new JSONObject(wed);
                                String wed_starttime = wedJson.getString("starttime");
                                String wed_endtime = wedJson.getString("endtime");
                                String wed_availabletime = wedJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", "3", wed_availabletime, wed_starttime + "-" + wed_endtime);
                                //周四
                                String thu = json.getString("Thu");
                                JSONObject thuJson = new JSONObject(thu);
                                String thu_starttime = thuJson.getString("starttime");
                                String thu_endtime = thuJson.getString("endtime");
                                String thu_availabletime = thuJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", "4", thu_availabletime, thu_starttime + "-" + thu_endtime);
                                //周五
                                String fri = json.getString("Fri");
                                JSONObject friJson = new JSONObject(fri);
                                String fri_starttime = friJson.getString("starttime");
                                String fri_endtime = friJson.getString("endtime");
                                String fri_availabletime = friJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", "5", fri_availabletime, fri_starttime + "-" + fri_endtime);
                                //周六
                                String sta = json.getString("Sta");
                                JSONObject staJson = new JSONObject(sta);
                                String sta_starttime = staJson.getString("starttime");
                                String sta_endtime = staJson.getString("endtime");
                                String sta_availabletime = staJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", "6", sta_availabletime, sta_starttime + "-" + sta_endtime);
                                //周日
                                String sun = json.getString("Sun");
                                JSONObject sunJson = new JSONObject(sun);
                                String sun_starttime = sunJson.getString("starttime");
                                String sun_endtime = sunJson.getString("endtime");
                                String sun_availabletime = sunJson.getString("availabletime");
                                sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", "7", sun_availabletime, sun_starttime + "-" + sun_endtime);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //从数据库读取当天的时间设置
                SQLiteHelper sql = new SQLiteHelper(GameSocialRestrictsActivity.this);
                for (int i = 0; i < groupIdList.size(); i++) {
                    // Items with empty control text are skipped. Text "null" is not empty, so that
                    // item gets its freshly seeded row for today.
                    if (!StringUtils.isEmpty(list.get(i).getControl_text())) {
                        // Rows are keyed by day "1" (Mon) to "7" (Sun), so the day from
                        // dayOfWeek() is shifted by one to match. The type key is the list
                        // position, so position 0 reads social rows ("0") and position 1 reads
                        // game rows ("1").
                        Cursor cursor = sql.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), String.valueOf(TimeUtils.dayOfWeek() + 1), String.valueOf(i));
                        // After this block an item's control text holds today's "start-end" range
                        // instead of the server JSON, and the click handlers pass that range on as
                        // "controlText".
                        if (cursor != null) {
                            String time = null, availabletime = null;
                            // When no row exists for today, both values stay null and are written
                            // back as null.
                            if (cursor.moveToNext()) {
                                time = cursor.getString(cursor.getColumnIndex("time"));
                                availabletime = cursor.getString(cursor.getColumnIndex("availabletime"));
                            }
                            list.get(i).setControl_text(time);
                            list.get(i).setAvailabletime(availabletime);
                            cursor.close();
                        } else {
                            list.get(i).setControl_text(null);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(String msg) {
            // A failure with nothing loaded shows the empty state; otherwise a non-empty message
            // is shown as a toast and the loaded items stay.
            if (ListUtils.isEmpty(list))
                ll_empty.setErrorType(LoadingLayout.NODATA);
            else if (!StringUtils.isEmpty(msg))
                Toast(msg);
        }
    };

    /**
     * Attaches each group's app list to the matching item. The id that came with the request
     * decides the target: the first stored id goes to item 0, the second to item 1, and any other
     * id is ignored.
     */
    ViewContract.View.ViewGameSocial2<List<AppsRestricts>> groupAppHttpBack = new ViewContract.View.ViewGameSocial2<List<AppsRestricts>>() {

        @Override
        public void onSuccess(List<AppsRestricts> apps, String id) {
                //根据id来判断是社交、游戏
            if (groupIdList.get(0).equals(id)) {
                // An empty app list is only logged, so the item keeps whatever apps it had.
                if (ListUtils.isEmpty(apps)) {
                    Log.e("jjj","...groupApp:"+id+"...无应用");
                } else {
                    list.get(0).setAppsRestricts(apps);
                    adapter.notifyDataSetChanged();
                }

            } else if (groupIdList.get(1).equals(id)) {
                if (ListUtils.isEmpty(apps)) {
                    Log.e("jjj","...groupApp:"+id+"...无应用");

                } else {
                    list.get(1).setAppsRestricts(apps);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(String msg) {
            // Unlike httpBack's failure path, the message is shown as a toast even when the empty
            // state is also set.
            if (ListUtils.isEmpty(list)) {
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }
            if (!StringUtils.isEmpty(msg)) {
                Toast(msg);
            }

        }
    };

    /**
     * Opens GameSocialRestrictsSetActivity for the tapped group. It passes the group id, name,
     * position as "count", group_time_type and the current control text.
     */
    OnRecyclerItemListener itemListener = new OnRecyclerItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position must be a valid index into list.
            GameSocial model = list.get(position);
            if (model != null) {
                Intent intent = new Intent(GameSocialRestrictsActivity.this, GameSocialRestrictsSetActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("name", model.getGroup_name());
                intent.putExtra("count", position);
                intent.putExtra("group_time_type", model.getGroup_time_type());
                SQLiteHelper db = new SQLiteHelper(GameSocialRestrictsActivity.this);

                Integer currentWeek = TimeUtils.dayOfWeek();
                Cursor cursor;
                // Position 0 reads today's social row (type "0"); every other position reads a
                // game row (type "1"). The day key is dayOfWeek() + 1, as in httpBack.
                if (position == 0) {
                    cursor = db.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), String.valueOf(currentWeek + 1), "0");

                } else {
                    cursor = db.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), String.valueOf(currentWeek + 1), "1");
                }
                String time, availabletime;
                if (cursor == null || !cursor.moveToNext()) {
                    time = null;
                    availabletime = null;
                } else {
                    time = cursor.getString(cursor.getColumnIndex("time"));
                    availabletime = cursor.getString(cursor.getColumnIndex("availabletime"));
                }

                // After httpBack's second pass this is today's time range, or null when no row was
                // found, rather than the raw schedule JSON.
                intent.putExtra("controlText", model.getControl_text());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        }
    };

    /**
     * No paging happens here: top() does nothing and bottom() only closes the loading indicator.
     */
    MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener() {
        @Override
        public void top() {
        }

        @Override
        public void bottom() {
            rv_recycler.closeLoading();
        }
    };

    /**
     * 跳页点击事件
     */
    public void onListItemClick(int position) {
        // list.get throws for a position outside the list, so callers must pass a current adapter
        // position.
        GameSocial model = list.get(position);
        if (model != null) {
            Intent intent = new Intent(this, GameSocialRestrictsSetActivity.class);
            intent.putExtra("id", model.getId());
            intent.putExtra("name", model.getGroup_name());

            // Builds the same intent as itemListener, so both ways of opening the settings page
            // send identical extras.
            intent.putExtra("count", position);
            intent.putExtra("group_time_type", model.getGroup_time_type());
            SQLiteHelper db = new SQLiteHelper(this);
            //根据当前所在星期来选中
            Integer currentWeek = TimeUtils.dayOfWeek();
            Cursor cursor;
            // Chooses the row type from the position in the same way as itemListener: 0 for
            // social, anything else for game.
            if (position == 0) {
                cursor = db.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), String.valueOf(currentWeek + 1), "0");

            } else {
                cursor = db.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), String.valueOf(currentWeek + 1), "1");
            }
            String time, availabletime;
            if (cursor == null || !cursor.moveToNext()) {
                time = null;
                availabletime = null;
            } else {
                time = cursor.getString(cursor.getColumnIndex("time"));
                availabletime = cursor.getString(cursor.getColumnIndex("availabletime"));
            }

            // Sends the item's current control text, which after httpBack holds today's range, to
            // the settings page.
            intent.putExtra("controlText", model.getControl_text());
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }
}
