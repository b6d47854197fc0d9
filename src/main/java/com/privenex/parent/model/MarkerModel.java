/*
 * Reads and edits bookmark markers for a device over HTTP, and each instance owns one Retrofit
 * client built in the constructor. Every method lets the superclass check its arguments, builds a
 * JSON payload, AES-encrypts it and enqueues the request, then reports through the view callback.
 * The read request decrypts the reply's "data" field and pulls a "marks" array into Marker beans.
 * Write requests show a progress indicator, dismiss it on any outcome, and map the reply's "code"
 * to onResult or onFailure. UpdateMarker and AddMarker catch the superclass's EmptyException
 * themselves, while the other methods let it propagate to the caller.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Marker;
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

public class MarkerModel extends HttpContract {
    /**
     * The builder is read only during construction, so later changes to it don't reach the client
     * held by retrofit.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private Retrofit retrofit;

    public MarkerModel(){
        // Same policy as the interception requests: 60 seconds each for connect, read and write,
        // with retry on connection failure.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.family-guard.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    @Override
    public void getBookmarkInfo(String deviceId, String token ,final Integer type, final ViewContract.View.ViewMarker callback,
                                final Context context) throws EmptyException {
        // An EmptyException from the superclass check leaves this method before any request is
        // made or callback is called.
        super.getBookmarkInfo(deviceId, token, type,callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data  = AESHelper.encrypt(json.toString(),AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        // type picks the endpoint: 0 uses getBookmarkInfo and any other value uses
        // getReviewBookmarkInfo, and a null type throws on unboxing. Both endpoints share the
        // reply handling below.
        if (type == 0){
            Log.e("MARKER_LOG","白名单：书签列表");
            call = service.getBookmarkInfo(deviceId,data);
        }
        else {
            Log.e("MARKER_LOG","申请：书签列表");
            call = service.getReviewBookmarkInfo(deviceId,data);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Retrofit yields a null body for non-2xx statuses, so those replies take this
                    // generic-failure branch.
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
                        // An empty decrypted string gives onSuccess(null), not an empty list.
                        if (StringUtils.isEmpty(data)) {
                            callback.onSuccess(null);
                        } else {
                            Log.e("MARKER_LOG HTTP", data);
                            // The decrypted data is an object whose "marks" member holds the
                            // array, so {"marks":[{...},{...}]} yields a two-element list. A
                            // missing "marks" key raises JSONException and is reported as the
                            // generic failure.
                            JSONObject jsonObject = new JSONObject(data);
                            String list = jsonObject.getString("marks");
                            List<Marker> retList = GsonUtils.jsonToList(list, Marker.class);
                            callback.onSuccess(retList);
                        }
                    } else {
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
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    @Override
    public void UpdateMarker(String markerId, String markerTitle, String markerAdress, String pic,
                             String token, String review_status, final ViewContract.View.ViewUpdateMarker callback, final Context context) {
        // The whole body sits in a try, so an EmptyException from the superclass is caught below
        // instead of being thrown to the caller.
        try {
            super.UpdateMarker(markerId, markerTitle, markerAdress,pic,  token, review_status,callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("marker_id", markerId);
                // Title, address and picture are optional: a null or empty value leaves its key
                // out of the payload. For example, giving only the title "Home" sends marker_id,
                // marker_title, u_token and review_status, since those last two are always put.
                if (!StringUtils.isEmpty(markerTitle)) {
                    json.put("marker_title", markerTitle);
                }
                if (!StringUtils.isEmpty(markerAdress)) {
                    json.put("marker_adress", markerAdress);
                }
                if (!StringUtils.isEmpty(pic)) {
                    json.put("marker_pic", pic);
                }
                json.put("u_token", token);
                json.put("review_status", review_status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = AESHelper.encrypt(json.toString(),AESHelper.getKey());
            callback.show();
            HttpService service = retrofit.create(HttpService.class);
            // The marker id travels only inside the encrypted payload.
            Call<ResponseBody> call = service.updateMarker(data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // cancel() runs first so the progress indicator closes even when the body
                        // is null or parsing throws.
                        callback.cancel();
                        ResponseBody body = response.body();
                        if (body == null) {
                            callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                            return;
                        }
                        String result = body.string();
                        Log.e("httpBack", result);
                        int code = new JSONObject(result).getInt("code");
                        if (code == 200) {
                            // On code 200 onResult receives this fixed success string.
                            String msg = "更新成功";
                            callback.onResult(msg);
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
                    // cancel() also runs before a transport failure is reported, so the indicator
                    // never stays up.
                    callback.cancel();
                    callback.onFailure(context.getResources().getString(R.string.connect_out));
                }
            });

        } catch (EmptyException e) {
            e.printStackTrace();
            // A failed argument check is reported through onResult with the exception's message,
            // not through onFailure. show() has not been called at this point, so there is nothing
            // to cancel.
            callback.onResult(e.getMessage());
        }

    }
    @Override
    public void UpdateMarkerHead(String markerId, String head_img,final ViewContract.View.ViewUpdateMarker callback, final Context context) throws EmptyException {
        super.UpdateMarkerHead(markerId, head_img, callback,context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            // This payload uses the key "markerId", while the other marker requests use
            // "marker_id"; the id is also passed to the service method as its own argument.
            json.put("markerId", markerId);
            json.put("head_img", head_img);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.updateMarkerHead(markerId, data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    callback.cancel();
                    ResponseBody body = response.body();
                    if (body != null) {
                        String result = body.string();
                        Log.e("httpBack", result);
                        JSONObject job = new JSONObject(result);
                        // This reply is read differently from the others. "code" is compared as a
                        // string, so a numeric 200 matches through getString's conversion. The
                        // server's own "msg" is passed on instead of going through Code.code. A
                        // reply lacking "msg" raises JSONException and becomes the generic
                        // failure.
                        if (job.has("code")) {
                            if(job.getString("code").equals("200")) {
                                String msg = job.getString("msg");
                                callback.onResult(msg);
                            }
                            else {
                                String error = job.getString("msg");
                                callback.onFailure(error);
                            }
                        } else {
                            String error = job.getString("msg");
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
                callback.cancel();
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }

    @Override
    public void AddMarker(String markerTitle, String markerAdress, String deviceId, String pic, String token, final ViewContract.View.ViewUpdateMarker callback,
                          final Context context) {
        try {
            // If the superclass check throws EmptyException it is only logged below; the callback
            // then receives neither a result nor a failure, and no progress indicator is shown.
            super.AddMarker(markerTitle, markerAdress, deviceId, pic,token,callback,context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                // Every field is put even when empty, unlike UpdateMarker. A null value drops the
                // key, since JSONObject.put removes a key given null.
                json.put("device_id", deviceId);
                json.put("marker_title", markerTitle);
                json.put("marker_adress", markerAdress);
                json.put("marker_pic", pic);
                json.put("u_token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = AESHelper.encrypt(json.toString(),AESHelper.getKey());
            callback.show();
            HttpService service = retrofit.create(HttpService.class);
            // The absolute address is built here from the base address plus the add-bookmark path.
            Call<ResponseBody> call = service.addMarker("https://api.family-guard.example/" + "parents/browse/addBookmarkInfo",data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    callback.cancel();
                    // Non-2xx statuses skip parsing and report the generic message.
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string();
                            Log.e("httpBack", result);
                            int code = new JSONObject(result).getInt("code");
                            if (code == 200) {
                                callback.onResult("添加成功");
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
        } catch (EmptyException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void DeleteMarker(String markerId, String token, final ViewContract.View.ViewUpdateMarker callback,
                             final Context context) throws EmptyException {
        super.DeleteMarker(markerId, token, callback,context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            // markerId must be a decimal integer string: "42" is sent as the number 42. A
            // non-numeric value throws NumberFormatException out of this method before show() is
            // called.
            json.put("marker_id", Integer.parseInt(markerId));
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(),AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.deleteMarker(data);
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
                            // On success onResult receives an empty string.
                            String msg = "";
                            callback.onResult(msg);
                        } else {
                            String msg = Code.code(context, code);
                            callback.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        // Parse and read errors here report the connect_out resource, whereas the
                        // other marker methods report the generic failure message for these cases.
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.connect_out));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(context.getResources().getString(R.string.connect_out));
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
