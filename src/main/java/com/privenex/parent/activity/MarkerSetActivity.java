/*
 * Form for a marker's name and web address, opened with optional "id", "name" and "address"
 * extras. With an id the fields are prefilled and the delete button is shown; without one the
 * delete button is hidden. The right title item validates both fields and opens
 * MarkerPreviewActivity with the extras that screen reads ("makerId", "contact_name", "url"), and
 * a successful save there finishes this screen too. Delete asks for confirmation, calls
 * DeleteMarker and closes the screen on success.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.MarkerModel;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;

public class MarkerSetActivity extends BaseActivity {
    private EditText et_name;
    private EditText et_website;
    HttpContract http;
    private Button btn_deleteContact;
    private RotateDialog dialog;

    /**
     * These hold the identity and original values of an existing marker; an empty or absent id
     * means a new marker.
     */
    private String id;
    private String name;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_set);
        setTitle(this, getResources().getString(R.string.title_marker_set), R.drawable.common_icon_back, getResourcesString(R.string.marker_set_preview));

        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_website = (EditText) findViewById(R.id.et_website);
        btn_deleteContact = (Button) findViewById(R.id.btn_deleteContact);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");

        // Only an existing marker can be deleted, so the button is hidden without an id; goDelete
        // checks id again before sending.
        if (StringUtils.isEmpty(id)) {
            btn_deleteContact.setVisibility(View.GONE);
        } else {
            et_name.setText(name);
            et_website.setText(address);
        }

        http = new MarkerModel();
        dialog = new RotateDialog(this);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        btn_deleteContact.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_back:
                    SystemTool.hideKeyBoard(MarkerSetActivity.this, et_name);
                    AppManager.getInstance().finish(MarkerSetActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.ll_right:
                    SystemTool.hideKeyBoard(MarkerSetActivity.this, et_name);
                    // Both values are trimmed, so input made only of spaces fails the empty
                    // checks; the name is checked before the address, so only one notice appears.
                    String markerName = et_name.getText().toString().trim();
                    Intent intent = new Intent(MarkerSetActivity.this, MarkerPreviewActivity.class);
                    String url = et_website.getText().toString().trim();
                    if (StringUtils.isEmpty(markerName)) {
                        Toast(getResourcesString(R.string.marker_set_name));
                    } else if (StringUtils.isEmpty(url)) {
                        Toast(getResourcesString(R.string.marker_set_address));
                    }
                    else {
                        // id is passed even when it is empty, and the preview's goDone uses its
                        // emptiness to choose between adding and updating.
                        intent.putExtra("makerId", id);
                        intent.putExtra("contact_name", markerName);
                        intent.putExtra("url", url);
                        // After a successful save, the preview closes this screen itself through
                        // AppManager.
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    }
                    break;
                case R.id.btn_deleteContact:
                    goDelete();
                    break;
            }
        }
    };

    private void goDelete() {
        // This local dialog shadows the RotateDialog field, while httpBack's show and cancel still
        // use the field.
        final BackDialog dialog = new BackDialog(this);
        dialog.setContent(getResourcesString(R.string.marker_sure_delete_address));
        dialog.setMipcaListener(new BackDialog.MipcaListener() {
            @Override
            public void done() {
                dialog.dismiss();
                if (!StringUtils.isEmpty(id)) {
                    try {
                        // On success httpBack.onResult finishes this screen; on failure the screen
                        // stays open and shows a notice.
                        http.DeleteMarker(id, app.getToken(), httpBack, MarkerSetActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    ViewContract.View.ViewUpdateMarker httpBack = new ViewContract.View.ViewUpdateMarker() {
        @Override
        public void onResult(String msg) {
            AppManager.getInstance().finish(MarkerSetActivity.this);
            overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to RESULT_OK for request code 2001.
        if (resultCode == RESULT_OK && requestCode == 2001) {
            Log.e("contactsset", "...书签确认成功");
            AppManager.getInstance().finish();
        }
    }
}
