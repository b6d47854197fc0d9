/*
 * Runs an invite-and-reward campaign screen. It loads the current campaign from the server, lists
 * reward groups, lets the user claim rewards, and shares an encrypted invite link through
 * ShareSDK. initViews calls initData before initEvents runs, because initEvents registers a
 * callback on the adapter that initData creates. Every onResume reloads the campaign through
 * httpBack, which stores the campaign id, link and rule address in fields that the share and rule
 * buttons read later. A claim reports through receiveBack, which reloads the campaign again before
 * handling the result code.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.ShareAdapter;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.ShareBean;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.ShareModel;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.view.LoadingLayout;
import com.privenex.parent.view.MyRecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity {

    /**
     * 分享
     */
    private MyRecyclerView recyclerView;
    private TextView inviteContent;
    private TextView seeRule;
    private ImageView wechat;
    private ImageView wechatFriends;
    private ImageView qq;
    private ImageView weibo;
    private LoadingLayout empty;
    private ImageView back;
    /**
     * The list handed to the adapter. httpBack replaces its contents in place and notifies the
     * adapter instead of building a new list.
     */
    private List<ShareBean.Group_data> data = new ArrayList<ShareBean.Group_data>();
    private ShareAdapter shareAdapter;
    private ShareModel http;
    private MApplication app;
    private String TAG = "share";
    private String url = "http://share.example/app_share/share_reg.html";
    private String shareTitle = "快来助力您的好友免费领取熊孩宝现金大礼吧！";
    private String shareText="爱分享，迎大礼，帮您的好友一起抢现金大礼吧";
    private String inviteNum = null;
    /**
     * activeUrl and ruleUrl are null until the first successful load, and they are reset to null
     * when the campaign ends or the request fails. While they are null, the share and rule buttons
     * do nothing.
     */
    private String activeUrl = null;
    private String ruleUrl = null;
    /**
     * The campaign id from the last load, written into every encrypted share link. It is 0 before
     * any load.
     */
    private int actId = 0;
    /**
     * The last channel picked; the same number is passed to encryAes as the channel value.
     */
    private int shareSort = 0;//1：微信，2：朋友圈，3：QQ，4：微博

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        initEvents();
    }

    protected void initViews() {
        recyclerView = (MyRecyclerView) findViewById(R.id.share_recycleview);
        inviteContent = (TextView) findViewById(R.id.share_invite_content);
        seeRule = (TextView) findViewById(R.id.share_see_rule);
        wechat = (ImageView) findViewById(R.id.share_wechat);
        wechatFriends = (ImageView) findViewById(R.id.share_wechat_friends);
        qq = (ImageView) findViewById(R.id.share_qq);
        weibo = (ImageView) findViewById(R.id.share_weibo);
        empty = (LoadingLayout) findViewById(R.id.share_empty);
        back = (ImageView) findViewById(R.id.share_invite_toolbar_back);
        initData();
    }

    protected void initEvents() {
        back.setOnClickListener(listener);
        wechat.setOnClickListener(listener);
        wechatFriends.setOnClickListener(listener);
        qq.setOnClickListener(listener);
        weibo.setOnClickListener(listener);
        seeRule.setOnClickListener(listener);
        // Claims come from the adapter rows. A null or empty id is ignored; otherwise the reward
        // request reports back through receiveBack, and an EmptyException only prints its trace.
        shareAdapter.setShareReceive(new ShareAdapter.ShareReceive() {
            @Override
            public void receive(String apId) {
                if (null == apId || apId.isEmpty()) {
                } else {
                    try {
                        http.shareReward(app.getAccountId(), apId, app.getToken(),
                                receiveBack, ShareActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list and the link after the user returns from a
        // share or from the rule page.
        receiveData();
    }

    /**
     * 分享活动
     */
    private void receiveData() {
        try {
            http.shareActive(app.getAccountId(), app.getToken(), httpBack, this);
        } catch (EmptyException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        shareAdapter = new ShareAdapter(data, this);
        recyclerView.setAdapter(shareAdapter);
        http = new ShareModel();
        app = (MApplication) getApplication();
        //分享配置参数
        ShareSDK.initSDK(this);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.share_invite_toolbar_back://返回
                    finish();
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.share_see_rule://查看规则
                    // A null ruleUrl means no campaign data is loaded, so the tap does nothing.
                    if (ruleUrl != null) {
                        intent = new Intent(ShareActivity.this, ShareDetailsActivity.class);
                        intent.putExtra("ruleUrl", ruleUrl);
                        startActivity(intent);
                    }
                    break;
                case R.id.share_wechat://微信邀请
                    shareSort = 1;
                    standandThirdShare(Wechat.NAME, shareSort);
                    break;
                case R.id.share_wechat_friends://微信朋友圈
                    shareSort = 2;
                    standandThirdShare(WechatMoments.NAME, shareSort);
                    break;
                case R.id.share_qq://分享到qq
                    shareSort = 3;
                    standandThirdShare(QQ.NAME, shareSort);
                    break;
                case R.id.share_weibo://分享到新浪 微博
                    shareSort = 4;
                    standandThirdShare(SinaWeibo.NAME, shareSort);
                    break;
            }
        }
    };

    /**
     * 加密这串码
     *
     * @param urls
     * @param sort
     * @return
     */
    private String encryAes(String urls, int sort) {
        JSONObject json = null;
        try {
            // The payload carries three keys, user_id, act_id and channel. For example, a WeChat
            // Moments tap puts channel 2 next to the current actId.
            json = new JSONObject();
            json.put("user_id", app.getAccountId());
            json.put("act_id", actId);
            json.put("channel", sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("httpBack", "第三方分享share  = " + json.toString());
        // The ciphertext becomes the whole query string, with no parameter name. For example,
        // activeUrl A becomes A?<ciphertext>.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        return urls + "?" + data;
    }

    private Bitmap bmp=null;
    /**
     * 分享到第三方
     *
     * @param name
     * @param sort 1：微信，2：朋友圈，3：QQ，4：微博
     */
    private void standandThirdShare(String name, int sort) {
        // With no activeUrl (no load yet, campaign ended, or the request failed) the tap has no
        // effect.
        if (activeUrl != null) {
            String shareUrl = encryAes(activeUrl, sort);
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setTitle(shareTitle);

            // Each platform takes the link differently. Weibo gets it inside the text with share
            // type 1, QQ gets it on the title with type 4, and the last branch (Wechat and
            // WechatMoments) sets it as the page url with type 4 and a thumbnail image.
            if (name.equals(SinaWeibo.NAME)) {
                shareParams.setText(shareText + " " + shareUrl);
                shareParams.setShareType(1);
            } else if (name.equals(QQ.NAME)) {//QQ
                shareParams.setText(shareText);
                shareParams.setTitleUrl(shareUrl); // 标题的超链接
                shareParams.setShareType(4);
            } else {//微信
                shareParams.setText(shareText);
                shareParams.setUrl(shareUrl);//分享微信跳转
                shareParams.setShareType(4);
                // The decoded image is kept in the bmp field so onDestroy can recycle it.
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                shareParams.setImageData(bmp);
            }

            Log.e(TAG, "...分享内容的URL:" + shareUrl);
            Platform sharePlat = ShareSDK.getPlatform(ShareActivity.this, name);
            // The outcome is only logged; the user sees no message on success, error or cancel.
            sharePlat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.e(TAG, "qq...分享失败" + throwable.toString());
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.e(TAG, "qq...分享成功!");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.e(TAG, "qq...取消分享");
                }
            });
            sharePlat.share(shareParams);
        }
    }

    /**
     * Bitmap转化成byte[]
     *
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Encodes the bitmap as PNG, which is lossless, so the quality value 100 does not change
        // the output. When needRecycle is true the bitmap is recycled after compressing, so
        // callers must not draw or reuse it afterwards.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out above.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 邀请好友领奖接口
     */
    ViewContract.View.ViewHomeVersion<Integer> receiveBack = new ViewContract.View.ViewHomeVersion<Integer>() {

        @Override
        public void onResult(Integer code) {
            // The reload comes first so the rows reflect the claim. Code 1040 is only logged, and
            // any code not listed is ignored without a message.
            receiveData();//重新刷新数据
            switch (code) {
                case 200://领取成功
                    Log.e(TAG, "...领取成功");
                    Toast.makeText(ShareActivity.this, "恭喜你，领取成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 1040://未完成
                    Log.e(TAG, "...领取未完成");
                    break;
                case 1041://不能重复领取
                    Log.e(TAG, "...已领");
                    Toast.makeText(ShareActivity.this, "您已领取过，请勿再次领取", Toast.LENGTH_SHORT).show();
                    break;
                case 1042://过期
                    Log.e(TAG, "...已过期");
                    Toast.makeText(ShareActivity.this, "抱歉，奖励已过期", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void show() {

        }

        @Override
        public void cancel() {

        }

        // A failed claim request is ignored and leaves the list as it was.
        @Override
        public void onFailure(String msg) {
        }
    };

    /**
     * 请求的回调
     */
    ViewContract.View.ViewHomeVersion<ShareBean> httpBack = new ViewContract.View.ViewHomeVersion<ShareBean>() {
        @Override
        public void show() {

        }

        @Override
        public void cancel() {

        }

        @Override
        public void onResult(ShareBean shareBean) {
            // A null bean is treated as the campaign having ended.
            if (shareBean != null) {
                actId = shareBean.getAct_id();
                inviteNum = shareBean.getInvite_num();
                activeUrl = shareBean.getAct_url();
                ruleUrl = shareBean.getRule_url();
                // The rows are replaced only when the server returns at least one group. An empty
                // or missing group list keeps the rows from the previous load.
                if (shareBean.getGroup_data() != null && shareBean.getGroup_data().size() > 0) {
                    data.clear();
                    data.addAll(shareBean.getGroup_data());
                    shareAdapter.notifyDataSetChanged();
                }
                String displayText="邀请"+inviteNum+"名好友注册熊孩宝 \n即赠送免费会员";
                inviteContent.setText(displayText);
            } else {
                inviteContent.setText("很遗憾，活动结束!");
                ruleUrl = null;
                activeUrl = null;
            }
        }

        @Override
        public void onFailure(String msg) {
            // On failure, the prompt falls back to text without a count, and clearing both
            // addresses disables sharing and the rule page until a later load succeeds.
            inviteContent.setText("邀请好友注册熊孩宝 \n即赠送免费会员");
            ruleUrl = null;
            activeUrl = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束分享
        ShareSDK.stopSDK(this);
        // Only the last decoded share image is held here. The check skips recycling when no
        // WeChat-type share happened or the image is already recycled.
        if(bmp!=null && !bmp.isRecycled()){
            bmp.recycle();
        }
    }
}
