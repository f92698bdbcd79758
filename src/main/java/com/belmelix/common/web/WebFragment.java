/*
 * Hosts a WebView that loads the URL from its arguments with a token parameter added, and shows
 * progress, a title bar and an error overlay, all driven by WebView callbacks. Query flags in each
 * page URL (noBackButton, closeWhenBack, gotoHomepage) decide how the title-bar back button
 * behaves, and page events are posted on the event bus. Login and logout events arrive on the main
 * thread and act on tags that JsBridge sets on the WebView. File chooser requests from pages go
 * through an activity result with request code 1.
 */
package com.belmelix.common.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelix.common.R;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.killpolicy.LoginEvent;
import com.belmelix.common.killpolicy.LogoutEvent;
import com.belmelix.common.killpolicy.WebCanGoBackEvent;
import com.belmelix.common.killpolicy.WebFirstPageEvent;
import com.belmelix.common.killpolicy.WebBackButtonEvent;
import com.belmelix.common.killpolicy.KillRule;
import com.belmelix.common.killpolicy.WebTitleEvent;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.UrlUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragment extends Fragment implements View.OnClickListener {
    /**
     * An instance is posted on the bus once the view is created, so subscribers can reach this
     * fragment's WebView.
     */
    public static class WebViewHolder {
        public WebView webView;

        public WebViewHolder(WebView webView) {
            this.webView = webView;
        }
    }

    public WebView webView;
    public String url;
    /**
     * Both flags are reset from the URL's query text at every page start, and onClick reads them.
     */
    public boolean closeWhenBack, gotoHomepage;
    public boolean expanded;
    public ProgressBar progressBar;
    public FrameLayout progressBarContainer;
    public FrameLayout errorContainer;

    public View rootView;
    public FrameLayout contentContainer;
    /**
     * These set the title bar visibility for the first page (no back history) and for later pages.
     * They are applied when a page finishes, and both default to hidden.
     */
    public int firstPageTitleBarVisibility = View.GONE;
    public int nextPageTitleBarVisibility = View.GONE;
    public ImageView refreshButton;
    public ProgressBar wheelProgress;
    public boolean pendingRefresh = false;
    public ContentLoadingProgressBar horizontalProgress;

    public boolean initialized = false;
    public JsBridge jsBridge;

    protected void setupJsBridge() {
        jsBridge = new JsBridge(webView, getActivity());
        webView.addJavascriptInterface(jsBridge, "common");
    }

    /**
     * Call this before the fragment is added, because setArguments is rejected after that;
     * onCreate reads the URL back under the same "ARG_URL" key.
     */
    protected WebFragment withUrl(String url) {
        Bundle args = new Bundle();
        args.putString("ARG_URL", url);
        setArguments(args);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, url stays null and initWebView loads nothing.
            url = getArguments().getString("ARG_URL");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        progressBarContainer = (FrameLayout) rootView.findViewById(R.id.progressBarContainer);
        errorContainer = (FrameLayout) rootView.findViewById(R.id.btn404Container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        horizontalProgress = (ContentLoadingProgressBar)rootView.findViewById(R.id.horizontal_progress);
        horizontalProgress.show();
        contentContainer = (FrameLayout) rootView.findViewById(R.id.flContent);
        initViews(rootView);
        // The views are looked up before initWebView starts loading, because the client callbacks
        // touch errorContainer, horizontalProgress and the title bar.
        initWebView();
        BusUtil.post(new WebViewHolder(webView));
        return rootView;
    }

    private void setRefreshVisible(boolean visible) {
        if (AppConfig.isDebug) {
            if (wheelProgress != null) {
                if (refreshButton == null) {
                }
            }
        }
    }

    private void initViews(View rootView) {
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rlTitleRoot);
        titleBarLeft = (FrameLayout) rootView.findViewById(R.id.title_bar_left_fl);
        titleTextView = (TextView) rootView.findViewById(R.id.title_bar_center_tv);
        // The title bar starts hidden; onPageFinished later sets it from the first-page or
        // next-page visibility.
        titleBar.setVisibility(View.GONE);
        titleBarLeft.setOnClickListener(this);
        refreshButton = (ImageView) rootView.findViewById(R.id.refresh);
        wheelProgress = (ProgressBar) rootView.findViewById(R.id.wheel_progress);
        setRefreshVisible(false);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshVisible(true);
                // This reloads the page currently shown in the WebView, not the original url.
                reload();
            }
        });
        // titleBarBackgroundRes defaults to -1, so the background is replaced only when a positive
        // resource id was set before the view was created.
        if (titleBar != null) {
            if (titleBarBackgroundRes > 0) {
               titleBar.setBackgroundResource(titleBarBackgroundRes);
            }
        }
    }

    public int titleBarBackgroundRes = -1;
    public RelativeLayout titleBar;
    public FrameLayout titleBarLeft;
    public TextView titleTextView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_fl) {
            // gotoHomepage takes priority over both closeWhenBack and the page history.
            if (gotoHomepage) {
                BusUtil.post(new KillRule(KillRule.KillPolicy.HOME_SURVIVE));
                getActivity().finish();
            } else {
                // When closeWhenBack is set, the activity closes even if the page has history.
                // Otherwise back navigates within the WebView and closes the activity only when
                // the history is empty.
                boolean canGoBack = webView.canGoBack();
                if (closeWhenBack) {
                    getActivity().finish();
                } else if (canGoBack) {
                    webView.goBack();
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    private void initWebView() {
        WebViewConfig.setupWebSettings(webView);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        setupJsBridge();
        // 设置user-agent
        WebSettings ws = webView.getSettings();
        String userAgent = ws.getUserAgentString();
        ws.setUserAgentString(userAgent);
        if (!TextUtils.isEmpty(url)) {
            // The token is added only when a URL was given, and url then holds the tokenized form.
            url = appendToken(url);
            webView.loadUrl(url);
        }
    }

    protected String appendToken(String url) {
        return UrlUtils.appendParam(url, "token", AppConfig.token);
    }

    public void reload() {
        // The current page URL gets the token through the same helper that initWebView uses, so a
        // reload is built the same way as the first load.
        webView.loadUrl(appendToken(webView.getUrl()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The bus subscription lasts from attach to detach.
        BusUtil.registerSafely(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPageWhenLogin(LoginEvent event) {
        // The tag is absent unless JsBridge set it, so getTag returns null and nothing reloads.
        Boolean refreshWhenLogin = (Boolean) webView.getTag(R.id.webview_refresh_when_logged_in);
        if (refreshWhenLogin != null && refreshWhenLogin) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishParentActivity(LogoutEvent event) {
        // Only JsBridge.loginBeforeLoad sets this tag; when it is present, the hosting activity is
        // finished on logout.
        Boolean closeWhenLogout = (Boolean) webView.getTag(R.id.webview_close_when_not_logged_in);
        if (closeWhenLogout != null && closeWhenLogout) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // jsBridge is set to null after unregistering, so the bridge's bus registration is
        // released at most once.
        webView.stopLoading();
        if (jsBridge != null) {
            jsBridge.unregister();
            jsBridge = null;
        }
        super.onDestroy();
    }

    protected class MyWebChromeClient extends WebViewConfig.GeoChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (horizontalProgress != null) {
                // Progress below 100 moves the bar, and reaching 100 hides it; the refresh state
                // is also reset at 100.
                if (newProgress != 100) {
                    horizontalProgress.setProgress(newProgress);
                } else {
                    horizontalProgress.hide();
                }
            }
            if (newProgress == 100) {
                setRefreshVisible(false);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {
            }
            // The error overlay appears when the title contains either page-not-found phrase, and
            // it is hidden again at the next page start or finish.
            if (title.contains("The page cannot be found") || title.contains("找不到网页")) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }


        // For Android 5.0

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // This path passes only the array callback, so the single-Uri slot is cleared to null.
            WebFragment.this.openFileChooser(null, filePathCallback);
            return true;
        }
    }

    protected ValueCallback<Uri> uploadMessage;
    protected ValueCallback<Uri[]> uploadMessageAboveL;

    @SuppressLint("NewApi")
    protected void openFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsgAboveL) {
        // Any earlier request still pending is answered with null before the new callbacks are
        // stored, so no earlier chooser request is left waiting.
        if (uploadMessage != null) uploadMessage.onReceiveValue(null);
        uploadMessage = uploadMsg;
        if (uploadMessageAboveL != null) uploadMessageAboveL.onReceiveValue(null);
        uploadMessageAboveL = uploadMsgAboveL;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request code 1 is how onActivityResult recognises this result.
        startActivityForResult(Intent.createChooser(i, "选择"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 上传文件
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Each request sets only one callback, so the single-Uri one is checked first
                    // and the array one otherwise; each is cleared after it is answered.
                    if (uploadMessage != null) {
                        Uri result = data
                                .getData();
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    } else if (uploadMessageAboveL != null) {
                        Uri[] result = null;
                        try {
                            // The selected item is wrapped in a one-element array; if parsing the
                            // data string throws, the callback receives null instead.
                            result = new Uri[]{Uri.parse(data.getDataString())};
                        } catch (Exception e) {
                        }
                        uploadMessageAboveL.onReceiveValue(result);
                        uploadMessageAboveL = null;
                    }
                }
            } else {
                // A cancelled or failed pick answers the pending callback with null.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                } else if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        }
    }

    protected class MyWebViewClient extends WebViewConfig.UrlOverrideClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // No back history means this is the first page in the WebView, which is announced with
            // WebFirstPageEvent(true).
            if (!webView.canGoBack()) {
                BusUtil.post(new WebFirstPageEvent(true));
            }

            errorContainer.setVisibility(View.GONE);
            horizontalProgress.setVisibility(View.VISIBLE);
            horizontalProgress.show();
            // These flags are substring checks on the whole URL. For example,
            // "...?closeWhenBack=1&x=2" sets closeWhenBack, and any URL without that text resets
            // it to false.
            if (url.contains("noBackButton=1")) {
                BusUtil.post(new WebBackButtonEvent(false));
                if (titleBarLeft != null)
                    titleBarLeft.setVisibility(View.GONE);
            } else {
                BusUtil.post(new WebBackButtonEvent(true));
                if (titleBarLeft != null)
                    titleBarLeft.setVisibility(View.VISIBLE);
            }
            if (url.contains("closeWhenBack=1")) {
                closeWhenBack = true;
            } else {
                closeWhenBack = false;
            }
            if (url.contains("gotoHomepage=1")) {
                gotoHomepage = true;
            } else {
                gotoHomepage = false;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // canGoBack is checked after the page has finished, so any page reached by navigation
            // posts WebCanGoBackEvent.
            if (webView.canGoBack()) {
                BusUtil.post(new WebCanGoBackEvent());
            }

            String title = view.getTitle();
            if (titleTextView != null && !TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            // Pages with back history use nextPageTitleBarVisibility, and the first page uses
            // firstPageTitleBarVisibility.
            if (webView.canGoBack()) {
                if (titleBar != null)
                    titleBar.setVisibility(nextPageTitleBarVisibility);
            } else {
                if (titleBar != null)
                    titleBar.setVisibility(firstPageTitleBarVisibility);
            }
            errorContainer.setVisibility(View.GONE);
            progressBarContainer.setVisibility(View.GONE);
            // WebTitleEvent carries the title even when it is empty, while the text view above is
            // updated only for a non-empty title.
            BusUtil.post(new WebTitleEvent(title));

        }
    }
}
