package com.eldetra.apps.policelights;

import android.view.View;

/**
 * A tap on the lights screen stops the lights and closes it.
 */
class LucesClickListener implements View.OnClickListener {

    private final Luces luces;

    LucesClickListener(Luces luces) {
        this.luces = luces;
    }

    /**
     * The class is open so SplitLucesClickListener can reuse this tap handling unchanged.
     */
    @Override
    public void onClick(View v) {
        this.luces.stopLights();
    }
}
