/*
 * Fetches location records for a parent account from the same API host the goods model uses, with
 * the same 60-second OkHttp settings. GoogleMapsChilds runs the HttpContract check, AES-encrypts a
 * JSON body that holds only the token, and sends it with the parent uid; a 200 reply has its data
 * field decrypted and parsed into Location objects for the callback.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Location;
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

/**
 * One Retrofit instance, made in the constructor, serves every request of this model.
 */
public class GoogleMapsModel extends HttpContract {
    private Retrofit retrofit;
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    
    public GoogleMapsModel() {
        builder.connectTimeout(60, TimeUnit.SECONDS);//连接超时设定
        builder.readTimeout(60, TimeUnit.SECONDS);//读取时间
        builder.writeTimeout(60, TimeUnit.SECONDS);//写入时间
        // OkHttp retries a failed connection attempt itself before onFailure below is reached.
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example-host.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
    
    
    /**
     * Delivers a List of Location, or null, for parents_uid through callback.
     */
    @Override
    public void GoogleMapsChilds(String parents_uid, String token, final ViewContract.View.ViewGoogleMaps callback, final Context context) throws EmptyException {
        // If this throws EmptyException the request is never sent and the exception reaches the
        // caller.
        super.GoogleMapsChilds(parents_uid, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        // The uid travels as a separate argument; the encrypted body holds only the token.
        Call<ResponseBody> call = service.getRealTimeLocation(parents_uid, data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Retrofit gives a null body for non-2xx replies, so those are reported as
                    // failures and the method returns early.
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
                        // The data field is cipher text decrypted with the same key used for the
                        // request.
                        String data = AESHelper.decrypt(aesData, AESHelper.getKey());
                        // Empty decrypted text is a success with null, so the view must accept a
                        // null list.
                        if (StringUtils.isEmpty(data)) {
                            callback.onSuccess(null);
                        } else {
                            Log.e("httpBack", data);
                            List<Location> retList = GsonUtils.jsonToList(data, Location.class);
                            callback.onSuccess(retList);
                        }
                    } else {
                        // Any code other than 200 becomes a message through Code.code.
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
}
