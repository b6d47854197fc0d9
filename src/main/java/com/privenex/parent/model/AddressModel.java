/*
 * Turns a latitude/longitude string into an Address by calling the Google Maps API host through
 * its own Retrofit instance. Unlike the other models, it sends the query parameters in plain form
 * with no AES payload, and it reads the response as a whole JSON object instead of a code/data
 * envelope. The result reaches the view through a two-argument onSuccess that also carries the
 * coordinates that were queried.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Address;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.HttpService;
import com.privenex.parent.contract.ViewContract;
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

public class AddressModel extends HttpContract {

    private Retrofit retrofit;
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    /**
     * Uses the same 60-second timeouts and connection retry as the other models, but with a
     * different base URL. Calls from this model therefore never reach the app's own server.
     */
    public AddressModel(){
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();

        //Retrofit 设置baseUrl,必须以/结尾
        retrofit = new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
    /**
     * The base-class check runs first and may throw EmptyException to the caller. After that, the
     * three parameters go straight to the service call.
     */
    @Override
    public void getAddress(String address_latlng, boolean address_sensor, String address_language, final ViewContract.View.ViewGoogleAddress callback, final Context context) throws EmptyException {
        super.getAddress(address_latlng, address_sensor, address_language, callback, context);
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.getAddress(address_latlng, address_sensor, address_language);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Retrofit gives a null body for non-2xx statuses, so HTTP errors from the map
                    // service end here with the generic message.
                    if (body == null) {
                        callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                        return;
                    }
                    String result = body.string();
                    // An empty response body is reported as success with both arguments null, so
                    // the view cannot tell which coordinates it belonged to.
                    if (StringUtils.isEmpty(result)){
                        callback.onSuccess(null,null);
                        return;
                    }
                    Log.e("httpBack", result);
                    // throws JSONException if the response is not a JSON object
                    new JSONObject(result);
                    // The text has already passed the JSONObject check above, so a non-object
                    // response becomes a JSONException failure and is never passed to Gson.
                    Address address = GsonUtils.GsonToBean(result, Address.class);
                    // The original coordinate string is returned with the Address, so a caller
                    // with several lookups in flight can match each answer to its query.
                    callback.onSuccess(address,address_latlng);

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
                // Network failures use R.string.connect_out, separate from the parse and
                // HTTP-status failures above.
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }
}
