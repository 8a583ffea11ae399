/*
 * Shows a swipeable gallery of images whose sources come from the launching intent's "list" string
 * extra. onCreate loads each entry into its own ImageView with Glide and keeps all of these views
 * in memory. It then hands them to a pager adapter that attaches and detaches those same views by
 * position.
 */
package com.velleno.bodhi.community.cn.travel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;

import java.util.ArrayList;
import java.util.List;

public class AActivity extends AppCompatActivity {

    private ViewPager viewpager;
    private List<ImageView> imageViewList;
    List<String> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageactivity);
        viewpager = (ViewPager) findViewById(R.id.viewPager);
        imageViewList = new ArrayList<>();
        // The intent must carry a string list under "list"; the field's initial empty list is
        // replaced here.
        mList = getIntent().getStringArrayListExtra("list");

        for (int i = 0; i < mList.size(); i++) {
            ImageView imageView = new ImageView(this);
            Glide.with(this).load(mList.get(i)).into(imageView);
            imageViewList.add(imageView);
        }

        MyAdapter adapter = new MyAdapter();
        viewpager.setAdapter(adapter);

    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViewList.get(position));
            return imageViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view but keeps it in the list, so the same ImageView is reattached when
            // the page comes back.
            container.removeView(imageViewList.get(position));
        }
    }

}
