/*
 * Shows a saved earbud location on one of three map SDK views (AMap, Baidu or Google) and lets the
 * user switch find mode on the connected device. onCreate reads the device address and coordinates
 * from the launching Intent, checks for Google Play services and AMap coverage, binds the views,
 * and then calls init. init requests the Google map asynchronously, marks the AMap view and picks
 * which container is visible. The Baidu map is centred in onMapLoaded and the Google map in
 * onMapReady; both read the latitude and longitude fields, which a one-off location callback may
 * overwrite. Pause, resume, save and destroy are forwarded to the map views, and destroy also
 * turns find mode off on the device.
 */
package com.oblator.smartTws.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.oblator.hypods.blecenter.HyPodsConnector;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.utils.GPSConverterUtils;
import com.oblator.smartTws.utils.LocationUtils;
import com.oblator.smartTws.view.pop.SelectListMusicPop;
import com.oblator.smartTws.view.pop.SelectListMusicPop.Item;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, BaiduMap.OnMapLoadedCallback {
    private TextView tvFind;
    AMap aMap;
    String address;
    private DPoint desLatLng;
    private MapView mMapView = null;
    private com.baidu.mapapi.map.MapView mapViewBaidu = null;

    private ImageView iv_more;
    private RelativeLayout rl_google;
    private SupportMapFragment mapFragment;
    private GoogleMap mGoogleMap;
    /**
     * Both start at 0f, which is also the Intent default, so a pair of zeros is what init treats
     * as "no known location".
     */
    float latitude = 0f;
    float longitude = 0f;
    /**
     * Both flags are set once in onCreate and decide which map containers and menu entries can be
     * shown.
     */
    boolean isSupportGoogleService = false;
    boolean isAMapDataAvailable = false;
    private LinearLayout ll_map_baidu;
    private BaiduMap mBaiduMap;
    /**
     * These marker icons are built when the instance is constructed, before onCreate runs; one is
     * used by the Baidu overlay and one by the AMap marker.
     */
    public BitmapDescriptor ic_start_baidu = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_local);
    public com.amap.api.maps.model.BitmapDescriptor ic_start_amap = com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_map_local);
    /**
     * Toggled by the tvFind button and sent to the device as both arguments of setMode.
     */
    public boolean isFindEar = false;

    /**
     * Values stored in currentMapType and carried by the menu items; AUTO picks a concrete map
     * inside showMap rather than naming one.
     */
    private final int MAP_TYPE_AUTO = 0;
    private final int MAP_TYPE_BAIDU = 1;
    private final int MAP_TYPE_AMAP = 2;
    private final int MAP_TYPE_GOOGLE = 3;
    private int currentMapType = MAP_TYPE_AUTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        address = getIntent().getStringExtra("address");
        longitude = getIntent().getFloatExtra("longitude", 0);
        latitude = getIntent().getFloatExtra("latitude", 0);
        HyLog.e("last longitude : "+longitude + " , latitude : "+latitude);
        // Only ConnectionResult.SUCCESS counts; any other status, such as services that are
        // missing or need an update, hides the Google map.
        isSupportGoogleService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        HyLog.e("isSupportGoogleService : "+isSupportGoogleService);
        // This is computed once from the Intent values (0,0 when none were sent) and is not
        // recomputed when the location callback later changes the coordinates.
        isAMapDataAvailable = CoordinateConverter.isAMapDataAvailable(latitude, longitude);
        HyLog.e("isAMapDataAvailable : "+isAMapDataAvailable);
        // The privacy consent calls are made before the AMap MapView is used below.
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取地图控件引用
        mapViewBaidu = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
        mBaiduMap = mapViewBaidu.getMap();
        // onMapLoaded fires once the Baidu map has loaded and is the only place the Baidu map is
        // centred and marked.
        mBaiduMap.setOnMapLoadedCallback(this);
        /**
         * 初始化地图框架、获取高德地图Map对象
         */

        mMapView = (MapView) findViewById(R.id.map);

        iv_more = findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);

        rl_google = findViewById(R.id.rl_google);
        ll_map_baidu = findViewById(R.id.ll_map_baidu);

        // The saved state has to be forwarded here, before init calls getMap on this view.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写

        tvFind = findViewById(R.id.tvFind);
        tvFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag and the label, so the label shows the action the next
                // tap will take.
                if(!isFindEar) {
                    isFindEar = true;
                    tvFind.setText(getString(R.string.find_stop));
                } else {
                    isFindEar = false;
                    tvFind.setText(getString(R.string.find));
                }

                // With no connector for the address only the label changes; nothing is sent to the
                // device.
                if(PodsManager.getInstance().getConnector(address) != null) {
                    HyPodsConnector connector = PodsManager.getInstance().getConnector(address);
                    connector.setMode(isFindEar, isFindEar);
                }
            }
        });
        // init runs last because it uses rl_google, mMapView and the flags set above.
        init();
    }

    private void init() {
        // This visibility is only a first step; showMap(currentMapType) below sets the final state
        // of all three containers.
        if (isSupportGoogleService) {
            rl_google.setVisibility(View.VISIBLE);
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.google_map);
            if (mapFragment != null) {
                // The result arrives later in onMapReady, which stores mGoogleMap and places the
                // first marker.
                mapFragment.getMapAsync(this);
            }

        } else {
            rl_google.setVisibility(View.GONE);
        }
        // aMap must be set before markAMap below, which dereferences it.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        markAMap();
        showMap(currentMapType);
        // A fresh location is requested only when both coordinates equal the 0 default and the
        // earbuds are connected. The callback updates the fields and moves and marks the Google
        // map and the AMap view. The Baidu map uses the
        // new values only if onMapLoaded reads them after the callback has run.
        if(longitude == 0 && latitude == 0 && PodsManager.getInstance().getConnector(address) != null && PodsManager.getInstance().getConnector(address).isConnected()) {
            LocationUtils.getInstance().startOnceLocationBaidu(new LocationUtils.LocationResultListener() {
                @Override
                public void onResult(double longitude, double latitude) {
                    MapActivity.this.latitude = (float) latitude;
                    MapActivity.this.longitude = (float) longitude;
                    // Clearing removes the marker placed from the old coordinates before markAMap
                    // adds one at the new point.
                    aMap.clear();
                    markAMap();
                    // mGoogleMap is null until onMapReady has run; in that case onMapReady will
                    // later read the updated fields itself.
                    if (mGoogleMap != null) {
                        com.google.android.gms.maps.model.LatLng myplace = new com.google.android.gms.maps.model.LatLng(MapActivity.this.latitude,MapActivity.this.longitude);
                        HyLog.e("onMapReady change = " + myplace.longitude +" , "+ myplace.latitude);
                        mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(myplace, 15)); // change the number for custom zoom level
                        mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(myplace).title("Marker")
                                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_map_local))
                        );
                    }
                }
            });
        }
    }

    /**
     * Centres the AMap view on latitude and longitude and marks that point.
     */
    private void markAMap() {
        // The float fields widen to double here; at the 0f defaults this centres on 0,0.
        LatLng goal = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(goal, 15));// 设定指定的地图缩放比例
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.draggable(false);// 设置不可拖动
        markerOption.position(goal);// 设置经纬度
        markerOption.icon(ic_start_amap);
        markerOption.setFlat(true);
        aMap.addMarker(markerOption);
    }

    /**
     * Each known type leaves exactly one of the three containers visible and records the type for
     * the menu; any other value changes nothing. For example, AUTO with isAMapDataAvailable false
     * and Google services present shows rl_google; with neither, it falls back to the AMap view.
     */
    private void showMap(int mapType) {

        HyLog.e("map show : " + mapType +" , isAMapDataAvailable = "+isAMapDataAvailable +" , isSupportGoogleService :" +isSupportGoogleService);
        switch (mapType) {
            case MAP_TYPE_AUTO:
                currentMapType = MAP_TYPE_AUTO;
                if (isAMapDataAvailable) { // 高德地图
                    mMapView.setVisibility(View.VISIBLE);
                    ll_map_baidu.setVisibility(View.GONE);
                    rl_google.setVisibility(View.GONE);
                } else {
                    if(isSupportGoogleService) { //谷歌地图
                        mMapView.setVisibility(View.GONE);
                        ll_map_baidu.setVisibility(View.GONE);
                        rl_google.setVisibility(View.VISIBLE);
                    } else { //高德地图
                        mMapView.setVisibility(View.VISIBLE);
                        ll_map_baidu.setVisibility(View.GONE);
                        rl_google.setVisibility(View.GONE);
                    }
                }
                break;
            case MAP_TYPE_BAIDU:
                currentMapType = MAP_TYPE_BAIDU;
                ll_map_baidu.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.GONE);
                rl_google.setVisibility(View.GONE);
                break;

            case MAP_TYPE_AMAP:
                currentMapType = MAP_TYPE_AMAP;
                ll_map_baidu.setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);
                rl_google.setVisibility(View.GONE);
                break;
            case MAP_TYPE_GOOGLE:
                currentMapType = MAP_TYPE_GOOGLE;
                ll_map_baidu.setVisibility(View.GONE);
                mMapView.setVisibility(View.GONE);
                rl_google.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The menu offers Auto and AMap, plus Google only when services are available; each item
        // is checked when its type equals currentMapType and carries that type as its value.
        if (v.getId() == R.id.iv_more) {
            List<Item> data = new ArrayList<>();
            data.add(new Item(getString(R.string.map_auto), currentMapType == MAP_TYPE_AUTO, MAP_TYPE_AUTO));
            data.add(new Item(getString(R.string.map_amap), currentMapType == MAP_TYPE_AMAP, MAP_TYPE_AMAP));
            if(isSupportGoogleService) {
                data.add(new Item(getString(R.string.map_google), currentMapType == MAP_TYPE_GOOGLE, MAP_TYPE_GOOGLE));
            }
            SelectListMusicPop selectListPop = new SelectListMusicPop(this);
            selectListPop.setData(getResources().getString(R.string.ear_location), data);
            selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                @Override
                public void onSelect(int pos, String text, int value) {
                    // The type is taken from the item at pos in the captured list, so the menu
                    // order above decides what each row selects.
                    showMap(data.get(pos).value);
                }
            });

            // The builder attaches the custom popup, and show() then displays it.
            new XPopup.Builder(this)
                    .asCustom(selectListPop);
                    selectListPop.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Find mode is switched off for both arguments so the device does not keep it on after the
        // screen closes.
        if(PodsManager.getInstance().getConnector(address) != null) {
            PodsManager.getInstance().getConnector(address).setMode(false,false);
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
        mapViewBaidu.onDestroy();
        // The fragment only had getMapAsync called when services were available, so the same flag
        // gates lifecycle forwarding here and below.
        if (isSupportGoogleService) {
            mapFragment.onDestroy();
        }
    }

    @Override
    public void onMapLoaded() {
        HyLog.e("onMapLoaded");
        // The point is fixed when the map loads; a location result that arrives after this does
        // not move the Baidu marker.
        final com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(latitude, longitude);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status) {

            }
            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason){
            }
            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus status) {
            }

            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                OverlayOptions option = new com.baidu.mapapi.map.MarkerOptions()
                        .position(latLng)
                        .icon(ic_start_baidu)
                        .zIndex(9)
                        .draggable(false);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
            }
        });

        // The Baidu map zooms to 18, while the AMap and Google views use 15.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(latLng).zoom(18).build()
        );
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The result of out_of_china is only logged; the coordinates below are used exactly as
        // stored.
        HyLog.e("onMapReady " + longitude +" ,  "+latitude + " ,  " + GPSConverterUtils.INSTANCE.out_of_china(longitude, latitude));
        com.google.android.gms.maps.model.LatLng myplace = new com.google.android.gms.maps.model.LatLng(latitude,longitude);
        HyLog.e("onMapReady change " + myplace.longitude +" , "+ myplace.latitude);
        mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(myplace, 15)); // change the number for custom zoom level
        // This is the first Google marker; if the location callback has already updated the
        // fields, it is placed at the new point.
        mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(myplace).title("Marker")
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_map_local))
        );
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is forwarded to the AMap and Baidu views, and to the Google fragment only when
        // services are available.
        mMapView.onPause();
        mapViewBaidu.onPause();
        if (isSupportGoogleService) {
            mapFragment.onPause();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resuming is forwarded to the same views as onPause, with the same check on Google
        // services.
        mMapView.onResume();
        mapViewBaidu.onResume();
        if (isSupportGoogleService) {
            mapFragment.onResume();
        }

    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The AMap view and, when services are available, the Google fragment write their state
        // into outState; the AMap view reads it back in its onCreate call in onCreate.
        mMapView.onSaveInstanceState(outState);
        if (isSupportGoogleService) {
            mapFragment.onSaveInstanceState(outState);
        }
    }
}
