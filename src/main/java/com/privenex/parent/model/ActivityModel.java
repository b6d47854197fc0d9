/*
 * Wraps four server calls behind callback interfaces: fetching and deleting app-usage records, and
 * fetching and deleting web-history records, for one device. Each method first calls the matching
 * HttpContract method. It then builds a small JSON object holding the token, encrypts it with
 * AESHelper, and queues the call on the shared Retrofit instance. Responses arrive asynchronously.
 * A JSON envelope with an integer "code" is checked for 200. For the two fetch calls, the
 * encrypted "data" field is decrypted and parsed into one list entry per day. Delete calls wrap
 * the request in callback.show() and callback.cancel() so the view can show a waiting state.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.bean.WebRecords;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.HttpService;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.Code;
import com.privenex.parent.utils.GsonUtils;
import com.privenex.parent.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityModel extends HttpContract {

    /**
     * Builder held per instance; the constructor configures it once and builds the single
     * OkHttpClient that the Retrofit instance below uses.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private Retrofit retrofit;

    /**
     * Sets 60-second connect, read and write timeouts and retry on connection failure, then builds
     * one Retrofit with a Gson converter. Every method creates its HttpService from this one
     * instance, so a client change here applies to all four calls.
     */
    public ActivityModel(){
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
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
     * Fetches app-usage records and delivers them through callback.onSuccess as a list with one
     * slot per array entry the server returns, or null when the decrypted data is empty. Every
     * error path ends in callback.onFailure.
     */
    @Override
    public void SelectAppTime(String deviceId, String token, final ViewContract.View.ViewWebRecords callback, final Context context) throws EmptyException {
        // The base-class call runs before any request is built. Because this method declares
        // EmptyException, a throw from it stops here and no network call or callback happens.
        super.SelectAppTime(deviceId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Only the token goes into the encrypted payload. The device id is passed to the service
        // separately in plain form.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.selectAppTime(deviceId, data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // No isSuccessful() check is made here. Retrofit leaves body() null for
                    // non-2xx responses, so HTTP errors land in this branch with the generic
                    // R.string.code_saozuoshibai message.
                    if (body == null) {
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        return;
                    }
                    // OkHttp's string() reads the whole body and can be read only once, so the
                    // text is kept in result for parsing.
                    String result = body.string();
                    Log.e("httpBack", "...activityRecordActivity:" + result);
                    JSONObject job = new JSONObject(result);
                    int code = job.getInt("code");
                    // The success test uses the "code" field inside the JSON envelope, not the
                    // HTTP status. An HTTP 200 with a different code still takes the failure
                    // branch.
                    if (code == 200) {
                        String aesData = job.getString("data");
                        String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                        // An empty decrypted payload counts as success with no data, not as an
                        // error. The view must therefore handle onSuccess(null).
                        if (StringUtils.isEmpty(data)){
                            Log.e("httpBack", "...activityRecordActivity:result为空");
                            callback.onSuccess(null);

                        } else {
                            Log.e("httpBack", "...actRdActivity:rt:" + data);
                            JSONArray array = new JSONArray(data);
                            List<AppRecordsFrag> list = new ArrayList<AppRecordsFrag>();
                            // Each array entry is one day. For a decrypted payload of [[],{...}],
                            // the first entry's text is "[]" and becomes null, and the second is
                            // parsed into an AppRecordsFrag. The result is a two-element list
                            // whose positions still match the server's order.
                            for (int i = 0; i < array.length(); i++) {
                                String day = array.get(i).toString();
                                if (!day.equals("[]")) {
                                    AppRecordsFrag dayRecords = GsonUtils.GsonToBean(day, AppRecordsFrag.class);
                                    list.add(dayRecords);
                                }else {
                                    list.add(null);
                                }
                            }

                            callback.onSuccess(list);
                        }
                    } else {
                        // Any other code is turned into display text by Code.code with the
                        // context, and that text goes to onFailure.
                        String error = Code.code(context, code);
                        callback.onFailure(error);
                    }
                } catch (IOException e) {
                    // A failed body read or malformed JSON, in either the envelope or a day entry,
                    // ends in the same generic failure message.
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On transport failure this method passes the throwable's own text to the view.
                // The other methods in these models pass R.string.connect_out instead.
                callback.onFailure(t.toString());
            }
        });
    }

    /**
     * Clears app-usage records for the device. The payload holds both the device id and the token,
     * and the service call takes only the encrypted data.
     */
    @Override
    public void DeleteAppTime(String deviceId, String token, final ViewContract.View.ViewDeleteWebRecords callback, final Context context) throws EmptyException {
        super.DeleteAppTime(deviceId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            // device_id is sent as a JSON number. A non-numeric deviceId throws
            // NumberFormatException out of this method, because only JSONException is caught.
            json.put("device_id", Integer.parseInt(deviceId));
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

        // show() runs before the call is queued. Both onResponse and onFailure call cancel()
        // first, so every outcome closes the waiting state.
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.deleteAppTime(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // cancel() comes before any parsing, so the waiting state is closed even if body
                // handling throws one of the caught exceptions.
                callback.cancel();
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            // On code 200 the view receives a fixed message string through
                            // onResult, while DeleteWebHistory passes null.
                            callback.onResult("删除成功");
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
                    // A non-2xx HTTP status never reaches JSON parsing and gets the generic
                    // failure message.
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
     * Fetches browsing history in the same way as SelectAppTime. Each day, however, becomes a list
     * of WebRecords instead of a single bean, giving a list of lists. This call also checks
     * isSuccessful() before reading the body.
     */
    @Override
    public void SelectWebHistory(String deviceId, String token, final ViewContract.View.ViewWebRecords callback, final Context context) throws EmptyException {
        super.SelectWebHistory(deviceId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.selectWebHistory(deviceId, data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string();
                        Log.e("httpBack", result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            String aesData = job.getString("data");
                            String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                            if (StringUtils.isEmpty(data)){
                                callback.onSuccess(null);
                            } else {
                                Log.e("httpBack", data);
                                JSONArray array = new JSONArray(data);
                                List<List<WebRecords>> list = new ArrayList<List<WebRecords>>();
                                // For a decrypted payload of [[],[{...},{...}]], day 0 is "[]" and
                                // is stored as null. Day 1 is checked as a JSON array and
                                // converted to a two-element WebRecords list, so the outer list
                                // has size 2.
                                for (int i = 0; i < array.length(); i++) {
                                    List<WebRecords> dayRecords = new ArrayList<WebRecords>();
                                    String day = array.get(i).toString();
                                    if (!day.equals("[]")) {
                                        // throws JSONException if the entry is not a JSON array
                                        new JSONArray(day);
                                        // The day text has already passed the JSONArray check
                                        // above, so a day entry that is an object or scalar raises
                                        // JSONException and reports failure instead of reaching
                                        // GsonUtils.
                                        dayRecords = GsonUtils.jsonToList(day, WebRecords.class);
                                        list.add(dayRecords);
                                    }else{
                                        // An empty day becomes null rather than an empty list, so
                                        // callers must check for null before iterating a day.
                                        list.add(null);
                                    }

                                }
                                callback.onSuccess(list);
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
                // Transport failures such as timeouts use R.string.connect_out, not the throwable
                // text.
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    /**
     * Clears web-history records for the device. It uses the same payload, show/cancel pairing and
     * error handling as DeleteAppTime.
     */
    @Override
    public void DeleteWebHistory(String deviceId, String token, final ViewContract.View.ViewDeleteWebRecords callback, final Context context) throws EmptyException {
        super.DeleteWebHistory(deviceId, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("device_id", Integer.parseInt(deviceId));
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());

        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.deleteWebHistory(data);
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
                            // Success carries no message here; onResult receives null.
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
                // As in onResponse, cancel() comes before the failure report so the waiting state
                // closes first.
                callback.cancel();
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }
}
