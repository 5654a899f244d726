// Stand-in for the EasyHttp library (com.zhouyou.http): a POST request, with an optional JSON body.
package com.zhouyou.http.request;

public class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(String url) {
        super("POST", url);
    }

    public PostRequest upJson(String json) {
        mJson = json;
        return this;
    }
}
