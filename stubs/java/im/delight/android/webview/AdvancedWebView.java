// Stand-in for the AdvancedWebView library (im.delight.android.webview): a WebView that reports page events to a Listener.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener mListener;

    public AdvancedWebView(Context context) {
        this(context, null);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        // JavaScript stays off here, as in a plain WebView, unlike AdvancedWebView, which enables
        // it when constructed.
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null) {
                    mListener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
            }

            // Links the WebView cannot open itself (mailto:, tel:, app schemes) go to the listener instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url) || URLUtil.isDataUrl(url)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onExternalPageRequest(url);
                }
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                if (mListener != null) {
                    mListener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                            mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    // The activity would serve file choosers, which the app's pages do not use.
    public void setListener(Activity activity, Listener listener) {
        mListener = listener;
    }

    /** Asks sites for their desktop layout: a user agent without the mobile parts, and a wide, zoomable view. */
    public void setDesktopMode(boolean enabled) {
        WebSettings settings = getSettings();
        String userAgent = null;
        if (enabled) {
            userAgent = String.valueOf(WebSettings.getDefaultUserAgent(getContext()))
                    .replaceFirst("\\([^)]*\\)", "(X11; Linux x86_64)").replace(" Mobile", "");
        }
        settings.setUserAgentString(userAgent);
        settings.setUseWideViewPort(enabled);
        settings.setLoadWithOverviewMode(enabled);
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
    }

    public void loadHtml(String html) {
        loadHtml(html, "text/html; charset=utf-8", "utf-8");
    }

    public void loadHtml(String html, String mimeType, String encoding) {
        loadDataWithBaseURL(null, html, mimeType, encoding, null);
    }
}
