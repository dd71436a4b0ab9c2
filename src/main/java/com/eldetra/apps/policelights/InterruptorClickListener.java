package com.eldetra.apps.policelights;

import android.view.View;

/**
 * The switch button of FragmentVista: clicks, then opens the lights.
 */
final class InterruptorClickListener implements View.OnClickListener {

    private final FragmentVista fragment;

    InterruptorClickListener(FragmentVista fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The click plays before the lights open, and only with soundEnabled; openLights runs
        // either way.
        if (this.fragment.soundEnabled) {
            this.fragment.playClick();
        }
        this.fragment.openLights();
    }
}
