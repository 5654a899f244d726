/*
 * Shows a 2D AMap map of the park's facilities and lets the user inspect one, plan a route to it
 * or start navigation. When the view is created it sets up the map, the layer checkboxes and the
 * buttons, then fires five separate list requests. Each JSON array becomes a bean list plus a
 * matching list of PoiItems whose snippets, such as "2-7", carry a category and an index, and each
 * overlay is added when its response arrives. A marker tap splits that snippet to find the bean
 * again, fills the bottom sheet and records the destination used by the route and navigation
 * buttons. The map's location-source calls start a location client whose first good fix is stored
 * in the App, marked on the map and used for a live weather lookup, while a sticky LocationEvent
 * moves the map to a searched place and a Timer polls accident text every minute.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.norrorel.hezhisu.commonlibrary.ui.BaseFragment;
import com.norrorel.hezhisu.commonlibrary.util.ActivityUtil;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;
import com.norrorel.hezhisu.futuresciencepark.App;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.adapter.CustomInfoWindowAdapter;
import com.norrorel.hezhisu.futuresciencepark.bean.BusEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.MapBus;
import com.norrorel.hezhisu.futuresciencepark.bean.MapCamera;
import com.norrorel.hezhisu.futuresciencepark.bean.MapCharge;
import com.norrorel.hezhisu.futuresciencepark.bean.MapPark;
import com.norrorel.hezhisu.futuresciencepark.bean.MapShareBike;
import com.norrorel.hezhisu.futuresciencepark.event.LocationEvent;
import com.norrorel.hezhisu.futuresciencepark.event.WeatherEvent;
import com.norrorel.hezhisu.futuresciencepark.widget.BusStationListView;
import com.norrorel.hezhisu.futuresciencepark.widget.BusStationOverlay;
import com.norrorel.hezhisu.futuresciencepark.widget.ChargePileOverlay;
import com.norrorel.hezhisu.futuresciencepark.widget.LocationOverlay;
import com.norrorel.hezhisu.futuresciencepark.widget.ParkStationOverlay;
import com.norrorel.hezhisu.futuresciencepark.widget.ShareBikeOverlay;
import com.norrorel.hezhisu.futuresciencepark.widget.VideoOverlay;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's location source, so the map calls activate and deactivate on it, and as the
 * location client's listener, which receives each fix. It also handles clicks for the locate, zoom
 * and search controls.
 */
public class MapFragment extends BaseFragment implements LocationSource, AMapLocationListener, View.OnClickListener {
    private AMap aMap;//地图对象
    private MapView mapView;
    /**
     * Zoom that the zoom buttons step from. It starts at 14, which the first camera move uses, and
     * is updated from the camera each time a move finishes. Marker taps and location moves set it
     * to the map's maximum zoom before moving.
     */
    private float mMapZoom = 14;//地图zoom

    private ImageView mIvBack;
    private ImageView mIvClose;
    private TextView mTvSearchPosition;

    private TextView mTvWeather;

    /**
     * True until the first successful fix. onLocationChanged acts only on that fix, so later fixes
     * do not re-mark the location, move the camera or query the weather again.
     */
    private boolean isFirstLoc = true;

    private CheckBox mCbTraffic;//交通
    private CheckBox mCbBusStation;//公交站
    private CheckBox mCbPark;//停车场
    private CheckBox mCbCharge;//充电桩
    private CheckBox mCbCamera;//摄像头
    private CheckBox mCbShareBike;

    private TextView mTvAccident;

    /**
     * Marker for the user's own position or a searched position. Each replacement removes the old
     * overlay before building the new one, so one location marker is drawn at a time.
     */
    private LocationOverlay mLocationOverlay;

    /**
     * Each overlay stays null until its list request succeeds. The checkbox listeners test for
     * null, so toggling a layer before its data has loaded changes nothing.
     */
    private BusStationOverlay mBusStationOverlay;
    private ParkStationOverlay mParkStationOverlay;
    private ChargePileOverlay mChargePileOverlay;
    private VideoOverlay mVideoOverlay;
    private ShareBikeOverlay mShareBikeOverlay;

    /**
     * One sheet view is reused for every category; each marker tap or bus-route result renders it
     * again before it is shown.
     */
    private BusStationListView mStationListView;
    private BottomSheetLayout mBottomSheetLayout;
    /**
     * Last tapped marker other than the location marker, kept so that a tap on empty map can hide
     * its info window.
     */
    private Marker mCurClickMarker;

    /**
     * Destination for the bottom sheet's route and navigation buttons, built from whichever bean
     * the last marker tap looked up.
     */
    private PoiItem mCurOperatePoi;
    /**
     * Bus stop of the last bus marker tap, read again when its route list comes back.
     */
    private MapBus mCurOperateMapBus;

    /**
     * Each list is rebuilt from a successful response in the same order as the PoiItems handed to
     * its overlay, so the index inside a marker snippet is a valid position in the list.
     */
    private List<MapBus> mMapBusList;
    private List<MapCamera> mMapCameraList;
    private List<MapCharge> mMapChargeList;
    private List<MapPark> mMapParkList;
    private List<MapShareBike> mMapShareBikeList;
    /**
     * Scheduled in onCreateView to fetch accident text; cancelled in deactivate and in
     * onDestroyView.
     */
    private Timer mTimer;
    private TimerTask mTask;

    /**
     * Remembers whether the camera layer should be shown. onResume reads it to restore the layer
     * when the user has camera access.
     */
    private boolean mIsCheckCamera = true;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_map;
    }

    /**
     * Left empty; all setup is done in onCreateView instead.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers for the sticky LocationEvent; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        mRootView = inflater.inflate(getResourceId(), container, false);
        //获取地图控件引用
        mapView = mRootView.findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        aMap = mapView.getMap();
        mTvWeather = mRootView.findViewById(R.id.tv_weather);
        mIvBack = mRootView.findViewById(R.id.iv_back);
        mTvSearchPosition = mRootView.findViewById(R.id.tv_search_position);
        mIvClose = mRootView.findViewById(R.id.iv_close);
        //隐藏地图上缩放按钮
        UiSettings settings = aMap.getUiSettings();
        // The map's own locate and zoom controls are hidden because iv_location, iv_zoom_in and
        // iv_zoom_out replace them in onClick.
        settings.setMyLocationButtonEnabled(false);//个人位置定位按钮失效
        settings.setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setTrafficEnabled(true);//显示路况
        // With a location source set and the location layer enabled, the map calls activate on
        // this fragment to start the location client.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);//显示定位层并可触发定位，默认是flase
        Log.i("ttt", aMap.getMaxZoomLevel() + "");


        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Caps the zoom 1.5 levels below the map's maximum. For example, with a maximum of
                // 19, any reported zoom above 17.5 is moved back to 17.5.
                if (cameraPosition.zoom > (aMap.getMaxZoomLevel() - 1.5)) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo((float) (aMap.getMaxZoomLevel() - 1.5)));
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //这里通过判断zoom来查看当前地图到达的缩放级别

                mMapZoom = cameraPosition.zoom;
            }
        });
        //自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The location layer refreshes every 2000 ms and follows the user's position.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mRootView.findViewById(R.id.iv_location).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_zoom_in).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_zoom_out).setOnClickListener(this);
        mRootView.findViewById(R.id.layout_search).setOnClickListener(this);
        mCbTraffic = mRootView.findViewById(R.id.cb_traffic);
        mCbTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Traffic needs no loaded data, so this checkbox switches the map's traffic layer
                // directly.
                aMap.setTrafficEnabled(b);
            }
        });
        mCbBusStation = mRootView.findViewById(R.id.cb_bus_station);
        // The four data layers share this pattern: hide or show the overlay once its data has
        // loaded. The bus, park, charge and bike loaders add their overlay when data arrives,
        // whatever the checkbox shows at that moment.
        mCbBusStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mBusStationOverlay != null) {
                    if (!b) {
                        mBusStationOverlay.removeFromMap();
                    } else {
                        mBusStationOverlay.addToMap();

                    }
                }
            }
        });
        mCbPark = mRootView.findViewById(R.id.cb_park);
        mCbPark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mParkStationOverlay != null) {
                    if (!b) {
                        mParkStationOverlay.removeFromMap();
                    } else {
                        mParkStationOverlay.addToMap();
                    }
                }
            }
        });
        mCbCharge = mRootView.findViewById(R.id.cb_charge);
        mCbCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mChargePileOverlay != null) {
                    if (!b) {
                        mChargePileOverlay.removeFromMap();
                    } else {
                        mChargePileOverlay.addToMap();
                    }
                }
            }
        });
        mCbCamera = mRootView.findViewById(R.id.cb_camera);
        mCbCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The choice is stored even before camera data has loaded, so onResume can honour
                // it later.
                mIsCheckCamera = b;
                if (mVideoOverlay != null) {
                    if (!b) {
                        mVideoOverlay.removeFromMap();
                    } else {
                        mVideoOverlay.addToMap();
                    }
                }
            }
        });
        mCbShareBike = mRootView.findViewById(R.id.cb_share_bike);
        mCbShareBike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mShareBikeOverlay != null) {
                    if (!b) {
                        mShareBikeOverlay.removeFromMap();
                    } else {
                        mShareBikeOverlay.addToMap();
                    }
                }
            }
        });
        mBottomSheetLayout = mRootView.findViewById(R.id.bottomsheet);
        mStationListView = new BusStationListView(getActivity());
        mStationListView.setOnClickListener(new BusStationListView.OnClickListener() {
            @Override
            public void onClickRoute() {
                // Opens route planning with the current destination PoI as the "to" extra.
                mBottomSheetLayout.dismissSheet();
                Intent intent = new Intent(getActivity(), RoutePlanActivity.class);
                intent.putExtra("to", mCurOperatePoi);
                startActivity(intent);
            }

            @Override
            public void onClickNavi() {
                // Starts navigation from the location stored by the first fix to the current
                // destination, on route index 0. It relies on App holding a fix and on a marker
                // tap having set mCurOperatePoi.
                mBottomSheetLayout.dismissSheet();
                Bundle bundle = new Bundle();
                NaviLatLng startLatLng = new NaviLatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude());
                NaviLatLng endLatLng = new NaviLatLng(mCurOperatePoi.getLatLonPoint().getLatitude(), mCurOperatePoi.getLatLonPoint().getLongitude());
                bundle.putParcelable("start",
                        startLatLng);
                bundle.putParcelable("end",
                        endLatLng);
                bundle.putInt("routeIndex",
                        0);
                ActivityUtil.next(getActivity(), NaviActivity.class, bundle, 0);
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The location marker's snippet is "location". Returning true consumes the tap, so
                // it neither moves the camera nor opens a sheet.
                if (marker.getSnippet().equals("location")) {
                    return true;
                }
                mCurClickMarker = marker;
                // Jumps to maximum zoom on the marker; the camera listener clamps any reported
                // zoom above the cap.
                mMapZoom = aMap.getMaxZoomLevel();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mMapZoom));
                // Snippets are "category-index" strings set by the loaders: "1-3" means the fourth
                // entry of mMapBusList. Category 2 is parks, 3 charge stations and 5 share bikes.
                // Camera markers ("4-") match no branch, so a tap only moves the camera.
                String[] ss = marker.getSnippet().split("-");
                if (ss[0].equals("1")) {
                    //公交
                    mCurOperateMapBus = mMapBusList.get(Integer.parseInt(ss[1]));
                    // Bus stops need a second request: the sheet is shown only when
                    // getBusRouteList returns routes. The loading indicator started here is
                    // stopped in both of its callbacks.
                    showLoading();
                    getBusRouteList(mCurOperateMapBus.upDown, "" + mCurOperateMapBus.id);
                    mCurOperatePoi = new PoiItem("" + mCurOperateMapBus.id, new LatLonPoint(mCurOperateMapBus.stopLat, mCurOperateMapBus.stopLng), mCurOperateMapBus.stopName, "");
                } else if (ss[0].equals("2")) {
                    //停车场
                    MapPark park = mMapParkList.get(Integer.parseInt(ss[1]));
                    mStationListView.renderPark(park);
                    // The sheet peeks at half the screen height; every category and the bus-route
                    // result use the same setting.
                    mBottomSheetLayout.setPeekSheetTranslation(TypeUtil.getScreenHeight() / 2);
                    mBottomSheetLayout.showWithSheetView(mStationListView);
                    // Parks, charge stations and bikes show their sheet at once from the loaded
                    // bean and set the destination from its coordinates and name.
                    mCurOperatePoi = new PoiItem("" + park.id, new LatLonPoint(park.parkLat, park.parkLng), park.parkName, "");

                } else if (ss[0].equals("3")) {
                    //充电桩
                    MapCharge charge = mMapChargeList.get(Integer.parseInt(ss[1]));
                    mStationListView.renderCharge(charge);
                    mBottomSheetLayout.setPeekSheetTranslation(TypeUtil.getScreenHeight() / 2);
                    mBottomSheetLayout.showWithSheetView(mStationListView);
                    mCurOperatePoi = new PoiItem("" + charge.id, new LatLonPoint(charge.stationLat, charge.stationLng), charge.stationName, "");

                } else if (ss[0].equals("5")) {
                    //共享自行车
                    MapShareBike bike = mMapShareBikeList.get(Integer.parseInt(ss[1]));
                    mStationListView.renderShareBike(bike);
                    mBottomSheetLayout.setPeekSheetTranslation(TypeUtil.getScreenHeight() / 2);
                    mBottomSheetLayout.showWithSheetView(mStationListView);
                    mCurOperatePoi = new PoiItem("" + bike.id, new LatLonPoint(bike.parkLat, bike.parkLng), bike.bicycleName, "");

                }
                // Returning false lets the map's default marker handling run after this.
                return false;
            }
        });
        mTvAccident = mRootView.findViewById(R.id.tv_accident);
        // Info windows are drawn by CustomInfoWindowAdapter. A tap on empty map hides the one on
        // the last tapped marker, if it is showing.
        aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mCurClickMarker != null && mCurClickMarker.isInfoWindowShown()) {
                    mCurClickMarker.hideInfoWindow();
                }
            }
        });
        //装载公交站点
        getBusStationList();
        //装载停车场站点
        getParkList();
        //装载充电站点
        getChargeList();
        //装载摄像头站点
        getCameraList();
        //共享单车
        getShareBikeList();
        // Accident text is fetched after 1 s and then every 60 s, with each run on the Timer's own
        // background thread.
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                getAccident();
            }
        };
        mTimer.schedule(mTask, 1000, 60000);
        return mRootView;
    }

    /**
     * Sticky, so a LocationEvent posted before this fragment registered is still delivered, on the
     * main thread. It centres the map at maximum zoom on the event's point, replaces the location
     * marker and puts the header into result mode: weather hidden, close button shown, a back
     * arrow and the place text.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageStickyEvent(LocationEvent event) {
        mMapZoom = aMap.getMaxZoomLevel();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.lat, event.lon), mMapZoom));
        // The marker title comes from the stored fix's PoI name, not from the event, so it reads
        // App's location.
        PoiItem poiItem = new PoiItem(App.getApplication().getLocation().getPoiName(), new LatLonPoint(event.lat, event.lon), "", "location");
        if (mLocationOverlay != null) {
            mLocationOverlay.removeFromMap();
        }
        mLocationOverlay = new LocationOverlay(aMap, Arrays.asList(poiItem));
        mLocationOverlay.addToMap();
        mTvWeather.setVisibility(View.GONE);
        mIvClose.setVisibility(View.VISIBLE);
        mIvBack.setImageResource(R.drawable.icon_back_gray);
        mTvSearchPosition.setText(event.position);
        // In result mode the back icon reopens the search screen and resets the header but leaves
        // the marker. The close button resets the header and also removes the marker.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.next(getActivity(), PositionSearchActivity.class, R.anim.fade_in, R.anim.fade_out);
                mIvClose.setVisibility(View.GONE);
                mTvWeather.setVisibility(View.VISIBLE);
                mTvSearchPosition.setText("");
                mIvBack.setImageResource(R.mipmap.icon_search);
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIvClose.setVisibility(View.GONE);
                mTvWeather.setVisibility(View.VISIBLE);
                mTvSearchPosition.setText("");
                mIvBack.setImageResource(R.mipmap.icon_search);
                if (mLocationOverlay != null) {
                    mLocationOverlay.removeFromMap();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a recreated view registers again without
        // doubling up.
        EventBus.getDefault().unregister(this);
        // The accident timer belongs to this view; a recreated view starts its own.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 定位需要的声明
     */
    AMapLocationClient mlocationClient;
    /**
     * mListener is the map's callback. It is set in activate and cleared in deactivate, and
     * onLocationChanged does nothing while it is null.
     */
    AMapLocationClientOption mLocationOption;
    OnLocationChangedListener mListener;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            // Only successful fixes are used. A failure is logged with its error code and error
            // info, and the next fix is awaited.
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {


                if (isFirstLoc) {
                    // The snippet "location" makes the marker click handler ignore taps on this
                    // marker.
                    PoiItem poiItem = new PoiItem(aMapLocation.getPoiName(), new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), "", "location");
                    if (mLocationOverlay != null) {
                        mLocationOverlay.removeFromMap();
                    }
                    mLocationOverlay = new LocationOverlay(aMap, Arrays.asList(poiItem));
                    mLocationOverlay.addToMap();
                    // Stored so the locate button, navigation and the sticky event handler can
                    // read it later.
                    App.getApplication().setLocation(aMapLocation);
                    // The first camera move goes to a fixed coordinate at the current zoom, 14
                    // unless the user has changed it, not to the fix itself.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.119661, 116.477719), mMapZoom));
                    // Live weather for the fix's city. On success the result is posted as a
                    // WeatherEvent for other subscribers and also shown in the header.
                    WeatherSearchQuery mquery = new WeatherSearchQuery(aMapLocation.getCity(), WeatherSearchQuery.WEATHER_TYPE_LIVE);
                    WeatherSearch mweathersearch = new WeatherSearch(getActivity());
                    mweathersearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
                        @Override
                        public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
                            // A failed lookup has no weather to show
                            if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                                return;
                            }
                            EventBus.getDefault().post(new WeatherEvent(localWeatherLiveResult));
                            // For a city X with weather Sunny and temperature 25 the text is
                            // "X·Sunny", a line break, then "25°C".
                            mTvWeather.setText(localWeatherLiveResult.getLiveResult().getCity() + "·" + localWeatherLiveResult.getLiveResult().getWeather() + "\n" + localWeatherLiveResult.getLiveResult().getTemperature() + "°" + "C");
                        }

                        @Override
                        public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {

                        }
                    });
                    mweathersearch.setQuery(mquery);
                    mweathersearch.searchWeatherAsyn();
                    StringBuffer sb = new StringBuffer();
                    sb.append(aMapLocation.getCountry() + "" + aMapLocation.getProvince() + "" + aMapLocation.getCity() + ""
                            + aMapLocation.getProvince() + "" + aMapLocation.getDistrict() + "" + aMapLocation.getStreet()
                            + "" + aMapLocation.getStreetNum());
                    // Cleared only here, so a failed weather lookup is not retried by later fixes.
                    isFirstLoc = false;
                }
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener is replaced on each call, but the client is created only when none exists,
        // so repeated calls do not start a second client.
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes any late fix a no-op. Destroying and nulling the client lets
        // the next activate build a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        // The accident timer is stopped here, when the map deactivates the location source, and
        // also in onDestroyView.
        mTask.cancel();
        mTask = null;
        mTimer.cancel();
        mTimer = null;
    }

    //***************************************MapView声明周期管理***************************************//

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
        // Camera access is read from the user entity on every resume. With access, the checkbox is
        // shown and, if the user wanted cameras, it is checked and the overlay added. Without
        // access, the overlay is removed and the box is hidden and unchecked.
        if (App.getApplication().getUserEntity() != null && App.getApplication().getUserEntity().isCameraAccess == 1) {
            //获取到访问权限
            //是否设置摄像头可见
            if (mIsCheckCamera) {
                if (mVideoOverlay != null) {
                    mVideoOverlay.addToMap();
                }
                mCbCamera.setChecked(true);
            }
            mCbCamera.setVisibility(View.VISIBLE);

        } else {
            if (mVideoOverlay != null) {
                mVideoOverlay.removeFromMap();
            }
            mCbCamera.setVisibility(View.GONE);
            // Unchecking fires the checkbox listener when the state changes, which also sets
            // mIsCheckCamera to false. If access returns, the layer stays off until the user
            // checks it.
            mCbCamera.setChecked(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_location:
                // Acts only once a fix is stored. It re-centres at maximum zoom on that fix and
                // redraws the location marker from it.
                if (App.getApplication().getLocation() != null) {
                    mMapZoom = aMap.getMaxZoomLevel();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()), mMapZoom));
                    PoiItem poiItem = new PoiItem(App.getApplication().getLocation().getPoiName(), new LatLonPoint(App.getApplication().getLocation().getLatitude(), App.getApplication().getLocation().getLongitude()), "", "location");
                    if (mLocationOverlay != null) {
                        mLocationOverlay.removeFromMap();
                    }
                    mLocationOverlay = new LocationOverlay(aMap, Arrays.asList(poiItem));
                    mLocationOverlay.addToMap();
                }
                break;
            case R.id.iv_zoom_in:
                // Steps from the last finished zoom: from 14 the buttons give 15 or 13. The prefix
                // operator updates mMapZoom before the move, so it already holds the new value.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(++mMapZoom));
                break;
            case R.id.iv_zoom_out:
                aMap.moveCamera(CameraUpdateFactory.zoomTo(--mMapZoom));
                break;
            case R.id.layout_search:
                // Opens the position search screen with a fade in and fade out.
                ActivityUtil.next(getActivity(), PositionSearchActivity.class, R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    /**
     * 得到全部的公交站点
     */
    private void getBusStationList() {
        // Posts to busstop/get. A response with code 200 and success true rebuilds mMapBusList and
        // the overlay. Any other response shows the server message, and a network error is
        // ignored, so the overlay stays null.
        EasyHttp.post("busstop/get")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                mMapBusList = new ArrayList<>();
                                List<PoiItem> poiItemList = new ArrayList<>();
                                // The data array is read as text and parsed again. A missing
                                // "data" key gives "", which makes JSONArray throw, and that
                                // exception is only printed.
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MapBus mapBus = new MapBus();
                                    JSONObject subObject = jsonArray.optJSONObject(i);
                                    mapBus.id = subObject.optInt("id");
                                    mapBus.isInner = subObject.optInt("isInner");
                                    mapBus.stopAddress = subObject.optString("stopAddress");
                                    // optDouble gives NaN and optInt gives 0 for a missing field,
                                    // so an incomplete entry still produces a bean and a marker.
                                    mapBus.stopLat = subObject.optDouble("stopLat");
                                    mapBus.stopLng = subObject.optDouble("stopLng");
                                    mapBus.upDown = subObject.optInt("upDown");
                                    mapBus.stopName = subObject.optString("stopName");
                                    // The snippet "1-" plus i ties this marker to index i of
                                    // mMapBusList, because the bean and the PoiItem are added in
                                    // the same pass.
                                    PoiItem poiItem = new PoiItem(subObject.optString("id"), new LatLonPoint(subObject.optDouble("stopLat"), subObject.optDouble("stopLng")), "", "1-" + i);
                                    mMapBusList.add(mapBus);
                                    poiItemList.add(poiItem);
                                }
                                // Added to the map whatever the bus checkbox currently shows.
                                mBusStationOverlay = new BusStationOverlay(aMap, poiItemList);
                                mBusStationOverlay.addToMap();
                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 得到全部的停车场
     */
    private void getParkList() {
        // Same flow as the bus loader for carpark/get, filling mMapParkList and the park overlay.
        EasyHttp.post("carpark/get")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                List<PoiItem> poiItems = new ArrayList<>();
                                mMapParkList = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject subObject = jsonArray.optJSONObject(i);
                                    MapPark mapPark = new MapPark();
                                    mapPark.id = subObject.optInt("id");
                                    mapPark.parkAddress = subObject.optString("parkAddress");
                                    mapPark.parkCode = subObject.optString("parkCode");
                                    mapPark.parkLat = subObject.optDouble("parkLat");
                                    mapPark.parkLng = subObject.optDouble("parkLng");
                                    mapPark.parkName = subObject.optString("parkName");
                                    mapPark.totalCarSpaces = subObject.optInt("totalCarSpaces");
                                    mapPark.totalRemainingSpaces = subObject.optInt("totalRemainingSpaces");
                                    mapPark.remark = subObject.optString("remark");
                                    // The park address becomes the marker title and "2-" plus i
                                    // the snippet that the click handler looks up.
                                    PoiItem poiItem = new PoiItem("", new LatLonPoint(subObject.optDouble("parkLat"), subObject.optDouble("parkLng")), subObject.optString("parkAddress"), "2-" + i);
                                    poiItems.add(poiItem);
                                    mMapParkList.add(mapPark);
                                }
                                mParkStationOverlay = new ParkStationOverlay(aMap, poiItems);
                                mParkStationOverlay.addToMap();
                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 得到全部的充电站
     */
    private void getChargeList() {
        // Same flow for stations/get, filling mMapChargeList and the charge overlay.
        EasyHttp.post("stations/get")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                List<PoiItem> poiItems = new ArrayList<>();
                                mMapChargeList = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject subObject = jsonArray.optJSONObject(i);
                                    MapCharge mapCharge = new MapCharge();
                                    mapCharge.fastNumber = subObject.optInt("fastNumber");
                                    mapCharge.id = subObject.optInt("id");
                                    mapCharge.parkCode = subObject.optString("parkCode");
                                    mapCharge.parkId = subObject.optInt("parkId");
                                    mapCharge.remark = subObject.optString("remark");
                                    mapCharge.slowNumber = subObject.optInt("slowNumber");
                                    mapCharge.stationAddress = subObject.optString("stationAddress");
                                    mapCharge.stationCode = subObject.optString("stationCode");
                                    mapCharge.stationName = subObject.optString("stationName");
                                    mapCharge.stationLng = subObject.optDouble("stationLng");
                                    mapCharge.stationLat = subObject.optDouble("stationLat");
                                    mMapChargeList.add(mapCharge);
                                    // The station name is the title and the address is stored as
                                    // the PoI's area name; "3-" plus i links the marker to
                                    // mMapChargeList.
                                    PoiItem poiItem = new PoiItem("", new LatLonPoint(subObject.optDouble("stationLat"), subObject.optDouble("stationLng")), subObject.optString("stationName"), "3-" + i);
                                    poiItem.setAdName(subObject.optString("stationAddress"));
                                    poiItems.add(poiItem);
                                }
                                mChargePileOverlay = new ChargePileOverlay(aMap, poiItems);
                                mChargePileOverlay.addToMap();
                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 得到全部的摄像头
     */
    private void getCameraList() {
        // Same flow for camera/get, except that the overlay is not always added.
        EasyHttp.post("camera/get")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                List<PoiItem> poiItems = new ArrayList<>();
                                mMapCameraList = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject subObject = jsonArray.optJSONObject(i);
                                    MapCamera mapCamera = new MapCamera();
                                    mapCamera.accessAdress = subObject.optString("accessAdress");
                                    mapCamera.cameraAddress = subObject.optString("cameraAddress");
                                    mapCamera.cameraCode = subObject.optString("cameraCode");
                                    mapCamera.cameraLat = subObject.optDouble("cameraLat");
                                    mapCamera.cameraLng = subObject.optDouble("cameraLng");
                                    mapCamera.cameraName = subObject.optString("cameraName");
                                    // Camera markers get "4-" plus i, but no click branch reads
                                    // mMapCameraList.
                                    PoiItem poiItem = new PoiItem("", new LatLonPoint(subObject.optDouble("cameraLat"), subObject.optDouble("cameraLng")), subObject.optString("cameraName"), "4-" + i);
                                    poiItems.add(poiItem);
                                    mMapCameraList.add(mapCamera);
                                }
                                // The overlay is always built so that the checkbox and onResume
                                // can add it later; it goes on the map now only when the user has
                                // camera access.
                                mVideoOverlay = new VideoOverlay(aMap, poiItems);
                                if (App.getApplication().getUserEntity() != null && App.getApplication().getUserEntity().isCameraAccess == 1) {
                                    //获取到访问权限
                                    mVideoOverlay.addToMap();
                                }
                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 得到全部的共享单车站点
     */
    private void getShareBikeList() {
        // Same flow for sharebike/get, filling mMapShareBikeList and the bike overlay.
        EasyHttp.post("sharebike/get")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                List<PoiItem> poiItems = new ArrayList<>();
                                mMapShareBikeList = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MapShareBike mapShareBike = new MapShareBike();
                                    JSONObject subObject = jsonArray.optJSONObject(i);
                                    mapShareBike.id = subObject.optInt("id");
                                    mapShareBike.parkLat = subObject.optDouble("parkLat");
                                    mapShareBike.bicycleAddress = subObject.optString("bicycleAddress");
                                    mapShareBike.bicycleCode = subObject.optString("bicycleCode");
                                    mapShareBike.bicycleName = subObject.optString("bicycleName");
                                    mapShareBike.moNumber = subObject.optString("moNumber");
                                    mapShareBike.ofoNumber = subObject.optString("ofoNumber");
                                    mapShareBike.totalNumber = subObject.optString("totalNumber");
                                    mapShareBike.parkLng = subObject.optDouble("parkLng");
                                    // The bike point name is the title and "5-" plus i the snippet
                                    // used by the click handler.
                                    PoiItem poiItem = new PoiItem("", new LatLonPoint(subObject.optDouble("parkLat"), subObject.optDouble("parkLng")), subObject.optString("bicycleName"), "5-" + i);
                                    poiItems.add(poiItem);
                                    mMapShareBikeList.add(mapShareBike);
                                }
                                mShareBikeOverlay = new ShareBikeOverlay(aMap, poiItems);
                                mShareBikeOverlay.addToMap();
                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests the bus routes for stop stopId in direction upDown, with both sent as string
     * parameters. The result fills the bottom sheet for the bus stop tapped last.
     */
    private void getBusRouteList(int upDown, String stopId) {
        EasyHttp.post("busroute/get")
                .params("upDown", String.valueOf(upDown))
                .params("stopId", stopId)
                .headers("context-type", "application/json")
                .execute(new SimpleCallBack<String>() {

                    @Override
                    public void onError(ApiException e) {
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(String s) {
                        // stopLoading runs first in both callbacks, so the indicator started by
                        // the marker tap ends whatever the outcome.
                        stopLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                Gson gson = new Gson();
                                // Gson reads the "data" text into a BusEntity list.
                                List<BusEntity> list = gson.fromJson(jsonObject.optString("data"), new TypeToken<List<BusEntity>>() {
                                }.getType());
                                // An empty list shows a toast and opens no sheet.
                                if (list.size() == 0) {
                                    ToastUtil.showToast("暂未查到相关公交信息");
                                    return;
                                }
                                // Rendered with mCurOperateMapBus, the stop of the last bus marker
                                // tapped.
                                mStationListView.renderBus(mCurOperateMapBus, list);
                                mBottomSheetLayout.setPeekSheetTranslation(TypeUtil.getScreenHeight() / 2);
                                mBottomSheetLayout.showWithSheetView(mStationListView);
                            } else {
                                ToastUtil.showToast(jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getAccident() {
        // GET request, sent again by each Timer run. The result replaces the scrolling accident
        // text.
        EasyHttp.get("accidentinfo/get")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 200 && jsonObject.optBoolean("success")) {
                                StringBuffer stringBuffer = new StringBuffer();
                                JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                                // Each entry becomes "n. text" followed by 16 spaces. For example,
                                // entries A and B give "1. A", spaces, "2. B", spaces, as one
                                // running line.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject subObject = jsonArray.optJSONObject(i);
                                    stringBuffer.append((i + 1) + ". ");
                                    stringBuffer.append(subObject.optString("accidentInfo"));
                                    stringBuffer.append("                ");
                                }
                                // An empty array leaves the buffer empty and shows the no-accident
                                // text. A non-success response or an error leaves the last text in
                                // place.
                                if (stringBuffer.length() == 0) {
                                    mTvAccident.setText("暂无交通事故");
                                    return;
                                }
                                mTvAccident.setText(stringBuffer.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
