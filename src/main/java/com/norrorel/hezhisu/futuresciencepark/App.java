/*
 * Sets up process-wide state at startup: onCreate publishes the context and a static
 * self-reference, resolves the server base URL, configures EasyHttp with it, starts Bugly with
 * automatic upgrade checks off, and loads the cached user and the airport list from the
 * flight.json asset. Screens then read and replace the user, location and airports through the
 * instance returned by getApplication, which is null until onCreate runs.
 */
package com.norrorel.hezhisu.futuresciencepark;

import com.amap.api.location.AMapLocation;
import com.norrorel.hezhisu.commonlibrary.BaseApplication;
import com.norrorel.hezhisu.commonlibrary.data.ACache;
import com.norrorel.hezhisu.commonlibrary.util.AppUtil;
import com.norrorel.hezhisu.futuresciencepark.bean.AirportEntity;
import com.norrorel.hezhisu.futuresciencepark.bean.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sj.mymodule.BaseModuleApplication;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.model.HttpParams;

import java.lang.reflect.Type;
import java.util.List;

public class App extends BaseModuleApplication {
    /**
     * Reassigned in onCreate from the server_url string resource plus "api/", so this initial
     * value is only seen by code that reads it before the application is created.
     */
    public static String BASE_REQUEST_URL = "http://203.0.113.10:8085/api/";
    private AMapLocation mCurrentLocation;
    private static App myApplication;
    private UserEntity mUser;
    private List<AirportEntity> mAirports;

    public static App getApplication() {
        return myApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.mBaseContext = getApplicationContext();
        myApplication = this;
        // Must run before initHttpClient, which passes this value to setBaseUrl.
        BASE_REQUEST_URL = getString(R.string.server_url) + "api/";

        /**
         * 初始化网络请求框架
         */
        initHttpClient();

        /**
         * bugry sdk初始化动作
         */
        Beta.autoCheckUpgrade = false;
        // Automatic upgrade checks are switched off before Bugly.init; MainActivity.initData runs
        // the check itself.
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Gson gson = new Gson();
        // Rebuilds the logged-in user from the JSON cached under "user"; MainActivity treats a
        // null user as logged out and sends the mine tab to LoginActivity.
        mUser = gson.fromJson(ACache.get(this).getAsString("user"), UserEntity.class);
        String s = AppUtil.getFromAssets(this, "flight.json");
        // The anonymous TypeToken subclass keeps the generic List<AirportEntity> type, so Gson
        // builds AirportEntity elements rather than maps.
        Type type = new TypeToken<List<AirportEntity>>() {
        }.getType();
        mAirports = gson.fromJson(s, type);
    }

    public void setLocation(AMapLocation location) {
        this.mCurrentLocation = location;
    }

    /**
     * Falls back to a fixed position named 未来科学城 when no fix has been set, and stores it, so later
     * calls return that same object until setLocation replaces it.
     */
    public AMapLocation getLocation() {
        if (mCurrentLocation == null) {
            mCurrentLocation = new AMapLocation("未来科学城");
            mCurrentLocation.setLatitude(40.119661);
            mCurrentLocation.setLongitude(116.477719);
        }
        return mCurrentLocation;
    }

    public UserEntity getUserEntity() {
        return mUser;
    }

    public void setUser(UserEntity user) {
        mUser = user;
    }

    public List<AirportEntity> getAirports() {
        return mAirports;
    }


    /**
     * 初始化httpClient
     */
    private void initHttpClient() {
        EasyHttp.init(this);
        HttpParams params = new HttpParams();
        //公共参数
        params.put("os", "android");
        EasyHttp.getInstance()
                .setBaseUrl(BASE_REQUEST_URL)//设置全局URL
                .debug("EasyHttp", true)
                .setReadTimeOut(60 * 1000)//全局的读取超时时间
                .setWriteTimeOut(6 * 1000)//全局的写入超时时间
                .setConnectTimeout(6 * 1000)//全局的连接超时时间
                .setRetryCount(3)//网络不好自动重试3次
                .setRetryDelay(500)//每次延时500ms重试
                .setRetryIncreaseDelay(500)//每次延时叠加500ms
                .setCacheMode(CacheMode.NO_CACHE)//全局使用缓存模式
                .setCacheTime(-1)//设置缓存过期时间
                .setCacheDiskConverter(new SerializableDiskConverter())//缓存使用序列化转化
                .setCacheMaxSize(100 * 1024 * 1024)//设置缓存大小为100M
                .setCacheVersion(1)//缓存版本为1
                .addCommonParams(params);//设置全局公共参数
    }
}
