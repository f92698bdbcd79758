/*
 * Lets the user edit a nickname: the field starts with the caller's "username" extra, and the
 * title bar's right-hand button checks the trimmed text and returns it before closing.
 */
package com.belmelix.colourmedia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.belmelix.colourmedia.R;
import com.belmelix.common.base.TitleBarActivity;

/**
 * Edits the nickname given in "username". Saving returns result 200 with the new name in
 * "username"; an empty name is refused and the screen stays open.
 */
public class ChangeNameActivity extends TitleBarActivity {

    private EditText et_username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        title.setText("修改昵称");
        rightText.setText(R.string.my_save);
        et_username = (EditText) findViewById(R.id.et_username);
        String username = getIntent().getStringExtra("username");
        if (username != null) {
            et_username.setText(username);
            // Puts the cursor after the last character, so typing carries on from the existing
            // name.
            et_username.setSelection(username.length());
        }
    }

    @Override
    protected void onRightClick() {
        // Trimming first means a name of only spaces counts as empty and is refused.
        String username = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("username", username);
        // The result code is 200, not RESULT_OK, so callers must test for 200; leaving with Back
        // gives RESULT_CANCELED and no name.
        setResult(200, intent);
        finish();
    }
}
