/*
 * Keeps the trainer level and the floating button position in the private settings preferences
 * file. Writes use apply, so later reads in this process see them at once while the disk write
 * happens in the background.
 */
package com.obdeto.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

/**
 * 設定の保存と復元
 */
public class SettingsStore {

    private static final String PREFS_NAME = "settings";
    private static final String KEY_TRAINER_LEVEL = "trainer_level";
    private static final String KEY_OVERLAY_X = "overlay_x";
    private static final String KEY_OVERLAY_Y = "overlay_y";
    // 未保存のときのトレーナーレベル (オーバーレイの初期値)
    private static final int DEFAULT_TRAINER_LEVEL = 5;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveTrainerLevel(Context context, int trainerLevel) {
        prefs(context).edit().putInt(KEY_TRAINER_LEVEL, trainerLevel).apply();
    }

    public static int loadTrainerLevel(Context context) {
        return prefs(context).getInt(KEY_TRAINER_LEVEL, DEFAULT_TRAINER_LEVEL);
    }

    public static void saveOverlayPosition(Context context, Point position) {
        // Both coordinates go in one edit, so they are stored together.
        prefs(context).edit().putInt(KEY_OVERLAY_X, position.x).putInt(KEY_OVERLAY_Y, position.y).apply();
    }

    /**
     * 未保存なら (-1, -1)
     */
    public static Point loadOverlayPosition(Context context) {
        SharedPreferences prefs = prefs(context);
        return new Point(prefs.getInt(KEY_OVERLAY_X, -1), prefs.getInt(KEY_OVERLAY_Y, -1));
    }
}
