package com.belmelix.colourmedia.ui.wifi;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.utils.LogUtils;
import com.belmelix.common.utils.StatusBarUtils;

public class QRCodeActivity extends EventActivity implements View.OnClickListener{
    @BindView(R.id.wv_QRcode)
    WebView wv_Qrcode;
    @BindView(R.id.iv_webview_share)
    ImageView iv_webview_share;
    @BindView(R.id.iv_webview_close)
    ImageView iv_webview_close;
    @BindView(R.id.iv_web_goback)
    ImageView iv_web_goback;
    @BindView(R.id.iv_web_goforward)
    ImageView iv_web_goforward;
    @BindView(R.id.et_web_load)
    EditText et_web_load;
    @BindView(R.id.tv_web_title)
    TextView tv_web_title;
    @BindView(R.id.rl_controll_web)
    LinearLayout rl_controll_web;
    @BindView(R.id.iv_jump_web)
    ImageView iv_jump_web;
    @BindView(R.id.tv_jump_cancel)
    TextView tv_jump_cancel;
    @BindView(R.id.iv_web_more)
    ImageView iv_web_more;
    @BindView(R.id.iv_web_home)
    ImageView iv_web_home;
    @BindView(R.id.pb_webprogress)
    ProgressBar pb_webprogress;

    String scanJumpUrl;
    String apiUrl;
    String pageTitle;
    String currentUrl;
    int clickCount=0;
    boolean loadFlag=false;
    PopupWindow morePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);

        int darkStatusBarResult = StatusBarUtils.applyDarkStatusBar(QRCodeActivity.this);

        //状态栏的设置
        if (darkStatusBarResult == 1 || darkStatusBarResult == 2) {
            StatusBarUtils.setStatusBarColor(QRCodeActivity.this, ContextCompat.getColor(this, R.color.web_title_bar));
        }

        if(getIntent().getBooleanExtra("isWebStart",false))
        {
            rl_controll_web.setVisibility(View.VISIBLE);
            String shcreme = getIntent().getStringExtra("shcreme");
            if (shcreme != null && shcreme.contains("url="))
            {
                String[] urls = shcreme.split("url=", 2);
                if (!urls[1].isEmpty())
                {
                    wv_Qrcode.loadUrl(urls[1]);
                    currentUrl=urls[1];
                    LogUtils.error(currentUrl,"currentUrl");
                }
            }
            else
            {
                wv_Qrcode.loadUrl("http://m.hao123.com");
                currentUrl="http://m.hao123.com";
            }
        }
        else
            rl_controll_web.setVisibility(View.VISIBLE);

        iv_web_goback.setOnClickListener(this);
        iv_web_goforward.setOnClickListener(this);
        scanJumpUrl=getIntent().getStringExtra("ScanFinishJumpToUrl");
        iv_web_more.setOnClickListener(this);
        iv_webview_close.setOnClickListener(this);
        iv_jump_web.setOnClickListener(this);
        wv_Qrcode.getSettings().setJavaScriptEnabled(true);
        wv_Qrcode.getSettings().setDomStorageEnabled(true);
        WebChromeClient webChromeClient=new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_web_title.setText(title);
                String title_noTail = title.replace("- 百度", "");
                et_web_load.setText(title_noTail);
                pageTitle=title_noTail;
                et_web_load.setSelection(et_web_load.getText().length());
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_webprogress.setVisibility(View.VISIBLE);
                pb_webprogress.setProgress(newProgress);
                if(newProgress==100)
                {
                    pb_webprogress.setVisibility(View.INVISIBLE);
                }
            }
        };
        et_web_load.setSelectAllOnFocus(true);
        et_web_load.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchKeyword();
                }
                return false;
            }
        });

        iv_web_home.setOnClickListener(this);
        et_web_load.setOnClickListener(this);
        tv_jump_cancel.setOnClickListener(this);
        wv_Qrcode.setWebChromeClient(webChromeClient);
        wv_Qrcode.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                currentUrl=url;
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
               if(request.isForMainFrame() && currentUrl != null && currentUrl.contains("m.hao123.com"))
               {
                   finish();
               }
               if(request.isForMainFrame() && currentUrl != null && currentUrl.contains("metrolink"))
               {
                   finish();
               }
            }
        });

        if (scanJumpUrl != null && !scanJumpUrl.isEmpty()) {
            // Only the app's own server is given the user's number and token.
            if (scanJumpUrl.startsWith(AppConfig.baseUrl)) {
                this.apiUrl = "https://api.skylane.example/skylane/mobile/url/?url=" + Uri.encode(scanJumpUrl) + "%26mobile=" + SharedPrefsStore.getInstance().getPhoneNumber(this) + "%26token=" + SharedPrefsStore.getInstance().getToken(this);
            }
            else
            {
                this.apiUrl = "https://api.skylane.example/skylane/mobile/url/?url=" + Uri.encode(scanJumpUrl);
            }
            wv_Qrcode.loadUrl(apiUrl);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_webview_close:
              finish();
                break;

            case R.id.iv_web_goback:
                wv_Qrcode.goBack();
                break;

            case R.id.iv_web_goforward:
                wv_Qrcode.goForward();
                break;

            case R.id.iv_web_home:
                wv_Qrcode.loadUrl("http://m.hao123.com");
                break;

            case R.id.et_web_load:
                if (clickCount%2==0)
                {
                    et_web_load.setText(et_web_load.getText().toString());
                    et_web_load.selectAll();
                }
                clickCount++;
                break;

            case R.id.iv_jump_web:

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchKeyword();
                break;

            case R.id.tv_jump_cancel:
                iv_jump_web.setVisibility(View.VISIBLE);
                tv_jump_cancel.setVisibility(View.GONE);
                et_web_load.setText(pageTitle);
                break;

            case R.id.iv_web_more:
                if(morePopup!=null&&morePopup.isShowing())
                {
                    morePopup.dismiss();
                }
                else {
                    showMorePopup();
                    iv_web_more.setImageResource(R.mipmap.user_btn_web_more_s);
                }
                break;

            case R.id.tv_web_exit:
                finish();
                break;
        }
    }

    /**
     *展示popuwindow的title栏的条目
     */
    private void showMorePopup() {

        View content = View.inflate(this, R.layout.popuwindow_web_item, null);
        content.measure(0,0);
        int height = content.getMeasuredHeight();
        TextView tv_exit = (TextView) content.findViewById(R.id.tv_web_exit);
        tv_exit.setOnClickListener(this);
        morePopup = new PopupWindow(content, DeviceUtils.getScreenSize(this).x, height);

        morePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popu_web));//设置背景色
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.setAnimationStyle(R.style.popuwindow_animation);//设置动画
        morePopup.showAsDropDown(rl_controll_web,0,-(height+rl_controll_web.getMeasuredHeight()));
        setWindowAlpha(0.8f); //设置透明度
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f); //设置透明度
                iv_web_more.setImageResource(R.drawable.bg_web_more);
            }
        });
    }

    /**
     * 设置popuwindow的背景灰色效果
     * @param alpha 灰色的背景程度
     */
    public void setWindowAlpha(float alpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha=alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && wv_Qrcode.canGoBack())
        {
            wv_Qrcode.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void searchKeyword() {
        String currentKey = et_web_load.getText().toString().trim();
        if (!TextUtils.isEmpty(currentKey)) {
            currentUrl=et_web_load.getText().toString();
            wv_Qrcode.loadUrl("https://m.baidu.com/from=1019023d/s?word=" + Uri.encode(currentUrl) + "&ts=8973172&t_kt=0&ie=utf-8&rsv_iqid=2961912084728665486&rsv_t=9b5ayu4e1fiOO6nKdGkBwzalAxaiKTdRZHThCtRKl3LKkmkD9Lvsc2U3R50Su3I&sa=ib&rsv_pq=2961912084728665486&rsv_sug4=3816&ss=101&inputT=1076");
        }
    }


}
