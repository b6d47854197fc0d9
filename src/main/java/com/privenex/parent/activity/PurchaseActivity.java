package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
     * Both lists are static, so they outlive this activity and are shared by every instance; this
     * class only appends to them and never clears them.
     */
    public static List<Goods> list = new ArrayList<>();
    public static ArrayList<String> goodsIds = new ArrayList<>();
    private PriceAdapter priceAdapter;
    private ListView buyListView;
    private RelativeLayout purchase_invite;
    private ImageView purchase_invite_delete;
    private RotateDialog dialog;
    HttpContract http;
    LinearLayout ll_purchase;


    /**
     * The backing list handed to PriceAdapter. The purchase rows look up entries here by the index
     * stored in each button's tag.
     */
    List<Pays> alipays = new ArrayList<>();
    ViewContract.View.ViewGoods<List<Pays>> httpBackPlay = new ViewContract.View.ViewGoods<List<Pays>>() {
        @Override
        public void onSuccess(List<Pays> payses) {
            dialog.cancel();

            if (!ListUtils.isEmpty(payses)) {
                alipays.addAll(payses);

                for (int i = 0; i < payses.size(); i++) {
                    Pays g = payses.get(i);
                    View view = LayoutInflater.from(PurchaseActivity.this).inflate(R.layout.item_purchase, null);

                    TextView title = (TextView) view.findViewById(R.id.tv_description);
                    title.setText(g.getGood_name());
                    g.getPrice();
                    // The tag is the row index i. purchaselistener reads it back to pick the entry
                    // from alipays.
                    view.findViewById(R.id.btn_price).setTag(i);
                    view.findViewById(R.id.btn_price).setOnClickListener(purchaselistener);
                    ll_purchase.addView(view);

                }
                // By this point goodsIds holds only ids that httpBack has already delivered. The
                // two requests are independent, so it may still be empty.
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
        initViews();
        initAdapter();
        initEvents();
        // initViews must run before initAdapter, which needs buyListView. initAdapter must run
        // before initDatas2, whose callback uses priceAdapter. The dialog is shown once in
        // initDatas, and whichever callback finishes first cancels it.
        initDatas();
        initDatas2();
    }

    private void initAdapter() {
        priceAdapter = new PriceAdapter(alipays, this);
        buyListView.setAdapter(priceAdapter);
    }

    @Override
    protected void initViews() {
        ll_purchase = (LinearLayout) findViewById(R.id.ll_purchase);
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


    ViewContract.View.ViewGoods<List<Goods>> httpBack = new ViewContract.View.ViewGoods<List<Goods>>() {
        @Override
        public void onSuccess(List<Goods> goods) {
            // An empty result cancels the dialog here. A non-empty result leaves the dialog open
            // until httpBackPlay closes it.
            if (ListUtils.isEmpty(goods)) {
                dialog.cancel();
            } else {
                list.addAll(goods);
                // This walks the whole static list rather than just the goods received now, so ids
                // from earlier deliveries are added again.
                for (Goods g : list) {
                    goodsIds.add(g.getWithin_goods_id());
                }
                if (!ListUtils.isEmpty(goodsIds)) {

                }
            }
        }

        @Override
        public void onFailure(String s) {
            dialog.cancel();
            if (!StringUtils.isEmpty(s)) {
                Toast(s);
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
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
                    purchase_invite.setVisibility(View.GONE);
                    break;
            }
        }
    };

    View.OnClickListener purchaselistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was stored as an Integer, so this unboxes it. A view without a tag would
            // fail here.
            int tag = (int) v.getTag();
            Pays pay = alipays.get(tag);
            Intent intent = new Intent(PurchaseActivity.this, SelectPayActivity.class);
            intent.putExtra("month", pay.getGood_name());
            intent.putExtra("price", pay.getPrice());
            intent.putExtra("id", pay.getGood_id());
            intent.putExtra("tag", tag);   //传递点击的position
            // The ids are passed under the key "ddd", which SelectPayActivity must read by the
            // same name.
            intent.putStringArrayListExtra("ddd", goodsIds);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }


    };

}
