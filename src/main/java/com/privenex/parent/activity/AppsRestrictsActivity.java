/*
 * Shows the current child's restricted apps in a grid and lets the parent remove one or open
 * AddAppsActivity to add more. The list is cleared and fetched again on every resume, so changes
 * made in the add screen show on return. A long press marks one item for deletion, and the
 * adapter's delete callback asks for confirmation in a dialog. The removal reuses the add screen's
 * request with an empty add list, and its result reloads the grid. Without a child, the add
 * actions open a HomeDialog and no fetch is made.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.GsRetrictAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.AppsRestrictsModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 儿童受限应用列表
 *
 * @ClassName: AppsRestrictsActivity
 */
public class AppsRestrictsActivity extends BaseActivity {

    private LoadingLayout ll_empty;
    private GridView gv_list;
    /**
     * Shared with the adapter; a click at position appList.size(), one past the last app, is
     * treated as the add cell.
     */
    private List<AppsRestricts> appList = new ArrayList<>();

    private GsRetrictAdapter adapter;
    private MApplication app;
    private Button btn_addApps;
    HttpContract http;
    private RotateDialog dialog;
    private RelativeLayout ll_meng;

    /**
     * Refreshed from the application on each onResume, before initDatas branches on it.
     */
    private boolean isChildren = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_restricts);
        setTitle(this, getResources().getString(R.string.title_app_restrict), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid is emptied before refetching so stale items are not shown while the request
        // runs.
        isChildren = app.isChildren();
        if (!ListUtils.isEmpty(appList)) {
            appList.clear();
            adapter.notifyDataSetChanged();
        }
        initDatas();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        app = (MApplication) getApplication();
        ll_empty = (LoadingLayout) findViewById(R.id.ll_empty);
        ll_empty.setLoadingLayout(R.drawable.apps_restricts_empty, getResources().getString(R.string.app_no_data));
        btn_addApps = (Button) findViewById(R.id.btn_addApps);
        gv_list = (GridView) findViewById(R.id.gv_list);
        gv_list.setOnItemLongClickListener(itemLongClickListener);
        gv_list.setOnItemClickListener(itemClickListener);
        adapter = new GsRetrictAdapter(this, appList);
        adapter.setOnDeleteClickListener(deleteClickListener);
        http = new AppsRestrictsModel();
        dialog = new RotateDialog(this);
        ll_meng = (RelativeLayout) findViewById(R.id.ll_meng);
        // The overlay shows until onMengCeng hides it and stores the flag, so later visits skip
        // it.
        if (app.isMengCengApps()) {
            ll_meng.setVisibility(View.GONE);
        } else {
            ll_meng.setVisibility(View.VISIBLE);
        }
    }

    public void onMengCengListener(View V) {

    }

    public void onMengCeng(View V) {
        ll_meng.setVisibility(View.GONE);
        // Stored in the application so that initViews hides the overlay from then on.
        app.isMengCengApps(true);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        btn_addApps.setOnClickListener(listener);
        gv_list.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {
        // Without a child the grid is hidden behind the NODATA state and no request is made.
        if (isChildren) {
            try {
                http.SelectRestrictsApps(app.isCurrentChildrenId(), app.getToken(), httpBack, this);
            } catch (EmptyException e) {
                e.printStackTrace();
            }
        } else {
            ll_empty.setErrorType(LoadingLayout.NODATA);
            gv_list.setVisibility(View.GONE);
        }
    }

    ViewContract.View.ViewRestrictsApps<List<AppsRestricts>> httpBack = new ViewContract.View.ViewRestrictsApps<List<AppsRestricts>>() {
        @Override
        public void onSuccess(List<AppsRestricts> list) {
            // Clearing first means a repeated success does not duplicate items; a null or empty
            // result leaves the grid visible but empty.
            appList.clear();
            ll_empty.dismiss();
            gv_list.setVisibility(View.VISIBLE);
            if (!ListUtils.isEmpty(list)) {
                appList.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String msg) {
            // The error state replaces the grid only when nothing is shown; otherwise only the
            // message appears.
            if (ListUtils.isEmpty(appList)) {
                ll_empty.setErrorType(LoadingLayout.HTTP_ERROR);
            }

            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(AppsRestrictsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
    ViewContract.View.ViewRestrictsAppDelete httpDelete = new ViewContract.View.ViewRestrictsAppDelete() {
        @Override
        public void onResult(String msg) {
            // After a removal the list is cleared and fetched again, not edited locally.
            appList.clear();
            adapter.notifyDataSetChanged();
            initDatas();
        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(AppsRestrictsActivity.this, getResourcesString(R.string.marker_error_delete), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Short clicks on app cells do nothing; only the extra cell past the last app reacts.
            if (position == appList.size()) {
                if (isChildren) {
                    startActivity(new Intent(AppsRestrictsActivity.this, AddAppsActivity.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                } else {
                    HomeDialog dialog = new HomeDialog(AppsRestrictsActivity.this, app.isLanguage());
                    dialog.show();
                }
            }
        }
    };
    GsRetrictAdapter.OnDeleteClickListener deleteClickListener = new GsRetrictAdapter.OnDeleteClickListener() {
        @Override
        public void delete(Integer position) {
            // The adapter's position indexes appList directly to get the name for the confirmation
            // text.
            goDelete(appList.get(position).getApp_name(), position);
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Marks only the pressed item with "1" and sets "0" on every other item, so at most
            // one shows its delete control. For example, a press at position 2 of 4 apps gives
            // "0", "0", "1", "0".
            if (!ListUtils.isEmpty(appList)) {
                int index = 0;
                for (AppsRestricts ar : appList) {
                    if (index == position) {
                        ar.setIsMakerDelete("1");
                    } else {
                        ar.setIsMakerDelete("0");
                    }
                    appList.set(index, ar);
                    index++;
                }
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    private void goDelete(String name, int position) {
        // The message is the resource text followed by the app name and "?".
        BackDialog dialog = new BackDialog(this);
        dialog.setContent(getResourcesString(R.string.sure_remove_app) + name + "?");
        dialog.setMipcaListener(new BackDialog.MipcaListener() {
            @Override
            public void done() {
                dialog.dismiss();
                // The app is read from appList when the dialog is confirmed. It is sent as the
                // delete string with an empty add string, using the same "APPSRESTRICTS" and "1"
                // arguments as AddAppsActivity's restriction mode.
                AppsRestricts model = appList.get(position);
                http.DeleteRestrictsApps("APPSRESTRICTS", app.isCurrentChildrenId(),
                        "1", null, "", model.getId(), app.getToken(), httpDelete, AppsRestrictsActivity.this);
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_back:
                    AppManager.getInstance().finish(AppsRestrictsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.btn_addApps:
                    // Same rule as the grid's add cell: with a child it opens AddAppsActivity, and
                    // without one it opens HomeDialog.
                    if (isChildren) {
                        startActivity(new Intent(AppsRestrictsActivity.this, AddAppsActivity.class));
                        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    } else {
                        HomeDialog dialog = new HomeDialog(AppsRestrictsActivity.this, app.isLanguage());
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
