// Stand-in for the EasyHttp library (com.zhouyou.http): a request's callback, called on the main thread.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class SimpleCallBack<T> {
    public abstract void onError(ApiException e);

    // T is the reply body as a String (the only type the app's callbacks declare).
    public abstract void onSuccess(T t);
}
