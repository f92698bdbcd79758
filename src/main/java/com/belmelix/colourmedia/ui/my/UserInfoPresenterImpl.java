package com.belmelix.colourmedia.ui.my;

import android.content.Context;

/**
 * 其他业务实现类继承与 View 层提供的 Callback 基类，用来实现 View 层的接口方法用于业务请求回调
 *
 * 其中创建了 Presenter 层的成员用于触发具体的 Presenter 层接口方法业务实现
 */
public class UserInfoPresenterImpl implements UserInfoContract.UserInfoPresenter{
    private Context context;

    private UserInfoContract.UserInfoView view;
    /**
     * The constructor hands this presenter to view.onResult at once, so the pairing exists before
     * any other call.
     */
    public UserInfoPresenterImpl(UserInfoContract.UserInfoView view,Context context) {
        this.view=view;
        this.context=context;
        this.view.onResult(this);
    }

    @Override
    public void execute() {

    }
}
