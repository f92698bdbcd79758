package com.belmelix.colourmedia.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.services.ProtectService;
import com.belmelix.colourmedia.ui.bus.map.MapViewHelper;
import com.belmelix.common.base.EventActivity;
import com.belmelix.common.location.LocationHelper;

/**
 * 启动界面：初始化相关服务。启动MainActivity,及时回收此界面
 */
public class StartActivity extends EventActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the incoming intent, so any action and link data reach MainActivity.
        Intent i = getIntent();
        i.setClass(this,MainActivity.class);
        if (TextUtils.isEmpty(SharedPrefsStore.getInstance().getPhoneNumber(this))) {
            // First run: the guide signs the user in, then opens MainActivity itself.
            i = new Intent(this, UserGuideActivity.class).putExtra("data", new UserGuideActivity.GuideData(
                    new int[]{R.mipmap.guide_page_1, R.mipmap.guide_page_2, R.mipmap.guide_page_3}));
        }

        // Map SDK, location and ProtectService start before MainActivity opens.
        initServices();
        startActivity(i);
        // Finished at once so it never stays on the back stack.
        finish();
    }

    private void initServices(){
        MapViewHelper.initMapSdk(this);
        LocationHelper.getInstance().startLocation();
        Intent pstIntent = new Intent(this, ProtectService.class);
        startService(pstIntent);
    }



}
