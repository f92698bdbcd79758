/*
 * Activity base that wraps each layout passed to setContentView in a FrameLayout, with a shared
 * title bar laid over it. The content fills the screen but is pushed down by
 * AppConfig.titleBarHeight, and the bar is exactly that tall, so the two meet without overlapping.
 * The bar is inflated and bound once. Its side containers call onLeftClick and onRightClick, which
 * subclasses override; the left one finishes the activity by default.
 */
package com.belmelix.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelix.common.R;

public class TitleBarActivity extends EventActivity {

    private final int titleBarLayout = R.layout.title_bar_base;
    protected TextView title;
    protected ImageView leftIcon;
    protected TextView leftText;
    protected TextView rightText;
    protected ImageView rightIcon;
    private View titleBarView;
    private FrameLayout rootContainer;
    private FrameLayout rightContainer;
    private FrameLayout leftContainer;
    protected LayoutInflater inflater;
    private View contentView;

    @Override
    public void setContentView(int layoutResId) {
        // Order matters: the content is added before the title bar so the bar draws on top, and
        // both must be in the container before it becomes the window content.
        buildRootContainer();
        inflateContent(layoutResId);
        addContent();
        addTitleBar();
        super.setContentView(rootContainer);
    }

    public LayoutInflater getInflater() {
        // Created on first use, so the protected field may still be null; subclasses should go
        // through this method.
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        return inflater;
    }

    private void buildRootContainer() {
        rootContainer = new FrameLayout(this);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.setLayoutParams(rootParams);
    }

    private void inflateContent(int resId) {
        // Inflated without a parent, so the layout params set below replace any that the layout's
        // root declared.
        contentView = getInflater().inflate(resId, null);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.topMargin = AppConfig.titleBarHeight;
        contentView.setLayoutParams(contentParams);
    }

    private View inflateTitleBar(int resId) {
        titleBarView = getInflater().inflate(resId, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppConfig.titleBarHeight);
        titleBarView.setLayoutParams(params);
        return titleBarView;
    }

    private void addContent() {
        rootContainer.addView(contentView);
    }

    private void addTitleBar() {
        // The first call inflates and binds the bar. Later calls to setContentView reuse the same
        // view, detaching it from the previous container first, because a view can have only one
        // parent.
        if (titleBarView==null) {
            titleBarView = inflateTitleBar(titleBarLayout);
            bindTitleBar();
        } else if (titleBarView.getParent() != null) {
            ((ViewGroup) titleBarView.getParent()).removeView(titleBarView);
        }
        rootContainer.addView(titleBarView);
    }

    private void bindTitleBar() {
        leftContainer = (FrameLayout) titleBarView.findViewById(R.id.title_bar_left_fl);
        rightContainer = (FrameLayout) titleBarView.findViewById(R.id.title_bar_right_fl);
        leftIcon = (ImageView) titleBarView.findViewById(R.id.left_icon);
        leftText = (TextView) titleBarView.findViewById(R.id.left_text);
        rightIcon = (ImageView) titleBarView.findViewById(R.id.right_icon);
        rightText = (TextView) titleBarView.findViewById(R.id.right_text);
        title = (TextView) titleBarView.findViewById(R.id.title_bar_center_tv);
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    protected void onLeftClick(){
        finish();
    }
    protected void onRightClick(){}
}
