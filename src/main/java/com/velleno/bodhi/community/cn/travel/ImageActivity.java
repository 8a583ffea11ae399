/*
 * A full-screen image viewer that opens at a chosen index and shows a "current/total" label. The
 * intent supplies the image sources under "list" and the start index under "number". Each source
 * gets its own ImageView loaded by Glide, and all of them are kept in memory and shown through a
 * pager adapter. The hooks depend on order: initVar and initView must run before initAttr, which
 * builds the pages and the label, and initAction then jumps to the start page and starts tracking
 * page changes.
 */
package com.velleno.bodhi.community.cn.travel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.PageAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends ToolsActivity {
    PageAdapter pageAdapter;
    private ViewPager viewPager;
    List<ImageView> mList = new ArrayList<>();
    private List<String> list;
    private TextView viewindex;


    int num;

    @Override
    public int setLayout() {
        return R.layout.imageactivity;
    }

    @Override
    public void initVar() {
        list = getIntent().getStringArrayListExtra("list");
        // Defaults to 0, the first image, when no start index is passed.
        num = getIntent().getIntExtra("number", 0);
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewindex = (TextView) findViewById(R.id.viewindex);
    }

    @Override
    public void initAttr() {
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(this);
            Glide.with(this).load(list.get(i)).into(imageView);
            mList.add(imageView);
        }
        // The label is one-based, so with num 2 and five images it reads "3/5". It is set here
        // because the page listener is added only after the jump to the start page and does not
        // fire for that jump.
        viewindex.setText((num + 1) + "/" + list.size());
        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public void initAction() {
        // Must come after the adapter is set; with no adapter the pager ignores the jump.
        setViewPage(num);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //当前为第position页
                System.out.println("position1:" + position);
                viewindex.setText((position + 1) + "/" + list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setViewPage(int num) {

        viewPager.setCurrentItem(num);
    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detached views stay in mList and are reattached when their page is instantiated
            // again.
            container.removeView(mList.get(position));
        }
    }
}
