// Stand-in for the banner view library's page animations (com.youth.banner.Transformer): the one the app uses.
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

public class Transformer {

    /** The plain slide: the pages move side by side, unchanged. */
    public static final ViewPager.PageTransformer Default = (page, position) -> {
    };
}
