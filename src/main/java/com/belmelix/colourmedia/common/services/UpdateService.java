/*
 * Mode 0 or 2 in the "data" extra posts the installed version code and, when the server's
 * newversion is larger, opens UpdateTipActivity with the whole response. Mode 3 fetches
 * downloadurl with OkHttp on the io scheduler, copies the body into the response's apkFile and
 * then, on the main thread, starts an install intent for a FileProvider uri of that file.
 */
package com.belmelix.colourmedia.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;
import com.belmelix.colourmedia.ui.my.UpdateTipActivity;
import com.belmelix.common.callback.DialogCallback;
import com.belmelix.common.utils.ActivityUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import rx.Observable;

/**
 * Keeps the app up to date. "data" 0 (at start) or 2 (three minutes later): asks the server for
 * the current version and opens UpdateTipActivity with it when it is newer than this build.
 * "data" 3 with "updateInfo": downloads that version's APK to its apkFile() and offers it for
 * install.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives -1, which matches no mode, so nothing happens.
        int mode = intent == null ? -1 : intent.getIntExtra("data", -1);
        if (mode == 0 || mode == 2) {
            checkVersion();
        } else if (mode == 3) {
            download((VersionResponseEntity) intent.getSerializableExtra("updateInfo"));
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted to repeat a check
        // or a download.
        return START_NOT_STICKY;
    }

    private void checkVersion() {
        final int installed = DeviceUtils.safeParseInt(DeviceUtils.getVersionCode(this));
        ApiClients.userApi.checkVersion(String.valueOf(installed))
                .compose(ApiClients.<VersionResponseEntity>ioMainTransformer())
                .subscribe(new DialogCallback<VersionResponseEntity>() {
                    @Override
                    public void onNext(VersionResponseEntity version) {
                        // Compared as integers, so "12" beats "9"; a non-numeric newversion parses
                        // as 0 and never counts as newer.
                        if (DeviceUtils.safeParseInt(version.getNewversion()) > installed) {
                            Intent tip = new Intent(UpdateService.this, UpdateTipActivity.class);
                            tip.putExtra("data", version);
                            ActivityUtils.startActivityWithIntent(UpdateService.this, tip);
                        }
                    }
                });
    }

    private void download(final VersionResponseEntity version) {
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws IOException {
                Request request = new Request.Builder().url(version.getDownloadurl()).build();
                // try-with-resources closes the response, and with it the body stream, whether the
                // copy succeeds or throws.
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // Throwing here ends the Observable with an error, so no file is written
                        // and no install is offered.
                        throw new IOException("download failed: HTTP " + response.code());
                    }
                    File file = version.apkFile();
                    // Creates any missing folders above the target; mkdirs returns false when they
                    // already exist, and that result is ignored.
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    }
                    return file;
                }
            }
        }).compose(ApiClients.<File>ioMainTransformer()).subscribe(new DialogCallback<File>() {
            @Override
            public void onNext(File file) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".files" and must match the app's
                // FileProvider; the read grant lets the installer open the content uri.
                install.setDataAndType(FileProvider.getUriForFile(UpdateService.this,
                        getPackageName() + ".files", file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ActivityUtils.startActivityWithIntent(UpdateService.this, install);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
