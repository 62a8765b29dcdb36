/*
 * Exposes the app's string resource ids as constants under StringIds, so code in this package
 * refers to them without using the app's R class.
 */
package com.garbenex.night;

import com.dalbera.fingerprint.unlock.screen.prank.R;

/**
 * The app's resource ids that this library uses.
 */
public final class ResourceIds {

    public static final class StringIds {
        public static final int app_name = R.string.app_name;
        public static final int support = R.string.support;
        public static final int give_stars = R.string.give_stars;
        public static final int stars = R.string.stars;
        public static final int thanks = R.string.thanks;
        public static final int privacy_policy = R.string.privacy_policy;
    }
}
