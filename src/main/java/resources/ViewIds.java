package resources;

import com.eldetra.apps.policelights.R;

/**
 * Views of the lights screen: the whole panel and, in the split layout, its two halves.
 */
public final class ViewIds {
    public static final int lightsMain = R.id.lightsMain;
    /**
     * Only the split layout has these two; lightsMain is present in both.
     */
    public static final int lightsSplit1 = R.id.lightsSplit1;
    public static final int lightsSplit2 = R.id.lightsSplit2;
}
