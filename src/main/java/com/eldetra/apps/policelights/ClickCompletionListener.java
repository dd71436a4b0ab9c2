package com.eldetra.apps.policelights;

import android.media.MediaPlayer;

/**
 * Releases FragmentVista's click player once its sound has played.
 */
final class ClickCompletionListener implements MediaPlayer.OnCompletionListener {

    ClickCompletionListener(FragmentVista fragment) {
        // The player to release is the one handed to onCompletion.
    }

    /**
     * A released player cannot be used again, so each click sound needs a new one.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
