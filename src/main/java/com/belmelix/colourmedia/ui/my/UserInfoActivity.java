/*
 * Shows and edits the signed-in user's profile: nickname, sex and avatar, plus a hidden sign-in
 * time. onCreate first fills the views from the profile cached in SharedPrefsStore and the locally
 * saved big.png, then asks the server for fresh data through ApiClients and overwrites the views
 * when the reply arrives. Name changes go out to ChangeNameActivity and come back through
 * onActivityResult, sex changes come from SexCheckDialog, and a picked photo is scaled into three
 * square PNGs in the files directory. Each change is then posted as a signed multipart form whose
 * outcome is not checked. The result code set here tells the caller about a logout (500) or a new
 * name (200).
 */
package com.belmelix.colourmedia.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.view.BitmapShapeTransform;
import com.belmelix.colourmedia.common.view.SexCheckDialog;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.base.TitleBarActivity;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.utils.CryptoUtils;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UserInfoActivity extends TitleBarActivity implements View.OnClickListener {

    @BindView(R.id.ll_user_name)
    LinearLayout ll_user_name;
    @BindView(R.id.ll_user_sex)
    LinearLayout ll_user_sex;
    @BindView(R.id.tv_user_number)
    TextView tv_user_number;
    @BindView(R.id.tv_sex)
    TextView tv_sex;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.rl_image_head)
    RelativeLayout rl_image_head;
    @BindView(R.id.iv_head_image)
    ImageView iv_head_image;

    @BindView(R.id.ll_userMobile)
    LinearLayout ll_userMobile;

    @BindView(R.id.tv_signtime)
    TextView tv_signtime;

    @BindView(R.id.tv_exitLogin)
    TextView tv_exitLogin;

    private String selectedImagePath;//选择后的照片本地路径

    /**
     * Counts taps on the mobile row inside the current 1.5-second window; tapResetHandler sets it
     * back to 0 when the window closes.
     */
    private int tapCount = 0;
    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * activity; its only job is to clear tapCount when the delayed message 1 sent from onClick
     * arrives.
     */
    private Handler tapResetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tapCount = 0;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
        title.setText("个人信息");
        //修改昵称
        ll_user_name.setOnClickListener(this);
        //选择性别
        ll_user_sex.setOnClickListener(this);
        //选择照片
        rl_image_head.setOnClickListener(this);
        //隐藏式按钮
        ll_userMobile.setOnClickListener(this);
        //退出登录状态
        tv_exitLogin.setOnClickListener(this);
        //设置账户信息
        String userMobileNumber = getIntent().getStringExtra("userMobileNumber");
        // The same number also keys the cached profile lookup below; if the extra is absent, both
        // the label and the lookup receive null.
        tv_user_number.setText(userMobileNumber);
        //加载之前加载过的数据
        MyInfoEntity userInfo = SharedPrefsStore.getInstance().getUserInfo(this, userMobileNumber);
        // Cached data is shown first so the screen is filled before the network reply; big.png is
        // the 300-pixel avatar written by onActivityResult, and the default user icon shows while
        // loading or when loading fails.
        if (userInfo != null) {
            tv_user_name.setText(userInfo.getData().getNick());
            Glide.with(this).load(getFilesDir().getPath() + "/big.png").placeholder(R.mipmap.user_icon_tx)
                    .error(R.mipmap.user_icon_tx)
                    .bitmapTransform(new Transformation[]{new BitmapShapeTransform(this, BitmapShapeTransform.SHAPE_CIRCLE)})
                    .into(iv_head_image);

            // Sex code 0 is shown as female and any other value as male, the same mapping
            // showSexDialog uses when it sends updates.
            if (userInfo.getData().getSex() == 0) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("男");
            }
        }

        //判断头像和nick
        ApiClients.userApi.getInfo("user/info?")
                .compose(ApiClients.ioMainTransformer())
                .subscribe(new DialogCallback<MyInfoEntity>() {
                    @Override
                    public void onNext(MyInfoEntity myInfoEntity) {

                        // A reply without data leaves the cached values on screen.
                        if (myInfoEntity.getData() != null) {
                            final MyInfoEntity.DataBean data = myInfoEntity.getData();
                            tv_user_name.setText(data.getNick());
                            if (data.getSex() == 0) {
                                tv_sex.setText("女");
                            } else {
                                tv_sex.setText("男");
                            }
                            //Android 4.2及以上可判断页面是否已销毁
                            try {
                                // isDestroyed exists only from API 17, so older devices load
                                // without the check; Glide rejects loads into a destroyed
                                // activity, and any RuntimeException raised here is caught so the
                                // callback ends quietly.
                                if (Build.VERSION.SDK_INT >= 17) {
                                    if (!UserInfoActivity.this.isDestroyed()) {
                                        Glide.with(UserInfoActivity.this).load(data.getBhead())
                                                .bitmapTransform(new Transformation[]{new BitmapShapeTransform(UserInfoActivity.this, BitmapShapeTransform.SHAPE_CIRCLE)})
                                                .into(iv_head_image);
                                    }
                                } else {
                                    Glide.with(UserInfoActivity.this).load(data.getBhead())
                                            .bitmapTransform(new Transformation[]{new BitmapShapeTransform(UserInfoActivity.this, BitmapShapeTransform.SHAPE_CIRCLE)})
                                            .into(iv_head_image);
                                }
                            } catch (RuntimeException e) {

                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_image_head:
                //通过开源imageSelect库实现选择头像
                ImageSelectorActivity.a(this, 1, 2, true, false, true);
                break;
            case R.id.ll_user_name:
                openChangeName();
                break;
            case R.id.ll_user_sex:
                // The current label is passed so the dialog can start from the value already
                // shown.
                showSexDialog(tv_sex.getText().toString().trim());
                break;
            case R.id.ll_userMobile:
                //隐藏式按钮
                if (tapCount == 0) { //第一次按下开始计时
                    // Only the first tap starts the 1500 ms timer; when it fires tapCount returns
                    // to 0, so the count only covers taps within 1.5 seconds of that first tap.
                    tapResetHandler.sendEmptyMessageDelayed(1, 1500);
                }
                tapCount++;
                // The fourth tap inside the window, and any after it, shows the stored sign-in
                // time; for example, taps at 0, 0.3, 0.6 and 0.9 s reveal it, while the first tap
                // of the next window sets tapCount to 1 and hides it again.
                if (tapCount > 3) {
                    tv_signtime.setText("" + DeviceUtils.formatTime(SharedPrefsStore.getInstance().getTime(this)));
                    tv_signtime.setVisibility(View.VISIBLE);
                } else {
                    tv_signtime.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tv_exitLogin:
                //退出登录  点击弹出对话框 ，是否退出登录
                showLogoutDialog();
                break;
        }
    }

    /**
     * Only the positive button ends the screen, setting result code 500 before finish so the
     * caller can react to the logout; the negative button only closes the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出登录吗");
        builder.setTitle("退出登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(500);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showSexDialog(String sex) {
        SexCheckDialog dialog = new SexCheckDialog(this, sex);
        dialog.setListener(new SexCheckDialog.SexSelectListener() {
            @Override
            public void onSexChosen(int index) {
                // Index 0 becomes male with code "1" and index 1 becomes female with code "0"; any
                // other index leaves the label unchanged and still sends "0".
                String sexCode = "0";
                if (index == 0) {
                    tv_sex.setText("男");
                    sexCode = "1";
                } else if (index == 1) {
                    //女  上传
                    tv_sex.setText("女");
                    sexCode = "0";
                }
                // The label changes before the request is sent, and because the request's outcome
                // is ignored, the label keeps the new value whatever the server answers.
                updateSex(sexCode);
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ---------------------------------------------------修改用户登录名

    private void openChangeName() {
        // Request code 0 ties the reply to the first branch of onActivityResult.
        Intent intent = new Intent(this, ChangeNameActivity.class);
        intent.putExtra("username", tv_user_name.getText().toString().trim());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with a non-null "username" counts as a rename. The new name is
        // shown, passed on to this activity's caller as "usernameback" with code 200, and then
        // sent to the server.
        if (requestCode == 0 && resultCode == 200) {
            String username = data.getStringExtra("username");
            if (username != null) {
                tv_user_name.setText(username);
                Intent intent = new Intent();
                intent.putExtra("usernameback", username);
                setResult(200, intent);
                updateNickname(username);
            }

        }
        //通过第三方开源库获取的照片
        if (resultCode == RESULT_OK && requestCode == 66) {
            ArrayList<String> pathList = (ArrayList<String>) data.getSerializableExtra("outputList");
            selectedImagePath = pathList.get(0);
            //将得到的路径显示在这个区域内部
            //对图片处理
            Glide.with(this).load(new File(pathList.get(0)))
                    .bitmapTransform(new Transformation[]{new BitmapShapeTransform(this, BitmapShapeTransform.SHAPE_CIRCLE)})
                    .into(iv_head_image);
            //把图片按照3种图生成存到本地
            // 以便计算缩放倍率，数值类型单位都是像素
            Bitmap bitmap = BitmapFactory.decodeFile(pathList.get(0));
            // Each size is scaled separately on both axes to an exact square, so the aspect ratio
            // is not kept. For example, a 1000x800 photo gets factors 0.05 and 0.0625 for the
            // little image, giving 50x50, and likewise 180x180 and 300x300 for the others.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // 设置想要的大小
            int littleSize = 50;
            int normalSize = 180;
            int bigSize = 300;
            // 计算缩放比例
            float scaleLittleWidth = ((float) littleSize) / width;
            float scaleLittleHeight = ((float) littleSize) / height;
            // 取得想要缩放的matrix参数
            Matrix littleMatrix = new Matrix();
            littleMatrix.postScale(scaleLittleWidth, scaleLittleHeight);
            // 得到新的图片
            Bitmap littleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, littleMatrix, true);

            float scaleNormalWidth = ((float) normalSize) / width;
            float scaleNormalHeight = ((float) normalSize) / height;
            Matrix normalMatrix = new Matrix();
            normalMatrix.postScale(scaleNormalWidth, scaleNormalHeight);
            Bitmap normalBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, normalMatrix, true);

            float scaleBigWidth = ((float) bigSize) / width;
            float scaleBigHeight = ((float) bigSize) / height;
            Matrix bigMatrix = new Matrix();
            bigMatrix.postScale(scaleBigWidth, scaleBigHeight);
            Bitmap bigBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, bigMatrix, true);
            //bitmap转成file 存入本地

            try (FileOutputStream little = new FileOutputStream(new File(getFilesDir() + "/little.png"));
                 FileOutputStream normal = new FileOutputStream(new File(getFilesDir() + "/normal.png"));
                 FileOutputStream big = new FileOutputStream(new File(getFilesDir() + "/big.png"))) {
                // The three files are all compressed before uploadHeadImages runs. If opening any
                // of the streams throws IOException, none of the compress calls or the upload run,
                // and only the stack trace is printed.
                littleBitmap.compress(Bitmap.CompressFormat.PNG, 100, little);
                normalBitmap.compress(Bitmap.CompressFormat.PNG, 100, normal);
                bigBitmap.compress(Bitmap.CompressFormat.PNG, 100, big);
                uploadHeadImages();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the signed uid/token string as form field d, together with the three PNGs under the
     * repeated field head[], each part named after its file. The reply is closed unread and
     * failures are dropped, so the screen never learns the outcome.
     */
    private void uploadHeadImages() {
        //3种图上传到服务器
        //对msg进行签名
        String uid = "uid=" + SharedPrefsStore.getInstance().getUid(this);
        String token = "token=" + SharedPrefsStore.getInstance().getToken(this);
        // For example, uid 42 and token abc give "user/modify?uid=42&token=abc" as the string
        // passed to CryptoUtils.sign.
        String msg = "user/modify?" + uid + "&" + token;
        String signMsg = CryptoUtils.sign(msg, "YOUR_SIGN_KEY", "YOUR_SIGN_SECRET");
        //图片文件
        MediaType mediaType = MediaType.parse("image/png");
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//多类型
                .addFormDataPart("d", signMsg)//加入普通表单字段
                .addFormDataPart("head[]", new File(this.getFilesDir() + "/little.png").getName(),
                        RequestBody.create(mediaType, new File(this.getFilesDir() + "/little.png")))
                .addFormDataPart("head[]", new File(this.getFilesDir() + "/normal.png").getName(),
                        RequestBody.create(mediaType, new File(this.getFilesDir() + "/normal.png")))
                .addFormDataPart("head[]", new File(this.getFilesDir() + "/big.png").getName(),
                        RequestBody.create(mediaType, new File(this.getFilesDir() + "/big.png")))
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", "Client-ID XX")
                .url(AppConfig.baseUrl)
                .post(requestBody)
                .build();
        // enqueue runs the call on OkHttp's worker threads, so these callbacks are not on the main
        // thread and must not touch views.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //更新成功
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                //更新失败
            }
        });
    }

    /**
     * 姓名
     */
    private void updateNickname(String nickname) {
        // Uses the same signed-form request as uploadHeadImages, with nick appended last; for
        // example, uid 42, token abc and nickname Tom sign
        // "user/modify?uid=42&token=abc&nick=Tom".
        String uid = "uid=" + SharedPrefsStore.getInstance().getUid(this);
        String token = "token=" + SharedPrefsStore.getInstance().getToken(this);
        String nick = "nick=" + nickname;
        String msg = "user/modify?" + uid + "&" + token + "&" + nick;
        String signMsg = CryptoUtils.sign(msg, "YOUR_SIGN_KEY", "YOUR_SIGN_SECRET");
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//多类型
                .addFormDataPart("d", signMsg)//加入普通表单字段
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", "Client-ID XX")
                .url(AppConfig.baseUrl)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //更新成功
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                //更新失败
            }
        });
    }

    /**
     * 性别
     */
    private void updateSex(String sex) {
        // Same request as updateNickname but ending in sex=, whose value is "1" for male or "0"
        // for female, as chosen in showSexDialog.
        String uid = "uid=" + SharedPrefsStore.getInstance().getUid(this);
        String token = "token=" + SharedPrefsStore.getInstance().getToken(this);
        String nsex = "sex=" + sex;
        String msg = "user/modify?" + uid + "&" + token + "&" + nsex;
        String signMsg = CryptoUtils.sign(msg, "YOUR_SIGN_KEY", "YOUR_SIGN_SECRET");
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//多类型
                .addFormDataPart("d", signMsg)//加入普通表单字段
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", "Client-ID XX")
                .url(AppConfig.baseUrl)
                .post(requestBody)
                .build();
        // Closing the response releases its connection; an IOException reported to onFailure is
        // dropped without effect on the screen.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //更新成功
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                //更新失败
            }
        });
    }

}
