package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the image picker library's ImageSelectorActivity, which is not served: a plain
 * list of the image files found on the device's external storage. A tap returns RESULT_OK with
 * that file's path as the only entry of "outputList"; back returns RESULT_CANCELED.
 */
public class ImageSelectorActivity extends Activity {

    public static final int REQUEST_IMAGE = 66;
    public static final String REQUEST_OUTPUT = "outputList";
    private static final int MAX_DEPTH = 5;

    /**
     * Opens the picker for request 66. One image is picked per call; the preview, camera and crop
     * steps the flags name are not offered.
     */
    public static void a(Activity activity, int maxSelectNum, int mode, boolean enablePreview,
                         boolean enableCamera, boolean enableCrop) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        final ArrayList<String> paths = new ArrayList<>();
        findImages(Environment.getExternalStorageDirectory(), paths, 0);

        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setPadding(32, 32, 32, 32);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> picked = new ArrayList<>();
                picked.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(REQUEST_OUTPUT, picked));
                finish();
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        setContentView(root);
    }

    private static void findImages(File dir, ArrayList<String> out, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || depth > MAX_DEPTH) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file, out, depth + 1);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".+\\.(png|jpe?g|gif|bmp|webp)")) {
                out.add(file.getPath());
            }
        }
    }
}
