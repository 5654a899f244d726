// Stand-in for the EasyHttp library (com.zhouyou.http): settings App makes, and get/post over HttpURLConnection.
package com.zhouyou.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpParams;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class EasyHttp {
    /**
     * At most three requests run at once here and the rest wait in the queue; EasyHttp itself runs
     * them through OkHttp, which allows far more at a time.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EasyHttp");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static EasyHttp sInstance;

    private String mBaseUrl = "";
    private String mTag = "EasyHttp";
    private boolean mDebug;
    private int mReadTimeOut = 60000;
    private int mConnectTimeout = 60000;
    private int mRetryCount;
    private int mRetryDelay;
    private int mRetryIncreaseDelay;
    private final Map<String, String> mCommonParams = new LinkedHashMap<>();

    // Starts from fresh settings; with nothing cached the context is not needed.
    public static void init(Context context) {
        sInstance = new EasyHttp();
    }

    /**
     * Before init this stub returns null, so a request then fails with a NullPointerException,
     * unlike EasyHttp, which throws an error asking for init to be called first.
     */
    public static EasyHttp getInstance() {
        return sInstance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }

    public EasyHttp debug(String tag, boolean debug) {
        mTag = tag;
        mDebug = debug;
        return this;
    }

    public EasyHttp setReadTimeOut(long millis) {
        mReadTimeOut = (int) millis;
        return this;
    }

    // HttpURLConnection has no write timeout; its connect and read timeouts bound a request.
    public EasyHttp setWriteTimeOut(long millis) {
        return this;
    }

    public EasyHttp setConnectTimeout(long millis) {
        mConnectTimeout = (int) millis;
        return this;
    }

    public EasyHttp setRetryCount(int count) {
        mRetryCount = count;
        return this;
    }

    public EasyHttp setRetryDelay(int millis) {
        mRetryDelay = millis;
        return this;
    }

    public EasyHttp setRetryIncreaseDelay(int millis) {
        mRetryIncreaseDelay = millis;
        return this;
    }

    // The cache settings below go with CacheMode.NO_CACHE, the only mode the app sets: nothing is cached.
    public EasyHttp setCacheMode(CacheMode mode) {
        return this;
    }

    public EasyHttp setCacheTime(long seconds) {
        return this;
    }

    public EasyHttp setCacheDiskConverter(SerializableDiskConverter converter) {
        return this;
    }

    public EasyHttp setCacheMaxSize(long bytes) {
        return this;
    }

    public EasyHttp setCacheVersion(int version) {
        return this;
    }

    public EasyHttp addCommonParams(HttpParams params) {
        mCommonParams.putAll(params);
        return this;
    }

    /**
     * Runs one request on a worker thread (retrying on I/O failure) and calls back on the main thread:
     * onSuccess with the reply body, or onError for a non-2xx reply or an I/O failure.
     */
    public <T> void execute(final String method, final String url, final Map<String, String> params,
                            final Map<String, String> headers, final String json, final SimpleCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                ApiException error = null;
                try {
                    body = request(method, url, params, headers, json);
                } catch (ApiException e) {
                    error = e;
                }
                final String result = body;
                final ApiException failure = error;
                main.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (failure != null) {
                            callBack.onError(failure);
                        } else {
                            callBack.onSuccess((T) result);
                        }
                    }
                });
            }
        });
    }

    private String request(String method, String url, Map<String, String> params, Map<String, String> headers,
                           String json) throws ApiException {
        String fullUrl;
        try {
            fullUrl = new URL(new URL(mBaseUrl), url).toString();
        } catch (MalformedURLException e) {
            throw new ApiException("Bad URL " + mBaseUrl + url + ": " + e.getMessage(), e);
        }
        Map<String, String> all = new LinkedHashMap<>(mCommonParams);
        all.putAll(params);
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e);
        }
        if (query.length() > 0) {
            fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
        }
        IOException last = null;
        for (int attempt = 0; attempt <= mRetryCount; attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(mRetryDelay + (long) (attempt - 1) * mRetryIncreaseDelay);
                } catch (InterruptedException e) {
                    break;
                }
            }
            try {
                return connect(method, fullUrl, headers, json);
            } catch (IOException e) {
                last = e;
                if (mDebug) {
                    Log.d(mTag, method + " " + fullUrl + " attempt " + (attempt + 1) + " failed: " + e);
                }
            }
        }
        throw new ApiException(method + " " + fullUrl + " failed: " + last, last);
    }

    private String connect(String method, String url, Map<String, String> headers, String json)
            throws IOException, ApiException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeOut);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                byte[] data = json == null ? new byte[0] : json.getBytes("UTF-8");
                if (json != null) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = connection.getResponseCode();
            String body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (mDebug) {
                Log.d(mTag, method + " " + url + (json == null ? "" : " " + json) + " -> " + code + " " + body);
            }
            if (code < 200 || code >= 300) {
                throw new ApiException("HTTP " + code + " " + connection.getResponseMessage() + " from " + method
                        + " " + url, null);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
