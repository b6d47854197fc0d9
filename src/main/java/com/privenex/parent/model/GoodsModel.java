/*
 * Sends the app's goods and payment requests to one remote API and turns each reply into a view
 * callback. Every request method first calls the matching HttpContract method, then puts its
 * arguments into a JSONObject, AES-encrypts that text with AESHelper.getKey(), and enqueues a
 * Retrofit call built from the one Retrofit instance the constructor makes. Each reply is read as
 * JSON whose integer code field picks the branch: 200 leads to onSuccess with parsed or decrypted
 * data, any other code leads to onFailure with the text from Code.code, and read, parse or network
 * errors lead to onFailure with a string resource. GoodsCharge hands back a charge id of the kind
 * GoodsValidateCharge and GetOrderStatus take, and GoodsValidateCharge can hand back the encrypted
 * charge_token text, matching GoodsValidatePlay's first parameter.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Goods;
import com.privenex.parent.bean.Pays;
import com.privenex.parent.bean.PurchaseRecord;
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
 * All request methods share the single Retrofit instance below, so every call gets the same base
 * address, Gson converter and timeouts.
 */
public class GoodsModel extends HttpContract {
    /**
     * Set once in the constructor; each method calls create(HttpService.class) on it to get a
     * fresh service proxy.
     */
    private Retrofit retrofit;
    /**
     * Only read in the constructor, where it is configured and built into the client.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    
    /**
     * Builds the HTTP client once so later calls only create services, not new connections setups.
     */
    public GoodsModel() {
        builder.connectTimeout(60, TimeUnit.SECONDS);//连接超时设定
        builder.readTimeout(60, TimeUnit.SECONDS);//读取时间
        builder.writeTimeout(60, TimeUnit.SECONDS);//写入时间
        // Lets OkHttp retry a request on its own when a connection attempt fails, before the
        // Callback sees onFailure.
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        // Retrofit requires a base URL that ends with a slash, which this one does; the full paths
        // passed in some methods repeat the same host.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example-host.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
    
    /**
     * Asks for the goods list for a token and delivers a List of Goods, or null, through callback.
     */
    @Override
    public void SelectGoodsIds(String token, final ViewContract.View.ViewGoods callback, final Context context)
            throws EmptyException {
        // Runs first; if it throws EmptyException the request is never built and the exception
        // reaches the caller of this method.
        super.SelectGoodsIds(token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            // The request body carries only the token.
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The whole JSON text is encrypted before sending; the server gets cipher text, not
        // readable fields.
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        // The fixed "android" argument is passed next to the encrypted data.
        Call<ResponseBody> call = retrofit.create(HttpService.class).selectGoodsIds("android", data);
        // enqueue returns at once; the callback below runs later, after the reply or the failure
        // arrives.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // Retrofit gives a null body for non-2xx replies, so such a reply is reported
                    // here as a success with null rather than a failure.
                    if (body == null) {
                        callback.onSuccess(null);
                    } else {
                        // string() reads the whole body and can be called only once per response.
                        String result = body.string().toString();
                        Log.e("httpBack", "GOOGLE PAY = " + result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            // The goods field is parsed as JSON directly, with no
                            // AESHelper.decrypt step, unlike the other replies in this class.
                            String aesData = job.getString("goods");
                            // An empty goods field yields onSuccess(null), so the view must accept
                            // a null list.
                            if (StringUtils.isEmpty(aesData)) {
                                callback.onSuccess(null);
                            } else {

                                Log.e("httpBack", aesData);

                                // Converts the JSON array text into Goods objects through
                                // GsonUtils.
                                List<Goods> retList = GsonUtils.jsonToList(aesData, Goods.class);
                                callback.onSuccess(retList);
                            }
                        } else {
                            // Any code other than 200 is turned into a message by Code.code and
                            // passed on as a failure.
                            String msg = Code.code(context, code);
                            callback.onFailure(msg);
                        }
                    }
                } catch (IOException e) {
                    // A body read error and a malformed reply both map to the same
                    // R.string.code_saozuoshibai message.
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                }
            }
            
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failures, including timeouts after the 60 seconds set above, map
                // to R.string.connect_out.
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
        
    }
    
    /**
     * Creates a charge for a goods item and delivers a string "chargeId##number", or null, through
     * callback.
     */
    @Override
    public void GoodsCharge(String uid, String amount, String currency, String goods_id, String token, String pay_type,
                            final ViewContract.View.ViewGoodsCharge callback, final Context context) {
        try {
            // Placed inside the outer try, so an EmptyException here is caught below and reported
            // through callback.onFailure instead of being thrown.
            super.GoodsCharge(uid, amount, currency, goods_id, token, pay_type, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("uid", uid);
                json.put("amount", amount);
                json.put("currency", currency);
                json.put("goods_id", goods_id);
                // The type field is fixed to "android" whatever the caller passes.
                json.put("type", "android");
                json.put("u_token", token);
                json.put("pay_type", pay_type);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            HttpService service = retrofit.create(HttpService.class);
            // Unlike SelectGoodsIds, the first argument here is the full address of the charge
            // path.
            Call<ResponseBody> call = service.goodsCharge("https://api.example-host.example/" + "parents/pay/charge", data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only 2xx replies are read; others go straight to the failure branch at the
                    // end.
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            String result = body.string().toString();
                            
                            JSONObject job = new JSONObject(result);
                            int code = job.getInt("code");
                            if (code == 200) {
                                String charge = job.getString("charge");
                                // The charge field holds AES cipher text that must be decrypted
                                // with the same key used for the request.
                                String data = AESHelper.decrypt(charge, AESHelper.getKey());
                                // An empty decrypt result means success with null rather than a
                                // failure.
                                if (StringUtils.isEmpty(data)) {
                                    callback.onSuccess(null);
                                } else {
                                    Log.e("httpBack", data);
                                    
                                    JSONObject j = new JSONObject(data);
                                    // The decrypted object must hold charge_id, num1, num2 and
                                    // symbol; a missing key throws JSONException and goes to the
                                    // failure branch.
                                    String chargeId = j.getString("charge_id");
                                    String num1 = j.getString("num1");
                                    String num2 = j.getString("num2");
                                    String symbol = j.getString("symbol");
                                    // Stays 0 when symbol is none of the four operators handled
                                    // below.
                                    Integer ret = 0;
                                    // The two numbers arrive as strings and are parsed to ints;
                                    // for num1 "7", num2 "3" and symbol "-" the result is 4.
                                    if (symbol.equals("+")) {
                                        ret = Integer.parseInt(num1) + Integer.parseInt(num2);
                                    } else if (symbol.equals("-")) {
                                        
                                        ret = Integer.parseInt(num1) - Integer.parseInt(num2);
                                    } else if (symbol.equals("*")) {
                                        
                                        ret = Integer.parseInt(num1) * Integer.parseInt(num2);
                                    } else if (symbol.equals("/")) {
                                        // Integer division truncates toward zero, so "7" divided
                                        // by "2" gives 3.
                                        ret = Integer.parseInt(num1) / Integer.parseInt(num2);
                                    }
                                    
                                    // The id and the computed number are joined with "##", for
                                    // example "c1##4", and the view must split on that marker.
                                    callback.onSuccess(chargeId + "##" + String.valueOf(ret));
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
                    callback.onFailure(context.getResources().getString(R.string.connect_out));
                }
            });
        } catch (EmptyException e1) {
            e1.printStackTrace();
            // The exception message from the superclass check is passed to the view as the failure
            // text.
            callback.onFailure(e1.getMessage());
        }
    }
    
    /**
     * Validates a charge for a payment type and delivers a "##"-joined string whose parts depend
     * on type.
     */
    @Override
    public void GoodsValidateCharge(String chargeId, String result,
                                    String token, String type, final ViewContract.View.ViewGoodsCharge callback, final Context context)
            throws EmptyException {
        // If this throws EmptyException the request is not sent and the exception reaches the
        // caller.
        super.GoodsValidateCharge(chargeId, result, token, type, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("charge_id", chargeId);
            // The result value goes to the server as given.
            json.put("result", result);
            json.put("u_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.goodsValidateCharge("https://api.example-host.example/" + "parents/pay/validateCharge", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string().toString();
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            // charge_token is read as encrypted text and decrypted with the shared
                            // key.
                            String charge = job.getString("charge_token");
                            String data = AESHelper.decrypt(charge, AESHelper.getKey());
                            if (StringUtils.isEmpty(data)) {
                                callback.onSuccess(null);
                            } else {
                                JSONObject j = new JSONObject(data);
                                String chargeId = j.getString("charge_id");
                                // The null check comes first so a null type falls to the last
                                // branch instead of throwing.
                                if (type != null && type.equals("alipay")) {
                                    String alipay_order_string = j.getString("order_string");
                                    // Gives "chargeId##order_string", for example "c1##abc".
                                    callback.onSuccess(chargeId + "##" + alipay_order_string);
                                } else if (type != null && type.equals("wxpay")) {
                                    String alipay_order_string = j.getString("order_string");
                                    callback.onSuccess(chargeId + "##" + alipay_order_string);
                                    
                                } else {
                                    // Any other type, null included, needs a key field in the
                                    // decrypted data.
                                    String key = j.getString("key");
                                    // Three parts: the id, the key and charge, which is the still
                                    // encrypted charge_token text as received, so "c1##k##"
                                    // followed by that cipher text.
                                    callback.onSuccess(chargeId + "##" + key + "##" + charge);
                                }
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
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }
    
    /**
     * Asks whether the order for charge_id is finished and reports the state through callback.
     */
    @Override
    public void GetOrderStatus(String charge_id, String token,
                               final ViewContract.View.ViewPayStatus callback, final Context context) {
        try {
            // Inside the outer try, so an EmptyException from this check is only printed below and
            // callback is not called.
            super.GetOrderStatus(charge_id, token, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                // The charge id is not part of the encrypted body; it is passed to the service
                // call separately below.
                json.put("u_token", token);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            HttpService service = retrofit.create(HttpService.class);
            Call<ResponseBody> call = service.getOrderStatus(charge_id, data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        ResponseBody body = response.body();
                        // There is no HTTP status check before reading the body here.
                        String result = body.string().toString();
                        Log.e("httpBack", result);
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            // Success carries an empty string; the callback gets no order data.
                            callback.onSuccess("");
                        } else {
                            // The message is computed for every non-200 code, but for code 1037 it
                            // is replaced below.
                            String error = Code.code(context, code);
                            if (code == 1037) {
                                // For code 1037 the callback gets the literal "dengdai" instead of
                                // the Code.code text, letting the view tell this code apart from
                                // other failures.
                                callback.onFailure("dengdai");
                            } else {
                                callback.onFailure(error);
                            }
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
        } catch (EmptyException e1) {
            // The exception is only printed, so the view hears nothing when the superclass check
            // fails.
            e1.printStackTrace();
        }
    }
    
    /**
     * Fetches the purchase history for uid and delivers a List of PurchaseRecord, or null, through
     * callback.
     */
    @Override
    public void HistoryOrder(String uid, String token, final ViewContract.View.ViewPayOrder callback,
                             final Context context) throws EmptyException {
        // If this throws EmptyException nothing is sent and the exception reaches the caller.
        super.HistoryOrder(uid, token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("u_token", token);
            json.put("uid", uid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        // Full address of the history path, as in the other pay methods.
        Call<ResponseBody> call = service.historyOrder("https://api.example-host.example/" + "parents/pay/historyOrder", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string().toString();
                        JSONObject job = new JSONObject(result);
                        int code = job.getInt("code");
                        if (code == 200) {
                            // getString turns a JSON null value into the text "null", which the
                            // next check catches.
                            String xxx = job.getString("data");
                            // A data field of "null" skips decryption and yields onSuccess(null).
                            if (!xxx.equals("null")) {
                                String data = AESHelper.decrypt(xxx, AESHelper.getKey());
                                Log.e("httpBack", "...订单详情:" + data);
                                List<PurchaseRecord> retList = null;
                                // If decryption gives empty text the list stays null, so
                                // onSuccess(null) is sent as well.
                                if (!StringUtils.isEmpty(data)) {
                                    // Parses the decrypted JSON array into PurchaseRecord objects.
                                    retList = GsonUtils.jsonToList(data, PurchaseRecord.class);
                                }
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
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }
    
    /**
     * Sends purchase data and its signature for server validation and reports the outcome through
     * callback.
     */
    @Override
    public void GoodsValidatePlay(String charge_token,
                                  String uid,
                                  String inapp_purchase_data,
                                  String inapp_data_signature,
                                  String purchase_token,
                                  final ViewContract.View.ViewGoodsPlay callback, final Context context) throws EmptyException {
        // If this throws EmptyException the request is not built and the exception reaches the
        // caller.
        super.GoodsValidatePlay(charge_token, uid, inapp_purchase_data, inapp_data_signature, purchase_token, callback, context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            // The body carries five fields, all taken from the arguments as given.
            json.put("charge_token", charge_token);
            json.put("uid", uid);
            json.put("inapp_purchase_data", inapp_purchase_data);
            json.put("inapp_data_signature", inapp_data_signature);
            json.put("purchase_token", purchase_token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        // Full address of the validatePay path.
        Call<ResponseBody> call = service.goodsValidatePlay("https://api.example-host.example/" + "parents/pay/validatePay", data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        String result = body.string().toString();
                        JSONObject job = new JSONObject(result);
                        
                        int code = job.getInt("code");
                        if (code == 200) {
                            // A 200 code carries no payload; the view gets onSuccess(null).
                            callback.onSuccess(null);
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
                }
            }
            
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(context.getResources().getString(R.string.connect_out));
            }
        });
    }
    
    
    /**
     * Asks for the payment goods list for a token and delivers a List of Pays, or null, through
     * callback.
     */
    @Override
    public void Allgoods(String token, final ViewContract.View.ViewGoods callback, final Context context) {
        try {
            // Inside the outer try, so an EmptyException from this check is only printed at the
            // end and callback is not called.
            super.Allgoods(token, callback, context);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("u_token", token);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
            HttpService service = retrofit.create(HttpService.class);
            // Only the encrypted data is passed, with no address or platform argument.
            Call<ResponseBody> call = service.allgoods(data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        ResponseBody body = response.body();
                        // Unlike SelectGoodsIds, a null body, as for a non-2xx reply, is a failure
                        // here.
                        if (body != null) {
                            String result = body.string().toString();
                            Log.e("httpBack", result);
                            Log.e("httpBack", "ALIPAY PAY = " + result);
                            JSONObject job = new JSONObject(result);
                            int code = job.getInt("code");
                            if (code == 200) {
                                // As in SelectGoodsIds, the goods field is parsed without
                                // decryption.
                                String aesData = job.getString("goods");
                                if (StringUtils.isEmpty(aesData)) {
                                    callback.onSuccess(null);
                                } else {
                                    // The same reply layout is parsed into Pays objects here
                                    // rather than Goods.
                                    List<Pays> retList = GsonUtils.jsonToList(aesData, Pays.class);
                                    callback.onSuccess(retList);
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
            
            
        } catch (EmptyException e1) {
            // The exception is only printed; no callback method runs.
            e1.printStackTrace();
        }
        
        
    }
    
}
