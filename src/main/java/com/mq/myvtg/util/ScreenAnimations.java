package com.mq.myvtg.util;

import android.view.View;

/** The header fade shown when a tab screen comes back, and the flag the screens check first. */
public final class ScreenAnimations {
    /** When set, resumed screens scroll their list back to the top. */
    public static boolean animationsEnabled = true;

    public static void animateHeader(View content, View header) {
        if (header == null)
            return;
        header.setAlpha(0f);
        header.animate().alpha(1f).setDuration(300).start();
    }
}
