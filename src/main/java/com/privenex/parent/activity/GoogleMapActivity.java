/*
 * Shows the last reported positions of the account's child devices on a Baidu map and steps
 * through them one tap at a time. onCreate initialises the map SDK and inflates the layout,
 * initViews binds the map and a reverse geocoder whose listener writes into tv_address, initEvents
 * attaches one shared click listener, and initData asks the model for the location list only when
 * the application reports children. The success callback fills childs, looks up each device's
 * display name in local SQLite, draws its overlays and requests its address. The location button
 * and refresh icon then read childs and nIndex, which both the callback and the listener change.
 */
package com.privenex.parent.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Location;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.GoogleMapsModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapActivity extends Activity {

    MApplication app;

    Button btn_location;
    TextView tv_name, tv_address;

    /**
     * Filled only by a successful load and read by the location button, which stops early while it
     * is still empty.
     */
    List<Location> childs = new ArrayList<>();
    /**
     * Position of the child the next location tap will show. It is reset to 0 after each load and
     * wraps back to 0 after the last child.
     */
    Integer nIndex = 0;

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    GeoCoder geoCoder = null;

    /**
     * Copied from the application here and again in onResume, so a change made elsewhere takes
     * effect when this screen comes back.
     */
    private boolean isChildren = false;
    private ImageView iv_back, iv_right;

    private RotateDialog dialog;

    private HttpContract http;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().add(this);
        // The map SDK must be initialised before setContentView, because the layout contains the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_google_map);
        initViews();
        initEvents();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The map view and geocoder are released here, and the map view is also told about resume
        // and pause below.
        mMapView.onDestroy();
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
        isChildren = app.isChildren();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    protected void initViews() {
        // app must be assigned first, because isChildren and the account id and token used by
        // initData come from it.
        app = (MApplication) getApplication();

        isChildren = app.isChildren();
        btn_location = (Button) findViewById(R.id.btn_location);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        dialog = new RotateDialog(this);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        geoCoder = GeoCoder.newInstance();
        // Registers the result listener before any reverse-geocode request can be sent.
        latlngToAddress();

    }

    protected void initEvents() {

        iv_back.setOnClickListener(listener);
        btn_location.setOnClickListener(listener);
        iv_right.setOnClickListener(listener);

    }

    private void initData() {
        // Without children nothing is requested, so childs stays empty and both buttons open
        // HomeDialog instead.
        if (isChildren) {
            http = new GoogleMapsModel();
            try {
                dialog.show();
                http.GoogleMapsChilds(app.getAccountId(), app.getToken(), httpBack, GoogleMapActivity.this);
            } catch (EmptyException e) {
                e.printStackTrace();
            }
        }
    }

    ViewContract.View.ViewGoogleMaps<List<Location>> httpBack = new ViewContract.View.ViewGoogleMaps<List<Location>>() {
        @Override
        public void onSuccess(List<Location> t) {
            dialog.cancel();
            // When ListUtils reports the result empty, the previous list, index and overlays stay
            // as they were.
            if (!ListUtils.isEmpty(t)) {
                childs.clear();
                childs.addAll(t);
                nIndex = 0;
                // One helper serves the whole loop and is closed after it.
                SQLiteHelper db = new SQLiteHelper(GoogleMapActivity.this);

                for (Location l : childs) {

                    String childId = l.getDevice_id();
                    Cursor cursor = db.ht_SelectChilds(app.getAccountId(), childId);
                    // Only the first matching row is used; with no row the child keeps the name
                    // the server sent.
                    if (cursor.moveToNext()) {
                        String childName = cursor.getString(cursor.getColumnIndex("childName"));
                        l.setChildName(childName);
                    }
                    cursor.close();

                    // Missing coordinates become "0" so parseDouble never gets an empty string; a
                    // device with neither value is drawn at (0, 0).
                    if (StringUtils.isEmpty(l.getLatitude())) {
                        l.setLatitude("0");
                    }

                    if (StringUtils.isEmpty(l.getLongitude())) {
                        l.setLongitude("0");
                    }

                    LatLng point = new LatLng(Double.parseDouble(l.getLatitude()),Double.parseDouble(l.getLongitude()));

                    setLocation(point, l);
                    // The camera moves once per child, so after the loop the last child in the
                    // list is centred at zoom 5.
                    setMapStatus(point, 5);

                    // Every answer overwrites tv_address through the listener, so the text shows
                    // whichever reply arrives last.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));

                }
                db.close();
            }

        }


        @Override
        public void onFailure(String msg) {
            // The loading dialog is dismissed whatever the message.
            dialog.cancel();

        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_location:
                    if (isChildren) {
                        if (childs.isEmpty()) {
                            break;
                        }
                        // The index is read before it advances: with three children, taps show
                        // children 0, 1, 2, then 0 again.
                        Location l = childs.get(nIndex);
                        String name = l.getChildName();
                        String address = l.getAddress();

                        tv_name.setText(getResources().getString(R.string.diangwei_mingcheng) + name);
                        tv_address.setText(address);

                        // The coordinates were already replaced with "0" where missing when the
                        // list loaded, so they parse here.
                        LatLng point = new LatLng(Double.parseDouble(l.getLatitude()),Double.parseDouble(l.getLongitude()));

                        // Zoom 15 shows the single child much closer than the zoom 5 used after
                        // loading.
                        setMapStatus(point, 15);

                        // The reply replaces the stored address just written into tv_address with
                        // the geocoded one.
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));

                        // cycle through the children on each click
                        if (nIndex < childs.size() - 1) {
                            nIndex++;
                        } else {
                            nIndex = 0;
                        }
                    } else {
                        HomeDialog dialog = new HomeDialog(GoogleMapActivity.this, app.isLanguage());
                        dialog.show();
                    }
                    break;
                case R.id.iv_back:
                    // AppManager finishes this activity, which it has tracked since onCreate.
                    AppManager.getInstance().finish(GoogleMapActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.iv_right:
                    if (isChildren) {
                        // Clearing first stops a reload from stacking a second circle and marker
                        // on each child. initEvents only sets the same listener again.
                        mBaiduMap.clear();
                        initEvents();
                        initData();

                    } else {
                        HomeDialog dialog = new HomeDialog(GoogleMapActivity.this, app.isLanguage());
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds two overlays for one child: a circle centred on the point and a marker carrying the
     * child's name.
     */
    private void setLocation(LatLng point, Location l) {

        /**
         *     以设备位置为圆心画圆
         */
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(point).radius(1000).fillColor(0x60bbbbbb)
                .stroke(new Stroke(2, 0xff35a4fd));
        mBaiduMap.addOverlay(circleOptions);

        /**
         * 设置设备名称在point点上
         */
        View markerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.text_up_img_down, null);
        TextView nameView = (TextView) markerView.findViewById(R.id.baidumap_custom_text);
        nameView.setText(l.getChildName());
        // fromView renders the inflated layout into a bitmap, so the name must be set before this
        // call.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
        // Anchor (0.5, 1) puts the bottom centre of the label view on the point, so the name sits
        // above the location.
        MarkerOptions markerOptions = new MarkerOptions().position(point).icon(bitmap)
                .anchor(0.5f, 1f).zIndex(7);
        mBaiduMap.addOverlay(markerOptions);

    }

    private void latlngToAddress() {

        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                tv_address.setText(getResources().getString(R.string.dingwei_dizhi) + geoCodeResult.getAddress());
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null or failed reply is ignored, leaving the address text unchanged.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                tv_address.setText(getResources().getString(R.string.dingwei_dizhi) + result.getAddress());
            }
        });
    }

    private void setMapStatus(LatLng point, int zoom) {
        // Target and zoom are replaced together in one update, without animation.
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(zoom)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

}
