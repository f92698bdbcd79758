package com.belmelix.common.callback;

import android.app.Dialog;

import com.belmelix.common.utils.UiUtils;

import java.lang.ref.WeakReference;

public abstract class DialogCallback<T> implements f.c_2<T> {

    private WeakReference<Dialog> dialogRef;

    public DialogCallback() {
        dialogRef = new WeakReference<>(null);
    }
    public DialogCallback(Dialog dialog) {
        dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public void a(T t) {
    }

    @Override
    public void a() {
        UiUtils.dismissDialog(dialogRef.get());
    }

    @Override
    public void a(Throwable e) {
        ErrorLogger.logError(e);
        UiUtils.dismissDialog(dialogRef.get());
    }
}
