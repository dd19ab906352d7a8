/*
 * Starts the resident overlay service when drawing over other apps is allowed; otherwise it opens
 * that permission screen for this package. Either way the activity finishes at once.
 */
package com.obdeto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.obdeto.app.service.ResidentService;

/**
 * 起動画面: オーバーレイを常駐させて閉じる。他のアプリの上への表示が許可されていなければ、その設定画面を開く。
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 23 the check is skipped, since overlays need no runtime grant there. On the
        // permission branch no service starts until a later launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else {
            ResidentService.start(this);
        }
        finish();
    }
}
