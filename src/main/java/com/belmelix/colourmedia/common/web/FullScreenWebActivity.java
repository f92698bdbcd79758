/*
 * Hosts a MyWebFragment that fills the screen under a translucent status bar. start packs a URL
 * and a title into an Intent. onCreate reads the URL and the two title-bar display types,
 * configures the fragment, and swaps it into web_container, and onDestroy then tears down the
 * fragment's WebView.
 */
package com.belmelix.colourmedia.common.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmelix.colourmedia.R;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.base.WebMarker;
import com.belmelix.common.utils.ActivityUtils;
import com.belmelix.common.utils.FragmentUtils;
import com.belmelix.common.utils.UiUtils;

public class FullScreenWebActivity extends EventActivity implements WebMarker {

    public static String EXTRA_TITLE ="TITLE";
    public static String EXTRA_URL ="URL";
    public static String EXTRA_FIRST_TITLE_DISPLAY_TYPE = "FIRST_TITLE_DISPLAY_TYPE";
    public static String EXTRA_NEXT_TITLE_DISPLAY_TYPE = "NEXT_TITLE_DISPLAY_TYPE";


    MyWebFragment webFragment;


    private boolean expanded=false;


    public FullScreenWebActivity() {
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        UiUtils.setTranslucentStatusBar(getWindow());

        webFragment = MyWebFragment.newInstance(getIntent().getStringExtra(EXTRA_URL));
        // Missing display-type extras default to 0. start never sets them, so pages opened through
        // it get 0 for both.
        webFragment.firstPageTitleBarVisibility = getIntent().getIntExtra(EXTRA_FIRST_TITLE_DISPLAY_TYPE, 0);
        webFragment.nextPageTitleBarVisibility = getIntent().getIntExtra(EXTRA_NEXT_TITLE_DISPLAY_TYPE, 0);
        // expanded is never changed in this class, so the fragment always receives false.
        webFragment.expanded = expanded;
        FragmentUtils.replaceFragment(getSupportFragmentManager(), webFragment, R.id.web_container, FullScreenWebActivity.class);
    }



    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, FullScreenWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);

        ActivityUtils.startActivityWithIntent(context, intent);
    }

    public static void launchIntent(Context context, Intent intent){
        // A null context or intent is ignored without starting anything.
        if(context==null||intent==null)return;

        ActivityUtils.startActivityWithIntent(context,intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This relies on the webFragment that onCreate created, and runs after super.onDestroy.
        webFragment.webView.destroyDrawingCache();
        webFragment.webView.destroy();
    }
}
