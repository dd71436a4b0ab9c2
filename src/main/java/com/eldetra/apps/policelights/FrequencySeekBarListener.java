package com.eldetra.apps.policelights;

import android.widget.SeekBar;

/**
 * The frequency bar of FragmentVista that the user drags. The display bar follows it, and on
 * release both snap to the nearest multiple of 12, whose twelfth is the frequency 0..8.
 */
final class FrequencySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final FragmentVista fragment;

    FrequencySeekBarListener(FragmentVista fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Mirrors every change, including ones made in code, onto the display bar.
        this.fragment.frequencySeekBar1.setProgress(progress);
        // Held until release; frequency itself changes only in onStopTrackingTouch.
        this.fragment.pendingFrequency = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each band spans a step plus or minus 6 and the end bands are half as wide, as on the
        // main screen: 6 stays at 0, 7 goes to 12, 40 to 36.
        this.fragment.frequency = (this.fragment.pendingFrequency + 5) / 12;
        this.fragment.frequencySeekBar1.setProgress(this.fragment.frequency * 12);
        // Setting this bar fires onProgressChanged again, leaving pendingFrequency at 12 times
        // frequency. Example: 91 gives 96 / 12 = 8, both bars at 96.
        this.fragment.frequencySeekBar2.setProgress(this.fragment.frequency * 12);
    }
}
