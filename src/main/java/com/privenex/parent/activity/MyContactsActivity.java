/*
 * Lists the device's contacts page by page from the contacts content provider, lets the user tick
 * entries, and sends the ticked ones to the server. initViews loads the first page into
 * contactsList, and the adapter shows that same list instance. The refresh listener refills or
 * extends it, and a tap flips an entry's type between 0 and 1. The right title button copies the
 * type 1 entries into addList and calls AddContactList. On success a default head image is
 * uploaded for each entry in addList, and an upload result closes the activity. getContactsInfos
 * sets the shared more flag, which bottom() reads.
 */
package com.privenex.parent.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.MyContactsAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Contact;
import com.privenex.parent.bean.ContactsInfo;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.ContactModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.view.MyRecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyContactsActivity extends BaseActivity {

    private MApplication app;
    private MyRecyclerView lv_contacts;

    private List<ContactsInfo> contactsList = new ArrayList<>();
    private MyContactsAdapter adapter;
    HttpContract http;
    private RotateDialog dialog;

    List<ContactsInfo> addList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contacts);
        setTitle(this, getResources().getString(R.string.title_contact_list), R.drawable.common_icon_back, getResources().getString(R.string.done));
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        app = (MApplication) getApplication();
        lv_contacts = (MyRecyclerView) findViewById(R.id.lv_contacts);
        lv_contacts.setOnRefreshListener(refreshListener);
        lv_contacts.setDecoration(true);
        // lv_contacts must already be found here, because getContactsInfos calls closeLoading on
        // it. pageNum is still 0 from its field initializer, so the first page is read from offset
        // 0.
        contactsList = getContactsInfos(this, pageNum, pageSize);
        // The adapter keeps this list instance; top() and bottom() change it in place with clear
        // and addAll, so notifyDataSetChanged shows their results.
        adapter = new MyContactsAdapter(this, contactsList);
        dialog = new RotateDialog(this);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        adapter.setOnItemClickListener(itemClickListener);
        lv_contacts.setAdapter(adapter);
        // http is only used from click and callback code, which runs after onCreate has returned.
        http = new ContactModel();
    }
    ViewContract.View.ViewContacts<List<Contact>> httpBack = new ViewContract.View.ViewContacts<List<Contact>>() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onSuccess(List<Contact> contacts) {
                // The contacts argument is not read; the uploads go by addList, which the right
                // title button filled before AddContactList was sent. For each ticked entry the
                // no_contact_icon drawable is decoded, turned into Base64 PNG text and sent with
                // the entry's phone, and httpBackDelete gets each result.
                for (ContactsInfo c : addList) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_contact_icon);
                String bit = Bitmap2StrByBase64(bitmap);
                    try {
                        http.UpdateHead(null, bit, c.phone, null, app.isCurrentChildrenId(), app.getToken(), httpBackDelete, MyContactsActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
            }
            // The dialog shown for AddContactList is closed once all uploads have been started;
            // httpBackDelete shows and hides it again for each upload.
            dialog.cancel();
        }

        @Override
        public void onFailure(String msg) {
            dialog.cancel();
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(MyContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /***
     * 把Bitmap转为Base64字符串
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        // PNG is lossless, so the quality argument 100 does not change the output. Base64.DEFAULT
        // wraps the text with line breaks.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
    private int pageSize = 40;
    private int pageNum = 0;
    /**
     * Callbacks for each head upload: onResult closes this activity, onFailure shows a delete
     * error text, and show and cancel drive the shared RotateDialog.
     */
    ViewContract.View.ViewDeleteContacts httpBackDelete = new ViewContract.View.ViewDeleteContacts() {
        @Override
        public void onResult(String msg) {
            AppManager.getInstance().finish(MyContactsActivity.this);
        }

        @Override
        public void onFailure(String msg) {
            Toast(getResourcesString(R.string.marker_error_delete));
        }

        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };
    MyContactsAdapter.OnItemClickListener itemClickListener = new MyContactsAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Type 1 marks a ticked entry for the right title button. Any other value becomes 1
            // and 1 becomes 0, so a second tap undoes the first.
            ContactsInfo model = contactsList.get(position);
            if (model.type == 1) {
                model.type = 0;
            } else {
                model.type = 1;
            }
            contactsList.set(position, model);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Guards bottom() against running again while a page is being appended; it is cleared once the
     * synchronous read ends.
     */
    boolean loading = false;
    /** Whether the last raw_contacts page read came back full, so more contacts may follow. */
    boolean more = false;
    MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener() {
        @Override
        public void top() {
            if (!ListUtils.isEmpty(contactsList))
                contactsList.clear();
            // The page counter goes back to 0 so the next bottom() reads from offset 40. This read
            // also resets more for the new first page.
            pageNum = 0;
            List<ContactsInfo> list = getContactsInfos(MyContactsActivity.this, pageNum, pageSize);
            contactsList.addAll(list);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void bottom() {
            if (!loading) {
                loading = true;
                // Another page is fetched only when the last raw_contacts page came back full.
                // Nameless contacts are dropped, so the list itself can be shorter than the rows
                // read. With pageSize 40, the second page is read at offset 40, the third at 80.
                if (more) {
                    pageNum++;
                    int offset = pageNum * pageSize;
                    List<ContactsInfo> list = getContactsInfos(MyContactsActivity.this, offset, pageSize);
                    contactsList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    // When no full page came back last time, the loading indicator is stopped and
                    // nothing is read.
                    lv_contacts.closeLoading();
                    Log.e("log", "没有更多了");
                }
                loading = false;
            }
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_back:
                    AppManager.getInstance().finish(MyContactsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.ll_right:
                    // addList is rebuilt on each tap, so entries from an earlier send are not sent
                    // twice and unticked entries drop out.
                    addList.clear();
                    for (ContactsInfo ci : contactsList) {
                        if (ci.type == 1) {
                            addList.add(ci);
                        }
                    }
                    try {
                        // The dialog is shown before the request and closed here on
                        // EmptyException, or in httpBack once the request is answered.
                        dialog.show();
                        http.AddContactList(app.isCurrentChildrenId(), addList, app.getToken(), httpBack, MyContactsActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                        dialog.cancel();
                    }
                    break;
            }
        }
    };

    /**
     * Callers pass the row offset pageNum * pageSize. Paging is done by appending LIMIT and OFFSET
     * to the sort order of the raw_contacts query.
     */
    public List<ContactsInfo> getContactsInfos(Context context, int offset, int pageSize) {
        ContentResolver resolver = context.getContentResolver();
        List<ContactsInfo> infos = new ArrayList<>();
        // raw_contacts的uri,即从RawContacts.CONTENT_URI里取出raw_contact id
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        // 分页查询raw_contacts表的id,offset作为偏移量
        Cursor rawContactCursor = resolver.query(uri,
                new String[]{"_id"},
                null,
                null,
                "_id asc LIMIT " + pageSize + " OFFSET " + offset);
        // A full page means rows may remain: 40 rows at pageSize 40 gives true, 25 rows gives
        // false. If exactly 40 rows are left, the next read returns 0 rows and clears the flag.
        more = rawContactCursor.getCount() == pageSize;
        while (rawContactCursor.moveToNext()) {
            int rawContactId = rawContactCursor.getInt(0);
            ContactsInfo info = new ContactsInfo();
            // 根据raw_contact的id来查询指定联系人
            // data表 数据表  无数据列的名称，根据mime_type用了data1进行区分
            uri = Uri.parse("content://com.android.contacts/raw_contacts/" + rawContactId + "/data");
            // One data query per raw contact; the rows carry data1 and a mimetype that says what
            // data1 holds.
            Cursor dataCursor = resolver.query(uri,
                    new String[]{"data1", "mimetype"},
                    null, null, null);
            while (dataCursor.moveToNext()) {
                String data1 = dataCursor.getString(0);
                // 用mimetype来区分数据类型
                String mimetype = dataCursor.getString(1);
                // 存入model类
                if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                    // If a contact has several phone rows, the last one read is kept.
                    info.phone = data1;
                } else if ("vnd.android.cursor.item/name".equals(mimetype)) {
                    info.name = data1;
                }
            }
            dataCursor.close();
            // Contacts with no name row are skipped, even when they have a phone number.
            if (!StringUtils.isEmpty(info.name))
                infos.add(info);
        }
        // Called for every page, including the first load and top(), so the list's loading
        // indicator is always stopped after a read.
        lv_contacts.closeLoading();
        rawContactCursor.close();
        return infos;
    }
}
