/*
 * Runs the startup sequence: once StartupGate lets it proceed, it fetches the remote config and
 * either opens MainActivity, blocks the app with a message, or shows an update prompt first. The
 * screen switches between a loading view and an error view that has an exit button and, for
 * recoverable errors, a retry button. Fetch callbacks are ignored once the activity is finishing.
 * Resume events, activity request codes and back presses are forwarded to UpdateManager, as on the
 * settings screen.
 */
package com.lanvozo.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import config.ConfigManager;
import config.ConfigResult;
import config.StartupGate;

import ui.Toasts;

import app.update.UpdateInfo;
import app.update.UpdateManager;

public class SplashActivity extends AppCompatActivity {
    /**
     * Shared singleton; the first loadConfig is deferred through it instead of being called
     * directly.
     */
    private final StartupGate gate = StartupGate.INSTANCE;
    private View loadingView;
    private View errorView;
    private TextView errorTitleView;
    private TextView errorTextView;
    private Button retryButton;
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigResult config = ConfigManager.instance().getCached(this);
        Toasts.applyStyle(this, config != null ? config.style : null);
        setContentView(R.layout.activity_splash);

        loadingView = findViewById(R.id.splash_loading);
        errorView = findViewById(R.id.splash_error);
        errorTitleView = findViewById(R.id.splash_error_title);
        errorTextView = findViewById(R.id.splash_error_text);
        retryButton = findViewById(R.id.splash_retry);
        exitButton = findViewById(R.id.splash_exit);

        // Retry reruns the whole fetch, and loadConfig switches back to the loading view first.
        retryButton.setOnClickListener(v -> loadConfig());
        // finishAffinity closes this activity together with the activities below it in the same
        // task.
        exitButton.setOnClickListener(v -> finishAffinity());

        // The first fetch starts only when the gate calls back, with this activity as context.
        gate.runWhenReady(this, this::loadConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateManager.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UpdateManager.handleRequestCode(requestCode);
    }

    @Override
    public void onBackPressed() {
        if (UpdateManager.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void loadConfig() {
        showLoading();
        ConfigManager.instance().fetch(this, new ConfigManager.Callback() {
            @Override
            public void onResult(ConfigResult result) {
                if (isFinishing()) {
                    return;
                }
                handleConfigResult(result);
            }

            @Override
            public void onError(String message) {
                if (isFinishing()) {
                    return;
                }
                // A fetch error can be retried; the callback's message becomes the body, and a
                // null message is shown as empty by showError.
                showError(getString(R.string.load_failed), message, true);
            }
        });
    }

    private void handleConfigResult(ConfigResult result) {
        // A failed result does not block startup: it goes straight to MainActivity, skipping the
        // style, the disabled code and the update check.
        if (result.failed) {
            openMainActivity();
            return;
        }

        // The style is replaced with the freshly fetched one, overriding the cached one
        // set in onCreate.
        Toasts.applyStyle(this, result.style);

        // Code 1 blocks startup: the error view is shown without retry, so exit is the only way
        // out. An empty server message falls back to the title string as the body.
        if (result.code == 1) {
            String message = TextUtils.isEmpty(result.message)
                    ? getString(R.string.app_disabled_title) : result.message;
            showError(getString(R.string.app_disabled_title), message, false);
            return;
        }

        UpdateInfo updateInfo = result.updateInfo();
        if (UpdateManager.isUpdateAvailable(updateInfo)) {
            // For a forced update the callback is null, so startup halts at the prompt; otherwise
            // openMainActivity is handed to UpdateManager to continue startup.
            UpdateManager.promptUpdate(this, updateInfo, updateInfo.forced ? null : this::openMainActivity);
            return;
        }

        openMainActivity();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showError(String title, String message, boolean retryable) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorTitleView.setText(title);
        errorTextView.setText(message == null ? "" : message);
        // The exit button stays visible in every error state; only retry is toggled.
        retryButton.setVisibility(retryable ? View.VISIBLE : View.GONE);
    }
}
