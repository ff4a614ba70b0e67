/*
 * Backs a settings screen whose rows each start one action: showing and clearing the cache size,
 * checking the remote config for a newer version, an about dialog, opening FloatButtonActivity,
 * and logging out. onCreate applies the cached style before inflating the layout, then wires the
 * rows to their handlers. Update checks go through ConfigManager.fetch and pass any available
 * update to UpdateManager, which is also given resume events, activity request codes and back
 * presses. Logout clears WebView cookies and finishes with a URL returned as the activity result.
 */
package com.lanvozo.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import appinfo.BuildInfo;

import config.AppConfig;
import config.ConfigManager;
import config.ConfigResult;

import common.CacheManager;
import ui.Toasts;

import app.update.UpdateInfo;
import app.update.UpdateManager;

import app.download.SizeFormatter;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Bound in onCreate; updateCacheSizeText dereferences it, so it can only run after that
     * binding.
     */
    private TextView cacheSizeText;

    private void updateCacheSizeText() {
        // Reads the current size from CacheManager on every call and formats it with SizeFormatter
        // into the cache_size_format string.
        cacheSizeText.setText(getString(R.string.cache_size_format, SizeFormatter.format(CacheManager.size(this))));
    }

    private void showAboutDialog() {
        // The about_message format receives three arguments in this order: app name, version name,
        // company name.
        String message = getString(R.string.about_message,
                getString(R.string.app_name),
                BuildInfo.versionName(),
                AppConfig.companyName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.about)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    private void checkForUpdate() {
        Toasts.show(this, getString(R.string.checking_update));
        ConfigManager.instance().fetch(this, new ConfigManager.Callback() {
            @Override
            public void onResult(ConfigResult result) {
                // The fetch answers asynchronously and may arrive after the user has left, so a
                // finishing activity shows no toast or dialog.
                if (isFinishing()) {
                    return;
                }
                // Unlike the splash screen, which proceeds to the main screen on a failed result,
                // here a failed result is reported as a load failure.
                if (result.failed) {
                    Toasts.show(SettingsActivity.this, getString(R.string.load_failed));
                    return;
                }
                UpdateInfo updateInfo = result.updateInfo();
                if (UpdateManager.isUpdateAvailable(updateInfo)) {
                    // The null callback means nothing is chained after the prompt from this
                    // screen.
                    UpdateManager.promptUpdate(SettingsActivity.this, updateInfo, null);
                } else {
                    Toasts.show(SettingsActivity.this, getString(R.string.already_latest));
                }
            }

            @Override
            public void onError(String message) {
                if (!isFinishing()) {
                    Toasts.show(SettingsActivity.this, getString(R.string.load_failed));
                }
            }
        });
    }

    private void clearCache() {
        // No completion callback is passed; the size label is re-read right after this call
        // returns.
        CacheManager.clear(this, null);
        updateCacheSizeText();
        Toasts.show(this, getString(R.string.cache_cleared));
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_logout)
                .setPositiveButton(R.string.confirm, (d, w) -> logout())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void logout() {
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookies(null);
        // flush writes the cookie store to persistent storage so the cleared state is saved, not
        // just held in memory.
        cm.flush();

        String url = AppConfig.buildUrl("plugin.php?id=dzim_login");
        Intent result = new Intent();
        result.putExtra("extra_load_url", url);
        // The built URL goes back under the extra_load_url key with RESULT_OK to whichever
        // activity started this one for a result; finish delivers it.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCached may return null, for example before any fetch. The status bar then gets a
        // null style. This runs before setContentView.
        ConfigResult config = ConfigManager.instance().getCached(this);
        Toasts.applyStyle(this, config != null ? config.style : null);
        setContentView(R.layout.activity_settings);

        cacheSizeText = findViewById(R.id.cache_size_text);
        updateCacheSizeText();

        findViewById(R.id.settings_back).setOnClickListener(v -> {
            // The on-screen back arrow follows the same rule as the system back key: if
            // UpdateManager reports it handled the press, the screen stays open.
            if (UpdateManager.onBackPressed()) {
                return;
            }
            finish();
        });

        findViewById(R.id.row_clear_cache).setOnClickListener(v -> clearCache());
        findViewById(R.id.row_check_update).setOnClickListener(v -> checkForUpdate());
        findViewById(R.id.row_about).setOnClickListener(v -> showAboutDialog());
        findViewById(R.id.row_float_button).setOnClickListener(v ->
                startActivity(new Intent(this, FloatButtonActivity.class)));
        findViewById(R.id.row_logout).setOnClickListener(v -> confirmLogout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateManager.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is forwarded; the result code and data are not passed to
        // UpdateManager.
        UpdateManager.handleRequestCode(requestCode);
    }

    @Override
    public void onBackPressed() {
        if (UpdateManager.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
