/*
 * Hosts two paged fragments listing intercepted calls and intercepted messages for the current
 * child, with two buttons and the pager kept in sync through setColor. Both fragments get one
 * shared argument bundle (child id, token, isChildren) built in initEvents, which must run after
 * initViews has set app. The top-right icon opens a popup when a child is present: one choice
 * toggles interception through UpdateInterception and then flips the locally stored status in
 * httpBackUpdate. The other choice deletes messages through DeleteSms and empties the message
 * fragment's list in httpBack. Both callbacks show and cancel the shared RotateDialog.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.InterceptionRecordsAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.dialog.InterceptionDialog;
import com.privenex.parent.dialog.InterceptionEnableDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.fragment.InterceptionCallFragment;
import com.privenex.parent.fragment.InterceptionMessageFragment;
import com.privenex.parent.model.InterceptionModel;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InterceptionRecordsActivity extends FragmentActivity {
    private Button btn_CallInterception;
    private Button btn_MessageInterception;
    private ViewPager vp_pager;
    private ImageView img_back;
    private ImageView iv_right;
    /**
     * Refreshed in onResume, but it only affects the top-right click branch; the fragments keep
     * the value bundled when they were created.
     */
    private boolean isChildren = false;

    private InterceptionRecordsAdapter adapter;
    /**
     * The page fragments in pager order: index 0 is calls and index 1 is messages, matching the
     * indexes used by setColor and setCurrentItem.
     */
    private List<Fragment> list = new ArrayList<Fragment>();

    InterceptionCallFragment callFragment;
    InterceptionMessageFragment messageFragment;

    private MApplication app;
    private HttpContract http;

    // 进度条
    private RotateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that AppManager.getInstance().finish can close it from the back button.
        AppManager.getInstance().add(this);
        setContentView(R.layout.activity_interception_records);
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isChildren = app.isChildren();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initViews() {
        // app must be set here because initEvents reads the child id, token and account from it.
        app = (MApplication) getApplication();
        isChildren = app.isChildren();
        img_back = (ImageView) findViewById(R.id.img_back);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        btn_CallInterception = (Button) findViewById(R.id.btn_CallInterception);
        btn_MessageInterception = (Button) findViewById(R.id.btn_MessageInterception);
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        // With two pages, a limit of 2 keeps both fragments alive. That way messageFragment's smsList
        // and adapter still exist when httpBack clears them.
        vp_pager.setOffscreenPageLimit(2);// 设置ViewPager的最大缓存页面数量

        setColor(0);
        vp_pager.setCurrentItem(0);
        // The adapter is built while list is still empty; it is attached to the pager only in
        // initEvents, after both fragments are added.
        adapter = new InterceptionRecordsAdapter(getSupportFragmentManager(), list);

        // 添加页号改变事件
        vp_pager.setOnPageChangeListener(changeListener);

        http = new InterceptionModel();

        dialog = new RotateDialog(this);
    }

    protected void initEvents() {
        img_back.setOnClickListener(listener);
        iv_right.setOnClickListener(listener);
        btn_CallInterception.setOnClickListener(listener);
        btn_MessageInterception.setOnClickListener(listener);

        // One bundle is shared by both fragments, so the child id, token and isChildren are
        // captured once, at creation.
        Bundle bundle = new Bundle();
        bundle.putString("childId", app.isCurrentChildrenId());
        bundle.putString("token", app.getToken());
        bundle.putBoolean("isChildren", isChildren);

        callFragment = new InterceptionCallFragment();
        callFragment.setArguments(bundle);
        list.add(callFragment);

        messageFragment = new InterceptionMessageFragment();
        messageFragment.setArguments(bundle);
        list.add(messageFragment);

        // The adapter is attached only now, so the pager's first layout already sees both
        // fragments.
        vp_pager.setAdapter(adapter);
    }

    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            setColor(index);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back: {
                    AppManager.getInstance().finish(InterceptionRecordsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                }
                break;
                case R.id.iv_right: {
                    // Without a current child, a HomeDialog is shown instead of the management
                    // popup.
                    if (isChildren) {
                        final InterceptionDialog dialog = new InterceptionDialog(InterceptionRecordsActivity.this, app.getAccountId(), app.isCurrentChildrenId());
                        // The window is dimmed to half opacity while the popup is up; the dismiss
                        // listener restores it to full.
                        setBackgroundAlpha(0.5f);

                        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                setBackgroundAlpha(1f);
                            }
                        });

                        dialog.setInterceptionListener(new InterceptionDialog.OnInterceptionListener() {
                            @Override
                            public void onClick(Integer tag) {
                                dialog.dismiss();
                                // Tag 0 toggles interception, tag 1 clears records, and any other
                                // tag only closes the popup.
                                if (tag == 0) {
                                    final InterceptionEnableDialog enableDialog = new InterceptionEnableDialog(InterceptionRecordsActivity.this);
                                    SQLiteHelper db = new SQLiteHelper(InterceptionRecordsActivity.this);
                                    // The current state comes from the local database, not from
                                    // the server.
                                    int status = db.ht_selectIntercept(app.getAccountId(), app.isCurrentChildrenId());

                                    String str = "open";
                                    // Status 0 produces a close prompt and sends "close"; any
                                    // other status produces an open prompt and sends "open".
                                    if (status == 0) {
                                        str = "close";
                                        enableDialog.setTitle(getResources().getString(R.string.phone_intercept_close));
                                    } else {
                                        str = "open";
                                        enableDialog.setTitle(getResources().getString(R.string.phone_intercept_open));
                                    }
                                    // A final copy is needed so the anonymous Done callback can
                                    // read the chosen value.
                                    final String s = str;
                                    enableDialog.setInterceptionEnableListener(new InterceptionEnableDialog.OnInterceptionEnableListener() {
                                        @Override
                                        public void Done() {
                                            try {
                                                http.UpdateInterception(app.isCurrentChildrenId(), s, app.getToken(), httpBackUpdate, InterceptionRecordsActivity.this);
                                            } catch (EmptyException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    enableDialog.show();
                                } else if (tag == 1) {
                                    InterceptionEnableDialog enableDialog = new InterceptionEnableDialog(InterceptionRecordsActivity.this);
                                    enableDialog.setTitle(getResources().getString(R.string.record_clear));
                                    enableDialog.setInterceptionEnableListener(new InterceptionEnableDialog.OnInterceptionEnableListener() {
                                        @Override
                                        public void Done() {
                                            try {
                                                // On success httpBack empties the message fragment's
                                                // list; the call list is not touched here.
                                                http.DeleteSms(app.isCurrentChildrenId(), app.getToken(), httpBack, InterceptionRecordsActivity.this);
                                            } catch (EmptyException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    enableDialog.show();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // 显示窗口
                        dialog.showAtLocation(InterceptionRecordsActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                    } else {
                        HomeDialog dialog = new HomeDialog(InterceptionRecordsActivity.this, app.isLanguage());
                        dialog.show();
                    }
                }
                break;
                case R.id.btn_CallInterception: {
                    setColor(0);
                    vp_pager.setCurrentItem(0);
                }
                break;
                case R.id.btn_MessageInterception: {
                    setColor(1);
                    vp_pager.setCurrentItem(1);
                }
                break;
            }
        }
    };

    ViewContract.View.ViewInterceptionDelete httpBack = new ViewContract.View.ViewInterceptionDelete() {
        @Override
        public void onResult(String result) {
            // Only this exact result text clears the list; any other result leaves the records
            // shown.
            if ("删除成功".equals(result)) {
                // These guards skip the clear if the fragment has not yet set up its list or
                // adapter.
                if (messageFragment != null && messageFragment.smsList != null && messageFragment.adapter != null) {
                    messageFragment.smsList.clear();
                    messageFragment.adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(String errorMessages) {
            Toast.makeText(InterceptionRecordsActivity.this, getResources().getString(R.string.marker_error_delete), Toast.LENGTH_SHORT).show();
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

    ViewContract.View.ViewInterceptionUpdate httpBackUpdate = new ViewContract.View.ViewInterceptionUpdate() {
        @Override
        public void onResult(String result) {
            // The result text is not checked; the stored status flips, so 0 becomes 1 and any
            // other value becomes 0. For example, status 0 sends "close" and is stored as 1, so
            // the next popup offers "open".
            SQLiteHelper db = new SQLiteHelper(InterceptionRecordsActivity.this);
            int status = db.ht_selectIntercept(app.getAccountId(), app.isCurrentChildrenId());
            if (status == 0) {
                db.ht_updateIntercept(app.getAccountId(), app.isCurrentChildrenId(), 1);
            } else {
                db.ht_updateIntercept(app.getAccountId(), app.isCurrentChildrenId(), 0);
            }
        }

        @Override
        public void onFailure(String errorMessages) {
            // An empty error message produces no toast.
            if (!(StringUtils.isEmpty(errorMessages))) {
                Toast.makeText(InterceptionRecordsActivity.this, errorMessages, Toast.LENGTH_SHORT).show();
            }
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

    /**
     * Value 1 highlights the message button; every other value, including 0, highlights the call
     * button.
     */
    private void setColor(Integer value) {
        if (value == 1) {
            btn_CallInterception.setTextColor(getResources().getColor(R.color.btouming));
            btn_MessageInterception.setTextColor(getResources().getColor(R.color.baise));
        } else {
            btn_CallInterception.setTextColor(getResources().getColor(R.color.baise));
            btn_MessageInterception.setTextColor(getResources().getColor(R.color.btouming));
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, which dims everything behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
