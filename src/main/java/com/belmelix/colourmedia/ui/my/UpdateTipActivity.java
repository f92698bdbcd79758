/*
 * Shows an update prompt for the VersionResponseEntity passed in the "data" extra, with the
 * release notes and buttons to cancel or start the download. When the entity's minimum version is
 * above this install's version code, the prompt becomes mandatory. In that case setupContent hides
 * cancel and widens the start button, and onKeyDown turns the back key into a warning toast
 * instead of closing. Starting the update hands the entity to UpdateService and closes the screen.
 */
package com.belmelix.colourmedia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.services.UpdateService;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;
import com.belmelix.common.base.EventActivity;

/**
 * 更新提示activity
 */
public class UpdateTipActivity extends EventActivity {
	private VersionResponseEntity versionInfo;
	@BindView(R.id.btn_updata_cancel) Button btn_updata_cancel;
	@BindView(R.id.btn_updata_start) Button btn_updata_start;
	@BindView(R.id.tv_updata_newversion_features) TextView tv_updata_newversion_features;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_tip);
		ButterKnife.bind(this);
		// Must be read before setupContent, which dereferences versionInfo.
		versionInfo = (VersionResponseEntity) getIntent().getSerializableExtra("data");
		setupContent();
		// Keeps the prompt open when the user taps outside it, so it closes only through the
		// buttons or the back key.
		setFinishOnTouchOutside(false);
	}

	private void setupContent() {
		// Tips arrive with the two characters backslash and n; these are turned into real line
		// breaks.
		String desc = versionInfo.getTips().replace("\\n", "\n");// 包含换行符
		tv_updata_newversion_features.setText(desc);// 新加内容
		// 如果最小版本 大于现在的版本  则无法取消升级操作
		if (DeviceUtils.safeParseInt(versionInfo.getMinversion()) > DeviceUtils.safeParseInt(DeviceUtils.getVersionCode(this))) {
			btn_updata_cancel.setVisibility(View.GONE);// 消失
			// The new params copy the start button's height and double its width to fill the space
			// left by the hidden cancel button.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btn_updata_start.getLayoutParams().width * 2, btn_updata_start.getLayoutParams().height);
			// 升级按钮宽度加倍
			btn_updata_start.setLayoutParams(params);
		}
	}

	@OnClick({R.id.btn_updata_cancel, R.id.btn_updata_start})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_updata_cancel:
			finish();
			break;
		case R.id.btn_updata_start:
			// The download runs in UpdateService, so the activity finishes right after starting
			// it.
			startUpdateService(3);
			Toast.makeText(this, "新版本正在后台下载...", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the mode under "data" and the version entity under "updateInfo", the keys
	 * UpdateService is given.
	 */
	private void startUpdateService(int mode) {
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("data", mode);
		intent.putExtra("updateInfo", versionInfo);
		startService(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed either way; it closes the prompt only when the update is optional.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DeviceUtils.safeParseInt(versionInfo.getMinversion()) > DeviceUtils.safeParseInt(DeviceUtils.getVersionCode(this))
					) {
				Toast.makeText(this, "亲，您的版本过低了，请更新版本使用，新版本性能及稳定性都要高于旧版本，快来试试吧", Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
