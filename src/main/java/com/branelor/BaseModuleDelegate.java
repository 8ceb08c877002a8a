package com.branelor;

import android.content.Context;

/**
 * A module's entry point: turns the page specs it knows into the fragment that shows them.
 */
public abstract class BaseModuleDelegate {

    /**
     * @return the fragment for the page, or null when the page is not this module's
     */
    public abstract FragmentInfo getPageFragmentInfo(Context context, PageSpecs pageSpecs);
}
