/*
 * Sends phonebook requests for a child's phone and hands the replies to view callbacks. Each
 * method builds a JSONObject, encrypts its text with AESHelper and the shared key, and enqueues an
 * asynchronous Retrofit call on a client built once per instance. Two callback classes read the
 * reply: ContactListCallback decrypts data into Contact rows, and ResultCallback reports only
 * success or the mapped error message. The delete and edit paths call show before the request, and
 * ResultCallback calls cancel on every outcome; the list and add paths do neither.
 */
package com.privenex.parent.model;

import android.content.Context;
import android.util.Log;

import com.privenex.parent.R;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Contact;
import com.privenex.parent.bean.ContactsInfo;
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

/**
 * The child's phonebook: list, add, delete, and edit (name, number, head image). Every request
 * sends its JSON AES-encrypted in the one "data" parameter; replies are {"code", "data"} with
 * data AES-encrypted.
 */
public class ContactModel extends HttpContract {

    private static final String BASE_URL = "https://api.family-guard.example/";

    /**
     * Each instance has its own builder and client, and the timeouts and retry set in the
     * constructor apply to every call made through retrofit.
     */
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private Retrofit retrofit;

    public ContactModel() {
        // Connect, read and write each get sixty seconds, and retryOnConnectionFailure lets OkHttp
        // retry on a dropped connection.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Phonebook of one child phone. An empty reply gives an empty list; no child id sends
     * nothing and throws EmptyException.
     */
    @Override
    public void SelectContactList(String childrenDeviceId, String token, final ViewContract.View.ViewContacts callback,
                                  final Context context) throws EmptyException {
        super.SelectContactList(childrenDeviceId, token, callback, context);
        // The child id is checked after the superclass call but before any request is built, so an
        // empty id never reaches the network.
        if (StringUtils.isEmpty(childrenDeviceId)) {
            throw new EmptyException("no child phone bound");
        }
        JSONObject json = new JSONObject();
        try {
            // The list request body carries only the token; the child id goes to selectContactList
            // as a separate argument.
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.selectContactList(childrenDeviceId, data);
        // enqueue returns at once, and Retrofit delivers the reply to the callback later on
        // Android's main thread.
        call.enqueue(new ContactListCallback(callback, context));
    }

    /**
     * Adds the given contacts (name and phone) to the child's phonebook. The reply lists the rows
     * added.
     */
    @Override
    public void AddContactList(String deviceId, List<ContactsInfo> addList, String token,
                               final ViewContract.View.ViewContacts callback, final Context context) throws EmptyException {
        super.AddContactList(deviceId, addList, token, callback, context);
        JSONObject json = new JSONObject();
        try {
            JSONArray contacts = new JSONArray();
            // Each ContactsInfo becomes one object; for example, name "Mum" and phone "123" give
            // {"contact_name":"Mum","phone_num":"123"}. An empty addList sends an empty contacts
            // array.
            for (ContactsInfo ci : addList) {
                JSONObject c = new JSONObject();
                c.put("contact_name", ci.name);
                c.put("phone_num", ci.phone);
                contacts.put(c);
            }
            json.put("device_id", deviceId);
            json.put("u_token", token);
            json.put("contacts", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        HttpService service = retrofit.create(HttpService.class);
        // The full endpoint URL is built here from BASE_URL and passed to the service along with
        // the encrypted payload.
        Call<ResponseBody> call = service.addContactList(BASE_URL + "parents/dial/addPhonebookInfo", data);
        call.enqueue(new ContactListCallback(callback, context));
    }

    /**
     * Deletes one phonebook row by its id; show is called before the request, and ResultCallback
     * calls cancel when the call ends, whatever the outcome.
     */
    @Override
    public void DeleteContact(String phoneBookId, String token, final ViewContract.View.ViewDeleteContacts callback,
                              final Context context) throws EmptyException {
        super.DeleteContact(phoneBookId, token, callback, context);
        JSONObject json = new JSONObject();
        try {
            json.put("id", phoneBookId);
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call = service.deleteContact(data);
        call.enqueue(new ResultCallback(callback, context));
    }

    /**
     * Edits one phonebook row: by contactId when given, otherwise the row of phone_num on that
     * child phone. Null values are left out of the request and stay unchanged on the server.
     * head_img is the image as Base64.
     */
    @Override
    public void UpdateHead(String contactId, String head_img, String phone_num, String contact_name,
                           String childDeviceId, String token, final ViewContract.View.ViewDeleteContacts callback,
                           final Context context) throws EmptyException {
        super.UpdateHead(contactId, head_img, phone_num, contact_name, childDeviceId, token, callback, context);
        JSONObject json = new JSONObject();
        try {
            // put with a null value leaves the key out
            json.put("id", contactId);
            json.put("head_img", head_img);
            json.put("phone_num", phone_num);
            json.put("contact_name", contact_name);
            json.put("device_id", childDeviceId);
            json.put("u_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = AESHelper.encrypt(json.toString(), AESHelper.getKey());
        callback.show();
        HttpService service = retrofit.create(HttpService.class);
        // As in AddContactList, the full endpoint URL is passed with the payload.
        Call<ResponseBody> call = service.updateHead(BASE_URL + "parents/dial/updatePhonebookInfo", data);
        call.enqueue(new ResultCallback(callback, context));
    }

    /**
     * Reply holding a list of phonebook rows in its data.
     */
    private static class ContactListCallback implements Callback<ResponseBody> {
        /**
         * This is the view that receives the list or the error message; the Context is used only
         * to read message strings.
         */
        private final ViewContract.View.ViewContacts callback;
        private final Context context;

        ContactListCallback(ViewContract.View.ViewContacts callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // Retrofit leaves body null for a non-2xx HTTP status, so that case reports the
                // generic failure message instead of parsing.
                ResponseBody body = response.body();
                if (body == null) {
                    callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
                    return;
                }
                // string() reads the whole body and closes it, so the body can be read only once;
                // the raw reply text is then logged.
                String result = body.string();
                Log.e("httpBack", result);
                JSONObject job = new JSONObject(result);
                // getInt throws JSONException when code is missing or not a number, and the catch
                // below turns that into the generic failure.
                int code = job.getInt("code");
                if (code == 200) {
                    // optString gives "" for a missing data key, and decrypt returns null both for
                    // that and for text it cannot decrypt.
                    String data = AESHelper.decrypt(job.optString("data"), AESHelper.getKey());
                    List<Contact> list = new ArrayList<>();
                    // Only non-empty decrypted text is parsed; otherwise onSuccess gets the empty
                    // list created above, and it never gets null.
                    if (!StringUtils.isEmpty(data)) {
                        list = GsonUtils.jsonToList(data, Contact.class);
                    }
                    callback.onSuccess(list);
                } else {
                    // Any other code is turned into a message by Code.code and passed to
                    // onFailure.
                    callback.onFailure(Code.code(context, code));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Retrofit calls this for transport failures such as a timeout or no network, not for
            // error codes inside a reply.
            callback.onFailure(context.getResources().getString(R.string.connect_out));
        }
    }

    /**
     * Reply that only reports success (code 200) or failure.
     */
    private static class ResultCallback implements Callback<ResponseBody> {
        private final ViewContract.View.ViewDeleteContacts callback;
        private final Context context;

        ResultCallback(ViewContract.View.ViewDeleteContacts callback, Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // cancel comes first so that it runs on every reply path, matching the show made
            // before the request.
            callback.cancel();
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
                    // Success passes the reply's msg text, or an empty string when there is none;
                    // data is not decrypted here.
                    callback.onResult(job.optString("msg"));
                } else {
                    callback.onFailure(Code.code(context, code));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                callback.onFailure(context.getResources().getString(R.string.code_saozuoshibai));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            callback.cancel();
            callback.onFailure(context.getResources().getString(R.string.connect_out));
        }
    }
}
