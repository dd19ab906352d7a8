/*
 * Replaces the primary clip with the given text as plain text, and uses the text itself as the
 * clip label too.
 */
package com.obdeto.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * クリップボードへのコピー
 */
public class ClipboardHelper {

    public static void copy(Context context, String text) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
