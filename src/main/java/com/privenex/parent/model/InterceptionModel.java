/*
 * Fetches and changes a device's call and SMS interception data over HTTP through one Retrofit
 * client built in the constructor. Each public method first lets the superclass check its
 * arguments. It then puts the token (and, for writes, the device id and operation) into a JSON
 * object, AES-encrypts it with AESHelper's key and enqueues the request asynchronously. Replies
 * are JSON with a numeric "code", where 200 means success; for the two list queries the "data"
 * field is itself AES-encrypted JSON that is decrypted and mapped to beans. Results and errors
 * come back only through the supplied view callback, never as return values.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.InterCall;
import com.privenex.parent.bean.InterMessage;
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

public class InterceptionModel extends HttpContract {
    /**
     * The builder is only read in the constructor, so changing it later does not reach the client
     * already built into retrofit.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private Retrofit retrofit;

    public InterceptionModel() {
        // Every request this instance sends gets 60-second connect, read and write timeouts, plus
        // automatic retry on connection failure.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        // All HttpService calls resolve against this base address with a Gson converter, yet every
        // method here asks for a raw ResponseBody and parses it by hand.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.family-guard.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    @Override
    public void SelectCallInterception(String deviceId, String token, ViewContract.View.ViewInterception callback,
                                       Context context) throws EmptyException {
        // If the superclass check throws EmptyException, nothing below runs: no request is sent
        // and the callback is never called.
        super.SelectCallInterception(deviceId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server receives only the encrypted form of {"u_token": token}; the device id is
        // passed to the service method as a separate argument.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.selectCallInterception(deviceId, data);
        // enqueue returns at once, and on Android Retrofit delivers onResponse and onFailure on
        // the main thread, so the callback may touch views.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Retrofit gives a null body for non-2xx HTTP statuses, so a server error such
                    // as 500 also takes this generic-failure branch.
                    if (body == null) {
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        return;
                    }
                    // string() reads the whole body and closes it, so it can be consumed only
                    // once.
                    String result = body.string();
                    Log.e("httpBack", result);
                    JSONObject job = new JSONObject(result);
                    int code = job.getInt("code");
                    // Example: for {"code":200,"data":"<cipher>"} the data field is decrypted, and
                    // an empty result gives onSuccess(null) rather than an empty list, so views
                    // must handle null.
                    if (code == 200) {
                        String aesData = job.getString("data");
                        String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                        if (StringUtils.isEmpty(data)) {
                            callback.onSuccess(null);
                        } else {
                            Log.e("httpBack", data);
                            List<InterCall> retList = GsonUtils.jsonToList(data, InterCall.class);
                            callback.onSuccess(retList);
                        }
                    } else {
                        // Any other code, for example 401, is turned by Code.code into the message
                        // given to onFailure.
                        String msg = Code.code(context, code);
                        callback.onFailure(msg);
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
                // A transport failure here reports the exception's own text, not a string resource
                // as the other methods do.
                callback.onFailure(t.toString());
            }
        });

    }

    @Override
    public void SelectSmsInterception(String deviceId, String token, ViewContract.View.ViewInterception callback,
                                      Context context) throws EmptyException {
        super.SelectSmsInterception(deviceId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same request shape as the call query; only the service endpoint and the bean type,
        // InterMessage, differ.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.selectSmsInterception(deviceId, data);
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
                    Log.e("httpBack", result);
                    JSONObject job = new JSONObject(result);
                    int code = job.getInt("code");
                    if (code == 200) {
                        String aesData = job.getString("data");
                        String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                        if (StringUtils.isEmpty(data)) {
                            callback.onSuccess(null);
                        } else {
                            Log.e("httpBack", data);
                            List<InterMessage> retList = GsonUtils.jsonToList(data, InterMessage.class);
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
                // Network failures in this query report the connect_out resource.
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });

    }

    @Override
    public void DeleteSms(String childDeviceId, String token, ViewContract.View.ViewInterceptionDelete callback,
                          Context context) throws EmptyException {
        super.DeleteSms(childDeviceId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", childDeviceId);
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This payload carries device_id inside the encrypted JSON, whereas the two queries pass
        // the id alongside it.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        // show() is matched by cancel() on both the response and the failure path, so the progress
        // indicator is always dismissed.
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.deleteSms(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                // Only 2xx statuses are parsed; any other status reports the generic message
                // without reading the body.
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        int code = new JSONObject(result).getInt("code");
                        if (code == 200) {
                            // On code 200 a fixed success string goes to onResult; this reply has
                            // no data field to decrypt.
                            String msg = "删除成功";
                            callback.onResult(msg);
                        } else {
                            String msg = Code.code(context, code);
                            callback.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }
                } else {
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

    @Override
    public void UpdateInterception(String deviceId, String oper, String token, ViewContract.View.ViewInterceptionUpdate callback,
                                   Context context) throws EmptyException {
        super.UpdateInterception(deviceId, oper, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", deviceId);
            // oper is sent exactly as given; which values are valid is left to the server.
            json.put("oper", oper);
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        // The full address is built here from the base address plus the update path, instead of
        // being fixed in the service interface.
        Call<ResponseBody> call = service.updateInterception("https://api.family-guard.example/"+ "parents/intercept/updateInterceptStatus", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        int code = new JSONObject(result).getInt("code");
                        if (code == 200) {
                            // Success carries no payload: onResult receives null.
                            callback.onResult(null);
                        } else {
                            String msg = Code.code(context, code);
                            callback.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }
                } else {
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
