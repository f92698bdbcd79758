package com.belmelix.colourmedia.ui.my;

import com.belmelix.colourmedia.ui.base.Callback;
import com.belmelix.colourmedia.ui.base.ResultCallback;

/**
 * 在 Contract 接口类中统一管理 View 与 Presenter 的所有接口方法
 */
public interface UserInfoContract {

    /**
     * Neither interface adds methods; they only fix which presenter type the view takes.
     */
    interface UserInfoView extends ResultCallback<UserInfoPresenter> {

    }

    interface UserInfoPresenter extends Callback {

    }


}
