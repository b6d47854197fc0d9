/*
 * Lists the child phones stored in the local SQLite database for the signed-in account and lets
 * the parent open one for editing or add another. initDatas reads each row into a Children object
 * appended to list, which ChildPhoneAdapter displays. A row tap copies that child's fields into
 * Intent extras for ChildPhoneEditActivity, and the add button opens the QR capture screen with
 * type "HOME".
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.ChildPhoneAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.bean.Children;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class ChildPhoneActivity extends BaseActivity {

	private Button btn_addChild ;//添加手机
	private ListView lv_list ;//列表

	private ChildPhoneAdapter adapter ;//适配器
	/**
	 * Shared with the adapter, which reads it on each notifyDataSetChanged call.
	 */
	private List<Children> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_child_phone );
		setTitle( this ,
				getResources().getString( R.string.title_child_phone ) ,
				R.drawable.common_icon_back, 0 );
		initViews();
		initEvents();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initDatas only appends, so the list is emptied first; since onResume also runs right
		// after onCreate, the first load is read, cleared and read again.
		if(!ListUtils.isEmpty( list )){
			list.clear();
			adapter.notifyDataSetChanged();
		}
		initDatas();
	}

	@Override
	protected void initViews() {
		btn_addChild = (Button)findViewById( R.id.btn_addChild );
		lv_list = (ListView)findViewById( R.id.lv_list );
		adapter = new ChildPhoneAdapter( this , list );
	}

	@Override
	protected void initEvents() {
		titleListener( this , listener );
		lv_list.setAdapter( adapter );
		lv_list.setOnItemClickListener( itemClickListener );
		btn_addChild.setOnClickListener( listener );
	}

	@Override
	protected void initDatas() {
		// Queries children for app.getAccountId() with a null second argument, then closes the
		// cursor and database once every row is read.
		SQLiteHelper db = new SQLiteHelper(this);
		Cursor cursor = db.ht_SelectChilds( app.getAccountId() , null);
		while (cursor.moveToNext()) {
			Children cd = new Children();

				Integer childId = cursor.getInt(cursor.getColumnIndex("childId"));
				String childName = cursor.getString(cursor.getColumnIndex("childName"));
				String phoneModel = cursor.getString(cursor.getColumnIndex("phoneModel"));
				String systemVersion = cursor.getString(cursor.getColumnIndex("systemVersion"));
				// The integer childId is stored as a string device id, which the item click passes
				// on as the "id" extra.
				cd.setDevice_id(String.valueOf(childId));
				// An empty name leaves the Children default in place instead of setting it.
				if ( !StringUtils.isEmpty(childName) ){
					cd.setName(childName);
				}
				cd.setDevice_type(phoneModel);
				cd.setDevice_system(systemVersion);
				String childBirth = cursor.getString(cursor.getColumnIndex("childBirth"));
				String childParent = cursor.getString(cursor.getColumnIndex("childParent"));
				String childSex = cursor.getString(cursor.getColumnIndex("childSex"));
			Log.e("jjj","...childBirth:"+childBirth + "...childParent:"+childParent +"...childSex:"+childSex );
				cd.setChild_birth(childBirth);
				cd.setChild_parent(childParent);
				cd.setChild_sex(childSex);
				list.add(cd);
		}
		cursor.close();
		db.close();
		adapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// The tapped item is cast to Children, and its fields go into the extras under the
			// keys that ChildPhoneEditActivity reads.
			Children model = (Children) adapterView.getItemAtPosition( i );
			Intent intent = new Intent(ChildPhoneActivity.this, ChildPhoneEditActivity.class);
				intent.putExtra("id",model.getDevice_id());
				intent.putExtra("deviceName" , model.getName());
				intent.putExtra("phoneModel" , model.getDevice_type());
				intent.putExtra("systemVersion" , model.getDevice_system());

			intent.putExtra("childSex" , model.getChild_sex());
			intent.putExtra("childParent" , model.getChild_parent());
			intent.putExtra("childBirth" , model.getChild_birth());
			startActivity( intent );
			ChildPhoneActivity.this.overridePendingTransition( R.anim.zoom_in , R.anim.zoom_out );
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			switch ( v.getId() ){
				case R.id.ll_back:
					AppManager.getInstance().finish( ChildPhoneActivity.this );
					overridePendingTransition( R.anim.zoom_in_finish , R.anim.zoom_out_finish );
					break;
				case R.id.btn_addChild:
					// Adding a child starts QR scanning, tagged with type "HOME"; the new device
					// appears on return because onResume reloads the list.
					Intent intent = new Intent(ChildPhoneActivity.this, MipcaActivityCapture.class);
					intent.putExtra("type" , "HOME");
					startActivity( intent );
					overridePendingTransition( R.anim.zoom_in , R.anim.zoom_out );
					break;
			}
		}
	};
}
