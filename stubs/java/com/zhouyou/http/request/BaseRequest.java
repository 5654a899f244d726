// Stand-in for the EasyHttp library (com.zhouyou.http): what GET and POST requests share.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final String mMethod;
    private final String mUrl;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    protected String mJson;

    BaseRequest(String method, String url) {
        mMethod = method;
        mUrl = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        mHeaders.put(key, value);
        return (R) this;
    }

    // Sent as query parameters, after the common ones.
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        // Unlike EasyHttp, which sends a POST's params as form fields when there is no JSON body,
        // this stub always puts them in the URL.
        mParams.put(key, value);
        return (R) this;
    }

    public <T> void execute(SimpleCallBack<T> callBack) {
        EasyHttp.getInstance().execute(mMethod, mUrl, mParams, mHeaders, mJson, callBack);
    }
}
