/*
 * Pairs a tag with a fragment class, plus a fragment field that stays null until something assigns
 * it.
 */
package com.valteno.android.weatherradio.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class FragmentInfo {
    final Bundle arguments = null;
    Fragment fragment;
    final Class fragmentClass;
    final String tag;

    FragmentInfo(String tag, Class fragmentClass) {
        this.tag = tag;
        this.fragmentClass = fragmentClass;
    }
}
