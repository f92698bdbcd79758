package com.belmelix.colourmedia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.view.BitmapShapeTransform;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.common.base.BaseFragment;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.killpolicy.LoginEvent;
import com.belmelix.common.killpolicy.LogoutEvent;
import com.belmelix.common.utils.BusUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "my" tab: the stored account, with the nickname and avatar of the server's user info, which
 * is cached per phone number for UserInfoActivity. Not logged in, a tap opens the SMS quick login;
 * logged in, it opens UserInfoActivity, whose result 200 brings a new nickname and 500 a logout.
 */
public class MyFragment extends BaseFragment implements UserInfoContract.UserInfoView {

    private static final int REQUEST_USER_INFO = 1;

    private ImageView iv_my_head;
    private TextView tv_my_nick;
    private TextView tv_my_phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        iv_my_head = (ImageView) view.findViewById(R.id.iv_my_head);
        tv_my_nick = (TextView) view.findViewById(R.id.tv_my_nick);
        tv_my_phone = (TextView) view.findViewById(R.id.tv_my_phone);
        view.findViewById(R.id.ll_my_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccount();
            }
        });
        showAccount();
        return view;
    }

    /**
     * The paired presenter (UserInfoPresenterImpl) offers nothing this tab calls.
     */
    @Override
    public void onResult(UserInfoContract.UserInfoPresenter presenter) {
    }

    /**
     * SmsActivity posts this once the quick login has stored the account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        showAccount();
    }

    private void openAccount() {
        String phone = SharedPrefsStore.getInstance().getPhoneNumber(getActivity());
        if (TextUtils.isEmpty(phone)) {
            startActivity(new Intent(getActivity(), SmsActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("userMobileNumber", phone);
            startActivityForResult(intent, REQUEST_USER_INFO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_USER_INFO) {
            return;
        }
        if (resultCode == 500) {
            SharedPrefsStore.getInstance().saveLoginInfo(getActivity(), "", "", "");
            showAccount();
            BusUtil.post("EXITLOGIN");
            BusUtil.post(new LogoutEvent());
            return;
        }
        // Any other return (a new avatar comes back as RESULT_CANCELED) shows the account anew.
        showAccount();
        if (resultCode == 200) {
            tv_my_nick.setText(data.getStringExtra("usernameback"));
        }
    }

    /**
     * Shows the stored phone number and the cached user info at once, then asks the server for
     * the current user info and caches it.
     */
    private void showAccount() {
        final String phone = SharedPrefsStore.getInstance().getPhoneNumber(getActivity());
        tv_my_phone.setText(phone);
        if (TextUtils.isEmpty(phone)) {
            tv_my_nick.setText(R.string.my_tap_to_login);
            iv_my_head.setImageResource(R.mipmap.user_icon_tx);
            return;
        }
        showUserInfo(SharedPrefsStore.getInstance().getUserInfo(getActivity(), phone));
        addSubscription(ApiClients.userApi.getInfo("user/info?")
                .compose(ApiClients.<MyInfoEntity>ioMainTransformer())
                .subscribe(new DialogCallback<MyInfoEntity>() {
                    @Override
                    public void onNext(MyInfoEntity myInfoEntity) {
                        if (myInfoEntity.getData() != null) {
                            SharedPrefsStore.getInstance().saveUserInfo(getActivity(), phone, myInfoEntity);
                            showUserInfo(myInfoEntity);
                        }
                    }
                }));
    }

    private void showUserInfo(MyInfoEntity userInfo) {
        if (userInfo == null || userInfo.getData() == null) {
            return;
        }
        tv_my_nick.setText(userInfo.getData().getNick());
        Glide.with(this).load(userInfo.getData().getBhead()).placeholder(R.mipmap.user_icon_tx)
                .error(R.mipmap.user_icon_tx)
                .bitmapTransform(new Transformation[]{new BitmapShapeTransform(getActivity(), BitmapShapeTransform.SHAPE_CIRCLE)})
                .into(iv_my_head);
    }
}
