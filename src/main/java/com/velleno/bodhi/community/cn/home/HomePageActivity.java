/*
 * A FragmentActivity that only runs the default creation and sets no layout of its own.
 */
package com.velleno.bodhi.community.cn.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class HomePageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
