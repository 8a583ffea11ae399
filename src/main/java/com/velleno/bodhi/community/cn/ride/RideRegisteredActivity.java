/*
 * An activity that runs only the base FragmentActivity creation step and sets no layout or
 * behavior.
 */
package com.velleno.bodhi.community.cn.ride;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class RideRegisteredActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

}
