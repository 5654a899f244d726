// Stand-in for the EasyHttp library (com.zhouyou.http): cache modes (the app uses NO_CACHE only).
package com.zhouyou.http.cache.model;

public enum CacheMode {
    NO_CACHE
}
