package com.eldetra.apps.policelights;

import android.view.View;

/**
 * Hands the clicks of FragmentVista's buttons to its shared click handler.
 */
final class ButtonClickListener implements View.OnClickListener {

    private final FragmentVista fragment;

    /**
     * handleClick receives the clicked view, so one instance can serve several buttons.
     */
    ButtonClickListener(FragmentVista fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.handleClick(v);
    }
}
