/*
 * Fades views in or out over 300 ms with the view's property animator; a hide ends by setting the
 * view GONE, so it stops taking layout space.
 */
package com.briterex;

import android.view.View;

/**
 * Shows and hides the report screens' detail cards with a short fade.
 */
public class AnimationUtils {
    private static final long DURATION = 300;

    public static void reveal(View view) {
        // Cancelling first stops an unfinished hide from running its end action and setting the
        // view GONE after this reveal.
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void hideview(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
