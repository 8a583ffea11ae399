/*
 * Shows a three-page swipeable intro of full-screen images, keeping three dot indicators and an
 * enter button in step with the selected page. The adapter holds one prebuilt ImageView per image
 * and adds or removes those same views as the pager asks. The enter button opens MainActivity and
 * finishes this screen, so Back does not return to the intro.
 */
package com.velleno.bodhi.community.cn.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velleno.bodhi.community.cn.MainActivity;
import com.velleno.bodhi.community.cn.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    private ViewPager viewPager;
    private TextView tv_enter;
    private List<View> list;
    private ImageView dot1, dot2, dot3;
    /**
     * The page count comes from this array, but the dot handling is fixed at three views, so the
     * two must change together.
     */
    private int[] guideImages = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        initview();
        addView();

        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 2 and above all fall into the last branch.
                if (position == 0) {
                    dot1.setImageResource(R.mipmap.dot_t);
                    dot2.setImageResource(R.mipmap.dot_f);
                    dot3.setImageResource(R.mipmap.dot_f);
                } else if (position == 1) {
                    dot1.setImageResource(R.mipmap.dot_f);
                    dot2.setImageResource(R.mipmap.dot_t);
                    dot3.setImageResource(R.mipmap.dot_f);
                } else {
                    dot1.setImageResource(R.mipmap.dot_f);
                    dot2.setImageResource(R.mipmap.dot_f);
                    dot3.setImageResource(R.mipmap.dot_t);
                }
                // The enter button shows only on the last page. Before the first page change its
                // visibility comes from the layout, since this listener is not called for the
                // initial page.
                if (position == guideImages.length - 1)
                    tv_enter.setVisibility(View.VISIBLE);
                else
                    tv_enter.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initview() {
        viewPager = (ViewPager) findViewById(R.id.guide_activity_viewpager);
        tv_enter = (TextView) findViewById(R.id.guideTv);
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dot3 = (ImageView) findViewById(R.id.dot3);
    }

    private void addView() {
        list = new ArrayList<>();
        // A single LayoutParams object is shared by every page view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView image = new ImageView(GuideActivity.this);
            image.setLayoutParams(layoutParams);
            // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(guideImages[i]);
            list.add(image);
        }
        viewPager.setAdapter(new GuideViewAdapter(list));
    }

    public class GuideViewAdapter extends PagerAdapter {

        private List<View> list;

        public GuideViewAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page key.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the cached view rather than discarding it, so instantiateItem can add the
            // same instance back when the page returns.
            container.removeView(list.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);

        }
    }
}
