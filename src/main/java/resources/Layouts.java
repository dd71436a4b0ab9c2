package resources;

import com.eldetra.apps.policelights.R;

/**
 * Layouts of the lights screen, single and split.
 */
public final class Layouts {
    /**
     * Each constant equals its R id, so either can be passed.
     */
    public static final int sirenFragment = R.layout.fragment_siren;
    public static final int sirenFragmentSplit = R.layout.fragment_siren_split;
}
