/*
 * Adds a new contact for the current child, or edits or deletes one passed in through the intent,
 * and lets the user pick a circular head photo. An intent "type" of "select" plus a non-empty "id"
 * prefills the fields and keeps the delete button; otherwise the screen adds a contact. Done
 * validates name and phone. In add mode it adds the contact, then uploads a head image (picked or
 * default) through httpBackAdd; in edit mode it updates id, head, phone and name at once. The
 * delete and update calls report to httpBack, which closes the screen on success. headBase64 holds
 * the picked photo and also marks an unsaved change for back handling.
 */
package com.privenex.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.base.OnphotoListener;
import com.privenex.parent.bean.Contact;
import com.privenex.parent.bean.ContactsInfo;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.OnPhotoDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.ContactModel;
import com.privenex.parent.utils.Camera;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsSetActivity extends BaseActivity {
	/**
	 * Base64 PNG of the picked head photo; it is empty until a crop result arrives.
	 */
	String headBase64;
	/**
	 * name and phone start as the intent values and are overwritten with the edited text on done,
	 * so the back handling compares against them.
	 */
	private String id, name, phone, headUrl, type;
	private Button btn_DeleteContact;
	private CircleImageView iv_head;
	private LinearLayout ll_title;
	private EditText et_name, et_phone;
	private RotateDialog dialog;
	HttpContract http;
	// 删除的时候回调
	ViewContract.View.ViewDeleteContacts httpBack = new ViewContract.View.ViewDeleteContacts() {

		@Override
		public void onResult(String msg) {
			SystemTool.hideKeyBoard(ContactsSetActivity.this, et_name);
			AppManager.getInstance().finish(ContactsSetActivity.this);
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

	// 添加的时候回调
	ViewContract.View.ViewContacts<List<Contact>> httpBackAdd = new ViewContract.View.ViewContacts<List<Contact>>() {

		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onSuccess(List<Contact> t) {

			// With no picked photo, the default contact icon is encoded, so a newly added contact
			// always gets a head image uploaded.
			if (StringUtils.isEmpty(headBase64)) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_contact_icon);
			
				headBase64 = Bitmap2StrByBase64(bitmap);
			}
			if (StringUtils.isEmpty(headBase64) || StringUtils.isEmpty(phone)) {
				SystemTool.hideKeyBoard(ContactsSetActivity.this, et_name);
				AppManager.getInstance().finish(ContactsSetActivity.this);
			} else {
				try {
					// Passes no id and no name, only the head, the phone just saved and the
					// current child id.
					http.UpdateHead(null, headBase64, phone, null, app.isCurrentChildrenId(), app.getToken(), httpBack,
							ContactsSetActivity.this);
				} catch (EmptyException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onFailure(String msg) {
			dialog.cancel();
			if (!StringUtils.isEmpty(msg)) {
				Toast.makeText(ContactsSetActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_set);
		setTitle(this, getResources().getString(R.string.title_contact_set), R.drawable.common_icon_back,
				getResources().getString(R.string.done));
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		btn_DeleteContact = (Button) findViewById(R.id.btn_DeleteContact);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");

		// Any type other than "select", including a missing one, means add mode and hides delete.
		// With "select" but an empty id, the fields stay blank and delete stays visible.
		if (type == null || type.isEmpty() || !type.equals("select")) {
			btn_DeleteContact.setVisibility(View.GONE);
		} else {// 接收传递的参数。
			id = intent.getStringExtra("id");
			if (!StringUtils.isEmpty(id)) {
				name = intent.getStringExtra("name");
				phone = intent.getStringExtra("phone");
				headUrl = intent.getStringExtra("title");
				et_name.setText(name);
				et_phone.setText(phone);
				if (!StringUtils.isEmpty(headUrl)) {

					Glide.with(this).load(headUrl).transform(new GlideCircleTransform(this)).into(iv_head);

				} else {
					iv_head.setImageResource(R.drawable.no_contact_icon);
				}

			}
		}
		// The model and progress dialog are created here, and the callbacks above use dialog, so
		// initViews must run before any request is sent.
		http = new ContactModel();
		dialog = new RotateDialog(this);
	}

	@Override
	protected void initEvents() {
		titleListener(this, listener);
		ll_title.setOnClickListener(listener);
		btn_DeleteContact.setOnClickListener(listener);
	}

	private OnphotoListener onphotoListener = new OnphotoListener() {

		@Override
		public void confirm(int tag) {
			// Tags other than 0 and 1 are ignored.
			if (tag == 1) {
				Camera.getInstance(ContactsSetActivity.this).startCamera(true);
			} else if (tag == 0) {
				Camera.getInstance(ContactsSetActivity.this).startCamera(false);
			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_back:
				String backName = et_name.getText().toString().trim();
				String backPhone = et_phone.getText().toString().trim();
				// With an id, the screen leaves without a prompt only if no new photo was picked
				// and both trimmed fields still equal the stored name and phone.
				if (!StringUtils.isEmpty(id)) {
					if (StringUtils.isEmpty(headBase64) && name.equals(backName) && phone.equals(backPhone)) {
						goBack();
					} else {
						goBackDialog();
					}
				} else {
					// In add mode, any typed text or picked photo triggers the confirmation
					// prompt.
					if (StringUtils.isEmpty(backName) && StringUtils.isEmpty(backPhone)
							&& StringUtils.isEmpty(headBase64)) {
						goBack();
					} else {
						goBackDialog();
					}
				}
				break;
			case R.id.ll_title: {
				OnPhotoDialog dialog = new OnPhotoDialog(ContactsSetActivity.this);
				dialog.SetOnphotolistener(onphotoListener);
				dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

				break;
			}
			case R.id.btn_DeleteContact:
				try {
					http.DeleteContact(id, app.getToken(), httpBack, ContactsSetActivity.this);
				} catch (EmptyException e1) {
					e1.printStackTrace();
				}
				break;
			case R.id.ll_right:
				SystemTool.hideKeyBoard(ContactsSetActivity.this, et_name);
				String rightName = et_name.getText().toString().trim();
				String rightPhone = et_phone.getText().toString().trim();
				if (StringUtils.isEmpty(rightName)) {
					Toast(getResourcesString(R.string.contact_enter_name));
					return;
				} else if (StringUtils.isEmpty(rightPhone)) {
					Toast(getResourcesString(R.string.contact_enter_phone));
					return;
				}
				// Written as a constant-first comparison, so a null type counts as add mode.
				if (!"select".equals(type)) {
					List<ContactsInfo> addList = new ArrayList<>();
					ContactsInfo ci = new ContactsInfo();
					name = rightName;
					phone = rightPhone;
					ci.phone = phone;
					ci.name = name;
					addList.add(ci);
					try {
						// The progress dialog is hidden again if the request throws before being
						// sent; otherwise httpBackAdd's failure path hides it.
						dialog.show();
						http.AddContactList(app.isCurrentChildrenId(), addList, app.getToken(), httpBackAdd, ContactsSetActivity.this);
					} catch (EmptyException e) {

						e.printStackTrace();
						dialog.cancel();
					}

				} else {
					try {
						name = rightName;
						phone = rightPhone;
						// headBase64 may be empty here when no new photo was picked in edit mode.
						http.UpdateHead(id, headBase64, phone, name, app.isCurrentChildrenId(), app.getToken(), httpBack,
								ContactsSetActivity.this);
					} catch (EmptyException e) {
						e.printStackTrace();
					}
				}

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The gallery request crops the image URI returned in data, the camera request crops with a
		// null URI and the true flag, and the crop request reads the cropped file.
		case Camera.REQUEST_GALLERY:
			if (data != null) {
				Camera.getInstance(this).setPhotoZoom(data.getData(), 600, 600, false);
			}
			break;
		// Unlike the crop case, this does not check resultCode.
		case Camera.REQUEST_CAMERA:
			Camera.getInstance(this).setPhotoZoom(null, 600, 600, true);
			break;
		case Camera.REQUEST_CROP:
			// A cancelled crop leaves the current head and headBase64 unchanged.
			if (data != null && resultCode == RESULT_OK) {

				String urlpath = Camera.getInstance(this).getPath();

				if (urlpath != null) {
					// The 600x600 crop is shrunk toward 80x80 before display and encoding.
					Bitmap bitmap = compressByResolution(urlpath, 80, 80);
				
					iv_head.setImageBitmap(bitmap);
					// A non-empty headBase64 marks a newly picked photo, and the back handling treats
					// this as an unsaved change.
					headBase64 = Bitmap2StrByBase64(bitmap);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Reads the size first, then decodes with the smaller of the two integer ratios, so neither
	 * side falls below the target when the image is larger. Example: 1200x600 with an 80x80 target
	 * gives ratios 15 and 7, so scale 7, about 171x85. A smaller image, or bounds that fail to
	 * decode, clamps the scale to 1.
	 */
	private static Bitmap compressByResolution(String imgPath, int targetWidth, int targetHeight) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opts);

		// 得到图片的宽，高
		int imgWidth = opts.outWidth;
		int imgHeight = opts.outHeight;

		int widthScaleSize = imgWidth / targetWidth; // 缩放的比例
		int heightScaleSize = imgHeight / targetHeight;
		int scaleSize;
		if (widthScaleSize < heightScaleSize) {
			scaleSize = widthScaleSize;
		} else {
			scaleSize = heightScaleSize;
		}

		if (scaleSize < 1)
			scaleSize = 1;
		opts.inSampleSize = scaleSize;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, opts);
	}

	/**
	 * Encodes lossless PNG bytes as Base64 text for the upload requests.
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 100, bos);// 参数100表示不压缩
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Glide transformation that cuts the centred square out of the loaded image and draws it as an
	 * anti-aliased circle. The requested output size is ignored. Example: 300x200 gives size 200
	 * and offsets x=50, y=0.
	 */
	public class GlideCircleTransform extends BitmapTransformation {
		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return circleCrop(pool, toTransform);
		}

		private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
			if (source == null)
				return null;

			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

			// Reuses a pooled bitmap of the square size when Glide has one, otherwise allocates a
			// new one.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			return result;
		}

		@Override
		public String getId() {
			return getClass().getName();
		}
	}

	/**
	 * Asks before discarding edits: confirm dismisses the prompt and leaves, cancel only dismisses
	 * it and stays.
	 */
	private void goBackDialog() {
		final BackDialog dialog = new BackDialog(this);
		dialog.setContent(getResourcesString(R.string.setting_logout_sure));
		dialog.setMipcaListener(new BackDialog.MipcaListener() {
			@Override
			public void done() {
				dialog.dismiss();
				goBack();
			}

			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Hides the keyboard before finishing, then plays the closing animation.
	 */
	private void goBack() {
		SystemTool.hideKeyBoard(this, et_name);
		AppManager.getInstance().finish(this);
		overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!StringUtils.isEmpty(id)) {
				String backName = et_name.getText().toString().trim();
				String backPhone = et_phone.getText().toString().trim();
				if (StringUtils.isEmpty(headBase64) && name.equals(backName) && phone.equals(backPhone)) {
					goBack();
				} else {
					goBackDialog();
				}
			} else {
				if (StringUtils.isEmpty(et_name.getText().toString().trim())
						&& StringUtils.isEmpty(et_phone.getText().toString().trim())
						&& StringUtils.isEmpty(headBase64)) {
					goBack();
				} else {
					goBackDialog();
				}
			}
			// Handled here: BaseActivity's onKeyDown would close the screen behind the prompt.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
