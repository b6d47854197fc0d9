/*
 * Loads the account's purchase history once, from onCreate, and shows it in a RecyclerView with an
 * empty-state text. initDatas shows the RotateDialog spinner and calls GoodsModel.HistoryOrder.
 * Every exit path (success, failure or EmptyException) cancels the spinner and calls showList. A
 * refresh only needs the records list to be refilled and the adapter to be notified. The list is
 * not reloaded when the screen resumes.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.PurchaseRecordAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.PurchaseRecord;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.GoodsModel;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's orders, recharges and gifts (GoodsModel.HistoryOrder), opened from the
 * purchase screen's title button.
 */
public class PurchaseRecordActivity extends BaseActivity {

    private RecyclerView rv_records;
    private TextView tv_empty;
    /**
     * The field is final and is only cleared and refilled in place, so the list object passed to
     * PurchaseRecordAdapter stays the same one.
     */
    private final List<PurchaseRecord> records = new ArrayList<>();
    private PurchaseRecordAdapter adapter;
    private RotateDialog dialog;
    private HttpContract http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record);
        setTitle(this, getResourcesString(R.string.purchase_record_title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
        initDatas();
    }

    @Override
    protected void initViews() {
        rv_records = (RecyclerView) findViewById(R.id.rv_records);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        rv_records.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseRecordAdapter(this, records);
        rv_records.setAdapter(adapter);
        http = new GoodsModel();
        dialog = new RotateDialog(this);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
    }

    @Override
    protected void initDatas() {
        try {
            // The spinner is shown before the request. The catch cancels it because no callback
            // will follow an EmptyException.
            dialog.show();
            http.HistoryOrder(app.getAccountId(), app.getToken(), httpBack, this);
        } catch (EmptyException e) {
            dialog.cancel();
            e.printStackTrace();
            showList();
        }
    }

    ViewContract.View.ViewPayOrder<List<PurchaseRecord>> httpBack = new ViewContract.View.ViewPayOrder<List<PurchaseRecord>>() {
        @Override
        public void onSuccess(List<PurchaseRecord> list) {
            dialog.cancel();
            // A new answer replaces the records rather than adding to them; a null answer gives an
            // empty list and the empty text.
            records.clear();
            if (list != null) {
                records.addAll(list);
            }
            showList();
        }

        @Override
        public void onFailure(String msg) {
            dialog.cancel();
            // After a failure the old records stay on screen, and a toast appears only when the
            // message is not empty.
            if (!StringUtils.isEmpty(msg)) {
                Toast(msg);
            }
            showList();
        }
    };

    private void showList() {
        adapter.notifyDataSetChanged();
        tv_empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title's back area reaches this listener, so other ids do nothing.
            if (v.getId() == R.id.ll_back) {
                AppManager.getInstance().finish(PurchaseRecordActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            }
        }
    };
}
