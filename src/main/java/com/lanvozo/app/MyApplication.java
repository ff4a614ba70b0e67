/*
 * Sets up process-wide services at startup: base modules, the update module, cookies, diagnostics,
 * a download message hook and an uncaught exception handler. Bootstrap.init runs first because
 * createUpdateConfig reads Bootstrap.getVersion. The hook sends download messages through Toasts
 * and opens DownloadListActivity as its launch target. Any uncaught exception is logged and then
 * ends the process.
 */
package com.lanvozo.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.webkit.CookieManager;

import core.Bootstrap;

import config.AppConfig;

import diagnostics.Diagnostics;

import ui.Toasts;

import app.update.UpdateConfig;
import app.update.UpdateManager;

import app.download.Toaster;

/**
 * 应用级入口。
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // 先初始化基础模块。
        Bootstrap.init(this);

        // 初始化更新模块。
        UpdateManager.init(this, createUpdateConfig());

        // 开启 Cookie。
        try {
            // Any exception from enabling cookies is caught so application startup continues.
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception ignored) {
            // 忽略异常。
        }

        // 初始化本地诊断。
        Diagnostics.init();

        Toaster.setDelegate(new Toaster.ToastHook() {
            @Override
            public void showMessage(Context context, String message) {
                Toasts.showMessage(context, message);
            }

            @Override
            public Intent getLaunchIntent(Context context) {
                Intent intent = new Intent(context, DownloadListActivity.class);
                // NEW_TASK is needed because the intent may be started from a non-activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        });

        // 未捕获异常直接结束进程。
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // The default handler is replaced, so no other handler sees the crash.
            handleCrash(thread, error);
        });
    }

    private static void handleCrash(Thread thread, Throwable error) {
        // The previous default handler is replaced, so the crash and its stack trace are logged here.
        Log.e("MyApplication", "Uncaught exception on thread " + thread.getName(), error);
        // The process is killed; System.exit(10) follows in case it is still running.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    private static UpdateConfig createUpdateConfig() {
        UpdateConfig config = new UpdateConfig();
        config.version = Bootstrap.getVersion();
        config.baseUrl = AppConfig.getBaseUrl();
        config.debug = AppConfig.isDebug();
        // Example: an existing agent "X" becomes "X DzimApp/" plus the version, while an empty one
        // gives just "DzimApp/" plus the version.
        String previous = System.getProperty("http.agent", "");
        if (previous == null) {
            previous = "";
        }
        config.userAgent = (previous.isEmpty() ? "" : (previous + " "))
        + "DzimApp/" + Bootstrap.getVersion();

        return config;
    }
}
