/*
 * Holds the one process-wide registry that module delegates are added to and that pages are opened
 * through. MainActivity sets the context and adds delegates on every create. openPage then parses
 * the spec once and asks each delegate in registration order. The first delegate to return a
 * FragmentInfo has its fragment built and swapped into the activity's content view. setContext
 * must run before openResource, getStoragePath or openPage, because all three read the stored
 * context.
 */
package com.branelor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's registry of module delegates, its resources and storage, and page navigation.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    /**
     * One delegate per class, so registering again on every activity create replaces it.
     */
    private final Map<Class<?>, BaseModuleDelegate> moduleDelegates = new LinkedHashMap<Class<?>, BaseModuleDelegate>();
    private Context context;

    public static AppManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so the singleton never holds an activity that has
        // been destroyed and re-created.
        this.context = context.getApplicationContext();
    }

    public void addModuleDelegate(BaseModuleDelegate moduleDelegate) {
        // When a delegate's class is already present, the LinkedHashMap replaces the value but
        // keeps the key's first position, so the asking order in openPage stays that of first
        // registration.
        moduleDelegates.put(moduleDelegate.getClass(), moduleDelegate);
    }

    /**
     * @return the app's asset at the path, or null when there is none
     */
    public InputStream openResource(String path) {
        try {
            // Any IOException, including an asset that does not exist, becomes null, so callers
            // must check for null rather than catch.
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    public String getStoragePath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public void openPage(String pageSpec, Fragment from) {
        openPage(pageSpec, from.getActivity());
    }

    /**
     * Shows the fragment of the first delegate that answers the spec in place of the current
     * page. A spec that no delegate answers opens nothing.
     */
    public void openPage(String pageSpec, Activity activity) {
        PageSpecs pageSpecs = new PageSpecs(pageSpec);
        // Delegates are asked in map order and the loop stops at the first answer, so when two
        // delegates accept the same spec, the earlier-registered one wins.
        for (BaseModuleDelegate moduleDelegate : moduleDelegates.values()) {
            FragmentInfo fragmentInfo = moduleDelegate.getPageFragmentInfo(context, pageSpecs);
            if (fragmentInfo != null) {
                Fragment fragment = Fragment.instantiate(activity, fragmentInfo.getClassName(), fragmentInfo.getArguments());
                // replace removes whatever fragment is in the content view, so opening a next page
                // drops the current one. commit is asynchronous, so the new fragment is only in
                // place after the main looper runs the transaction.
                activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
                return;
            }
        }
    }
}
