package resources;

import com.eldetra.apps.policelights.R;

/**
 * The four siren sounds, in the order of the siren buttons.
 */
public final class Sounds {
    /**
     * siren1 to siren4 match siren extras 1 to 4; 0 means no siren.
     */
    public static final int siren1 = R.raw.wail;
    public static final int siren2 = R.raw.yelp;
    public static final int siren3 = R.raw.piercer;
    public static final int siren4 = R.raw.hilo;
}
