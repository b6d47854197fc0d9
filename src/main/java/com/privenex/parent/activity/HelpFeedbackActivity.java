/*
 * Shows the help and feedback conversation list and lets the user send a text feedback with up to
 * three cropped photos attached. initDatas empties the three photo slots and asks SettingsModel
 * for the feedback list; that response also stores the upload token. The send button uploads each
 * filled slot with the token. uploadBack joins the returned keys and, once the last counted image
 * is back, submits the feedback; addFeedbackBack then clears the list and reloads it. The photo
 * slots are state shared by rlList, ivList and relList, which line up by index 0 to 2.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.HelpFeedbackAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.HelpFeedback;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.utils.Camera;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.view.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帮助反馈
 */
public class HelpFeedbackActivity extends BaseActivity {

	private ListView lv_help; // 帮助反馈列表
	private ImageView iv_album; // 照相
	private EditText et_text; // 发送内容
	private Button btn_send; // 发送异议

	private HelpFeedbackAdapter adapter; // 适配器
	private HttpContract http; // 接口
	private LoadingLayout ll_empty; // 无数据显示的布局
	
	private RelativeLayout rl_img1;
	private RelativeLayout rl_img2;
	private RelativeLayout rl_img3;
	/**
	 * This is the same list instance given to the adapter, so it is changed in place with addAll
	 * and clear and followed by notifyDataSetChanged; replacing it would leave the adapter showing
	 * the old list.
	 */
	private List<HelpFeedback> list = new ArrayList<HelpFeedback>(); // 集合
	private List<RelativeLayout> rlList = new ArrayList<RelativeLayout>(); // 集合
	private List<ImageView> ivList = new ArrayList<ImageView>(); // 集合
	/**
	 * One map per photo slot, matched by index with rlList and ivList: "isShow" holds a Boolean
	 * telling whether the slot is filled, and "imgUrl" holds the local path from Camera. The casts
	 * to boolean elsewhere rely on initDatas always storing a Boolean there.
	 */
	private List<Map<String, Object>> relList = new ArrayList<Map<String, Object>>(); // 集合
	private ImageView iv_img1;
	private ImageView iv_img2;
	private ImageView iv_img3;
	private Button btn_img1;
	private Button btn_img2;
	private Button btn_img3;
	/**
	 * Set by the feedback-list response and passed to every image upload; it stays null until that
	 * load succeeds.
	 */
	private String uptoken = null; 
	/**
	 * Counts filled slots at send time; uploadedCount counts upload successes against it.
	 */
	private Integer imageCount= 0;
	private Integer uploadedCount= 0;
	/**
	 * Upload keys joined by "|", or null when nothing has been uploaded; passed to AddFeedback as
	 * it is.
	 */
	private String picture = null; 

	private int selectionIndex = 0; // 最后一次发送的位置
	/**
	 * On success the token is stored and items are appended, not replaced, which is why callers
	 * clear list before reloading. The loop stops at the first item whose type is 2, so types
	 * 0,2,0,2 give selectionIndex 1. That value is only used by the next setSelection call, on the
	 * next load or after a send.
	 */
	final ViewContract.View.ViewGoogleMm<List<HelpFeedback>> callback = new ViewContract.View.ViewGoogleMm<List<HelpFeedback>>() {

		@Override
		public void onSuccess(List<HelpFeedback> t,String uptokenAll) {

			uptoken = uptokenAll;
			if (ListUtils.isEmpty(t)) {
				ll_empty.setErrorType(LoadingLayout.NODATA); // 暂无数据
			} else {
				ll_empty.dismiss();
				lv_help.setVisibility(View.VISIBLE);
				list.addAll(t);
				adapter.notifyDataSetChanged();
				lv_help.setSelection(selectionIndex);
				// 选中最后一次的自己发送的提问
				for (int i = 0; i < list.size(); i++) {
					HelpFeedback hf = list.get(i);
					int type = hf.getT();
					if (type == 2) {
						selectionIndex = i;
						break;
					}
				}
			}
		}

		@Override
		public void onFailure(String t) {
			// The error layout is shown only when nothing is listed yet, so a failed reload leaves
			// earlier items on screen.
			if (ListUtils.isEmpty(list)) {
				ll_empty.setErrorType(LoadingLayout.HTTP_ERROR); // 没网络
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		setTitle(this, getResourcesString(R.string.feed_back_nav_title), R.drawable.common_icon_back, R.drawable.help_feedback_right);

		// initViews must run first because initEvents and initDatas use the views, the adapter and
		// http that it creates.
		initViews();
		initEvents();
		initDatas();
	}

	@Override
	protected void initViews() {
		lv_help = (ListView) findViewById(R.id.lv_help);
		iv_album = (ImageView) findViewById(R.id.iv_album);
		et_text = (EditText) findViewById(R.id.et_text);
		btn_send = (Button) findViewById(R.id.btn_send);
		http = new SettingsModel();
		adapter = new HelpFeedbackAdapter(this, list);

		ll_empty = (LoadingLayout) findViewById(R.id.ll_empty);
		ll_empty.setLoadingLayout(R.drawable.contacts_empty, getResourcesString(R.string.bbs_zanwubangzhu));

		rl_img1 = (RelativeLayout) findViewById(R.id.rl_img1);
		rl_img2 = (RelativeLayout) findViewById(R.id.rl_img2);
		rl_img3 = (RelativeLayout) findViewById(R.id.rl_img3);
		// Clearing before adding keeps exactly three entries even if initViews runs again.
		rlList.clear();
		rlList.add(rl_img1);
		rlList.add(rl_img2);
		rlList.add(rl_img3);

		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		ivList.clear();
		ivList.add(iv_img1);
		ivList.add(iv_img2);
		ivList.add(iv_img3);

		btn_img1 = (Button) findViewById(R.id.btn_img1);
		btn_img2 = (Button) findViewById(R.id.btn_img2);
		btn_img3 = (Button) findViewById(R.id.btn_img3);

	}

	@Override
	protected void initEvents() {
		titleListener(this, listener);
		iv_album.setOnClickListener(listener);
		btn_send.setOnClickListener(listener);
		lv_help.setAdapter(adapter);
		lv_help.setOnItemClickListener(itemClickListener);

		btn_img1.setOnClickListener(listener);
		btn_img2.setOnClickListener(listener);
		btn_img3.setOnClickListener(listener);

	}

	@Override
	protected void initDatas() {

		// initDatas also runs after each successful send, so it hides every slot and rebuilds
		// relList with three empty maps. That count of three must match rlList and ivList.
		rl_img1.setVisibility(View.GONE);
		rl_img2.setVisibility(View.GONE);
		rl_img3.setVisibility(View.GONE);

		relList.clear();

		Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("isShow", false);
        map1.put("imgUrl",null);
        relList.add(map1);
        
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("isShow", false);
		map2.put("imgUrl", null);
		relList.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("isShow", false);
		map3.put("imgUrl", null);
		relList.add(map3);
		
		// If getFeedbackInfo throws EmptyException, no request is made and only the stack trace is
		// printed, so the loading layout keeps its current state.
		try {
			// 获取反馈的数据
			String language = setLanguage();
			http.getFeedbackInfo(language, callback,HelpFeedbackActivity.this);
		} catch (EmptyException e) {
			e.printStackTrace();
		}
	}

	private String setLanguage() {
		return SystemTool.getLanguage(this, app.isLanguage());
	}

	/************ 点击事件 *************/
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ll_back: // 顶部返回按钮
				AppManager.getInstance().finish(HelpFeedbackActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				break;
			case R.id.ll_right: // 我的帮助与反馈
				Intent it = new Intent(HelpFeedbackActivity.this, MyHelpFeedbackActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;

			case R.id.iv_album: // 照相
				// The chosen image comes back through onActivityResult as REQUEST_GALLERY and then
				// REQUEST_CROP.
				Camera.getInstance(HelpFeedbackActivity.this).startCamera(false);
				break;

			case R.id.btn_send: // 发送异议
				String text = et_text.getText().toString();
				if (StringUtils.isEmpty(text)) {
					Toast("添加反馈内容~");
				} else {
					Log.e("httpBack22", "...relList.size:" + relList.size());
					// imageCount counts the selected images. Each upload success raises
					// uploadedCount, and the feedback is submitted only when the two counts are equal.
					for (Map<String, Object> m : relList) {
						boolean isShow = (Boolean) m.get("isShow");
						if (isShow) {
							imageCount++;
						}
					}
					Log.e("httpBack22", "...需要发送图片数量imageCount:" + String.valueOf(imageCount));
					// With no filled slot the feedback is sent straight away with no upload step.
					if (imageCount > 0) {
						int count = 0;
						for (int i = 0; i < relList.size(); i++) {
							Map<String, Object> m = relList.get(i);
							
							boolean isShow = (Boolean) m.get("isShow");
							Log.e("httpBack22", "hting22 :" + isShow);
							if(isShow) {
								Log.e("httpBack22","hting00");
								String imgUrl = (String) m.get("imgUrl");
								Log.e("httpBack22", "...正在发送的URL:" + imgUrl);
								if(!StringUtils.isEmpty(imgUrl)) {
									count++;
									try {
										Log.e("httpBack22","hting11 ...count:" + count + "...imgUrl:" + imgUrl);
										http.uploadOne(imgUrl, uptoken, uploadBack, HelpFeedbackActivity.this);
										// The slot is marked empty as soon as its upload starts,
										// so pressing send again does not upload it a second time.
										// Its thumbnail stays visible until initDatas hides it
										// after the feedback succeeds.
										m.put("isShow", false);
										m.put("imgUrl", null);
										relList.set(i, m);
									} catch (EmptyException e) {
										e.printStackTrace();
									}
								}
							}
						}


					} else {
						try {

							String language = setLanguage();
							http.AddFeedback(app.getAccountId(), text, language, app.isCurrentChildrenId(),picture, addFeedbackBack,HelpFeedbackActivity.this);
						} catch (EmptyException e) {
							e.printStackTrace();
						}
					}

				}
				break;
			case R.id.btn_img1:
				// Each delete button clears a fixed slot index: it hides the frame, drops the
				// bitmap and resets the map so the slot can be refilled.
				Map<String, Object> m1 = relList.get(0);
				rlList.get(0).setVisibility(View.GONE);
				ivList.get(0).setImageBitmap(null);
                m1.put("isShow", false);
                m1.put("imgUrl", null);
				relList.set(0, m1);
				break;
			case R.id.btn_img2:
				Map<String, Object> m2 = relList.get(1);
				rlList.get(1).setVisibility(View.GONE);
				ivList.get(1).setImageBitmap(null);
                m2.put("isShow", false);
                m2.put("imgUrl", null);
				relList.set(1, m2);
				break;
			case R.id.btn_img3:
				Map<String, Object> m3 = relList.get(2);
				rlList.get(2).setVisibility(View.GONE);
				ivList.get(2).setImageBitmap(null);
                m3.put("isShow", false);
                m3.put("imgUrl", null);
				relList.set(2, m3);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Collects the keys of uploaded images into picture, joined by "|". For example, with two
	 * images imageCount is 2, and after the second success picture is "k1|k2" and the feedback is
	 * sent.
	 */
	ViewContract.View.ViewCheckMobile<String> uploadBack = new ViewContract.View.ViewCheckMobile<String>() {
		@Override
		public void onSuccess(String key ) {
			Log.e("httpBack22","发送图片的反馈:"+key);
			uploadedCount++;

			if(StringUtils.isEmpty(picture)) {
				picture = key;
			}else {
				Log.e("httpBack22","picture = " + picture);
				picture += "|" + key;
			}
			// The feedback is submitted once, on the success that brings uploadedCount up to
			// imageCount. A failed upload never raises uploadedCount; it ends the send and resets
			// the counters.
			if(imageCount == uploadedCount) {
				Log.e("httpBack22","picture = " + picture);
				try {
					
					String text = et_text.getText().toString();
					String language = setLanguage();
					http.AddFeedback(app.getAccountId(), text, language, app.isCurrentChildrenId(),picture, addFeedbackBack,HelpFeedbackActivity.this);
				} catch (EmptyException e) {
					e.printStackTrace();
				}
			}
		
		}

		// The counters and key are reset so the next send starts from zero. Slots already emptied
		// at upload time stay empty.
		@Override
		public void onFailure(String error) {
			Toast(error);
			imageCount= 0;
			uploadedCount= 0;
			picture = null;
		}
		
	};
	ViewContract.View.ViewSettings addFeedbackBack = new ViewContract.View.ViewSettings() {

		@Override
		public void onResult(String t) {
			Log.e("httpBack22","图片数据已清空");
			// list is cleared before initDatas reloads it, because the load callback appends and
			// would otherwise show every item twice.
			list.clear();
            initDatas();
			et_text.setText("");
			lv_help.setSelection(selectionIndex);
			Toast(R.string.bbs_yifasong);
			
			// Resetting here means the next send counts its images from zero and builds a fresh
			// picture string.
			imageCount= 0;
			uploadedCount= 0;
			picture = null; 
		}

		@Override
		public void onFailure(String error) {
			if (!StringUtils.isEmpty(error)) {
				Toast(error);
			}
			// Clears the counters and keys from this attempt so that a retry does not reuse them.
			imageCount= 0;
			uploadedCount= 0;
			picture = null;
		}

		@Override
		public void show() {
		}

		@Override
		public void cancel() {
		}

	};

	/************ 点击反馈列表中的item *************/
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			HelpFeedback model = (HelpFeedback) arg0.getItemAtPosition(position);
			// Only items of type 0 open the detail screen, which receives the item id under "id";
			// taps on other types do nothing.
			if (model.getT() == 0) {
				Intent it = new Intent(HelpFeedbackActivity.this, HelpFeedbackDetailsActivity.class);
				it.putExtra("id", model.getId());
				startActivity(it);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Camera.REQUEST_GALLERY: // 选择好图片
			if (data != null) {
				// The gallery result is passed on to the crop step with 600 and 800 as the zoom
				// arguments; the cropped result arrives below as REQUEST_CROP.
				Camera.getInstance(this).setPhotoZoom(data.getData(), 600, 800, false);
			}
			break;
			
		case Camera.REQUEST_CROP: // 剪切完图片
			if (data != null) {
				if (resultCode == RESULT_OK) {
					boolean placed = false;
					// The image goes into the first slot whose isShow is false. For example, if
					// slot 0 is filled, slot 1 was deleted and slot 2 is filled, it lands in slot
					// 1. When all three are filled, placed stays false and the maximum-images
					// toast is shown.
					for (int i = 0; i < relList.size(); i++) {
						Map<String, Object> m = relList.get(i);
						boolean isShow = (Boolean) m.get("isShow");
						if (!isShow) {
							placed = true;
							Bitmap bitmap = Camera.getInstance(this).getBitmap();
							String urlpath = Camera.getInstance(this).getPath();
							rlList.get(i).setVisibility(View.VISIBLE);
							ivList.get(i).setImageBitmap(bitmap);
							m.put("isShow", true);
							m.put("imgUrl", urlpath);
							relList.set(i, m);
							break;
						}
					}
					if (!placed)
						Toast(R.string.bbs_feedback_max_chosedimg);
				}

			}
			break;
		}

	}


}
