/*
 * Rx observer base that dismisses an optional progress dialog when the stream ends, by completion
 * or by error, and logs the error. Subclasses override onNext. The dialog is held weakly, and the
 * no-argument constructor holds none, so dismissDialog may receive null.
 */
package com.belmelix.common.callback;

import android.app.Dialog;

import com.belmelix.common.utils.UiUtils;

import java.lang.ref.WeakReference;

public abstract class DialogCallback<T> implements rx.Observer<T> {

    private WeakReference<Dialog> dialogRef;

    public DialogCallback() {
        dialogRef = new WeakReference<>(null);
    }
    public DialogCallback(Dialog dialog) {
        dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
        UiUtils.dismissDialog(dialogRef.get());
    }

    @Override
    public void onError(Throwable e) {
        ErrorLogger.logError(e);
        UiUtils.dismissDialog(dialogRef.get());
    }
}
