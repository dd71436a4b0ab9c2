/*
 * Drives a full-screen flashing-light display, on one panel or two side panels, with an optional
 * looping siren sound; the host activity's intent extras choose the colors, flash pattern, sound
 * and brightness. onCreateView reads the split-screen flag and inflates the matching layout.
 * onViewCreated reads the remaining extras and prepares colors, views and window flags. onResume
 * paints the panels black, starts loading the sound and posts the first light step, and onPause
 * cancels the steps and releases the sound. Each pattern is a Runnable on a main-thread Handler:
 * it paints one step, advances the shared state or phase counter and reposts itself with a
 * step-specific delay.
 */
package com.eldetra.apps.policelights;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import resources.Layouts;
import resources.Sounds;
import resources.ViewIds;

/**
 * Relies on Fragment lifecycle order: onCreateView sets intent and splitScreen, onViewCreated
 * fills the remaining fields and views, and onResume and onPause use them, so the light and sound
 * helpers must not run before onViewCreated.
 */
public final class SirenActivityFragment extends Fragment {

    /**
     * The host activity's intent, captured in onCreateView and read again in onViewCreated for the
     * remaining extras.
     */
    private Intent intent;

    /**
     * Built in onResume only when a siren is chosen and set back to null on release, so it is
     * non-null only from a siren-enabled resume until the next pause.
     */
    private SoundPool soundPool;

    /**
     * Sample id returned by SoundPool.load; a siren type outside 1 to 4 leaves it unset.
     */
    private Integer soundId;

    /**
     * Window attributes last written by setMaxBrightness.
     */
    private WindowManager.LayoutParams lp;

    /**
     * Color table read by colorForIndex; entries are six hex digits without the leading '#', so
     * they parse as opaque colors.
     */
    private String[] cLights = {"ff0000", "0000ff", "ffbf00", "00ff00", "ff00ff"};

    /**
     * Resolved once in onViewCreated through initColors and read on every light step.
     */
    private int blackColor, whiteColor, color1, color2;

    /**
     * Set from the intent in onCreateView; decides which layout is inflated, which panels exist
     * and which Runnable startLights and stopLights use.
     */
    private boolean splitScreen;

    /**
     * Two-way toggle for sequences 7 and 8; starting at 1 makes the first tick show color1.
     * stopLights does not reset it, so after a pause those sequences continue from where the
     * toggle left off.
     */
    private int phase = 1;

    /**
     * state is the step counter of the multi-step patterns, kept within 0 to stopPoint by nextStep
     * and zeroed by stopLights; sequence picks the pattern and sirenType picks the sample, where 0
     * means no sound.
     */
    private int state, sequence, sirenType;

    /**
     * The two split panels stay null in single-panel mode; lightsMain is looked up in both modes.
     */
    private LinearLayout lightsSplit1, lightsSplit2, lightsMain;

    /**
     * Bound to the main looper so the Runnables can change view colors; both Runnables and their
     * removal in stopLights go through this one instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds the pool only when none exists, so a repeated call keeps the current sample; one
     * stream is enough for the single looping siren.
     */
    private void loadSound() {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();

            // load returns the sample id at once, but the sample cannot be played until the
            // load-complete listener fires.
            switch (sirenType) {
                case 1:
                    soundId = soundPool.load(getContext(), Sounds.siren1, 1);
                    break;
                case 2:
                    soundId = soundPool.load(getContext(), Sounds.siren2, 1);
                    break;
                case 3:
                    soundId = soundPool.load(getContext(), Sounds.siren3, 1);
                    break;
                case 4:
                    soundId = soundPool.load(getContext(), Sounds.siren4, 1);
                    break;
            }
        }
    }

    /**
     * Hides the navigation bar with the non-sticky immersive flag, which keeps it hidden until the
     * user swipes from the edge; from API level P the content is also laid out as if the status
     * bar were absent.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Index 0, index 5 (past the five-entry table) and any index not matched by a case use the
     * first table entry. Both intent extras default to 0.
     */
    private int colorForIndex(final int index) {
        String hex;
        switch (index) {
            case 1:
                hex = cLights[1];
                break;

            case 2:
                hex = cLights[2];
                break;

            case 3:
                hex = cLights[3];
                break;

            case 4:
                hex = cLights[4];
                break;

            case 5:
                hex = cLights[0];
                break;

            default:
                hex = cLights[0];
                break;
        }
        // Prefixing '#' gives the #RRGGBB form parseColor accepts, which yields a fully opaque
        // color int; index 3, for example, resolves to '#' plus cLights[3].
        return Color.parseColor('#' + hex);
    }

    /**
     * Advances state by one and wraps to 0 after stopPoint, so stopPoint + 1 steps make one cycle:
     * with stopPoint 7, state 3 gives 4 and state 7 gives 0. The wrap only happens if state starts
     * within 0 to stopPoint, which stopLights ensures by zeroing it.
     */
    private int nextStep(final int stopPoint) {
        return (state == stopPoint) ? 0 : state + 1;
    }

    /**
     * Black and white are the fixed off and flash colors; color1 and color2 come from the chosen
     * table indices.
     */
    private void initColors(final int color1Index, final int color2Index) {
        blackColor = Color.BLACK;
        whiteColor = Color.WHITE;

        color1 = colorForIndex(color1Index);
        color2 = colorForIndex(color2Index);
    }

    /**
     * Once the sample finishes loading, plays soundId at full left and right volume, priority 1,
     * looping without end (loop -1) at normal rate 1. The lambda uses the field, not its soundPool
     * parameter, so it must be registered on the pool loadSound just built.
     */
    private void setSoundLoadListener() {
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> SirenActivityFragment.this.soundPool.play(soundId, 1, 1, 1, -1, 1));
        }
    }

    /**
     * Does nothing when no pool exists.
     */
    private void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
            // a released pool cannot be reused, so the next resume builds a new one
            soundPool = null;
        }
    }

    /**
     * Only the Runnable matching the current mode is ever posted, so removing that one cancels the
     * pending step; zeroing state makes the next resume start the pattern from step 0.
     */
    private void stopLights() {
        if (splitScreen) {
            handler.removeCallbacks(splitLightRunnable);
        } else {
            handler.removeCallbacks(lightRunnable);
        }
        state = 0;
    }

    /**
     * post queues the first step to run at once on the main thread; each step then schedules the
     * next itself.
     */
    private void startLights() {
        if (splitScreen) {
            handler.post(splitLightRunnable);
        } else {
            handler.post(lightRunnable);
        }
    }

    /**
     * screenBrightness 1f forces full brightness for this window only, overriding the system
     * setting while the window is shown without changing that setting.
     */
    private void setMaxBrightness() {
        lp = requireActivity().getWindow().getAttributes();
        lp.screenBrightness = 1f;
        requireActivity().getWindow().setAttributes(lp);
    }

    /**
     * Stops the looping stream before releasing the pool. It is called only when sirenType is
     * non-zero, the same condition under which onResume built the pool, so soundPool is non-null
     * here.
     */
    private void stopSound() {
        soundPool.stop(soundId);
        releaseSound();
    }

    private void setMainLightsColor(int color) {
        lightsMain.setBackgroundColor(color);
    }

    /**
     * Panel 0 is lightsSplit1 and any other value is lightsSplit2; only the named panel changes,
     * so each split step leaves the other panel showing its last color.
     */
    private void setSplitLightsColor(int color, int screen) {
        if (screen == 0) {
            lightsSplit1.setBackgroundColor(color);
        } else {
            lightsSplit2.setBackgroundColor(color);
        }
    }

    /**
     * Single-panel pattern player: each run paints lightsMain for the current state of the chosen
     * sequence, advances state and reposts itself, with the delay chosen from the state before it
     * advances. A sequence outside 0 to 8 matches no case, so nothing is reposted and the panel
     * stays black.
     */
    private final Runnable lightRunnable = new Runnable() {
        @Override
        public void run() {
            switch (sequence) {
                //<editor-fold desc="Sequence 0">
                case 0:
                    // Two color1 flashes, then two color2 flashes; every even state is black.
                    switch (state) {
                        case 1:
                        case 3:
                            setMainLightsColor(color1);
                            break;

                        case 5:
                        case 7:
                            setMainLightsColor(color2);
                            break;

                        default:
                            setMainLightsColor(blackColor);
                            break;
                    }

                    // Cycle trace: black 500, color1 100, black 100, color1 100, black 500, color2
                    // 100, black 100, color2 100, so one cycle takes 1600 ms.
                    if (state == 0 || state == 4) {
                        state = nextStep(7);
                        handler.postDelayed(this, 500);
                    } else {
                        state = nextStep(7);
                        handler.postDelayed(this, 100);
                    }


                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 1">
                case 1:
                    // Two color1 flashes, two short white flashes, then two color2 flashes; every
                    // even state is black.
                    switch (state) {
                        case 1:
                        case 3:
                            setMainLightsColor(color1);
                            break;

                        case 5:
                        case 7:
                            setMainLightsColor(whiteColor);
                            break;

                        case 9:
                        case 11:
                            setMainLightsColor(color2);
                            break;

                        default:
                            setMainLightsColor(blackColor);
                            break;
                    }

                    // State 0 holds black for 800 ms, the white states 5 and 7 last 50 ms and
                    // every other step 300 ms: 800 + 9 × 300 + 2 × 50 = 3600 ms per cycle.
                    if (state == 0) {
                        state = nextStep(11);
                        handler.postDelayed(this, 800);
                    } else if (state == 5 || state == 7) {
                        state = nextStep(11);
                        handler.postDelayed(this, 50);
                    } else {
                        state = nextStep(11);
                        handler.postDelayed(this, 300);
                    }
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 2">
                case 2:
                    // Three color1 flashes, then three color2 flashes, at a fixed 100 ms per step,
                    // which is 1200 ms per 12-step cycle.
                    switch (state) {
                        case 1:
                        case 3:
                        case 5:
                            setMainLightsColor(color1);
                            break;

                        case 7:
                        case 9:
                        case 11:
                            setMainLightsColor(color2);
                            break;

                        default:
                            setMainLightsColor(blackColor);
                            break;
                    }

                    state = nextStep(11);
                    handler.postDelayed(this, 100);
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 3">
                case 3:
                    // Two color1 flashes, one white, then one color2; every even state is black.
                    switch (state) {
                        case 1:
                        case 3:
                            setMainLightsColor(color1);
                            break;

                        case 5:
                            setMainLightsColor(whiteColor);
                            break;

                        case 7:
                            setMainLightsColor(color2);
                            break;

                        default:
                            setMainLightsColor(blackColor);
                            break;
                    }

                    // Long black gaps follow states 0, 4 and 6: 3 × 500 + 5 × 100 = 2000 ms per
                    // cycle.
                    if (state == 0 || state == 4 || state == 6) {
                        state = nextStep(7);
                        handler.postDelayed(this, 500);
                    } else {
                        state = nextStep(7);
                        handler.postDelayed(this, 100);
                    }
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 4">
                case 4:
                    switch (state) {
                        case 1:
                        case 3:
                            setMainLightsColor(color1);
                            break;

                        case 5:
                        case 7:
                            setMainLightsColor(color2);
                            break;

                        default:
                            setMainLightsColor(blackColor);
                            break;
                    }

                    // Same colors as sequence 0, at a steady 300 ms per step, which is 2400 ms per
                    // cycle.
                    state = nextStep(7);
                    handler.postDelayed(this, 300);
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 5">
                case 5:
                    // States 0 and 6 are black, 2 and 4 are color1, 8 and 10 are color2, and every
                    // other state is white, including 7, 9 and 11 through the default.
                    switch (state) {
                        case 0:
                            setMainLightsColor(blackColor);
                            break;

                        case 1:
                        case 3:
                        case 5:
                            setMainLightsColor(whiteColor);
                            break;

                        case 2:
                        case 4:
                            setMainLightsColor(color1);
                            break;

                        case 6:
                            setMainLightsColor(blackColor);
                            break;

                        case 8:
                        case 10:
                            setMainLightsColor(color2);
                            break;

                        default:
                            setMainLightsColor(whiteColor);
                            break;
                    }


                    // temp keeps the painted state, so the delay matches the color just shown
                    // after state has moved on: 500 ms after state 0, 200 ms after each colored
                    // state and 100 ms for the rest, which is 500 + 4 × 200 + 7 × 100 = 2000 ms
                    // per cycle.
                    final int temp = state;
                    state = nextStep(11);

                    if (temp == 0) {
                        handler.postDelayed(this, 500);
                    } else if (temp == 2 || temp == 4 || temp == 8 || temp == 10) {
                        handler.postDelayed(this, 200);
                    } else {
                        handler.postDelayed(this, 100);
                    }
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 6">
                case 6:
                    // Three color1 flashes, then three color2 flashes, on a white rather than
                    // black background, at 100 ms per step.
                    switch (state) {
                        case 1:
                        case 3:
                        case 5:
                            setMainLightsColor(color1);
                            break;

                        case 7:
                        case 9:
                        case 11:
                            setMainLightsColor(color2);
                            break;

                        default:
                            setMainLightsColor(whiteColor);
                            break;
                    }
                    state = nextStep(11);
                    handler.postDelayed(this, 100);
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 7 - 8">
                case 7:
                case 8:
                    // Alternates the two colors on each tick, driven by phase rather than state.
                    // When both colors are equal, the second half shows black so the panel still
                    // visibly flashes.
                    if (phase != 0) {
                        setMainLightsColor(color1);
                        phase = 0;
                    } else {
                        setMainLightsColor(color1 == color2 ? blackColor : color2);
                        phase = 1;
                    }

                    // Sequence 7 ticks every 300 ms and sequence 8 every 500 ms.
                    if (sequence == 7) {
                        handler.postDelayed(this, 300);
                    } else {
                        handler.postDelayed(this, 500);
                    }
                    break;
                //</editor-fold>
            }
        }
    };

    /**
     * Split-screen counterpart of lightRunnable, with the same state counts and delays per
     * sequence. Each step paints only the panel it names, mostly panel 0 with color1 and panel 1
     * with color2, and the other panel keeps its previous color. A sequence outside 0 to 8 paints
     * nothing and is not reposted.
     */
    private final Runnable splitLightRunnable = new Runnable() {
        @Override
        public void run() {
            switch (sequence) {
                //<editor-fold desc="Sequence 0">
                case 0:
                    // Panel 0 shows color1 at states 1 and 3 and black at 2 and 4; panel 1 shows
                    // color2 at 5 and 7 and black at 6 and 0, so the panels take turns.
                    switch (state) {
                        case 1:
                        case 3:
                            setSplitLightsColor(color1, 0);
                            break;

                        case 2:
                        case 4:
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 0:
                        case 6:
                            setSplitLightsColor(blackColor, 1);
                            break;

                        case 5:
                        case 7:
                            setSplitLightsColor(color2, 1);
                            break;

                    }

                    if (state == 0 || state == 4) {
                        state = nextStep(7);
                        handler.postDelayed(this, 500);
                    } else {
                        state = nextStep(7);
                        handler.postDelayed(this, 100);
                    }
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 1">
                case 1:
                    // Panel 0 shows color1 at 1 and 3, white at 5 and black at 2, 4 and 6. Panel 1
                    // shows white at 7, color2 at 9 and 11 and black at 8, 10 and 0, so the white
                    // flash passes from panel 0 to panel 1.
                    switch (state) {
                        case 1:
                        case 3:
                            setSplitLightsColor(color1, 0);
                            break;

                        case 5:
                            setSplitLightsColor(whiteColor, 0);
                            break;

                        case 7:
                            setSplitLightsColor(whiteColor, 1);
                            break;

                        case 9:
                        case 11:
                            setSplitLightsColor(color2, 1);
                            break;

                        case 0:
                        case 8:
                        case 10:
                            setSplitLightsColor(blackColor, 1);
                            break;

                        case 2:
                        case 4:
                        case 6:
                            setSplitLightsColor(blackColor, 0);
                            break;
                    }

                    if (state == 0) {
                        state = nextStep(11);
                        handler.postDelayed(this, 800);
                    } else if (state == 5 || state == 7) {
                        state = nextStep(11);
                        handler.postDelayed(this, 50);
                    } else {
                        state = nextStep(11);
                        handler.postDelayed(this, 300);
                    }
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 2">
                case 2:
                    // Three color1 flashes on panel 0 during states 1 to 6, then three color2
                    // flashes on panel 1 during states 7 to 11 and 0.
                    switch (state) {
                        case 1:
                        case 3:
                        case 5:
                            setSplitLightsColor(color1, 0);
                            break;

                        case 2:
                        case 4:
                        case 6:
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 7:
                        case 9:
                        case 11:
                            setSplitLightsColor(color2, 1);
                            break;

                        case 8:
                        case 10:
                        case 0:
                            setSplitLightsColor(blackColor, 1);
                            break;
                    }

                    state = nextStep(11);
                    handler.postDelayed(this, 100);
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 3">
                case 3:
                    // Panel 0 gives two color1 flashes; panel 1 shows white at 5, black at 6,
                    // color2 at 7 and black again at 0.
                    switch (state) {
                        case 1:
                        case 3:
                            setSplitLightsColor(color1, 0);
                            break;

                        case 4:
                        case 2:
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 6:
                        case 0:
                            setSplitLightsColor(blackColor, 1);
                            break;

                        case 5:
                            setSplitLightsColor(whiteColor, 1);
                            break;

                        case 7:
                            setSplitLightsColor(color2, 1);
                            break;
                    }

                    if (state == 0 || state == 4 || state == 6) {
                        state = nextStep(7);
                        handler.postDelayed(this, 500);
                    } else {
                        state = nextStep(7);
                        handler.postDelayed(this, 100);
                    }
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 4">
                case 4:
                    // Same panel mapping as split sequence 0, at 300 ms per step.
                    switch (state) {
                        case 1:
                        case 3:
                            setSplitLightsColor(color1, 0);
                            break;

                        case 2:
                        case 4:
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 0:
                        case 6:
                            setSplitLightsColor(blackColor, 1);
                            break;

                        case 5:
                        case 7:
                            setSplitLightsColor(color2, 1);
                            break;

                    }

                    state = nextStep(7);
                    handler.postDelayed(this, 300);
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 5">
                case 5:
                    // Panel 0 alone runs states 0 to 7 in white, color1 and black. From state 8
                    // the panels alternate: color2 on panel 1 at 8 and 10 with panel 0 black, and
                    // white on panel 0 at 9 and 11 with panel 1 black.
                    switch (state) {
                        case 0:
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 1:
                        case 3:
                        case 5:
                        case 7:
                            setSplitLightsColor(whiteColor, 0);
                            break;

                        case 2:
                        case 4:
                            setSplitLightsColor(color1, 0);
                            break;

                        case 6:
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 8:
                        case 10:
                            setSplitLightsColor(color2, 1);
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 9:
                        case 11:
                            setSplitLightsColor(whiteColor, 0);
                            setSplitLightsColor(blackColor, 1);
                            break;

                    }

                    // The delay is keyed on the painted state, as in the single-panel version,
                    // giving 2000 ms per cycle.
                    final int temp = state;
                    state = nextStep(11);

                    if (temp == 0) {
                        handler.postDelayed(this, 500);
                    } else if (temp == 2 || temp == 4 || temp == 8 || temp == 10) {
                        handler.postDelayed(this, 200);
                    } else {
                        handler.postDelayed(this, 100);
                    }
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 6">
                case 6:
                    // States 1 to 5 flash color1 on panel 0 against white at 2, 4 and 6. From
                    // state 7 the panels alternate: color2 on panel 1 at odd states, and white on
                    // panel 0 at 8, 10 and 0, each time blacking the other panel.
                    switch (state) {
                        case 1:
                        case 3:
                        case 5:
                            setSplitLightsColor(color1, 0);
                            break;

                        case 8:
                        case 10:
                            setSplitLightsColor(whiteColor, 0);
                            setSplitLightsColor(blackColor, 1);
                            break;

                        case 9:
                        case 11:
                        case 7:
                            setSplitLightsColor(color2, 1);
                            setSplitLightsColor(blackColor, 0);
                            break;

                        case 0:
                            setSplitLightsColor(whiteColor, 0);
                            setSplitLightsColor(blackColor, 1);
                            break;

                        default:
                            setSplitLightsColor(whiteColor, 0);
                            break;

                    }

                    state = nextStep(11);
                    handler.postDelayed(this, 100);
                    break;
                //</editor-fold>

                //<editor-fold desc="Sequence 7 - 8">
                case 7:
                case 8:
                    // Swaps the lit panel each tick, showing color1 on panel 0 and then color2 on
                    // panel 1, with the other panel black; equal colors still flash because the
                    // lit side changes.
                    if (phase != 0) {
                        setSplitLightsColor(color1, 0);
                        setSplitLightsColor(blackColor, 1);
                        phase = 0;
                    } else {
                        setSplitLightsColor(color2, 1);
                        setSplitLightsColor(blackColor, 0);
                        phase = 1;
                    }

                    if (sequence == 7) {
                        handler.postDelayed(this, 300);
                    } else {
                        handler.postDelayed(this, 500);
                    }
                    break;
                //</editor-fold>
            }
        }
    };

    /**
     * Tapping lightsMain finishes the host activity, which pauses this fragment and so stops the
     * lights and sound; the view parameter only fits the View.OnClickListener shape.
     */
    private void closeActivity(View view) {
        requireActivity().finish();
    }

    @Override
    public @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Kept for onViewCreated, which reads the rest of the extras.
        intent = requireActivity().getIntent();
        View root;
        // The assignment inside the condition stores splitScreen as a side effect; a missing extra
        // means single-panel mode.
        if (!(splitScreen = intent.getBooleanExtra("splitScreen", false))) {
            root = inflater.inflate(Layouts.sirenFragment, container, false);
        } else {
            root = inflater.inflate(Layouts.sirenFragmentSplit, container, false);
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending light steps and stops and releases the siren, so nothing flashes or
        // sounds while the fragment is paused; onResume rebuilds both.
        stopAll();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Starts from a dark screen, because stopLights leaves the last painted color in place.
        if (splitScreen) {
            lightsSplit1.setBackgroundColor(Color.BLACK);
            lightsSplit2.setBackgroundColor(Color.BLACK);
        } else {
            lightsMain.setBackgroundColor(Color.BLACK);
        }

        // Siren type 0 skips sound. The pool is built before its listener is attached, and
        // playback begins only when loading completes.
        if (sirenType != 0) {
            loadSound();
            setSoundLoadListener();
        }

        startLights();
    }

    private void stopAll() {
        stopLights();
        // Uses the same sirenType guard as onResume, so stopSound only runs when a pool was built.
        if (sirenType != 0) {
            stopSound();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing extras fall back to color index 0, sequence 0, no siren and full brightness.
        final int color1Index = intent.getIntExtra("color1", 0);
        final int color2Index = intent.getIntExtra("color2", 0);
        sequence = intent.getIntExtra("sequence", 0);
        sirenType = intent.getIntExtra("siren", 0);
        final boolean setMaxBrightness = intent.getBooleanExtra("maxBrightnessSiren", true);

        initColors(color1Index, color2Index);

        hideSystemUi();

        // Routes the hardware volume keys to the music stream while this activity is in front.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Split panels exist only in the split layout. lightsMain is looked up in both modes, so
        // each layout must contain it for the close-on-tap listener below.
        if (splitScreen) {
            lightsSplit1 = view.findViewById(ViewIds.lightsSplit1);
            lightsSplit2 = view.findViewById(ViewIds.lightsSplit2);
        }

        lightsMain = view.findViewById(ViewIds.lightsMain);
        lightsMain.setOnClickListener(this::closeActivity);

        if(setMaxBrightness){
            setMaxBrightness();
        }

        // Keeps the display from sleeping while this window is visible.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
}
