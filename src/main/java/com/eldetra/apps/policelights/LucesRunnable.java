package com.eldetra.apps.policelights;

/**
 * The frame task of Luces: paints the next frame of the pattern and comes back for the one after,
 * until stopLights removes it.
 */
final class LucesRunnable implements Runnable {

    /** The same wait as before the first frame. */
    private static final long FRAME_DELAY_MS = 300L;

    private final Luces luces;

    LucesRunnable(Luces luces) {
        this.luces = luces;
    }

    @Override
    public void run() {
        this.luces.advanceFrame();
        // Reposting itself keeps one chain of frames 300 ms apart; it ends only when this runnable
        // is removed from the handler.
        this.luces.handler.postDelayed(this, FRAME_DELAY_MS);
    }
}
