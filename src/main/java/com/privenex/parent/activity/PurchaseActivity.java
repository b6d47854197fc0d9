/*
 * Shows a priced list of purchasable goods with a dismissible invite banner, plus title-bar links
 * back and to the purchase record screen. onCreate wires views, the adapter and click handlers,
 * then starts two token-authenticated requests through the same GoodsModel. One request collects
 * ids into goodsIds; the other fills alipays, the list PriceAdapter draws from. The goods-list
 * callback hands goodsIds to the adapter before refreshing it. The spinner dialog is shown before
 * the first request and is cancelled by the goods-list callback, by an empty id result, or by a
 * failure.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.PriceAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Goods;
import com.privenex.parent.bean.Pays;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.GoodsModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends BaseActivity {
    /**
     * Filled by httpBack from each returned Goods' getWithin_goods_id, in response order, and
     * given to the adapter when the goods list arrives.
     */
    ArrayList<String> goodsIds = new ArrayList<>();
    private PriceAdapter priceAdapter;
    private ListView buyListView;
    private RelativeLayout purchase_invite;
    private ImageView purchase_invite_delete;
    private RotateDialog dialog;
    HttpContract http;


    /**
     * The backing list handed to PriceAdapter.
     */
    List<Pays> alipays = new ArrayList<>();
    /**
     * Callback for the full goods list from Allgoods. Rows are appended rather than replaced, so
     * alipays holds one copy of each row only because initDatas2 runs once per onCreate.
     */
    ViewContract.View.ViewGoods<List<Pays>> httpBackPlay = new ViewContract.View.ViewGoods<List<Pays>>() {
        @Override
        public void onSuccess(List<Pays> payses) {
            // The spinner is closed on every success, even an empty one, so the screen is not left
            // behind a loading dialog.
            dialog.cancel();

            // An empty result leaves the existing rows as they are and skips the refresh.
            if (!ListUtils.isEmpty(payses)) {
                alipays.addAll(payses);
                priceAdapter.getGoodIdList(goodsIds);
                priceAdapter.notifyDataSetChanged();

            }

        }

        @Override
        public void onFailure(String s) {
            dialog.cancel();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        setTitle(this, getResources().getString(R.string.title_purchase), R.drawable.common_icon_back, R.drawable.icon_purchaserecord);
        // Order matters: initViews runs first because initAdapter needs buyListView, and the
        // requests need the http and dialog objects created there.
        initViews();
        initAdapter();
        initEvents();
        // Both requests are started back to back, and their callbacks may arrive in either order.
        initDatas();
        initDatas2();
    }

    private void initAdapter() {
        // The adapter is built over alipays, the same list httpBackPlay later appends to before
        // calling notifyDataSetChanged.
        priceAdapter = new PriceAdapter(alipays, this);
        buyListView.setAdapter(priceAdapter);
    }

    @Override
    protected void initViews() {
        buyListView = (ListView) findViewById(R.id.purchase_list_view);
        purchase_invite = (RelativeLayout) findViewById(R.id.purchase_invite);
        purchase_invite_delete = (ImageView) findViewById(R.id.purchase_invite_delete);
        http = new GoodsModel();
        dialog = new RotateDialog(this);

    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        purchase_invite_delete.setOnClickListener(listener);
        purchase_invite.setOnClickListener(listener);
    }

    @Override
    protected void initDatas() {
        try {
            // Shown before the request so the user sees loading until a callback cancels it.
            dialog.show();
            http.SelectGoodsIds(app.getToken(), httpBack, this);
        } catch (EmptyException e) {
            e.printStackTrace();
        }

    }

    protected void initDatas2() {
        try {
            http.Allgoods(app.getToken(),httpBackPlay,this);
        } catch (EmptyException e) {
            e.printStackTrace();
        }

    }


    /**
     * Callback for SelectGoodsIds. An empty list closes the spinner; otherwise each goods id is
     * recorded.
     */
    ViewContract.View.ViewGoods<List<Goods>> httpBack = new ViewContract.View.ViewGoods<List<Goods>>() {
        @Override
        public void onSuccess(List<Goods> goods) {
            if (ListUtils.isEmpty(goods)) {
                dialog.cancel();
            } else {
                for (Goods g : goods) {
                    goodsIds.add(g.getWithin_goods_id());
                }
                if (!ListUtils.isEmpty(goodsIds)) {

                }
            }
        }

        @Override
        public void onFailure(String s) {
            dialog.cancel();
            // A failure message is toasted only when it is non-empty.
            if (!StringUtils.isEmpty(s)) {
                Toast(s);
            }
        }
    };

    /**
     * Shared by the title bar through titleListener and by both banner views, and dispatched by
     * view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    // Closing goes through AppManager rather than calling finish() directly, then
                    // plays the exit zoom animation.
                    AppManager.getInstance().finish(PurchaseActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.ll_right:
                    startActivity(new Intent(PurchaseActivity.this, PurchaseRecordActivity.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    break;
                case R.id.purchase_invite:
                    startActivity(new Intent(PurchaseActivity.this, ShareActivity.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    break;
                case R.id.purchase_invite_delete:
                    // GONE hides the banner without taking layout space. The choice is not saved
                    // anywhere here.
                    purchase_invite.setVisibility(View.GONE);
                    break;
            }
        }
    };

}
