/*
 * Lists the contacts stored for the currently selected child and lets the parent add, edit or
 * delete them. onResume calls initDatas each time the screen becomes visible, and initDatas asks
 * ContactModel.SelectContactList for the list. httpBack then replaces the shared contacts list,
 * and showList refreshes the adapter and the empty hint. ContactsAdapter and the row click handler
 * both read contacts directly, so that list is the single source for what is drawn and what is
 * opened. Row clicks and the add dialog only start other screens; changes made there show up
 * through the reload when this screen resumes.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Contact;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.ContactsDialog;
import com.privenex.parent.dialog.InterceptionDialog;
import com.privenex.parent.model.ContactModel;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The current child's phonebook (Home tile 2). The title's right button adds a contact by hand
 * (ContactsSetActivity type "add") or from this phone's contacts (MyContactsActivity); a row
 * opens ContactsSetActivity type "select" to edit or delete it. The list is read again on every
 * return to this screen.
 */
public class ContactsListActivity extends BaseActivity {

    private ListView lv_contacts;
    private TextView tv_empty;
    /**
     * Backing list for ContactsAdapter and the row click handler. It changes only in
     * httpBack.onSuccess, where it is cleared and refilled as a whole, so after
     * notifyDataSetChanged a ListView position is an index into this list.
     */
    private final List<Contact> contacts = new ArrayList<>();
    private ContactsAdapter adapter;
    private HttpContract http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        setTitle(this, getResourcesString(R.string.title_contact_list), R.drawable.common_icon_back,
                getResourcesString(R.string.contacts_add));
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        adapter = new ContactsAdapter();
        lv_contacts.setAdapter(adapter);
        http = new ContactModel();
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView here holds only adapter rows, so the clicked position is the
                // contact's index in contacts.
                Contact c = contacts.get(position);
                Intent intent = new Intent(ContactsListActivity.this, ContactsSetActivity.class);
                // The edit screen receives the row's id, name, number and head image URL; the
                // image URL is sent under the key "title".
                intent.putExtra("type", "select");
                intent.putExtra("id", c.getId());
                intent.putExtra("name", c.getContact_name());
                intent.putExtra("phone", c.getPhone_num());
                intent.putExtra("title", c.getHead_img());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate requests the list on first show and again after
        // returning from the add, edit or import screens.
        initDatas();
    }

    @Override
    protected void initDatas() {
        try {
            // If SelectContactList throws EmptyException, no callback will come, so showList is
            // called here to still show the current list or the empty hint.
            http.SelectContactList(app.isCurrentChildrenId(), app.getToken(), httpBack, this);
        } catch (EmptyException e) {
            e.printStackTrace();
            showList();
        }
    }

    ViewContract.View.ViewContacts<List<Contact>> httpBack = new ViewContract.View.ViewContacts<List<Contact>>() {
        @Override
        public void onSuccess(List<Contact> list) {
            // Clearing before adding makes a reload replace the list rather than append to it; a
            // null answer leaves it empty, so the empty hint shows.
            contacts.clear();
            if (list != null) {
                contacts.addAll(list);
            }
            showList();
        }

        @Override
        public void onFailure(String msg) {
            // An empty message gives no toast, but the list is still refreshed; a failure keeps
            // the previously loaded contacts on screen.
            if (!StringUtils.isEmpty(msg)) {
                Toast(msg);
            }
            showList();
        }
    };

    private void showList() {
        adapter.notifyDataSetChanged();
        // The hint is visible exactly when contacts is empty, for example after a null answer or a
        // failure on first load.
        tv_empty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showAddDialog() {
        final ContactsDialog dialog = new ContactsDialog(this);
        dialog.setInterceptionListener(new InterceptionDialog.OnInterceptionListener() {
            @Override
            public void onClick(Integer type) {
                dialog.dismiss();
                // type 0 opens the manual form in add mode and type 1 opens the phone's contact
                // picker; any other value only closes the dialog.
                if (type == 0) { // by hand
                    Intent intent = new Intent(ContactsListActivity.this, ContactsSetActivity.class);
                    intent.putExtra("type", "add");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                } else if (type == 1) { // from this phone's contacts
                    startActivity(new Intent(ContactsListActivity.this, MyContactsActivity.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
            }
        });
        // The dialog is anchored to the window's decor view with gravity BOTTOM and no offset, so
        // it appears along the bottom edge.
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    AppManager.getInstance().finish(ContactsListActivity.this);
                    // The finishing zoom animations mirror the zoom_in/zoom_out used when screens
                    // are opened.
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.ll_right:
                    showAddDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /** One row: head image, name and number. */
    private class ContactsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; name, number and image are all set again below, so a
            // reused row never keeps the previous contact's content.
            if (convertView == null) {
                convertView = LayoutInflater.from(ContactsListActivity.this)
                        .inflate(R.layout.item_contacts_list, parent, false);
            }
            Contact c = contacts.get(position);
            ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(c.getContact_name());
            ((TextView) convertView.findViewById(R.id.tv_phone)).setText(c.getPhone_num());
            // Before the default icon is set, any Glide load still pending on the recycled view is
            // cleared; otherwise a late load for the earlier contact could overwrite it.
            if (StringUtils.isEmpty(c.getHead_img())) {
                Glide.clear(iv_head);
                iv_head.setImageResource(R.drawable.no_contact_icon);
            } else {
                Glide.with(ContactsListActivity.this).load(c.getHead_img())
                        .placeholder(R.drawable.no_contact_icon).into(iv_head);
            }
            return convertView;
        }
    }
}
