/*
 * Immutable pair that a module delegate returns to AppManager.openPage, which hands both values to
 * Fragment.instantiate. The Bundle is kept by reference.
 */
package com.branelor;

import android.os.Bundle;

/**
 * The class name of a page's fragment and the arguments it is created with.
 */
public class FragmentInfo {
    private final String className;
    private final Bundle arguments;

    public FragmentInfo(String className, Bundle arguments) {
        this.className = className;
        this.arguments = arguments;
    }

    public String getClassName() {
        return className;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
