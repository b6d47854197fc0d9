/*
 * Sends the parent app's settings, feedback, child-control and recharge requests to the server and
 * reports each outcome to a view callback. Each method first calls the matching HttpContract
 * method, which may throw EmptyException. It then builds a JSON payload, encrypts the whole text
 * with AESHelper and its key, and queues an asynchronous Retrofit call. Replies arrive as raw
 * ResponseBody text, and the JSON "code" field decides the branch: 200 goes to onResult or
 * onSuccess, and other codes go through Code.code to onFailure. Some replies carry an
 * AES-encrypted "data" field that is decrypted with the same key before parsing.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import anet.channel.util.Utils;

import com.privenex.parent.R;
import com.privenex.parent.base.ApiUtil;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.HelpFeedback;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.HttpService;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.Code;
import com.privenex.parent.utils.GsonUtils;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every override calls its super method before doing anything else. When that call throws
 * EmptyException, some methods catch it and pass the exception message to callback.onFailure. The
 * others declare it and let it reach the caller, and in both cases no request is sent and show()
 * is never called.
 */
public class SettingsModel extends HttpContract {

    /**
     * Built once in the constructor and shared by every request method. Each method still calls
     * retrofit.create(HttpService.class) again for every request.
     */
    private Retrofit retrofit;
    /**
     * Field initialisers run before the constructor body, so this builder already exists when the
     * constructor sets its timeouts. uploadOne declares a local variable of the same name but of
     * type MultipartBody.Builder, which hides this field inside that method.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    public SettingsModel(){
        // Connect, read and write timeouts are each 30 seconds. retryOnConnectionFailure(true)
        // lets OkHttp retry a request quietly after a connection-level failure before Retrofit
        // reports onFailure.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        // Every call in this class is declared as Call<ResponseBody>, so Retrofit's built-in
        // handling returns the raw body and the Gson converter is never used for these replies.
        // Each reply is parsed by hand with org.json.
        retrofit = new Retrofit.Builder().baseUrl("https://api.service.example/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

    }
    //修改密码
    @Override
    public void UpdatePassword(String parents_users_id, String oldpassword, String password, String repassword, String token, ViewContract.View.ViewSettings callback, final Context context) {
        // When the check in super.UpdatePassword throws EmptyException, control jumps to the outer
        // catch. No payload is built, show() is not called, and the callback receives only
        // onFailure with the exception's message.
        try {
            super.UpdatePassword(parents_users_id, oldpassword, password, repassword, token,callback,context);

            // JSONObject's no-argument constructor does not throw, so json is never null after
            // this block. Under Android's JSONObject, putting a null value removes that key, so a
            // null argument leaves its field out of the payload.
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("parents_users_id", parents_users_id);
                json.put("oldpassword",oldpassword);
                json.put("password",password);
                json.put("repassword",repassword);
                json.put("u_token",token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The full JSON text, u_token included, is encrypted into one string with
            // AESHelper.getKey(). That single string is the only request data passed to the
            // service along with the URL.
            final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

            // show() runs only after the payload is built, so an exception earlier leaves no
            // indicator to dismiss. Both onResponse and onFailure below call cancel() before they
            // report anything, which pairs every show() with exactly one cancel().
            callback.show();
            HttpService service = retrofit.create(HttpService.class);
            // An absolute URL is passed as the first argument, together with the encrypted
            // payload.
            Call<ResponseBody> call=service.updatePassword("https://api.service.example/"+"parents/user/changePassWord",data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    // isSuccessful() is true only for HTTP 2xx. Any other status skips body
                    // parsing and reports the generic code_saozuoshibai string.
                    if(response.isSuccessful()){
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            // The code is read with getString and then parsed, so a reply of
                            // {"code":200} and one of {"code":"200"} both give 200. A non-numeric
                            // value makes Integer.parseInt throw NumberFormatException, which is
                            // not one of the two exception types caught below.
                            int code = Integer.parseInt(new JSONObject(result).getString("code"));
                            if(code == 200){

                                // On success onResult receives an empty string. No server message
                                // is forwarded by this method.
                                callback.onResult("");
                            }else {
                                // Code.code turns the numeric server code into a message using the
                                // context's resources. That message is what the view shows.
                                String msg = Code.code(context, code);
                                callback.onFailure(msg);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON and a failed body read end the same way, with the
                            // generic code_saozuoshibai message. The view cannot tell these two
                            // cases apart.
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

        }catch (EmptyException e){
            e.printStackTrace();
            // The text comes from the EmptyException raised by the superclass check, so the
            // message shown is whatever that check put into the exception.
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * 修改孩子昵称
     *
     * @param device_id
     * @param name
     * @param token
     * @param callback
     * @param context
     */
    @Override
    public void UpdateChildName(String device_id, String name, String token, ViewContract.View.ViewSettings callback, final Context context) {
        // Same try/catch structure as UpdatePassword: a failed check is reported through onFailure
        // and not thrown. The payload holds device_id, name and u_token, and a successful reply
        // forwards the server's msg field.
        try {
            super.UpdateChildName(device_id,name,token,callback, context);

            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("device_id",device_id);
                json.put("name",name);
                json.put("u_token",token);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service = retrofit.create(HttpService.class);
            Call<ResponseBody> call=service.updateChildName("https://api.service.example/"+"parents/user/changeChildName",data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if(response.isSuccessful()){
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack 11 2", result);
                            JSONObject job = new JSONObject(result);

                            // getInt accepts both a number and a numeric string. A missing or
                            // non-numeric code throws JSONException and ends in the generic
                            // failure message.
                            int code = job.getInt("code");
                            if(code == 200){
                                // On success the reply must contain msg. If it is absent,
                                // getString throws JSONException, and a server-side success
                                // reaches the view as the generic failure.
                                String msg = job.getString("msg");
                                callback.onResult(msg);
                            }else {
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

        }catch (EmptyException e){
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }

    }

    @Override
    public void UpdateChildNameNew(final String device_id, String update_data, final String name, final String sex, final String birthday, final String relationship, final String is_locked, final String is_uninstall, final String token, final ViewContract.View.ViewSettings callback, final Context context) throws EmptyException {
            // There is no try around this check, so EmptyException reaches the caller directly. In
            // that case nothing is shown and nothing is sent.
            super.UpdateChildNameNew(device_id, update_data, name, sex, birthday, relationship, is_locked, is_uninstall, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", device_id);
            json.put("u_token", token);
            Log.e("httpBack 11", "..zhengchang正常");
            JSONArray array = new JSONArray();
            List<JSONObject> arrayList = new ArrayList<JSONObject>();
            // Each field that StringUtils.isEmpty reports as non-empty is put into this one
            // jsonUpdate object, so update_data carries only the fields given. For example, name
            // "Tom", sex "1" and the other four empty give update_data {"name":"Tom","sex":"1"}.
            JSONObject jsonUpdate = new JSONObject();

            if (!StringUtils.isEmpty(name)) {
                jsonUpdate.put("name", name);
                arrayList.add(jsonUpdate);
            }
            if (!StringUtils.isEmpty(sex)) {
                jsonUpdate.put("sex", sex);
                arrayList.add(jsonUpdate);
            }
            if (!StringUtils.isEmpty(birthday)) {
                jsonUpdate.put("birthday", birthday);
                arrayList.add(jsonUpdate);
            }
            if (!StringUtils.isEmpty(relationship)) {
                jsonUpdate.put("relationship", relationship);
                arrayList.add(jsonUpdate);
            }
            if (!StringUtils.isEmpty(is_locked)) {
                jsonUpdate.put("is_locked", is_locked);
                arrayList.add(jsonUpdate);
            }
            if (!StringUtils.isEmpty(is_uninstall)) {
                jsonUpdate.put("is_uninstall", is_uninstall);
                arrayList.add(jsonUpdate);
            }
            // update_data is stored as a nested JSON object inside the outer payload, and the
            // outer payload is then encrypted as a whole. The update_data string parameter of this
            // method is not part of what is sent.
            json.put("update_data", jsonUpdate);

        } catch (JSONException e) {
            // A JSONException here is only logged. Encryption and the request still go ahead with
            // whatever fields were already added.
            Log.e("httpBack 11..异常", e.getMessage());
            e.printStackTrace();
        }
        final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        // Posts to the same updateChildInfo path used by updateChildInfo further down. Both
        // methods send device_id, u_token and an update_data object.
        Call<ResponseBody> call = service.updateChildInfo("https://api.service.example/" + "parents/user/updateChildInfo", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack 11 2", result);
                        JSONObject job = new JSONObject(result);

                        int code = job.getInt("code");
                        if (code == 200) {
                            String msg = job.getString("msg");
                            callback.onResult(msg);
                        } else {
                            String error = Code.code(context, code);
                            callback.onFailure(error);
                        }

                    } catch (JSONException e) {
                        Log.e("httpBack 11", "json异常");
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (IOException e) {
                        Log.e("httpBack 11", "io异常");
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }
                } else {
                    Log.e("httpBack 11", "请求失败..");
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("httpBack 11 2", "请求失败");
                callback.cancel();
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    /**
     * 解除孩子绑定
     *
     * @param parentsDeviceId
     * @param childrenDeviceId
     * @param token
     * @param callback
     * @param context
     */
    @Override
    public void DeleteChildBind(String parentsDeviceId, String childrenDeviceId, String token, final ViewContract.View.ViewSettings callback, final Context context) throws EmptyException {
            // No try here, so EmptyException from the check reaches the caller before any payload
            // or request exists.
            super.DeleteChildBind(parentsDeviceId, childrenDeviceId, token, callback, context);


        JSONObject json = null;
        try {
            json = new JSONObject();
            // The parent and child device ids go under parents_device_id and children_device_id,
            // next to u_token. All three are encrypted together.
            json.put("parents_device_id", parentsDeviceId);
            json.put("children_device_id", childrenDeviceId);
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        // Unlike most calls in this class, no URL is passed here. The target address comes from
        // the deleteChildBind declaration in HttpService.
        Call<ResponseBody> call = service.deleteChildBind(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        JSONObject job = new JSONObject(result);

                        int code = job.getInt("code");
                        if (code == 200) {
                            String msg = job.getString("msg");
                            // The server's msg field is forwarded on success. A reply without msg
                            // throws JSONException and reports the generic failure.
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

    /**
     * 反馈
     *
     * @param userId
     * @param text
     * @param lang
     * @param device_id
     * @param picture
     * @param callback
     * @param context
     */
    @Override
    public void AddFeedback(String userId, String text, String lang, String device_id, String picture, final ViewContract.View.ViewSettings callback, final Context context) {
        try {
            // The check failure is caught below and reported through onFailure, so this method
            // never throws EmptyException to its caller.
            super.AddFeedback(userId, text, lang, device_id, picture, callback,context);

            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("uid",userId);
                json.put("text",text);
                // from_app is always the integer 1 for requests from this method. The other five
                // fields are sent as the strings passed in, and a null one is dropped from the
                // JSON.
                json.put("from_app",1);
                json.put("lang",lang);
                json.put("device_id",device_id);
                json.put("picture",picture);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service = retrofit.create(HttpService.class);
            Call<ResponseBody> call=service.addFeedback("https://api.service.example/" + "feedback/feedback",data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if(response.isSuccessful()){
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            int code = new JSONObject(result).getInt("code");
                            if(code == 200){
                                // Success is reported as onResult(null), so the ViewSettings
                                // implementation must handle a null argument.
                                callback.onResult(null);
                            }else {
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

        }catch (EmptyException e){
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * 帮助列表
     *
     * @param lang
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void Helpquestion(String lang, final ViewContract.View.ViewGoogleMaps callback, final Context context) throws EmptyException {
            // No progress indicator is used here. lang goes to the service as a plain argument
            // with no encrypted payload, and EmptyException from the check reaches the caller.
            super.Helpquestion(lang, callback, context);

        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.helpquestion(lang);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This handler never checks isSuccessful(). For a non-2xx status Retrofit's body()
                // returns null, so the null check below is what turns an HTTP error into the
                // generic failure.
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
                        // The data field is AES-encrypted text. It is decrypted with the same key
                        // used for requests before being treated as JSON.
                        String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                        // An empty decrypted result is passed on as onSuccess(null) instead of an
                        // empty list, so the callback has to handle null.
                        if (StringUtils.isEmpty(data)) {
                            callback.onSuccess(null);
                        } else {
                            Log.e("httpBack", "帮助与反馈：" + data);
                            // GsonUtils.jsonToList turns the decrypted text into HelpFeedback
                            // objects, and the resulting list goes to onSuccess as is.
                            List<HelpFeedback> retList = GsonUtils.jsonToList(data, HelpFeedback.class);
                            callback.onSuccess(retList);

                        }
                    } else {
                        String error = Code.code(context, code);
                        callback.onFailure(error);
                    }
                }catch (IOException e) {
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
    }

    /**
     * 更新是否已经解决
     *
     * @param feedback_id
     * @param is_solve
     * @param token
     * @param callback
     * @param context
     */
    @Override
    public void updateIsSolve(String feedback_id, String is_solve, String token, final ViewContract.View.ViewDeleteWebRecords callback, final Context context) {
        try {
            // Caught locally, like AddFeedback, so a failed check becomes onFailure. feedback_id,
            // is_solve and u_token are encrypted together.
            super.updateIsSolve(feedback_id, is_solve, token, callback,context);

            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("feedback_id",feedback_id);
                json.put("is_solve",is_solve);
                json.put("u_token",token);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            callback.show();
            HttpService service = retrofit.create(HttpService.class);
            Call<ResponseBody> call=service.updateIsSolve("https://api.service.example/" + "feedback/updateIsSolve",data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    if(response.isSuccessful()){
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack11", result);
                            int code = new JSONObject(result).getInt("code");
                            if(code == 200){
                                // Success is reported as onResult(null) on the
                                // ViewDeleteWebRecords callback. No server message is passed on.
                                callback.onResult(null);
                            }else {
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

        }catch (EmptyException e){
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }
    }
    /**
     * 获取孩子是否有锁机给操作
     * @param device_id
     * @param token
     */
    @Override
    public void getChildInfo(String device_id, String token, final ViewContract.View.ViewChildInfo callback, final Context context) throws EmptyException {
            // No progress indicator, and EmptyException reaches the caller. Only u_token is
            // encrypted, while device_id travels as a separate plain argument to the service.
            super.getChildInfo(device_id, token, callback, context);
            Log.e("mmmmyyys","22222");
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.getChildInfo(device_id,data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", "getChildInfo : "+result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            String aesData = job.getString("data");
                            // The decrypted data is used only when non-empty. An empty result
                            // gives onSuccess(null) instead of the combined lock string.
                            String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                            if (StringUtils.isEmpty(data)) {
                                callback.onSuccess(null);
                            } else {
                                // The decrypted data must be a JSON object holding is_locked and
                                // is_uninstall. The two values are joined with "#", so is_locked
                                // "1" with is_uninstall "0" gives "1#0", and the caller has to
                                // split on "#".
                                JSONObject childInfo = new JSONObject(data);
                                String is_locked = childInfo.getString("is_locked");
                                String is_uninstall = childInfo.getString("is_uninstall");
                                Log.e("httpBack33", "is_locked = " + is_locked + "  is_uninstall = " + is_uninstall);
                                callback.onSuccess(is_locked + "#" + is_uninstall);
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
                } else {
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(context.getResources().getString(R.string.connect_out));

            }
        });
    }
    /**
     * 更新孩子锁机
     */
    @Override
    public void updateChildInfo(String token, String device_id, List<Map<String, Object>> update_data, final ViewContract.View.ViewChildInfo callback, final Context context) throws EmptyException {
            // No progress indicator, and EmptyException reaches the caller. update_data must be
            // non-null, because the loop below dereferences it.
            super.updateChildInfo(token, device_id, update_data, callback, context);
            Log.e("yyysf","333");
        JSONObject job = null;
        JSONArray array = new JSONArray();
        // Each map becomes a new JSONObject holding its name, is_locked and is_uninstall entries,
        // which is appended to array. After the loop, job still refers to the object built from
        // the last map.
        for (Map<String, Object> map : update_data){

            try {
                job = new JSONObject();
                // map.get returns null for a missing key, and Android's put with a null value
                // leaves that key out of job.
                job.put("name", map.get("name"));
                job.put("is_locked", map.get("is_locked"));
                job.put("is_uninstall", map.get("is_uninstall"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(job);

        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", device_id);
            json.put("u_token", token);
            // The value sent as update_data is job, the object from the last map. For a list of
            // three maps only the third one's fields are sent. For an empty list job is null, so
            // put leaves update_data out entirely.
            json.put("update_data", job);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        Log.e("yyysf","444");
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.updateChildInfo("https://api.service.example/" + "parents/user/updateChildInfo",data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.e("yyysf","555");
                if(response.isSuccessful()){
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("yyysf","5553");
                        Log.e("httpBack33", result);
                        int code = new JSONObject(result).getInt("code");
                        if(code == 200){
                            // Success goes to onSuccess(null) on ViewChildInfo, and the server's
                            // msg is not forwarded.
                            callback.onSuccess(null);
                        }else {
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
                Log.e("yyysf","666");
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    /**
     * 获取反馈列表不含用户信息
     *
     * @param lang
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void getFeedbackInfo(String lang, final ViewContract.View.ViewGoogleMm callback, final Context context) throws EmptyException {
            // No progress indicator, and EmptyException reaches the caller. The callback receives
            // two values on success: the merged list and the uptoken string.
            super.getFeedbackInfo(lang, callback, context);
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.getFeedbackInfo(lang);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // As in Helpquestion, a non-2xx status has a null body() and is caught here,
                    // because isSuccessful() is not checked.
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
                            // An empty decrypted payload yields onSuccess(null, null), meaning
                            // neither a list nor an upload token.
                            callback.onSuccess(null,null);
                        } else {
                            Log.e("httpBack11", "帮助与反馈："+data);
                            JSONObject js = new JSONObject(data);
                            // feedback is read as a string and parsed again, which works whether
                            // the server sends it as a nested object or as JSON-encoded text. It
                            // must contain both hot_feedback_info and feedback_info.
                            String feedback=js.getString("feedback");
                            JSONObject jsfeedback=new JSONObject(feedback);
                            String hotFeedbackInfo = jsfeedback.getString("hot_feedback_info");
                            List<HelpFeedback> hotList = GsonUtils.jsonToList(hotFeedbackInfo, HelpFeedback.class);
                            if (!ListUtils.isEmpty(hotList)) {
                                // A blank HelpFeedback with t set to 1 is inserted at the head of
                                // a non-empty hot list as a header row. The info list gets one
                                // with t set to 2. For example, two hot items and three info items
                                // produce seven rows: header 1, two hot items, header 2, three
                                // info items.
                                HelpFeedback hf = new HelpFeedback();
                                hf.setT(1);
                                hotList.add(0, hf);
                            }
                            String token=js.getString("uptoken");
                            String feedbackInfo = jsfeedback.getString("feedback_info");
                            List<HelpFeedback> infoList = GsonUtils.jsonToList(feedbackInfo, HelpFeedback.class);
                            if (!ListUtils.isEmpty(infoList)) {
                                HelpFeedback hfinfo = new HelpFeedback();
                                hfinfo.setT(2);
                                infoList.add(0, hfinfo);
                            }
                            // Appends the info rows, header included, after the hot rows inside
                            // hotList itself. The merged list and uptoken are delivered together.
                            hotList.addAll(infoList);
                            callback.onSuccess(hotList,token);

                        }
                    } else {
                        String error = Code.code(context, code);
                        callback.onFailure(error);
                    }
                }catch (IOException e) {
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
    }


    /**
     * 根据用户ID获取反馈列表
     *
     * @param uid
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void getFeedbackInfoByUserId(String uid, final ViewContract.View.ViewGoogleMaps callback, final Context context) throws EmptyException {
            // No progress indicator, and EmptyException reaches the caller. Only uid is encrypted
            // into the request.
            super.getFeedbackInfoByUserId(uid, callback, context);

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("uid",uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.getFeedbackInfoByUserId("https://api.service.example/" + "feedback/getFeedbackInfoByUserId",data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack",result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if(code == 200){
                            String aesData = job.getString("data");
                            // getString returns the text "null" for a JSON null value, so this
                            // comparison catches a null data field. In that case onSuccess(null)
                            // is called without attempting decryption.
                            if(!aesData.equals("null")){
                                String feedback = AESHelper.decrypt(aesData,AESHelper.getKey());
                                // The decrypted text must be a JSON object whose feedback_info
                                // field holds the list. Otherwise JSONException leads to the
                                // generic failure.
                                String feedbackInfo =new JSONObject(feedback).getString("feedback_info");
                                List<HelpFeedback> infoList = GsonUtils.jsonToList(feedbackInfo, HelpFeedback.class);
                                callback.onSuccess(infoList);
                            }else{
                                callback.onSuccess(null);
                            }

                        }else {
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
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    /**
     * 获取反馈详情
     *
     * @param feedback_id
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void getFeedbackDetail(String feedback_id, final ViewContract.View.ViewGoogleMaps callback, final Context context) throws EmptyException {
            // No progress indicator, and EmptyException reaches the caller. Only feedback_id is
            // encrypted into the request.
            super.getFeedbackDetail(feedback_id, callback, context);

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("feedback_id",feedback_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.getFeedbackDetail("https://api.service.example/" + "feedback/getFeedbackDetail",data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack",result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if(code == 200){

                            // Unlike getFeedbackInfoByUserId, there is no "null" or empty check
                            // before decrypting here. The decrypted text must be a JSON object
                            // with a feedback field, whose text becomes the HelpFeedback list.
                            String feedback = job.getString("data");
                            String data = AESHelper.decrypt(feedback,AESHelper.getKey());
                            String f=new JSONObject(data).getString("feedback");
                            List<HelpFeedback> infoList = GsonUtils.jsonToList(f, HelpFeedback.class);
                            callback.onSuccess(infoList);


                        }else {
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
                callback.onFailure(context.getResources().getString(R.string.connect_out));

            }
        });

    }

    @Override
    public void uploadOne(String path, String token, final ViewContract.View.ViewCheckMobile callback, final Context context) throws EmptyException {
            // EmptyException reaches the caller. The upload goes through ApiUtil.uploadMemberIcon,
            // not through the retrofit field, so the timeouts set in the constructor do not apply
            // to it.
            super.uploadOne(path, token, callback, context);
        // The file is not checked for existence here. OkHttp's RequestBody.create with a File
        // reads the file only when the request body is written.
        File file = new File(path);
        // The form holds a plain token field and a file part named file, with content type
        // image/jpg and the file's own name. Only the resulting parts list is passed to
        // uploadMemberIcon.
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token",token);
        RequestBody imageBody= RequestBody.create(MediaType.parse("image/jpg"),file);
        Log.e("httpBack22","...file:"+file);
        builder.addFormDataPart("file",file.getName(),imageBody);
        List<MultipartBody.Part> parts=builder.build().parts();
        Log.e("httpBack22","...parts:"+parts.size());
        ApiUtil.uploadMemberIcon(parts).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body == null) {
                        // Failure messages in this method come from Utils.context, not from the
                        // context parameter.
                        callback.onFailure(Utils.context.getResources().getString(R.string.code_saozuoshibai));
                        return;
                    }
                    String result = body.string();
                    if (!StringUtils.isEmpty(result)) {
                        Log.e("httpBack22", result);
                        // This reply has no code envelope. A non-empty body must be JSON with a
                        // key field, and that value goes to onSuccess. A body without key throws
                        // JSONException and ends in the generic failure.
                        String key =  new JSONObject(result).getString("key");
                        callback.onSuccess(key);
                    } else {
                        callback.onFailure(Utils.context.getResources().getString(R.string.code_saozuoshibai));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(Utils.context.getResources().getString(R.string.code_saozuoshibai));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(Utils.context.getResources().getString(R.string.code_saozuoshibai));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures here also report code_saozuoshibai, not connect_out as
                // elsewhere, so the view shows the same text for network and reply errors.
                // cancel() is never called because show() was never called.
                callback.onFailure(Utils.context.getResources().getString(R.string.code_saozuoshibai));
            }
        });
    }

    @Override
    public void resetPassword(final String device_id, String token, final ViewContract.View.ViewSettings callback, final Context context) throws EmptyException {
        // EmptyException reaches the caller before show(), so no indicator is left open when the
        // check fails.
        super.resetPassword(device_id, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id",device_id);
            json.put("u_token",token);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.resetPassword("https://api.service.example/"+"parents/user/resetPassword",data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        final String result = body.string();
                        Log.e("httpBack", result);
                        int code = new JSONObject(result).getInt("code");
                        if (code == 200) {

                            // Success passes a fixed string to onResult and not the server's msg.
                            callback.onResult("成功");

                        } else {
                            String error = Code.code(context, code);
                            callback.onFailure(error);
                        }

                    }catch (JSONException e) {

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
     * 充值
     *
     * @param users_id
     * @param recharge_code
     * @param token
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void Recharge(String users_id, String recharge_code, final String token, final ViewContract.View.ViewHome callback, final Context context) throws EmptyException {
        super.Recharge(users_id, recharge_code, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token",token);
            // users_id must be decimal digits. Integer.parseInt throws NumberFormatException
            // before any request is made, and the exception is not caught here. uid is stored in
            // the JSON as a number, not a string.
            json.put("uid",Integer.parseInt(users_id));
            json.put("recharge_code",recharge_code);
        } catch (JSONException e) {
            Log.e("httpBack","...recharge:json异常");
            e.printStackTrace();
        }

        final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        // Sends through the resetPassword service method, passing the recharge URL and the
        // encrypted data.
        Call<ResponseBody> call=service.resetPassword("http://api.service.example/"+"parents/pay/recharge",data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        final String result = body.string().toString();
                        Log.e("httpBack","...recharge:"+result);
                        int code = new JSONObject(result).getInt("code");
                        // Only 200 goes to onSuccess. 1044, -3 and 1045 reach onResult as their
                        // own text, while -1, -2 and every unlisted code all become "-1". For
                        // example, a reply code of 1045 calls onResult("1045"), and a code of 7
                        // calls onResult("-1").
                        switch (code){
                            case 200:
                                callback.onSuccess("充值成功");
                                break;
                            case 1044:
                                callback.onResult("1044");
                                break;
                            case -3:
                                callback.onResult("-3");
                                break;
                            case 1045:
                                callback.onResult("1045");
                                break;
                            case -1:
                            case -2:
                                callback.onResult("-1");
                                break;
                            default:
                                callback.onResult("-1");
                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }

                }else{
                    // A non-2xx status is only logged. cancel() has already run, but the callback
                    // receives neither onSuccess, onResult nor onFailure.
                    Log.e("httpBack","...获取失败");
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
     * 检查功能是否可操作
     *
     * @param c_code
     * @param fun_name
     * @param token
     * @param callback
     * @param context
     * @throws EmptyException
     */
    @Override
    public void RechargeIntroduce(String c_code, String fun_name, final String token, final ViewContract.View.ViewHome callback, final Context context) throws EmptyException {
        // EmptyException reaches the caller before show(). c_code, fun_name and u_token are
        // encrypted together and sent to the checkFunUsePer path.
        super.RechargeIntroduce(c_code, fun_name, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token",token);
            json.put("c_code",c_code);
            json.put("fun_name",fun_name);
        } catch (JSONException e) {
            Log.e("httpBack","...recharge:json异常");
            e.printStackTrace();
        }

        final String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call=service.resetPassword("http://api.service.example/"+"parents/user/checkFunUsePer",data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        final String result = body.string().toString();
                        Log.e("lll","...recharge.func.re:"+result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        // On 200 the data field is decrypted and its text goes to onSuccess
                        // unparsed. 1047 goes to onResult("1047"), and -1 or any other code goes
                        // to onResult("-1").
                        switch (code){
                            case 200:
                                String fun_desc = job.getString("data");
                                String data = AESHelper.decrypt(fun_desc,AESHelper.getKey());
                                callback.onSuccess(data);
                                Log.e("lll","...recharge..func:"+data);
                                break;
                            case 1047:
                                callback.onResult("1047");
                                break;
                            case -1:
                                callback.onResult("-1");
                                break;
                            default:
                                callback.onResult("-1");
                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    }

                }else{
                    // As in Recharge, a non-2xx status is only logged, so after cancel() the
                    // callback receives no result at all.
                    Log.e("httpBack","...获取失败");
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
