/*
 * Sends account, device, binding and home-screen requests for the parent app and turns each server
 * reply into a call on a view callback. The constructor builds one Retrofit instance over an
 * OkHttpClient, and every request method uses it the same way. Each method first calls the
 * matching HttpContract method, which may throw EmptyException. It then packs its arguments into a
 * JSONObject, passes the JSON text through AESHelper.encrypt and enqueues an asynchronous call
 * through an HttpService proxy. In the reply, code 200 (and a few extra codes for some methods)
 * goes to the callback's success method, and other codes go to onFailure with the text from
 * Code.code. An HTTP error or an unreadable body gives code_saozuoshibai, and a transport failure
 * gives connect_out.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Home;
import com.privenex.parent.bean.User;
import com.privenex.parent.bean.Version;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.HttpService;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.ChannelUtils;
import com.privenex.parent.utils.Code;
import com.privenex.parent.utils.GsonUtils;
import com.privenex.parent.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * 联网请求注册
 */

public class UserModel extends HttpContract {

    /**
     * Serves both as the Retrofit base URL and as the prefix of the full endpoint URL that most
     * methods pass to HttpService, for example BASE_URL + "parents/user/login". The trailing slash
     * matters for that concatenation: without it "device" would be glued onto the host name.
     * NewRegisterDevice is the only method that passes something other than a BASE_URL-based URL
     * as its first argument.
     */
    private static final String BASE_URL = "https://api.parentcare.example/";

    /**
     * Assigned only in the constructor and shared by every request method. Each call creates a
     * fresh HttpService proxy from it, so all requests share the same client settings and base
     * URL.
     */
    private Retrofit retrofit;
    /**
     * A package-visible instance field that the constructor configures and builds once. OkHttp
     * copies the builder's settings into the client at build(), so changing this builder after
     * construction does not affect the client Retrofit already holds.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    public UserModel() {
        // The connect, read and write phases each get 60 seconds, so a stalled request can wait up
        // to a minute in one phase before the enqueued callback's onFailure reports connect_out.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        // Lets OkHttp retry some connection-level failures on its own. The onFailure handlers
        // below therefore only see errors that remain after those retries.
        builder.retryOnConnectionFailure(true);
        // The built client is handed to Retrofit below; every HttpService call made from this
        // instance goes through it.
        final OkHttpClient okHttpClient = builder.build();
        // Every HttpService call in this class returns Call<ResponseBody> and the handlers parse
        // the raw text themselves with org.json. The Gson converter registered here is therefore
        // not what turns replies into objects: GsonUtils does that after the code check.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * @param device_unique 设备唯一标识
     * @param device_token  设备token
     * @param device        手机型号
     * @param system_ver    安卓版本
     * @param device_type   设备类型
     * @param is_umeng      是否友盟
     * @param mobile_brand  手机品牌
     * @param callback      链接失败或成功后返回结果
     */
    @Override
    public void RegisterDevice(final String device_unique, String device_token, String device,
                               String system_ver, final String device_type, String is_umeng, String mobile_brand,
                               final ViewContract.View.ViewRegDevice callback, final Context context) throws EmptyException {

        // The superclass runs first. If it throws EmptyException, nothing below runs: no JSON is
        // built and no request is sent. Because this method declares the exception, it reaches the
        // caller instead of being caught here.
        super.RegisterDevice(device_unique, device_token, device, system_ver, device_type, is_umeng, mobile_brand, callback, context);
        // new JSONObject() itself does not throw, so json is never null by the time toString()
        // runs below. If a put fails, the object built up to that point is what gets encrypted and
        // sent.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_unique", device_unique);
            json.put("device_token", device_token);
            json.put("device", device);
            // The OS version gets a fixed prefix, so a system_ver of "13" is sent as "Android_13".
            json.put("system_ver", "Android_" + system_ver);
            json.put("device_type", device_type);
            json.put("is_umeng", is_umeng);
            // app_type is always the integer 1 here; CheckMobileCode sends the same value.
            json.put("app_type", 1);
            json.put("mobile_brand", mobile_brand);
            // The version is looked up for the fixed package name given here, not for
            // context.getPackageName(). When getVersionName returns null, JSONObject.put with a
            // null value removes the key, so the request then has no app_version field at all
            // rather than an empty one.
            json.put("app_version", getVersionName(context.getApplicationContext(), "com.privenex.parent"));
            // The channel value comes from a ChannelUtils built with the caller's context;
            // SetPassword adds the same field.
            json.put("channel_id", new ChannelUtils(context).getChannel());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Logs the full parameter JSON, before encryption, at error level under the tag
        // "httpBack", which is the tag every handler in this class uses for replies too.
        Log.e("httpBack", "参数 = " + json.toString());
        // The request body is the string AESHelper.encrypt returns for the JSON text and the key
        // from AESHelper.getKey(). Every method in this class follows the same step before
        // sending.
        String deviceBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service;
        // retrofit.create builds a new proxy on each call; the proxies are independent, and only
        // the retrofit field is shared.
        service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        call = service.registerDevice(BASE_URL + "device", deviceBase64);
        // enqueue returns at once and the request runs in the background. On Android, Retrofit
        // delivers onResponse and onFailure on the main thread by default, which is why the
        // handlers can call the view callback directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // cancel() runs before any branch, so whatever the caller opened ends for every
                // outcome of a received reply. This method does not call show() itself, so the
                // caller is expected to have done so.
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", "RegisterDevice = " + result);
                        // An empty body reports code_saozuoshibai directly instead of letting the
                        // JSON parser throw. The end result is the same failure text.
                        if (!StringUtils.isEmpty(result)) {

                            JSONObject jsonObject = new JSONObject(result);

                            // The code is read with getString and then parsed, so the server may
                            // send it either as the number 200 or as the text "200"; both become
                            // the int 200.
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                // getString throws JSONException when a key is absent, so a 200
                                // reply missing device_id or rong_cloud_token ends in the
                                // code_saozuoshibai failure. A token that is present but empty is
                                // simply left out of the map.
                                String device_id = jsonObject.getString("device_id");
                                String rong_cloud_token = jsonObject.getString("rong_cloud_token");
                                // The map always holds device_id and holds rong_cloud_token only
                                // when it is non-empty. A receiver must therefore check for the
                                // token key before using it.
                                Map<String, Object> map = new HashMap<>();
                                map.put("device_id", device_id);
                                if (!StringUtils.isEmpty(rong_cloud_token)) {
                                    map.put("rong_cloud_token", rong_cloud_token);
                                }
                                callback.onResult(map);
                            } else {
                                // Any code other than 200 is turned into a message by Code.code
                                // with the same context and passed on unchanged; for example a
                                // reply with code 1005 gives onFailure(Code.code(context, 1005)).
                                String error = Code.code(context, code);
                                callback.onFailure(error);
                            }
                        } else {
                            callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }
                } else {
                    // Reached for non-2xx HTTP statuses; the server's body is not read in this
                    // case.
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.cancel();
                // Called for transport problems such as timeouts or an unreachable host. Here
                // cancel() also runs first, matching onResponse.
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });

    }

    /**
     * Returns the versionName of the given package, or null when the package cannot be found (any
     * exception is caught and printed) or when its versionName is empty. For example, a blank
     * versionName gives null, not "".
     */
    private String getVersionName(Context context, String packageName) {

        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 补充注册
     * @param device_id
     * @param device_token
     * @param context
     * @param callback
     * @throws EmptyException
     */
    @Override
    public void NewRegisterDevice(String device_id, String device_token,
                                  final Context context, final ViewContract.View.ViewRegDevice callback) throws EmptyException {
        // As in RegisterDevice, an EmptyException from the superclass propagates to the caller and
        // no request is sent.
        super.NewRegisterDevice(device_id, device_token, context, callback);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", device_id);
            json.put("device_token", device_token);
            // is_umeng is always the string "1" here, whereas RegisterDevice sends whatever the
            // caller passes in.
            json.put("is_umeng", "1");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String deviceBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        // show() is called only after the superclass check and encryption have succeeded, so a
        // validation failure never opens whatever show() displays.
        callback.show();
        HttpService service;
        service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        // Unlike every other method, the first argument to the service is device_id itself rather
        // than a URL built from BASE_URL, so how the endpoint is reached depends on how
        // HttpService declares newRegisterDevice.
        call = service.newRegisterDevice(device_id, deviceBase64);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful() is not checked here. Retrofit returns a null body() for non-2xx
                // responses, and those are reported through onFailure.
                try {
                    // cancel() is inside the try, so it runs before the body is read, whatever the
                    // body turns out to be.
                    callback.cancel();
                    ResponseBody body = response.body();
                    if (body != null) {
                        String result = body.string();
                        Log.e("httpBack", "NewRegisterDevice  = " + result);
                        // getInt accepts a number or numeric text, so 200 and "200" both match the
                        // check below; a missing or non-numeric code throws JSONException and ends
                        // in code_saozuoshibai.
                        int code = new JSONObject(result).getInt("code");
                        if(code == 200){
                            // Success is reported through onToast with an empty string, not
                            // through onResult, so callers of this method listen on onToast for
                            // the success case.
                            callback.onToast("");
                        }else {
                            String msg = Code.code(context, code);
                            callback.onFailure(msg);
                        }
                    } else {
                        // A missing body is reported with code_saozuoshibai, the same text used
                        // for unreadable replies.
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
                callback.cancel();
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    /**
     * 补充注册IM_Token
     *
     * @param device_id
     * @param type
     * @param callback
     * @throws EmptyException
     */
    @Override
    public void getRongCloudImToken(String device_id, String type,
                                    final ViewContract.View.ViewRegDevice callback, final Context context) throws EmptyException {
        // The superclass check can throw EmptyException, which this method declares and passes to
        // the caller before any request is built.
        super.getRongCloudImToken(device_id, type, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", device_id);
            // type is sent as the caller's string, unchanged; the server decides what it means.
            json.put("type", type);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String deviceBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service;
        service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        // The full URL is BASE_URL plus "custom/getRongCloudImToken". The request body is
        // encrypted exactly as in RegisterDevice.
        call = service.getRongCloudImToken(BASE_URL + "custom/getRongCloudImToken", deviceBase64);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Like RegisterDevice, this method calls cancel() on every reply but never calls
                // show() itself.
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        if (!StringUtils.isEmpty(result)) {

                            JSONObject jsonObject = new JSONObject(result);

                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                // The key must be present or JSONException leads to
                                // code_saozuoshibai. If it is present but empty, onResult receives
                                // an empty map rather than a failure, so the receiver must handle
                                // a success with no token.
                                String rong_cloud_token = jsonObject.getString("rong_cloud_token");
                                Map<String, Object> map = new HashMap<>();
                                if (!StringUtils.isEmpty(rong_cloud_token)) {
                                    map.put("rong_cloud_token", rong_cloud_token);
                                }
                                callback.onResult(map);
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
                            }
                        } else {
                            callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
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

    /**
     * 注册
     *
     * @param emailName
     * @param pass
     * @param confirmPass
     * @param deviceId
     * @param lang
     * @param callback
     */
    @Override
    public void Register(String emailName, String pass, String confirmPass, String deviceId
            , String lang, final ViewContract.View.ViewRegister callback, final Context context) {
        try {
            // The superclass check sits inside the outer try. An EmptyException skips the request
            // and is turned into an onToast with its message at the end of this method, so
            // Register never throws it to its caller.
            super.Register(emailName, pass, confirmPass, deviceId, lang, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("email", emailName);
                json.put("password", pass);
                // repassword is filled from pass, so confirmPass reaches only the superclass call.
                // For example, pass "a1" with confirmPass "b2" sends "a1" under both keys.
                json.put("repassword", pass);
                json.put("device_id", deviceId);
                json.put("lang", lang);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            // The full URL is BASE_URL plus "parents/user/register". show() was called just above,
            // and cancel() in both handlers closes it.
            call = service.register(BASE_URL + "parents/user/register", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            // There is no empty-body check here. An empty string makes new
                            // JSONObject throw JSONException, which ends in the same
                            // code_saozuoshibai failure as RegisterDevice's explicit check.
                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                // msg must be present, because getString throws when it is absent
                                // and sends the reply to the failure path. Its value is not passed
                                // on: onResult receives an empty string, the code 200 and the
                                // constant 1.
                                String msg = jsonObject.getString("msg");
                                callback.onResult("", code, 1);
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e) {
            e.printStackTrace();
            // Validation messages from the superclass are shown through onToast, not onFailure, so
            // they bypass the failure path the view uses for server errors.
            callback.onToast(e.getMessage());
        }
    }


    /**
     * @param c_code
     * @param mobile
     * @param pass
     * @param deviceId
     * @param callback
     */
    @Override
    public void Login(final Context context, String c_code, String mobile, String pass, String deviceId
            , final ViewContract.View.ViewLogin<User> callback) {
        try {
            // A failed superclass check is caught at the end and shown via onToast; no request is
            // made and show() is never called in that case.
            super.Login(context, c_code, mobile, pass, deviceId, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("c_code", c_code);
                json.put("mobile", mobile);
                // The password key is added only when pass is non-empty, so calling with an empty
                // pass sends only c_code, mobile and device_id.
                if (!StringUtils.isEmpty(pass)) {
                    json.put("password", pass);
                }
                json.put("device_id", deviceId);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String deviceBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            call = service.login(BASE_URL + "parents/user/login", deviceBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            // Both 200 and 1022 are treated as success. The whole reply text, not
                            // a sub-object, is turned into a User by GsonUtils, and the code is
                            // passed along so the view can tell the two cases apart.
                            if (code == 200 || code == 1022) {
                                User user = GsonUtils.GsonToBean(result, User.class);
                                callback.onSuccess(user, code);
                            } else {
                                // Any other code becomes a Code.code message on onFailure; no User
                                // is built.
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
        } catch (EmptyException e) {
            e.printStackTrace();
            callback.onToast(e.getMessage());
        }
    }

    /**
     * 用id和token验证登陆
     *
     * @param context
     * @param required
     * @param token
     * @param callback
     */
    @Override
    public void All(final Context context, String required, String token, String behavior, final ViewContract.View.ViewLogin<User> callback) {
        try {
            // If the superclass rejects the arguments, the catch at the end only prints the stack
            // trace. The callback then gets neither show(), onToast nor onFailure, so the view
            // hears nothing for that call.
            super.All(context, required, token, behavior, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                // The parameter named required is sent under the key parents_users_id, together
                // with the token as u_token.
                json.put("parents_users_id", required);
                json.put("u_token", token);
                // behavior is sent as the caller's string; nothing here checks its value.
                json.put("behavior", behavior);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String deviceBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            // The full URL is BASE_URL plus "parents/home/all".
            call = service.all(BASE_URL + "parents/home/all", deviceBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            // The reply is handled exactly like Login: 200 or 1022 produce a User
                            // parsed from the whole reply, and the code is passed to onSuccess.
                            if (code == 200 || code == 1022) {
                                User user = GsonUtils.GsonToBean(result, User.class);
                                callback.onSuccess(user, code);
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
        } catch (EmptyException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * @param c_code
     * @param mobile
     * @param code
     * @param scene
     * @param callback
     */
    @Override
    public void CheckMobileCode(final Context context, String c_code, String mobile, String code, final int scene, final ViewContract.View.ViewRegister callback) {
        try {
            // A failed superclass check is shown through onToast in the catch at the end, and no
            // request is sent.
            super.CheckMobileCode(context, c_code, mobile, code, scene, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("c_code", c_code);
                json.put("mobile", mobile);
                json.put("code", code);
                // app_type is the fixed integer 1, as in RegisterDevice, and scene is sent as an
                // int.
                json.put("app_type", 1);
                json.put("scene", scene);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String deviceBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            // show() runs only once the parameters have passed the superclass check and been
            // encrypted.
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            call = service.checkMobileCode(BASE_URL + "parents/user/checkMobileCode", deviceBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            // Three codes count as success here: 200, 1013 and 1023. The view
                            // receives the code itself plus the scene captured from the call, so
                            // it can tell which request this reply belongs to.
                            if (code == 200 || code == 1013 || code == 1023) {
                                callback.onResult("", code, scene);
                            } else if (code == 1021) {
                                // Code 1021 gets this fixed text instead of a Code.code lookup;
                                // every other code still goes through Code.code below.
                                callback.onFailure("请求校验验证码频繁（5分钟内同一个appkey的同一个号码最多只能校验三次）");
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
            callback.onToast(e1.getMessage());
        }
    }

    /**
     * @param c_code       国家区号
     * @param v_code       收到的验证码
     * @param mobile       手机号
     * @param password     新密码
     * @param repassword   确认新密码
     * @param device_id    设备号
     * @param callback
     */
    @Override
    public void SetPassword(final Context context, String c_code, String v_code, String mobile, String password
            , String repassword, String device_id, final String scene, final ViewContract.View.ViewCheckForgetPassword callback) {
        try {
            // The superclass receives scene and every other argument; an EmptyException stops the
            // request and reaches the view as an onToast message.
            super.SetPassword(context, c_code, v_code, mobile, password, repassword, device_id, scene, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("c_code", c_code);
                json.put("v_code", v_code);
                json.put("mobile", mobile);
                json.put("password", password);
                json.put("repassword", repassword);
                json.put("device_id", device_id);
                // SetPassword also sends the channel, using the same ChannelUtils lookup as
                // RegisterDevice; scene itself is not sent to the server.
                json.put("channel_id", new ChannelUtils(context).getChannel());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            // The full URL is BASE_URL plus "parents/user/setPassword".
            call = service.setPassword(BASE_URL + "parents/user/setPassword", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", "setPassword : " + result);

                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                // On 200 the scene string given by the caller is echoed to
                                // onResult, so a shared view can tell which flow succeeded.
                                callback.onResult(scene);
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
            callback.onToast(e1.getMessage());
        }
    }

    /**
     * @param context
     * @param auth_token
     * @param third_party_id
     * @param device_id
     * @param plat_info
     * @param callback
     */
    @Override
    public void ThirdPartyLogin(final Context context, String auth_token, String third_party_id, String device_id
            , String plat_info, final ViewContract.View.ViewLogin<User> callback) {
        try {
            // As in All, an EmptyException here is only printed in the catch at the end; the view
            // receives no callback for that call.
            super.ThirdPartyLogin(context, auth_token, third_party_id, device_id, plat_info, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("auth_token", auth_token);
                json.put("third_party_id", third_party_id);
                json.put("device_id", device_id);
                // plat_info, auth_token and third_party_id are all passed through unchanged.
                json.put("plat_info", plat_info);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            call = service.thirdPartyLogin(BASE_URL + "parents/user/thirdPartyLogin", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack mmm", result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            // Codes 200, 1022 and 1036 all reach onSuccess, but 1036 replies are
                            // not parsed as a full User.
                            if (code == 200 || code == 1022 || code == 1036) {
                                if (code == 1036) {
                                    // For 1036 only tp_incr_id is read, and it is carried to the
                                    // view in an otherwise empty User through setMsg.
                                    // BindThirdPartyUser accepts a value of the same name as its
                                    // tp_incr_id parameter.
                                    String tp_incr_id = jsonObject.getString("tp_incr_id");
                                    User user = new User();
                                    user.setMsg(tp_incr_id);
                                    callback.onSuccess(user, code);
                                } else {
                                    // For 200 and 1022 the whole reply is turned into a User by
                                    // GsonUtils, as in Login.
                                    User user = GsonUtils.GsonToBean(result, User.class);
                                    callback.onSuccess(user, code);
                                }
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 绑定三方信息
     *
     * @param context
     * @param c_code
     * @param mobile
     * @param tp_incr_id
     * @param deviceId
     * @param callback
     */
    @Override
    public void BindThirdPartyUser(final Context context, String c_code, String mobile, String tp_incr_id
            , String deviceId, final ViewContract.View.ViewLogin<User> callback) {
        try {
            // An EmptyException from this check is only printed in the catch at the end; no
            // callback runs.
            super.BindThirdPartyUser(context, c_code, mobile, tp_incr_id, deviceId, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("c_code", c_code);
                json.put("mobile", mobile);
                // tp_incr_id is added only when non-empty, so an empty value sends just c_code,
                // mobile and device_id.
                if (!StringUtils.isEmpty(tp_incr_id))
                    json.put("tp_incr_id", tp_incr_id);
                json.put("device_id", deviceId);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String deviceBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            // The full URL is BASE_URL plus "parents/user/bindThirdPartyUser".
            call = service.bindThirdPartyUser(BASE_URL + "parents/user/bindThirdPartyUser", deviceBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);

                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            // Success handling matches Login: 200 or 1022 produce a User from the
                            // whole reply.
                            if (code == 200 || code == 1022) {
                                User user = GsonUtils.GsonToBean(result, User.class);
                                callback.onSuccess(user, code);
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @param context
     * @param emailName
     * @param lang
     * @param callback
     */
    @Override
    public void ForgetPassword(final Context context, String emailName
            , String lang, final ViewContract.View.ViewForgetPassword callback) {
        try {
            // A failed superclass check ends in onToast with the exception's message, and no
            // request is made.
            super.ForgetPassword(context, emailName, lang, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("email", emailName);
                json.put("lang", lang);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            // The full URL is BASE_URL plus "parents/user/forgetPassword".
            call = service.forgetPassword(BASE_URL + "parents/user/forgetPassword", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);

                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                // Success carries no data: onResult receives null, so the view
                                // reacts to the call itself, not its argument.
                                callback.onResult(null);
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
            callback.onToast(e1.getMessage());
        }
    }

    /**
     * @param context
     * @param emailName
     * @param password
     * @param repassword
     * @param code
     * @param callback
     */
    @Override
    public void CheckForgetPassword(final Context context, String emailName, String password
            , String repassword, String code, final ViewContract.View.ViewCheckForgetPassword callback) {
        try {
            // The superclass sees all four values first; a failure there is shown through onToast
            // and no request is made.
            super.CheckForgetPassword(context, emailName, password, repassword, code, callback);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("email", emailName);
                json.put("password", password);
                // Unlike Register, repassword here comes from its own parameter, so both values
                // are sent as the caller gave them.
                json.put("repassword", repassword);
                json.put("code", code);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            call = service.checkForgetPassword(BASE_URL + "parents/user/checkForgetPassword", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);

                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                // Success again passes null to onResult; only the fact of success
                                // matters to the view.
                                callback.onResult(null);
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
            callback.onToast(e1.getMessage());
        }
    }

    /**
     * @param emailName
     * @param code
     * @param callback
     * @param context
     */
    @Override
    public void CheckVerifyCode(String emailName, String code, final ViewContract.View.ViewCheckVerifyCode callback, final Context context) {
        try {
            // Unlike the other methods that catch EmptyException, this one reports it through
            // onFailure instead of onToast, so validation errors and server errors reach the view
            // the same way.
            super.CheckVerifyCode(emailName, code, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("email", emailName);
                json.put("code", code);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            // The full URL is BASE_URL plus "parents/user/checkVerifyCode".
            call = service.checkVerifyCode(BASE_URL + "parents/user/checkVerifyCode", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);

                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                // On 200 onResult receives a fixed Chinese text rather than
                                // anything from the reply.
                                callback.onResult("验证成功");
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
            callback.onFailure(e1.getMessage());
        }
    }

    /**
     * 绑定设备
     *
     * @param parents_device_id
     * @param parents_user_id
     * @param children_device_id
     * @param device_name
     * @param device_type
     * @param token
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void BindingReg(String parents_device_id, String parents_user_id
            , String children_device_id, String device_name, String device_type, final String token
            , final ViewContract.View.ViewBind callback, final Context context) throws EmptyException {
        // device_type reaches only this superclass call and is not put into the JSON below. An
        // EmptyException from the check propagates to the caller because this method declares it.
        super.BindingReg(parents_device_id, parents_user_id, children_device_id, device_name,
                device_type, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("parents_device_id", parents_device_id);
            // The parameter parents_user_id is sent under the key parents_users_id, the same key
            // All uses.
            json.put("parents_users_id", parents_user_id);
            json.put("children_device_id", children_device_id);
            json.put("device_name", device_name);
            json.put("u_token", token);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service;
        service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        // The full URL is BASE_URL plus "parents/reg/bindDevice". show() was called just above,
        // and both handlers call cancel().
        call = service.bindingReg(BASE_URL + "parents/reg/bindDevice", jsonBase64);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt accepts either a number or numeric text for code; a missing code
                        // throws JSONException and ends in code_saozuoshibai.
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // device_info 是 JSON 字符串，含 device 和 system_ver
                            String data = jsonObject.getString("device_info");
                            // This json is a new local inside the callback, separate from the
                            // request object built above; it holds the parsed device_info.
                            JSONObject json = new JSONObject(data);
                            String device = json.getString("device");
                            String systemVer = json.getString("system_ver");
                            // The two values are joined with "#", for example device "Pixel" and
                            // system_ver "14" give "Pixel#14". A receiver that splits on "#" gets
                            // exactly two parts only when neither value contains "#".
                            callback.onResult(device + "#" + systemVer);
                        } else {
                            String error = Code.code(context, code);
                            // Non-200 codes are logged under "httpBack" before being reported; the
                            // message is the one Code.code returns.
                            Log.e("httpBack", "mmmmm error : " + error);
                            callback.onFailure(error);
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

    /**
     * 升级提示
     */
    @Override
    public void SelectVersionName(String type, String version, final String token
            , final ViewContract.View.ViewHomeVersion callback, final Context context, String deviceId) {
        try {
            // If the superclass rejects the arguments, the catch at the end only prints the stack
            // trace and the view gets no callback.
            super.SelectVersionName(type, version, token, callback, context, deviceId);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("type", type);
                json.put("version", version);
                json.put("u_token", token);
                // device_id is optional: it is sent only when deviceId is non-empty, while type,
                // version and u_token are always sent.
                if (!StringUtils.isEmpty(deviceId))
                    json.put("device_id", deviceId);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            call = service.selectVersionName(BASE_URL + "custom/version", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // data is read as a string and handed to GsonUtils, so it may
                                // arrive either as a nested object (getString returns its JSON
                                // text) or as a JSON string; both become a Version.
                                String d = jsonObject.getString("data");
                                Version version = GsonUtils.GsonToBean(d, Version.class);
                                callback.onResult(version);
                            } else {
                                // Code 202 is reported through onFailure with the yijing_zuixin
                                // text. Code.code is still called for it, but its return value is
                                // not used.
                                if (code == 202) {
                                    Code.code(context, code);
                                    callback.onFailure(context.getResources().getString(R.string.yijing_zuixin));
                                } else {
                                    // Codes other than 200 and 202 use the Code.code message, like
                                    // the other methods.
                                    String msg = Code.code(context, code);
                                    callback.onFailure(msg);
                                }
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @param deviceId 设备号
     * @param language
     * @param token    token
     * @param context
     * @param callback 回调
     */
    @Override
    public void SelectHome(String deviceId, String language, final String token, final ViewContract.View.ViewHome callback, final Context context) {
        try {
            // As in SelectVersionName, a failed superclass check is only printed; the view gets no
            // callback.
            super.SelectHome(deviceId, language, token, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                // The parameter language is sent under the key "lang".
                json.put("lang", language);
                json.put("device_id", deviceId);
                json.put("u_token", token);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service;
            service = retrofit.create(HttpService.class);
            Call<ResponseBody> call;
            // The full URL is BASE_URL plus "parents/home/info".
            call = service.selectHome(BASE_URL + "parents/home/info", jsonBase64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);

                            JSONObject jsonObject = new JSONObject(result);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {

                                // monitor_time 是 JSON 字符串，含 monitor_months 和 monitor_days
                                String jst = jsonObject.getString("monitor_time");
                                JSONObject jsonTime = new JSONObject(jst);
                                String monitor_months = jsonTime.getString("monitor_months");
                                String monitor_days = jsonTime.getString("monitor_days");
                                // The months and days are joined with "#", for example "3#15".
                                // onResult runs before menus is read, so if menus is missing the
                                // JSONException path then also calls onFailure: one reply can
                                // trigger both onResult and onFailure.
                                callback.onResult(monitor_months + "#" + monitor_days);

                                String d = jsonObject.getString("menus");
                                // getString turns a boolean false into "false", so a boolean false
                                // and the text "false" both lead to onSuccess(null); anything else
                                // is parsed as a JSON list of Home.
                                if (!d.equals("false")) {
                                    List<Home> retList = GsonUtils.jsonToList(d, Home.class);
                                    callback.onSuccess(retList);
                                } else {
                                    callback.onSuccess(null);
                                }
                            } else {
                                String error = Code.code(context, code);
                                callback.onFailure(error);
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
        } catch (EmptyException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 检验国家和手机号码
     *
     * @param c_code
     * @param mobile
     * @param callback
     * @throws EmptyException
     */
    @Override
    public void CheckMobile(String c_code, String mobile
            , final ViewContract.View.ViewCheckMobile callback, final Context context) throws EmptyException {
        // The superclass check can throw EmptyException straight to the caller, since this method
        // declares it and does not catch it.
        super.CheckMobile(c_code, mobile, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("c_code", c_code);
            json.put("mobile", mobile);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The JSON holds only c_code and mobile; the rest of the request path matches the other
        // methods.
        String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service;
        service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        call = service.checkMobile(BASE_URL + "parents/user/checkMobile", jsonBase64);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Neither handler calls cancel(), and the method never calls show(); the view is
                // only told the result or the failure.
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = Integer.parseInt(jsonObject.getString("code"));
                        if (code == 200) {
                            // is_exist is passed to onSuccess exactly as the reply's string value;
                            // this method does not interpret it.
                            String is_exist = jsonObject.getString("is_exist");
                            callback.onSuccess(is_exist);
                        } else {
                            String error = Code.code(context, code);
                            callback.onFailure(error);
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
                // Transport failures give connect_out, as elsewhere, but without a preceding
                // cancel().
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    /**
     * @param device_id
     * @param command
     * @param token
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void command(String device_id, String command, String token
            , final ViewContract.View.ViewCommand callback, final Context context) throws EmptyException {
        // Like CheckMobile, this method never calls show() or cancel(). An EmptyException from the
        // superclass propagates to the caller.
        super.command(device_id, command, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", device_id);
            json.put("command", command);
            json.put("u_token", token);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The JSON with device_id, command and u_token is encrypted like every other request.
        String jsonBase64 = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service;
        service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        // The full URL is BASE_URL plus "parents/instruction/command".
        call = service.command(BASE_URL + "parents/instruction/command", jsonBase64);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        JSONObject jsonObject = new JSONObject(result);
                        // The code still has to be present and numeric text: a missing key throws
                        // JSONException and ends in code_saozuoshibai instead of reaching
                        // onSuccess.
                        int code = Integer.parseInt(jsonObject.getString("code"));
                        // Every parsed code, 200 or not, goes to onSuccess as its decimal text,
                        // e.g. 200 becomes "200". Only HTTP errors, unreadable responses and
                        // transport errors reach onFailure.
                        callback.onSuccess(String.valueOf(code));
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
                // Transport failures give connect_out; as with CheckMobile, no cancel() precedes
                // it.
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

}
