/*
 * Calls the invite-activity endpoints and passes the results to a ViewHomeVersion callback. Both
 * methods build a JSON request, encrypt it with AESHelper and post it through ShareService, which
 * takes the full URL on each call. Each method calls show before the request and cancel on every
 * reply or failure. shareActive decrypts the reply's data and parses it into a ShareBean, while
 * shareReward hands back only the reply's code.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.ShareBean;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.Code;
import com.privenex.parent.utils.GsonUtils;
import com.privenex.parent.utils.StringUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Invite-friends activity: the running activity with its invite groups, and claiming the reward of
 * one group. The request JSON goes AES-encrypted in the one "data" parameter.
 */
public class ShareModel extends HttpContract {

    private static final String BASE_URL = "https://share.example/";

    interface ShareService {
        @POST()
        Call<ResponseBody> post(@Url String url, @Query("data") String data);
    }

    /**
     * Each instance builds its own client with sixty-second timeouts and connection retry, then
     * binds Retrofit to that client.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private Retrofit retrofit;

    public ShareModel() {
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * The running invite activity. onResult gets null when there is none (activity ended).
     */
    @Override
    public void shareActive(String user_id, String token, final ViewContract.View.ViewHomeVersion callback,
                            final Context context) throws EmptyException {
        super.shareActive(user_id, token, callback, context);
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user_id);
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        // This show pairs with the cancel that both callback methods make first.
        callback.show();
        ShareService service = retrofit.create(ShareService.class);
        Call<ResponseBody> call = service.post(BASE_URL + "parents/share/active", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // cancel runs before any parsing, so the progress view closes even when parsing
                // fails.
                callback.cancel();
                try {
                    ResponseBody body = response.body();
                    // Retrofit leaves body null for a non-2xx HTTP status, and that case reports
                    // the generic failure message.
                    if (body == null) {
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        return;
                    }
                    // string() consumes and closes the body; the raw reply is then logged.
                    String result = body.string();
                    Log.e("httpBack", result);
                    JSONObject job = new JSONObject(result);
                    int code = job.getInt("code");
                    if (code == 200) {
                        // optString gives "" for a missing data key, and decrypt returns null for
                        // blank or undecryptable text; the isEmpty check then chooses between
                        // onResult(null) and a parsed ShareBean.
                        String d = AESHelper.decrypt(job.optString("data"), AESHelper.getKey());
                        if (StringUtils.isEmpty(d)) {
                            callback.onResult(null);
                        } else {
                            callback.onResult(GsonUtils.GsonToBean(d, ShareBean.class));
                        }
                    } else {
                        // Codes other than 200 go through Code.code to an error message for
                        // onFailure.
                        callback.onFailure(Code.code(context, code));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.cancel();
                // Transport failures, such as a timeout or no network, report the connect_out
                // message.
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    /**
     * Claims the reward of invite group ap_id. onResult gets the server's code: 200 claimed,
     * 1040 not complete yet, 1041 already claimed, 1042 expired.
     */
    @Override
    public void shareReward(String user_id, String ap_id, String token, final ViewContract.View.ViewHomeVersion callback,
                            final Context context) throws EmptyException {
        super.shareReward(user_id, ap_id, token, callback, context);
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user_id);
            // ap_id names the invite group whose reward is being claimed.
            json.put("ap_id", ap_id);
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        ShareService service = retrofit.create(ShareService.class);
        // This uses the same service method as shareActive; only the URL differs.
        Call<ResponseBody> call = service.post(BASE_URL + "parents/share/reward", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        return;
                    }
                    String result = body.string();
                    Log.e("httpBack", result);
                    // Every code goes to onResult as an Integer, whether it is 200 or not, so the
                    // view decides what it means. Only a null body, unreadable text, or JSON
                    // without an integer code goes to onFailure.
                    callback.onResult(new JSONObject(result).getInt("code"));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.cancel();
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }
}
