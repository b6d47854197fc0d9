/*
 * Sends parent-side requests about a device's game and social app groups: listing its groups,
 * listing the apps in one group, and saving a group's weekly time plan. Each method first calls
 * the superclass method of the same name, builds a JSONObject of parameters that always includes
 * u_token, AES-encrypts its text with AESHelper.getKey(), and sends it through an HttpService
 * proxy made from the Retrofit instance the constructor builds. Results come back asynchronously
 * through enqueue. An HTTP error status or a transport failure reports the connect_out string. A
 * body whose "code" is 200 has its "data" field decrypted with the same key and parsed with Gson.
 * Any other code is turned into a message by Code.code, and IO or JSON errors report
 * code_saozuoshibai.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.bean.GameSocial;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.HttpService;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.Code;
import com.privenex.parent.utils.GsonUtils;
import com.privenex.parent.utils.StringUtils;

import java.io.IOException;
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
 * Keeps one Retrofit instance for the object's lifetime, and each request method creates a fresh
 * HttpService proxy from it.
 */
public class GameSocialModel extends HttpContract {
    /**
     * Package-private builder that is configured once in the constructor and then built into the
     * client behind every request.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private Retrofit retrofit;

    public GameSocialModel() {
        // Each of the connect, read and write timeouts is 1 * 60 = 60 seconds, so a stalled call
        // reaches onFailure only after up to a minute.
        builder.connectTimeout(1 * 60, TimeUnit.SECONDS);
        builder.readTimeout(1 * 60, TimeUnit.SECONDS);
        builder.writeTimeout(1 * 60, TimeUnit.SECONDS);
        // Tells OkHttp to retry a request after some connectivity problems before reporting
        // failure.
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        // Retrofit requires the base URL to end with a slash. Responses are taken as raw
        // ResponseBody and parsed by hand below rather than mapped to beans by the converter.
        retrofit = new Retrofit.Builder().baseUrl("https://api.familyguard.example/").addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

    }

    /**
     * Fetches the list of groups for one device. An EmptyException from the superclass call
     * reaches the caller before any request is built.
     */
    @Override
    public void SelectGameSocial(String deviceId, String lang, String token, final ViewContract.View.ViewGameSocial callback, final Context context) throws EmptyException {
        // Runs before any request work, so if it throws, nothing is encrypted or sent.
        super.SelectGameSocial(deviceId, lang, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
            json.put("device_id", deviceId);
            json.put("lang", lang);
        } catch (JSONException e) { e.printStackTrace(); }
        // The whole parameter object travels as a single encrypted string, and the reply's data
        // field is decrypted with the same key.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        // The absolute URL is the base URL with the path appended.
        Call<ResponseBody> call = service.selectGameSocial("https://api.familyguard.example/".concat("parents/app/getGroupInfo"), data);
        // enqueue returns at once. On Android, Retrofit delivers the callbacks below on the main
        // thread by default, so view calls from them are allowed.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx HTTP status is reported as a connection problem, and the body is not
                // read.
                if (!response.isSuccessful()) {
                    callback.onFailure(context.getResources().getString(R.string.connect_out));
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    // string() consumes the whole body in one pass; reading it can throw
                    // IOException, which is handled at the end of this method.
                    String result = body.string();
                    Log.e("httpBack ganme...", result);
                    JSONObject job = new JSONObject(result);
                    // The application code inside the JSON is separate from the HTTP status: an
                    // HTTP 200 reply that carries code 500 still goes to the Code.code branch.
                    int code = job.getInt("code"); //  需要拿到这个code来判断是否操作成功
                    if (code == 200) {
                        String aesData = job.getString("data");
                        String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                        // An empty decrypted payload yields onSuccess(null) rather than an empty
                        // list, so the view must accept null.
                        if (StringUtils.isEmpty(data)){
                            callback.onSuccess(null);
                        }else{
                            Log.e("httpBack", "...SelectGame:" + data);
                            // The decrypted text is an object that wraps the array, for example
                            // {"groups":[{...},{...}]}, which yields a list of two GameSocial
                            // items.
                            String groups = new JSONObject(data).getString("groups");
                            List<GameSocial> retList = GsonUtils.jsonToList(groups, GameSocial.class);
                            callback.onSuccess(retList);
                        }
                    } else {
                        // Turns a non-200 application code into a user-facing message using the
                        // context's resources.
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
                // Called for transport errors such as a timeout or no network. No response body
                // exists here.
                callback.onFailure(context.getResources().getString(R.string.connect_out)); }
        });
    }

    /**
     * Requests the apps of one group, like SelectGameSocialApps, but ViewGameSocial2 receives
     * groupId along with every success. A caller with several such requests in flight can
     * therefore tell which group each list belongs to.
     */
    @Override
    public void SelectGameSocialApps2(final String groupId, String token, final ViewContract.View.ViewGameSocial2 callback, final Context context) throws EmptyException {
        // A superclass EmptyException propagates to the caller, and no request is sent.
        super.SelectGameSocialApps2(groupId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Only the token is encrypted. The group id is passed to the service as its own
            // argument, outside the encrypted data.
            json.put("u_token", token);
        } catch (JSONException e) { e.printStackTrace(); }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.selectGameSocialApps(groupId, data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    callback.onFailure(context.getResources().getString(R.string.connect_out));
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    String result = body.string();
                    Log.e("httpBack", result);
                    JSONObject job = new JSONObject(result);
                    int code = job.getInt("code"); //  需要拿到这个code来判断是否操作成功
                    if (code == 200) {
                        String recvData = job.getString("data");
                        // Unlike the group list, the decrypted payload here is a bare JSON array
                        // parsed straight into AppsRestricts items.
                        String data = AESHelper.decrypt(recvData, AESHelper.getKey());
                        if (StringUtils.isEmpty(data)){
                            // An empty payload still reports the group id, with a null list.
                            callback.onSuccess(null, groupId);
                        }else {
                            Log.e("httpBack", "...SelectGameSocialApps:" + data);
                            List<AppsRestricts> retList = GsonUtils.jsonToList(data, AppsRestricts.class);
                            callback.onSuccess(retList, groupId);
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
    }

    /**
     * Same request as SelectGameSocialApps2, but the callback receives only the list, with no
     * group id.
     */
    @Override
    public void SelectGameSocialApps(final String groupId, String token, final ViewContract.View.ViewGameSocial callback,
                                     final Context context) throws EmptyException {
        super.SelectGameSocialApps(groupId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e) { e.printStackTrace(); }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.selectGameSocialApps(groupId, data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The success check is nested instead of returning early, but the outcomes match
                // the other two read methods.
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code"); //  需要拿到这个code来判断是否操作成功
                        if (code == 200) {
                            String recvData = job.getString("data");
                            // Decrypted with the same key as the request, then parsed below as a
                            // bare array.
                            String data = AESHelper.decrypt(recvData, AESHelper.getKey());
                            if (StringUtils.isEmpty(data)){
                                callback.onSuccess(null);
                            }else {
                                Log.e("httpBack", "...SelectGameSocialApps:" + data);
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
                } else {
                    callback.onFailure(context.getResources().getString(R.string.connect_out)); }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(context.getResources().getString(R.string.connect_out)); }
        });
    }


    /**
     * Saves a group's name, time type and seven-day plan. Unlike the read methods, it catches
     * EmptyException itself and reports it through onResult. It also brackets the request with
     * show and cancel on the callback.
     */
    @Override
    public void UpdateGameSocial(String deviceId, String groupId, String groupName, List<Map<String,Object>> planList,
                                 String token, String group_time_type, final ViewContract.View.ViewGameSocialTime callback,
                                 final Context context) {
        try {
            // If this throws, control jumps to the catch at the end. onResult then gets the
            // exception message, while a successful save passes "". The view tells the two apart
            // by that string.
            super.UpdateGameSocial(deviceId, groupId, groupName, planList, token, group_time_type, callback, context);
            String[] se;
            String available;
            JSONObject controlText = new JSONObject();
            try {
                JSONObject Mon = new JSONObject();
                // planList must hold at least seven maps in weekday order: index 0 is Mon, through
                // index 6, which is Sun. Fewer entries make get() throw.
                Map<String, Object> map = planList.get(0);
                // A "time" value such as "08:00-20:00" splits on '-' into starttime "08:00" and
                // endtime "20:00". A value with no '-' gives a one-element array, and se[1] then
                // throws.
                se = ((String) map.get("time")).split("-");
                // availabletime is cast to String. A value of another type makes the cast throw
                // ClassCastException, which no catch here handles.
                available = (String) map.get("availabletime");
                Mon.put("availabletime", available);
                Mon.put("endtime", se[1]);
                Mon.put("starttime", se[0]);
                Log.e("mmmmyy","starttime = "+ se[0] + "  endtime = "+ se[1] +
                        "  availabletime = "+ available );

                JSONObject Tue = new JSONObject();
                map = planList.get(1);
                se = ((String) map.get("time")).split("-");
                available = (String) map.get("availabletime");
                Tue.put("availabletime", available);
                Tue.put("endtime", se[1]);
                Tue.put("starttime", se[0]);
                Log.e("mmmmyy","starttime = "+ se[0] + "  endtime = "+ se[1] +
                        "  availabletime = "+ available );

                JSONObject Wed = new JSONObject();
                map = planList.get(2);
                se = ((String) map.get("time")).split("-");
                available = (String) map.get("availabletime");
                Wed.put("availabletime", available);
                Wed.put("endtime", se[1]);
                Wed.put("starttime", se[0]);
                Log.e("mmmmyy","starttime = "+ se[0] + "  endtime = "+ se[1] +
                        "  availabletime = "+ available );
                JSONObject Thu = new JSONObject();
                map = planList.get(3);
                se = ((String) map.get("time")).split("-");
                available = (String) map.get("availabletime");
                Thu.put("availabletime", available);
                Thu.put("endtime", se[1]);
                Thu.put("starttime", se[0]);
                Log.e("mmmmyy","starttime = "+ se[0] + "  endtime = "+ se[1] +
                        "  availabletime = "+ available );
                JSONObject Fri = new JSONObject();
                map = planList.get(4);
                se = ((String) map.get("time")).split("-");
                available = (String) map.get("availabletime");
                Fri.put("availabletime", available);
                Fri.put("endtime", se[1]);
                Fri.put("starttime", se[0]);
                Log.e("mmmmyy","starttime = "+ se[0] + "  endtime = "+ se[1] +
                        "  availabletime = "+ available );
                // The entry at index 5 is written under the key Sta, as spelled.
                JSONObject Sta = new JSONObject();
                map = planList.get(5);
                se = ((String) map.get("time")).split("-");
                available = (String) map.get("availabletime");
                Sta.put("availabletime", available);
                Sta.put("endtime", se[1]);
                Sta.put("starttime", se[0]);
                Log.e("mmmmyy","starttime = "+ se[0] + "  endtime = "+ se[1] +
                        "  availabletime = "+ available );
                JSONObject Sun = new JSONObject();
                map = planList.get(6);
                se = ((String) map.get("time")).split("-");
                available = (String) map.get("availabletime");
                Sun.put("availabletime", available);
                Sun.put("endtime", se[1]);
                Sun.put("starttime", se[0]);
                Log.e("mmmmyy","starttime = "+ se[0] + "  endtime = "+ se[1] +
                        "  availabletime = "+ available );
                // Each day key maps to an object holding availabletime, endtime and starttime. The
                // days are added to controlText only after all seven are built.
                controlText.put("Fri",Fri);
                controlText.put("Mon",Mon);
                controlText.put("Sta",Sta);
                controlText.put("Sun",Sun);
                controlText.put("Thu",Thu);
                controlText.put("Tue",Tue);
                controlText.put("Wed",Wed);


            } catch (JSONException e) { e.printStackTrace(); }

            // control_text is nested as a JSON object inside the request, not as a string. The
            // whole object is then encrypted as one value.
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("device_id", deviceId);
                json.put("group_name", groupName);
                json.put("group_id", groupId);
                json.put("control_text", controlText);
                json.put("u_token", token);
                json.put("group_time_type", group_time_type);
            } catch (JSONException e) { e.printStackTrace(); }
            String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            // Shows the progress indicator before sending. Both async callbacks call cancel()
            // first, so it closes on every outcome of the request.
            callback.show();

            HttpService service = retrofit.create(HttpService.class);
            Call<ResponseBody> call = service.updateGameSocial("https://api.familyguard.example/".concat("parents/app/editGroupInfo"), data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Dismisses the indicator before any branch, so every outcome of the response
                    // closes it.
                    callback.cancel();
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            JSONObject job = new JSONObject(result);
                            int code = job.getInt("code"); //  需要拿到这个code来判断是否操作成功
                            // Success sends an empty string to onResult. Error messages go through
                            // onFailure instead.
                            if (code == 200)
                                callback.onResult("");
                            else {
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
                        callback.onFailure(context.getResources().getString(R.string.connect_out));
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The indicator is also closed on a transport failure before the error is
                    // reported.
                    callback.cancel();
                    callback.onFailure(context.getResources().getString(R.string.connect_out));
                }
            });
        } catch (EmptyException e) {
            e.printStackTrace();
            // Reaches the view through onResult, the same method used for success, so the message
            // text is the only thing that separates this case from a successful save.
            callback.onResult(e.getMessage());
        }
    }

}
