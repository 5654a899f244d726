// Stand-in for the EasyHttp library (com.zhouyou.http): request parameters by name.
package com.zhouyou.http.model;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, String> {
}
