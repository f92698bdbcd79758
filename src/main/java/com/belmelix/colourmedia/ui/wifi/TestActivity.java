package com.belmelix.colourmedia.ui.wifi;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.view.SpeedShowView;
import com.belmelix.common.base.EventActivity;

public class TestActivity extends EventActivity {
    RelativeLayout decorLayout;
     SpeedShowView speedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        decorLayout = (RelativeLayout) findViewById(R.id.rl_decor);
        speedView = new SpeedShowView(this);
        decorLayout.addView(speedView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
