package com.lorlenix.wygamesdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Page changes inside the SDK dialogs' fragment container.
 */
public class FragmentUtils {

    /**
     * Opens the fragment as a new page over the current one. The current page is hidden and comes
     * back on popBackStack (the pages' back buttons).
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = fm.findFragmentById(containerId);
        if (current != null) {
            ft.hide(current);
        }
        ft.add(containerId, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Puts the fragment in place of the current page, which is removed for good.
     */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
