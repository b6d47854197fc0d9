/*
 * Reads and updates the device's app-control lists on the app server. Two fetch methods send an
 * AES-encrypted token and decode the encrypted "data" field of a code/data envelope into a list of
 * AppsRestricts. The update method builds a larger payload. It then picks one of two endpoints
 * depending on whether isControlApp is null, and wraps the call in show/cancel. In the fetch
 * methods, EmptyException from the base-class check is caught locally, so no callback follows a
 * failed check.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.HttpService;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.Code;
import com.privenex.parent.utils.GsonUtils;
import com.privenex.parent.utils.StringUtils;

import java.io.IOException;
import java.util.List;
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

public class AppsRestrictsModel extends HttpContract {

    private Retrofit retrofit;
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    /**
     * Builds the one Retrofit instance shared by all three methods. It has the same timeouts and
     * retry setting as ActivityModel.
     */
    public AppsRestrictsModel(){
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60,TimeUnit.SECONDS);
        builder.writeTimeout(60,TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();

        //Retrofit 设置baseUrl,必须以/结尾
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.parentapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
    /**
     * Fetches the control list with a fixed "1" passed to selectRestrictsApps next to the device
     * id. It delivers a list, or null, through onSuccess.
     */
    @Override
    public void SelectRestrictsApps(String deviceId, String token, final ViewContract.View.ViewRestrictsApps callback, final Context context) {
        try {
            // If this check throws, the catch at the end only prints the trace. The callback is
            // never called, so the view gets neither success nor failure.
            super.SelectRestrictsApps(deviceId, token, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("u_token", token);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            HttpService service = retrofit.create(HttpService.class);
            Call<ResponseBody> call = service.selectRestrictsApps(deviceId, "1", data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        ResponseBody body = response.body();
                        // The null-body case is handled in the else branch at the end rather than
                        // by an early return. It still ends in the generic failure message.
                        if (body != null) {
                            String result = body.string();
                            JSONObject job = new JSONObject(result);
                            int code = job.getInt("code");
                            if (code == 200) {
                                String aesData = job.getString("data");
                                String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                                Log.e("httpBack", "data = " + data);
                                if (StringUtils.isEmpty(data)) {
                                    callback.onSuccess(null);
                                } else {
                                    Log.e("httpBack", data);
                                    try {
                                        // Conversion sits in its own try. Any exception from
                                        // GsonUtils is reported as onSuccess(null), which the view
                                        // sees exactly like an empty result.
                                        List<AppsRestricts> retList = GsonUtils.jsonToList(data, AppsRestricts.class);
                                        callback.onSuccess(retList);
                                    } catch (Exception e) {
                                        callback.onSuccess(null);
                                    }
                                }
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
                            }
                        } else {
                            callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onFailure(context.getResources().getString(R.string.connect_out));
                }
            });
        } catch (EmptyException e) {
            // Only the stack trace is printed. No request is queued and no callback is made.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full app list through selectRestrictsAppsAll. It follows the same
     * decrypt-then-convert path as SelectRestrictsApps, but without the inner try around
     * conversion. Only IOException and JSONException are turned into onFailure here.
     */
    @Override
    public void SelectRestrictsAppsAll(String deviceId, String token, final ViewContract.View.ViewRestrictsApps callback, final Context context) {
        try {
            super.SelectRestrictsAppsAll(deviceId, token, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("u_token", token);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

            HttpService service = retrofit.create(HttpService.class);
            Call<ResponseBody> call = service.selectRestrictsAppsAll(deviceId, data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        ResponseBody body = response.body();
                        if (body == null) {
                            callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                            return;
                        }
                        String result = body.string();
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            String aesData = job.getString("data");
                            String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                            if (StringUtils.isEmpty(data)) {
                                callback.onSuccess(null);
                            } else {
                                Log.e("httpBack", data);
                                // Conversion errors other than the two caught exception types are
                                // not turned into onFailure here, unlike SelectRestrictsApps.
                                List<AppsRestricts> retList = GsonUtils.jsonToList(data, AppsRestricts.class);
                                callback.onSuccess(retList);
                            }
                        } else {
                            String error = Code.code(context, code);
                            callback.onFailure(error);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onFailure(context.getResources().getString(R.string.connect_out));
                }
            });
        } catch (EmptyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves changes to app control. The request is sent to a group endpoint or a per-app endpoint,
     * and callback.onResult("") signals success.
     */
    @Override
    public void DeleteRestrictsApps(String isControlApp, String deviceId, String isControl, String isGroup_id, String isControlAppId, String cancleControlAppIds, String token, final ViewContract.View.ViewRestrictsAppDelete callback, final Context context) {
        super.DeleteRestrictsApps(isControlApp, deviceId, isControl, isGroup_id, isControlAppId, cancleControlAppIds, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            // is_control and group_id are added only when non-empty, so the server receives them
            // only when the caller supplies them. The remaining four keys are always written, even
            // when their values are null.
            if (!StringUtils.isEmpty(isControl)){
                json.put("is_control", isControl);
            }
            if (!StringUtils.isEmpty(isGroup_id)){
                json.put("group_id", isGroup_id);
            }
            // device_id is sent as a string here, whereas ActivityModel converts it to an integer.
            json.put("device_id", deviceId);
            json.put("is_control_app_id", isControlAppId);
            json.put("cancle_control_app_id", cancleControlAppIds);
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

        // show() is paired with cancel() in both onResponse and onFailure, so the waiting state
        // always closes once the call finishes.
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        // A null isControlApp selects updateGroupAppInfo, and any non-null value, including an
        // empty string, selects updateControlAppInfo. The full URL is passed to the service method
        // rather than relying on the base URL.
        if (isControlApp == null){
            call = service.deleteRestrictsApps("https://api.parentapp.example/".concat("parents/app/updateGroupAppInfo"), data);
        }else {
            call = service.deleteRestrictsApps("https://api.parentapp.example/".concat("parents/app/updateControlAppInfo"), data);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // cancel() runs first inside the try, so it happens before the null-body check
                    // and before any parse error is caught.
                    callback.cancel();
                    ResponseBody body = response.body();
                    if (body == null) {
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        return;
                    }
                    String result = body.string();
                    Log.e("httpBack", result);
                    JSONObject job = new JSONObject(result);
                    int code = job.getInt("code");
                    if (code == 200) {
                        // Success passes an empty string to onResult; the view gets no message
                        // from the server.
                        callback.onResult("");
                    } else {
                        String error = Code.code(context, code);
                        callback.onFailure(error);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure also closes the waiting state before reporting
                // R.string.connect_out.
                callback.cancel();
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }
}
