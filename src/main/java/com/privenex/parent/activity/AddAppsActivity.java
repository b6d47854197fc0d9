/*
 * Lets the parent choose which of the current child's apps are restricted. When the launching
 * intent carries a group id, it instead chooses which apps belong to that group. On load it
 * fetches every app into listNew, which the adapter shows and taps edit in place. It also copies
 * each app's id, control flag and group id into listOld. On Done the two lists are compared index
 * by index, changed ids are joined into comma-separated add and delete strings, and one request
 * sends both; the screen closes when nothing changed or from the request's result callback.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.AddAppsAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.AppsRestrictsModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.view.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAppsActivity extends BaseActivity {

    private LoadingLayout ll_empty;
    private ListView lv_list;
    private AddAppsAdapter adapter;
    private MApplication app;
    private Button btn_cancle, btn_done;
    HttpContract http;
    private RotateDialog dialog;
    /**
     * One map per fetched app, in the same order as listNew, holding the values as they were when
     * loaded; Done relies on index i in both lists naming the same app.
     */
    private List<Map<String, String>> listOld = new ArrayList<>();
    /**
     * Shared with the adapter, so items are changed in place and the adapter is then notified
     * rather than given a new list.
     */
    private List<AppsRestricts> listNew = new ArrayList<>();
    /**
     * Null or empty selects restriction mode (toggle is_control); any other value selects group
     * mode (toggle group_id against this id).
     */
    private String groupId;
    /**
     * Read by httpDelete's callbacks; starting at 0, the first onResult closes the screen and
     * cancel() always hides the dialog.
     */
    private Integer nIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_apps);
        setTitle(this, getResources().getString(R.string.title_app_add), R.drawable.common_icon_back, 0);
        // initViews must run first, because initEvents and initDatas use the views, adapter and
        // http object it creates.
        initViews();
        initEvents();
        initDatas();
    }

    @Override
    protected void initViews() {
        app = (MApplication) getApplication();
        ll_empty = (LoadingLayout) findViewById(R.id.ll_empty);
        lv_list = (ListView) findViewById(R.id.lv_list);
        // The adapter is built on listNew itself, so later addAll and set calls show up after
        // notifyDataSetChanged.
        adapter = new AddAppsAdapter(this, listNew);
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        lv_list.setOnItemClickListener(itemClickListener);
        http = new AppsRestrictsModel();
        dialog = new RotateDialog(this);
        Intent intent = getIntent();
        // The "groupId" extra picks the mode for both this screen and the adapter; without an
        // intent both stay in restriction mode.
        if (intent != null) {
            groupId = intent.getStringExtra("groupId");
            adapter.setGroupId(groupId);
        }
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        btn_done.setOnClickListener(listener);
        btn_cancle.setOnClickListener(listener);
        lv_list.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {
        try {
            // Fetches all of the current child's apps, restricted or not; an EmptyException thrown
            // here is only printed.
            http.SelectRestrictsAppsAll(app.isCurrentChildrenId(), app.getToken(), httpBack, this);
        } catch (EmptyException e) {
            e.printStackTrace();
        }
    }

    ViewContract.View.ViewRestrictsApps<List<AppsRestricts>> httpBack = new ViewContract.View.ViewRestrictsApps<List<AppsRestricts>>() {
        @Override
        public void onSuccess(List<AppsRestricts> list) {
            // A null or empty result shows NODATA and leaves both lists empty, so Done then sends
            // nothing and does not close.
            if (ListUtils.isEmpty(list)) {
                ll_empty.setErrorType(LoadingLayout.NODATA);
            } else {
                ll_empty.dismiss();
                listNew.addAll(list);
                Map<String, String> map = null;
                // Values are copied as strings, not the object, so later toggles on listNew leave
                // the snapshot alone. For example, an app with id "12", is_control "1" and group
                // "0" is stored as {id=12, is_control=1, groupId=0}.
                for (AppsRestricts ar : listNew) {
                    map = new HashMap<>();
                    map.put("id", ar.getId());
                    map.put("is_control", ar.getIs_control());
                    map.put("groupId", ar.getGroup_id());
                    listOld.add(map);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(String msg) {
            // The HTTP error state replaces the list only when nothing has been loaded yet;
            // otherwise only the message is shown.
            if (ListUtils.isEmpty(listNew)) {
                ll_empty.setErrorType(LoadingLayout.HTTP_ERROR);
            }

            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(AddAppsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
    ViewContract.View.ViewRestrictsAppDelete httpDelete = new ViewContract.View.ViewRestrictsAppDelete() {
        @Override
        public void onResult(String msg) {
            // With nIndex at 0 or 1 the result closes the screen with the exit animation; higher
            // values are only counted down.
            if (nIndex <= 1) {
                AppManager.getInstance().finish(AddAppsActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            } else {
                nIndex--;
            }
        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(AddAppsActivity.this, getResourcesString(R.string.marker_error_delete), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            // The loading dialog is hidden only while nIndex is 2 or less.
            if (nIndex <= 2) {
                dialog.cancel();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AppsRestricts model = (AppsRestricts) adapterView.getItemAtPosition(position);

            // Any is_control other than "1" becomes "1", so an unexpected value is treated as
            // unrestricted and toggles to restricted.
            if (StringUtils.isEmpty(groupId)) {
                if (model.getIs_control().equals("1")) {
                    model.setIs_control("0");
                } else {
                    model.setIs_control("1");
                }
                // Writing back at the same position keeps listNew aligned with listOld for the
                // comparison on Done.
                listNew.set(position, model);
                adapter.notifyDataSetChanged();
            } else {
                // Only apps with no group ("0") or already in this group can move. An app in
                // another group just shows its name.
                if ("0".equals(model.getGroup_id()) || groupId.equals(model.getGroup_id())) {
                    // Toggle: an app already in this group returns to "0", and an ungrouped app
                    // joins groupId.
                    if (groupId.equals(model.getGroup_id())) {
                        model.setGroup_id("0");
                    } else {
                        model.setGroup_id(groupId);
                    }
                    listNew.set(position, model);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AddAppsActivity.this, model.getApp_name(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Back and Cancel both close without sending any changes.
                case R.id.ll_back:
                    AppManager.getInstance().finish(AddAppsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.btn_cancle:
                    AppManager.getInstance().finish(AddAppsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.btn_done:
                    String addApps = "";
                    String delApps = "";
                    if (StringUtils.isEmpty(groupId)) {
                        // For example, ids 5, 7, 9 loaded with is_control "1", "0", "1" and left
                        // as "0", "1", "1" give delApps "5" and addApps "7"; unchanged apps are
                        // skipped.
                        for (int i = 0; i < listOld.size(); i++) {
                            String newControl = listNew.get(i).getIs_control();
                            String oldControl = listOld.get(i).get("is_control");
                            if (!oldControl.equals(newControl)) {
                                // A change to "0" counts as a removal; any other new value counts
                                // as an addition.
                                if (newControl.equals("0")) {
                                    if (StringUtils.isEmpty(delApps)) {
                                        delApps += listNew.get(i).getId();
                                    } else {
                                        delApps += "," + listNew.get(i).getId();
                                    }
                                } else {
                                    if (StringUtils.isEmpty(addApps)) {
                                        addApps += listNew.get(i).getId();
                                    } else {
                                        addApps += "," + listNew.get(i).getId();
                                    }
                                }
                            }
                        }

                        // With nothing loaded, Done does nothing at all.
                        if (!ListUtils.isEmpty(listOld)) {
                            // With no changes, it shows the done message and closes without a
                            // request.
                            if (StringUtils.isEmpty(delApps) && StringUtils.isEmpty(addApps)) {
                                Toast(getResourcesString(R.string.done));
                                AppManager.getInstance().finish(AddAppsActivity.this);
                                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                            } else {
                                // Restriction mode sends "APPSRESTRICTS" and "1" with no group id,
                                // plus both id strings, in one request.
                                http.DeleteRestrictsApps("APPSRESTRICTS", app.isCurrentChildrenId(),
                                        "1", null, addApps, delApps, app.getToken(), httpDelete, AddAppsActivity.this);
                            }
                        }

                    } else {
                        // The same comparison on group ids. For example, with groupId "3", app 7
                        // moved from "0" to "3" adds "7", and app 9 moved from "3" to "0" deletes
                        // "9".
                        for (int i = 0; i < listOld.size(); i++) {
                            String newGroupId = listNew.get(i).getGroup_id();
                            String oldGroupId = listOld.get(i).get("groupId");
                            if (!oldGroupId.equals(newGroupId)) {
                                if (newGroupId.equals("0")) {
                                    if (StringUtils.isEmpty(delApps)) {
                                        delApps += listNew.get(i).getId();
                                    } else {
                                        delApps += "," + listNew.get(i).getId();
                                    }
                                } else {
                                    if (StringUtils.isEmpty(addApps)) {
                                        addApps += listNew.get(i).getId();
                                    } else {
                                        addApps += "," + listNew.get(i).getId();
                                    }
                                }
                            }
                        }

                        if (!ListUtils.isEmpty(listOld)) {
                            if (StringUtils.isEmpty(delApps) && StringUtils.isEmpty(addApps)) {
                                Toast(getResourcesString(R.string.done));
                                AppManager.getInstance().finish(AddAppsActivity.this);
                                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                            } else {
                                // Group mode sends the group id and leaves the two restriction
                                // arguments null.
                                http.DeleteRestrictsApps(null, app.isCurrentChildrenId(),
                                        null, groupId, addApps, delApps, app.getToken(), httpDelete, AddAppsActivity.this);
                            }
                        }
                    }


                    break;
                default:
                    break;
            }
        }
    };

}
