// Stand-in for the maker's unpublished util library (not served): logging and screen helpers.
package com.cyladex.irfan.util;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Small static helpers used across the app.
 */
public class AppUtility {

    /**
     * Debug log. A null message is logged as "null" rather than failing.
     */
    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The size of the default display in pixels.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
