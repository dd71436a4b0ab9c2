/*
 * Drives the control screen that sets up a light show and hands it to the Luces activity. onResume
 * loads the saved preferences into the frequency, light mode, siren, split and style fields and
 * redraws the buttons from them. handleClick then changes those fields as buttons are pressed,
 * keeping police and rescue exclusive and at most one siren chosen. openLights packs the fields
 * into Intent extras and starts Luces, whose onCreate reads the same keys. The views are looked up
 * in onActivityCreated, so onResume and handleClick rely on that having run first.
 */
package com.eldetra.apps.policelights;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

public class FragmentVista extends Fragment {

    /**
     * These flags mark which of the four siren buttons shows as chosen. handleClick and onResume
     * keep at most one of them, counting siren4Selected, true at a time.
     */
    boolean siren1Selected;
    boolean siren2Selected;
    boolean siren3Selected;
    ImageButton interruptorButton;
    ImageButton policeButton;
    ImageButton rescueButton;
    ImageButton siren1Button;
    ImageButton siren2Button;
    ImageButton siren3Button;
    ImageButton siren4Button;
    ImageButton rotateButton;
    ImageButton menuButton;
    SeekBar frequencySeekBar1;
    SeekBar frequencySeekBar2;
    /**
     * Holds the chosen siren, 1 to 4, or 0 for none. It is sent to Luces as "nSirena", where 0
     * means no sound.
     */
    int sirenNumber;
    int pendingFrequency;
    /**
     * Pattern index loaded from "frecuencia". Luces picks its flash sequence from it, and both
     * seek bars show it multiplied by 12.
     */
    int frequency = 0;
    /**
     * These are color codes understood by Luces.applyColorPattern. The defaults 1 and 2 are the
     * police pair in the non-European style.
     */
    int color1 = 1;
    int color2 = 2;
    /**
     * 1 means police and 2 means rescue. onResume treats any saved value other than 1 as rescue.
     */
    int lightMode = 0;
    /**
     * Requested-orientation value saved under "orientacion". -1 means none was saved, and onResume
     * then leaves the activity's orientation as it is.
     */
    int orientation = -1;
    /**
     * "europeo" switches both the button images and the color codes. Any other value, such as the
     * default "americano", uses the other set.
     */
    String lightStyle = "";
    boolean siren4Selected = false;
    private MediaPlayer clickPlayer;
    /**
     * Decides whether buttons play a click. onResume loads it from "cbSonido", which defaults to
     * true.
     */
    boolean soundEnabled = false;
    /**
     * Sent as "dividir". It makes Luces paint two halves instead of the whole screen.
     */
    boolean splitLights = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vista, container, false);
    }

    /**
     * Flips between portrait and landscape and saves the new requested orientation under
     * "orientacion" so onResume() can reapply it.
     */
    public void toggleOrientation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        // Portrait requests landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            editor.putInt("orientacion", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            editor.putInt("orientacion", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // commit writes synchronously. onResume reads this key back and requests the same
        // orientation again, so the choice survives the activity being recreated.
        editor.commit();
    }

    /**
     * Maps the current configuration to a requested-orientation value: portrait gives portrait,
     * landscape gives landscape; any other value returns the field unchanged.
     */
    public int getOrientation() {
        // Besides returning the value, this overwrites the orientation field, which onResume later
        // replaces with the saved preference.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return this.orientation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the layout inflated in onCreateView, which has run by this point.
        this.frequencySeekBar1 = this.getView().findViewById(R.id.sbFrecuencias1);
        this.frequencySeekBar2 = this.getView().findViewById(R.id.sbFrecuencias2);
        this.interruptorButton = this.getView().findViewById(R.id.btInterruptor);
        this.policeButton = this.getView().findViewById(R.id.bt1Police);
        this.rescueButton = this.getView().findViewById(R.id.bt2Rescue);
        this.siren1Button = this.getView().findViewById(R.id.bt3Siren);
        this.siren2Button = this.getView().findViewById(R.id.bt4Siren);
        this.siren3Button = this.getView().findViewById(R.id.bt5Siren);
        this.siren4Button = this.getView().findViewById(R.id.bt6Siren);
        this.rotateButton = this.getView().findViewById(R.id.bt7Rotar);
        this.menuButton = this.getView().findViewById(R.id.bt8Menu);

        // The first bar only displays the frequency and takes no input. Only the second bar gets a
        // change listener.
        this.frequencySeekBar1.setEnabled(false);
        this.frequencySeekBar2.setOnSeekBarChangeListener(new FrequencySeekBarListener(this));

        this.interruptorButton.setOnClickListener(new InterruptorClickListener(this));

        // The police, rescue, siren, rotate and menu buttons all go to handleClick.
        View.OnClickListener buttonClickListener = new ButtonClickListener(this);
        this.policeButton.setOnClickListener(buttonClickListener);
        this.rescueButton.setOnClickListener(buttonClickListener);
        this.siren1Button.setOnClickListener(buttonClickListener);
        this.siren2Button.setOnClickListener(buttonClickListener);
        this.siren3Button.setOnClickListener(buttonClickListener);
        this.siren4Button.setOnClickListener(buttonClickListener);
        this.rotateButton.setOnClickListener(buttonClickListener);
        this.menuButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Sound comes first. Every button except police and rescue clicks at once. Those two click
     * further down only when they become newly selected, so pressing the already chosen one is
     * silent.
     */
    public void handleClick(View v) {
        if(this.soundEnabled) {
            if(v.getId() != R.id.bt1Police && v.getId() != R.id.bt2Rescue) {
                this.playClick();
            }
        }

        switch(v.getId()) {
            case R.id.bt1Police:
                // Police always uses color1 = 1. color2 is 5 in the European style and 2
                // otherwise, the same choice onResume makes.
                this.color1 = 1;
                if (this.lightStyle.equals("europeo")) {
                    this.color2 = 5;
                } else {
                    this.color2 = 2;
                }

                // lightMode changes only when the button was not already selected, but the rescue
                // button is cleared either way.
                if (!this.policeButton.isSelected()) {
                    this.policeButton.setSelected(true);
                    if(this.soundEnabled) this.playClick();
                    this.lightMode = 1;
                }
                this.rescueButton.setSelected(false);
                break;
            case R.id.bt2Rescue:
                // Rescue swaps the roles: color1 becomes 6 in the European style or 3 otherwise,
                // and color2 is always 2.
                if (this.lightStyle.equals("europeo")) {
                    this.color1 = 6;
                } else {
                    this.color1 = 3;
                }

                this.color2 = 2;
                if (!this.rescueButton.isSelected()) {
                    this.rescueButton.setSelected(true);
                    if(this.soundEnabled) this.playClick();
                    this.lightMode = 2;
                }
                this.policeButton.setSelected(false);
                break;
            case R.id.bt3Siren:
                // Siren buttons toggle. Pressing the chosen one sets sirenNumber back to 0,
                // otherwise it becomes 1. Either way the other three are cleared, so at most one
                // siren stays chosen.
                if (!this.siren1Selected) {
                    this.siren1Button.setImageResource(R.drawable.custom_boton3_selected);
                    this.siren1Selected = true;
                    this.sirenNumber = 1;
                } else {
                    this.siren1Button.setImageResource(R.drawable.custom_boton3);
                    this.siren1Selected = false;
                    this.sirenNumber = 0;
                }

                if (this.siren2Selected) {
                    this.siren2Button.setImageResource(R.drawable.custom_boton4);
                    this.siren2Selected = false;
                }

                if (this.siren3Selected) {
                    this.siren3Button.setImageResource(R.drawable.custom_boton5);
                    this.siren3Selected = false;
                }

                if (this.siren4Selected) {
                    this.siren4Button.setImageResource(R.drawable.custom_boton6);
                    this.siren4Selected = false;
                }
                break;
            case R.id.bt4Siren:
                // This is the same toggle as the first siren, for number 2.
                if (!this.siren2Selected) {
                    this.siren2Button.setImageResource(R.drawable.custom_boton4_selected);
                    this.siren2Selected = true;
                    this.sirenNumber = 2;
                } else {
                    this.siren2Button.setImageResource(R.drawable.custom_boton4);
                    this.siren2Selected = false;
                    this.sirenNumber = 0;
                }

                if (this.siren1Selected) {
                    this.siren1Button.setImageResource(R.drawable.custom_boton3);
                    this.siren1Selected = false;
                }

                if (this.siren3Selected) {
                    this.siren3Button.setImageResource(R.drawable.custom_boton5);
                    this.siren3Selected = false;
                }

                if (this.siren4Selected) {
                    this.siren4Button.setImageResource(R.drawable.custom_boton6);
                    this.siren4Selected = false;
                }
                break;
            case R.id.bt5Siren:
                if (!this.siren3Selected) {
                    this.siren3Button.setImageResource(R.drawable.custom_boton5_selected);
                    this.siren3Selected = true;
                    this.sirenNumber = 3;
                } else {
                    this.siren3Button.setImageResource(R.drawable.custom_boton5);
                    this.siren3Selected = false;
                    this.sirenNumber = 0;
                }

                if (this.siren1Selected) {
                    this.siren1Button.setImageResource(R.drawable.custom_boton3);
                    this.siren1Selected = false;
                }

                if (this.siren2Selected) {
                    this.siren2Button.setImageResource(R.drawable.custom_boton4);
                    this.siren2Selected = false;
                }

                if (this.siren4Selected) {
                    this.siren4Button.setImageResource(R.drawable.custom_boton6);
                    this.siren4Selected = false;
                }
                break;
            case R.id.bt6Siren:
                if (!this.siren4Selected) {
                    this.siren4Button.setImageResource(R.drawable.custom_boton6_selected);
                    this.siren4Selected = true;
                    this.sirenNumber = 4;
                } else {
                    this.siren4Button.setImageResource(R.drawable.custom_boton6);
                    this.siren4Selected = false;
                    this.sirenNumber = 0;
                }

                if (this.siren1Selected) {
                    this.siren1Button.setImageResource(R.drawable.custom_boton3);
                    this.siren1Selected = false;
                }

                if (this.siren2Selected) {
                    this.siren2Button.setImageResource(R.drawable.custom_boton4);
                    this.siren2Selected = false;
                }

                if (this.siren3Selected) {
                    this.siren3Button.setImageResource(R.drawable.custom_boton5);
                    this.siren3Selected = false;
                }
                break;
            case R.id.bt7Rotar:
                // The new orientation is also stored, so the next onResume requests it again.
                this.toggleOrientation();
                break;
            // The host is cast to MainActivity, so this branch needs the fragment to live inside
            // that activity.
            case R.id.bt8Menu:
                ((MainActivity) getActivity()).mostrarMenu(v);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Every setting is reloaded each time the fragment comes back, so preference changes made
        // while it was away take effect here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.frequency = prefs.getInt("frecuencia", 0);
        this.lightMode = prefs.getInt("luz", 1);
        this.sirenNumber = prefs.getInt("sirena", 0);
        this.splitLights = prefs.getBoolean("cbDividirP", false);
        this.soundEnabled = prefs.getBoolean("cbSonido", true);
        this.lightStyle = prefs.getString("lpLuces", "americano");
        // -1 means toggleOrientation never saved a value, and the current request is then left
        // alone.
        this.orientation = prefs.getInt("orientacion", -1);
        if(this.orientation != -1) {
            getActivity().setRequestedOrientation(this.orientation);
        }

        // Both bars get frequency times 12; for example, frequency 7 gives progress 84.
        this.frequencySeekBar1.setProgress(this.frequency * 12);
        this.frequencySeekBar2.setProgress(this.frequency * 12);
        if (this.lightStyle.equals("europeo")) {
            this.policeButton.setImageResource(R.drawable.custom_boton1_e);
            this.rescueButton.setImageResource(R.drawable.custom_boton2_e);
        } else {
            this.policeButton.setImageResource(R.drawable.custom_boton1);
            this.rescueButton.setImageResource(R.drawable.custom_boton2);
        }

        // The colors are rebuilt exactly as handleClick builds them. A saved lightMode of 1 gives
        // police; 0, 2 or any other value falls to rescue.
        if (this.lightMode == 1) {
            policeButton.setSelected(true);
            rescueButton.setSelected(false);
            this.color1 = 1;
            if (this.lightStyle.equals("europeo")) {
                this.color2 = 5;
            } else {
                this.color2 = 2;
            }
        } else {
            if (this.lightStyle.equals("europeo")) {
                this.color1 = 6;
            } else {
                this.color1 = 3;
            }

            this.color2 = 2;
            rescueButton.setSelected(true);
            policeButton.setSelected(false);
        }

        // Every siren is cleared first, so only the saved one shows as chosen.
        this.siren1Selected = false;
        this.siren2Selected = false;
        this.siren3Selected = false;
        this.siren4Selected = false;
        this.siren1Button.setImageResource(R.drawable.custom_boton3);
        this.siren2Button.setImageResource(R.drawable.custom_boton4);
        this.siren3Button.setImageResource(R.drawable.custom_boton5);
        this.siren4Button.setImageResource(R.drawable.custom_boton6);
        // Values outside 1 to 4, including 0, leave every siren cleared.
        switch (this.sirenNumber) {
            case 1:
                this.siren1Button.setImageResource(R.drawable.custom_boton3_selected);
                this.siren1Selected = true;
                break;
            case 2:
                this.siren2Button.setImageResource(R.drawable.custom_boton4_selected);
                this.siren2Selected = true;
                break;
            case 3:
                this.siren3Button.setImageResource(R.drawable.custom_boton5_selected);
                this.siren3Selected = true;
                break;
            case 4:
                this.siren4Button.setImageResource(R.drawable.custom_boton6_selected);
                this.siren4Selected = true;
        }
    }

    final void openLights() {
        // European style uses white (color code 4) as second color for frequencies 7 and 8
        if (this.lightStyle.equals("europeo")) {
            // This overwrites color2 for the rest of the session until the police or rescue choice
            // or onResume() sets it again.
            if (this.frequency == 7 || this.frequency == 8) {
                this.color2 = 4;
            }
        }

        // The extra keys must match those read in Luces.onCreate: frecuencia, nColor1, nColor2,
        // nSirena and dividir.
        Intent intent = new Intent(getActivity(), Luces.class);
        intent.putExtra("frecuencia", frequency);
        intent.putExtra("nColor1", this.color1);
        intent.putExtra("nColor2", this.color2);
        intent.putExtra("nSirena", this.sirenNumber);
        intent.putExtra("dividir", splitLights);
        startActivity(intent);
    }

    final void playClick() {
        // Each call creates a new player and replaces the field, so the field refers only to the
        // latest click. The completion listener is given this fragment.
        this.clickPlayer = MediaPlayer.create(getActivity(), R.raw.click);
        this.clickPlayer.setOnCompletionListener(new ClickCompletionListener(this));
        this.clickPlayer.start();
    }
}
