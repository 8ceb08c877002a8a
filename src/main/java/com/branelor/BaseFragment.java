/*
 * Base for page fragments that routes each lifecycle and menu callback through a public
 * short-named method, and that method makes the super call. A subclass overrides the short method
 * and calls its super to keep the platform behaviour. onResume and onPause also report visibility
 * through b(boolean): after the resume super call and before the pause super call. The remaining
 * short methods wrap getActivity, getArguments, getString and invalidateOptionsMenu. The options
 * menu is switched on at create.
 */
package com.branelor;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of every page fragment. Each platform callback runs the short-named method that stands
 * for it, and the short-named method here makes the platform's super call.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the platform never calls onCreateOptionsMenu or onOptionsItemSelected
        // on the fragment, so no subclass menu items would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return a(menuItem);
    }

    public boolean a(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // The super resume runs first, so b(true) sees a fragment that is already resumed.
        B();
        b(true);
    }

    public void B() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // b(false) runs while the fragment is still resumed, before the super pause.
        b(false);
        C();
    }

    public void C() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        D();
    }

    public void D() {
        super.onDestroy();
    }

    /**
     * Called with true when the page is shown (on resume) and with false when it is left (on
     * pause).
     */
    public void b(boolean fragmentVisible) {
    }

    public Activity l() {
        return getActivity();
    }

    public Bundle j() {
        return getArguments();
    }

    public String b(int resId) {
        return getString(resId);
    }

    /**
     * Has the activity build its options menu again.
     */
    public void c() {
        // This only works while the fragment is attached. Once detached, getActivity returns null
        // and this call throws a NullPointerException.
        getActivity().invalidateOptionsMenu();
    }
}
