/*
 * Hosts one travel fragment in the R.id.fragment container, picked by the "Title" intent extra:
 * "1" and "2" show TravelRecommendFragment, and any other value shows OrderFragment. The radio
 * group is hidden in every case, so the choice is made by checking a button in code. Checking a
 * button runs RadioGroupOnCheckedChangeListener, which creates or shows the fragment and sets the
 * title and the button colors.
 */
package com.velleno.bodhi.community.cn.travel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.ToolsActivity;
import com.velleno.bodhi.community.cn.fragment.travel.OrderFragment;
import com.velleno.bodhi.community.cn.fragment.travel.TravelRecommendFragment;

/**
 * 功能描述:人在旅途
 */
public class TravelListActivity extends ToolsActivity {
    private FrameLayout fragment;
    private RadioGroup rg;
    private RadioButton journey, trip;
    private Fragment JourneyFm = null;//声明一个Fragment对象
    private Fragment TripFm = null;//声明一个Fragment对象
    TextView titleName;
    /**
     * The default "1" is replaced in initVar by the "Title" extra; that extra must be present,
     * since a null title throws at the first equals call in initAttr.
     */
    String title = "1";

    @Override
    public void initVar() {
        title = getIntent().getStringExtra("Title");
    }

    @Override
    public void initView() {
        fragment = findViewById(R.id.fragment);
        rg = findViewById(R.id.rg);
        journey = findViewById(R.id.journey);
        trip = findViewById(R.id.trip);
        titleName = findViewById(R.id.titleName);
        // The listener has to be in place before initAttr checks a button, or no fragment would be
        // added.
        rg.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());//设置RadioGroup中的某个RadioButton被选中事的监听器
    }

    @Override
    public void initAttr() {
        if (title.equals("2")) {
            rg.setVisibility(View.GONE);
            journey.setChecked(true);
            // Set after setChecked, so this text replaces the 人在旅途 that the listener has just
            // written.
            titleName.setText("菩提之旅");

        } else if (title.equals("1")) {
            titleName.setText("人在旅途");
            rg.setVisibility(View.GONE);
            journey.setChecked(true);

        } else {
            titleName.setText("旅游");
            rg.setVisibility(View.GONE);
            trip.setChecked(true);

        }
    }

    @Override
    public void initAction() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_travel_list;
    }

    /**
     * Each change hides whichever fragments already exist, then adds the chosen one on first use
     * or shows it again, so each fragment is created at most once per activity; every step is
     * committed as its own transaction.
     */
    private final class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        //只要RadioGroup中的某个RadioButton被选中，都会调用的方法
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //隐藏所有的Fragment
            if (JourneyFm != null) {
                getSupportFragmentManager().beginTransaction().hide(JourneyFm).commit();
            }
            if (TripFm != null) {
                getSupportFragmentManager().beginTransaction().hide(TripFm).commit();
            }
            /**
             *  通过switch-case选择其中一个RadioButton，然后创建相应的一个Fragment
             *  都是用到时才创建
             */
            switch (checkedId) {
                case R.id.journey:
                    if (JourneyFm == null) {
                        JourneyFm = new TravelRecommendFragment();
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, JourneyFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(JourneyFm).commit();
                    }
                    // text33 marks the chosen button and text99 the other one.
                    titleName.setText("人在旅途");
                    journey.setTextColor(getResources().getColor(R.color.text33));
                    trip.setTextColor(getResources().getColor(R.color.text99));
                    break;
                case R.id.trip:
                    if (TripFm == null) {
                        TripFm = new OrderFragment();
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment, TripFm).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(TripFm).commit();
                    }
                    titleName.setText("旅游");
                    journey.setTextColor(getResources().getColor(R.color.text99));
                    trip.setTextColor(getResources().getColor(R.color.text33));
                    break;
            }

        }

    }

}
