// Stand-in for the EasyHttp library (com.zhouyou.http): the cache's converter, unused as nothing is cached.
package com.zhouyou.http.cache.converter;

public class SerializableDiskConverter {
}
