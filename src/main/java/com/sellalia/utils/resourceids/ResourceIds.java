/*
 * Holds three public static integer arrays of resource IDs, grouped by their comments as icon,
 * label and layout IDs, with no logic.
 */
package com.sellalia.utils.resourceids;

public class ResourceIds
{
    // icon的ID
    public static final int iconIds[] = {2131230843, 2131230845, 2131230832, 2131230844, 2131230837};

    // label的ID
    public static final int labelIds[] = {2131230838, 2131230839, 2131230842, 2131230840, 2131230841};

    // layout的ID
    public static final int layoutIds[] = {2131493018, 2131493019, 2131493020, 2131493021};
}
