/*
 * Shows the full-screen flashing lights and plays the siren chosen on the control screen. onCreate
 * reads the color codes, frequency, siren and split flag from the launching Intent and loads
 * either the one-panel or the two-panel layout. onStart blanks the screen, starts the looping
 * siren if one was chosen and posts frameTask after 300 ms. Each call to advanceFrame moves a step
 * counter through the cycle of the current frequency and paints the result with applyColorPattern.
 * onPause removes the pending frame, stops the siren and finishes, so leaving the screen ends the
 * show.
 */
package com.eldetra.apps.policelights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Luces extends Activity {

    /**
     * Alternation flag. Frequencies 7 and 8 flip it each frame, and color code 4 in split mode
     * reads it to pick which half goes white.
     */
    boolean altPhase = false;
    /**
     * Set from "dividir". It decides which layout is loaded and therefore which layout fields get
     * set; the others stay null, so every use of them first checks this flag.
     */
    boolean splitScreen = false;
    int color1;
    int color2;
    /**
     * Pattern selector from "frecuencia". advanceFrame handles 0 to 8, and any other value leaves
     * the screen unchanged.
     */
    int frequency = 0;
    /**
     * Position within the current cycle. advanceFrame increments it before painting and resets it
     * to 0 on the cycle's last frame.
     */
    int step = 0;
    /**
     * 0 means silent; 1 to 4 choose the clip in startSiren.
     */
    int sirenType;
    int spareCounter = 0;
    /**
     * Created on the thread that constructs the activity, the main thread, so work posted to it
     * can touch views.
     */
    Handler handler = new Handler();
    Runnable frameTask = new LucesRunnable(this);
    WindowManager.LayoutParams windowParams;
    Intent launchIntent;
    RelativeLayout rootLayout;
    LinearLayout background1Layout;
    LinearLayout background2Layout;
    LinearLayout splitRootLayout;
    private MediaPlayer sirenPlayer;

    // Paints the whole screen, or its two halves in split mode, for the given color code
    private void applyColorPattern(int colorCode)
    {
        // In one-panel mode each code fills the whole screen with one color. In split mode it
        // lights one half and blacks out the other; for example, code 1 lights the first half blue
        // while code 5 lights the second, so the European police pair 1 and 5 alternates sides.
        switch (colorCode)
        {
            // Unknown codes paint black, the same as 0.
            default:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.BLACK);
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.BLACK);
                this.background2Layout.setBackgroundColor(Color.BLACK);
                return;
            case 0:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.BLACK);
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.BLACK);
                this.background2Layout.setBackgroundColor(Color.BLACK);
                return;
            case 1:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.BLUE);
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.BLUE);
                this.background2Layout.setBackgroundColor(Color.BLACK);
                return;
            case 2:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.rgb(255, 42, 42));
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.BLACK);
                this.background2Layout.setBackgroundColor(Color.rgb(255, 42, 42));
                return;
            case 3:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.rgb(255, 204, 0));
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.rgb(255, 204, 0));
                this.background2Layout.setBackgroundColor(Color.BLACK);
                return;
            // Code 4 is the only one whose split half depends on altPhase: false lights the first
            // half white, true lights the second.
            case 4:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.WHITE);
                    return;
                }
                if (!this.altPhase)
                {
                    this.background1Layout.setBackgroundColor(Color.WHITE);
                    this.background2Layout.setBackgroundColor(Color.BLACK);
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.BLACK);
                this.background2Layout.setBackgroundColor(Color.WHITE);
                return;
            case 5:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.BLUE);
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.BLACK);
                this.background2Layout.setBackgroundColor(Color.BLUE);
                return;
            case 6:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.rgb(255, 42, 42));
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.rgb(255, 42, 42));
                this.background2Layout.setBackgroundColor(Color.BLACK);
                return;
            case 7:
                if (!this.splitScreen)
                {
                    this.rootLayout.setBackgroundColor(Color.WHITE);
                    return;
                }
                this.background1Layout.setBackgroundColor(Color.BLACK);
                this.background2Layout.setBackgroundColor(Color.WHITE);
                return;
        }
    }

    // Moves the flashing pattern of the selected frequency one step forward
    public void advanceFrame() {
        // Frequencies 7 and 8 simply alternate, showing color1 on one frame and color2 on the
        // next, so a cycle is two frames long.
        if (this.frequency == 8 || this.frequency == 7) {
            if (this.altPhase) {
                applyColorPattern(this.color2);
                this.altPhase = false;
            } else {
                applyColorPattern(this.color1);
                this.altPhase = true;
            }
        }

        // This is an eight-frame cycle. color1 shows on frames 1 and 3 and color2 on 5 and 7, with
        // black in between and on frame 8, where step returns to 0.
        if (this.frequency == 4 || this.frequency == 0) {
            ++this.step;
            switch(this.step) {
                case 1:
                case 3:
                    applyColorPattern(this.color1);
                    break;
                case 2:
                case 4:
                case 6:
                default:
                    applyColorPattern(0);
                    break;
                case 5:
                case 7:
                    applyColorPattern(this.color2);
                    break;
                case 8:
                    applyColorPattern(0);
                    this.step = 0;
            }
        }

        // This is a twelve-frame cycle: color1 at frames 1 and 3, code 4 at 5, code 7 at 7, color2
        // at 9 and 11, and black in between and at 12.
        if (this.frequency == 1) {
            ++this.step;
            switch(this.step) {
                case 1:
                case 3:
                    applyColorPattern(this.color1);
                    break;
                case 2:
                case 4:
                case 6:
                case 8:
                case 10:
                default:
                    applyColorPattern(0);
                    break;
                case 5:
                    applyColorPattern(4);
                    break;
                case 7:
                    applyColorPattern(7);
                    break;
                case 9:
                case 11:
                    applyColorPattern(this.color2);
                    break;
                case 12:
                    applyColorPattern(0);
                    this.step = 0;
            }
        }

        // This works like frequencies 0 and 4, but frame 5 shows code 4 instead of color2, so
        // color2 flashes only once per cycle.
        if (this.frequency == 3) {
            ++this.step;
            switch(this.step) {
                case 1:
                case 3:
                    applyColorPattern(this.color1);
                    break;
                case 2:
                case 4:
                case 6:
                default:
                    applyColorPattern(0);
                    break;
                case 5:
                    applyColorPattern(4);
                    break;
                case 7:
                    applyColorPattern(this.color2);
                    break;
                case 8:
                    applyColorPattern(0);
                    this.step = 0;
            }
        }

        // This is a twelve-frame cycle: three color1 flashes at frames 1, 3 and 5, then three
        // color2 flashes at 7, 9 and 11.
        if (this.frequency == 2) {
            ++this.step;
            switch(this.step) {
                case 1:
                case 3:
                case 5:
                    applyColorPattern(this.color1);
                    break;
                case 2:
                case 4:
                case 6:
                case 8:
                case 10:
                default:
                    applyColorPattern(0);
                    break;
                case 7:
                case 9:
                case 11:
                    applyColorPattern(this.color2);
                    break;
                case 12:
                    applyColorPattern(0);
                    this.step = 0;
            }
        }

        // These are the same triple flashes as frequency 2, but the gaps paint code 4 instead of
        // black.
        if (this.frequency == 6) {
            ++this.step;
            switch(this.step) {
                case 1:
                case 3:
                case 5:
                    applyColorPattern(this.color1);
                    break;
                case 2:
                case 4:
                case 6:
                case 8:
                case 10:
                default:
                    applyColorPattern(4);
                    break;
                case 7:
                case 9:
                case 11:
                    applyColorPattern(this.color2);
                    break;
                case 12:
                    applyColorPattern(4);
                    this.step = 0;
            }
        }

        // Frames 1 and 11 fall to default and paint code 4, like frames 3, 5, 7 and 9. color1
        // shows at 2 and 4, black at 6 and 12, and color2 at 8 and 10.
        if (this.frequency == 5) {
            ++this.step;
            switch(this.step) {
                case 2:
                case 4:
                    applyColorPattern(this.color1);
                    break;
                case 3:
                case 5:
                case 7:
                case 9:
                default:
                    applyColorPattern(4);
                    break;
                case 6:
                    applyColorPattern(0);
                    break;
                case 8:
                case 10:
                    applyColorPattern(this.color2);
                    break;
                case 12:
                    applyColorPattern(0);
                    this.step = 0;
            }
        }
    }

    final void stopLights() {
        // Removing the pending frameTask first keeps the handler from running another frame after
        // finish.
        this.handler.removeCallbacks(this.frameTask);
        finish();
    }

    private void startSiren() {
        switch (this.sirenType) {
            case 1:
                sirenPlayer = MediaPlayer.create(this, R.raw.wail);
                break;
            case 2:
                sirenPlayer = MediaPlayer.create(this, R.raw.yelp);
                break;
            case 3:
                sirenPlayer = MediaPlayer.create(this, R.raw.piercer);
                break;
            case 4:
                sirenPlayer = MediaPlayer.create(this, R.raw.hilo);
                break;
        }
        // Looping keeps the clip repeating until stopSiren stops it.
        this.sirenPlayer.setLooping(true);
        this.sirenPlayer.start();
    }

    private void stopSiren() {
        this.sirenPlayer.stop();
        if (this.sirenPlayer != null) {
            this.sirenPlayer.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and flags must be set before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Missing extras fall back to 0 or false: black colors, frequency 0, no siren and a single
        // panel.
        this.launchIntent = this.getIntent();
        this.color1 = this.launchIntent.getIntExtra("nColor1", 0);
        this.color2 = this.launchIntent.getIntExtra("nColor2", 0);
        this.frequency = this.launchIntent.getIntExtra("frecuencia", 0);
        this.sirenType = this.launchIntent.getIntExtra("nSirena", 0);
        this.splitScreen = this.launchIntent.getBooleanExtra("dividir", false);
        if (!splitScreen) {
            this.setContentView(R.layout.luces);
        } else {
            this.setContentView(R.layout.luces_dividido);
        }
        // The volume keys control the siren.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (!splitScreen) {
            this.rootLayout = this.findViewById(R.id.rlLuces);
        } else {
            this.splitRootLayout = this.findViewById(R.id.fondoLuces2);
            this.background1Layout = this.findViewById(R.id.fondo1);
            this.background2Layout = this.findViewById(R.id.fondo2);
        }

        // A screenBrightness of 1.0 puts this window at full brightness whatever the system
        // setting is.
        this.windowParams = this.getWindow().getAttributes();
        this.windowParams.screenBrightness = 1.0F;
        this.getWindow().setAttributes(this.windowParams);
        if (!splitScreen) {
            // A tap on the screen goes to a listener holding this activity. The split layout puts
            // its own listener on the outer panel instead.
            this.rootLayout.setOnClickListener(new LucesClickListener(this));
        } else {
            this.splitRootLayout.setOnClickListener(new SplitLucesClickListener(this));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.stopLights();
        // The siren is stopped only under the same sirenType check that onStart uses before
        // starting it.
        if (this.sirenType != 0) {
            this.stopSiren();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen starts black, so nothing shows until the first frame 300 ms later.
        if (!splitScreen) {
            this.rootLayout.setBackgroundColor(Color.BLACK);
        } else {
            this.background1Layout.setBackgroundColor(Color.BLACK);
            this.background2Layout.setBackgroundColor(Color.BLACK);
        }

        if (this.sirenType != 0) {
            startSiren();
        }

        handler.postDelayed(frameTask, 300L);
    }
}
