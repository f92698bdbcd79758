package com.belmelix.common.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {

    /**
     * Puts the fragment into the container, tagged with the class name of tagClass.
     */
    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId, Class<?> tagClass) {
        manager.beginTransaction()
                .replace(containerId, fragment, tagClass.getName())
                .commitAllowingStateLoss();
    }
}
