/*
 * Shows a web page in an AdvancedWebView, with the title and URL taken from intent extras. A menu
 * button that opens a WeChat mini program page is added only for one specific title. Downloads are
 * handed to an outside app, and the AdvancedWebView listener callbacks do nothing.
 */
package com.norrorel.hezhisu.futuresciencepark.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.norrorel.hezhisu.commonlibrary.ui.BaseActivity;
import com.norrorel.hezhisu.futuresciencepark.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import im.delight.android.webview.AdvancedWebView;

public class CommonWebActivity extends BaseActivity implements AdvancedWebView.Listener {


    AdvancedWebView mWebView;
    private TextView mTvMenu;

    @Override
    public int intiLayout() {
        return R.layout.activity_common_web;
    }

    @Override
    public void initView() {
        setTitle(getIntent().getStringExtra("title"));
        mTvMenu = findViewById(R.id.tv_menu);
        // The menu appears only when the title extra equals "班车信息" exactly; for every other title
        // the menu view is left as the layout defines it.
        if (getIntent().getStringExtra("title").equals("班车信息")) {
            mTvMenu.setVisibility(View.VISIBLE);
            mTvMenu.setText("查看实时班车到站");
            mTvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMiNi("MINI_PROGRAM_ID_PLACEHOLDER", "pages/routes");
                }
            });
        }
        mWebView = findViewById(R.id.webview);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
        mWebView.setListener(this, this);
        // Makes AdvancedWebView present itself as a desktop browser.
        mWebView.setDesktopMode(true);
        //设置下载监听
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Registers the app with the WeChat SDK under its app id, then asks WeChat to open the given
     * page of the release build of the mini program identified by userName.
     */
    private void openMiNi(String userName, String path) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // 将该app注册到微信
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        msgApi.sendReq(req);
    }

    @Override
    public void initData() {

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
