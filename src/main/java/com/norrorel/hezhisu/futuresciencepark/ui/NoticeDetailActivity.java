/*
 * Shows one notice. If the launching Intent carries a NoticeEntity under "notice", its fields go
 * straight into the views. Otherwise the notice is fetched from infomanage/get/{id} using the
 * "notice_id" extra. Either way, the body HTML goes through getNewContent before it is loaded into
 * the AdvancedWebView. getNewContent wraps the body in a document, filters it with Jsoup's relaxed
 * whitelist plus style attributes, and stretches images to full width. The activity registers
 * itself as the web view's listener, but every callback it implements is empty.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.commonlibrary.util.ToastUtil;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.norrorel.hezhisu.futuresciencepark.bean.NoticeEntity;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class NoticeDetailActivity extends BaseActivity implements AdvancedWebView.Listener {


    private TextView mTvTitle;
    private TextView mTvSource;
    private TextView mTvTime;
    private ImageView mIvImg;
    private AdvancedWebView mWebDetail;

    @Override
    public void initView() {
        setTitle("详情页");
        mTvTitle = findViewById(R.id.tv_notice_title);
        mTvSource = findViewById(R.id.tv_source);
        mTvTime = findViewById(R.id.tv_time);
        mIvImg = findViewById(R.id.iv_img);
        mWebDetail = findViewById(R.id.web_detail);
        // Routes AdvancedWebView events to the listener methods at the bottom of this class.
        mWebDetail.setListener(this, this);
        mWebDetail.getSettings().setLoadWithOverviewMode(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources whenever they exist, even stale ones, and
        // goes to the network only when nothing is cached.
        mWebDetail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // App cache limit of 1024 * 1024 * 8 = 8,388,608 bytes, stored under the activity's cache
        // directory.
        mWebDetail.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebDetail.getSettings().setAppCachePath(getCacheDir().getPath());
        mWebDetail.getSettings().setAllowFileAccess(false);
        mWebDetail.getSettings().setAppCacheEnabled(true);
        mWebDetail.setVerticalScrollBarEnabled(false);
        mWebDetail.setHorizontalScrollBarEnabled(false);
        mWebDetail.getSettings().setJavaScriptEnabled(true);
        mWebDetail.getSettings().setDomStorageEnabled(true); //开启 DOM storage API 功能;
        if (mWebDetail.isHardwareAccelerated()) {
            mWebDetail.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebDetail.destroy();
    }

    @Override
    public void initData() {
        NoticeEntity notice = (NoticeEntity) getIntent().getSerializableExtra("notice");
        if (notice == null) {
            // With neither extra present, the id falls back to -1 and the request goes to
            // infomanage/get/-1.
            getNoticeDetail(getIntent().getIntExtra("notice_id", -1));
        } else {
            mTvTitle.setText(notice.infoTitle);
            mTvSource.setText(notice.infoSource);
            mTvTime.setText(notice.createTime);
            mWebDetail.loadHtml(getNewContent(notice.infoDetail));
            // A null or empty picUrl hides the image. Otherwise Glide loads it and shows
            // icon_load_fail if loading fails.
            if (TextUtils.isEmpty(notice.picUrl)) {
                mIvImg.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(notice.picUrl).error(R.drawable.icon_load_fail).into(mIvImg);
            }
        }
    }

    private void getNoticeDetail(int noticeId) {
        EasyHttp.get("infomanage/get/" + noticeId)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.showToast(e.getDisplayMessage());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Gson yields null when data is missing or empty. The server's message
                            // is then shown and the views stay blank.
                            NoticeEntity notice = new Gson().fromJson(jsonObject.optString("data"), NoticeEntity.class);
                            if (notice == null) {
                                ToastUtil.showToast(jsonObject.optString("message"));
                                return;
                            }
                            mTvTitle.setText(notice.infoTitle);
                            mTvSource.setText(notice.infoSource);
                            mTvTime.setText(notice.createTime);
                            mWebDetail.loadHtml(getNewContent(notice.infoDetail), "text/html; charset=UTF-8","");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public static String getNewContent(String htmltext) {
        // Wrapping the fragment in html and body tags gives Jsoup a full document to clean. A null
        // body becomes the literal text "null", because string concatenation turns null into
        // "null".
        String head = "<html><body>";
        String end = "</body></html>";
        htmltext = head + htmltext + end;
        // The relaxed whitelist drops scripts and any tag or attribute outside its list. Adding
        // "style" for ":all" also keeps inline styles on every tag, so notice formatting survives.
        htmltext = Jsoup.clean(htmltext, Whitelist.relaxed().addAttributes(":all", "style"));
        try {
            Document doc = Jsoup.parse(htmltext);
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                // Width 100% with height auto scales each image to the web view's width while
                // keeping its aspect ratio.
                element.attr("width", "100%").attr("height", "auto");
            }
            return doc.toString();
        } catch (Exception e) {
            // If reparsing fails, the cleaned HTML is returned without the image changes.
            return htmltext;
        }
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_notice_detail;
    }


    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }
}
