/*
 * The pager pages are built once from the paths, and the counter tracks the pager's current page.
 * Deleting asks for confirmation, then removes the picture from both the path list and the page
 * list, and closing hands the updated path list back to the caller.
 */
package com.velleno.bodhi.community.cn.uploadpic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.adapter.PageAdapter;
import com.velleno.bodhi.community.cn.base.ToolsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the chosen pictures ("img_list") full screen from "position" on and lets the user delete
 * them. Leaving, by the back button or key, always returns result code 11 with the pictures that
 * are left under "img_list".
 */
public class PlusImageActivity extends ToolsActivity {

    private ViewPager viewPager;
    private TextView tv_position;
    private TextView delete;
    /**
     * This is the list taken from the intent; deletions change it in place, and the same list is
     * sent back.
     */
    private ArrayList<String> imgList;
    /**
     * Parallel to imgList: the view at index i shows the path at index i, and deletePic keeps them
     * in step.
     */
    private List<View> views = new ArrayList<>();
    private PageAdapter pageAdapter;
    /**
     * Start page from the intent; it defaults to 0.
     */
    private int position;

    @Override
    public int setLayout() {
        return R.layout.activity_plus_image;
    }

    @Override
    public void initVar() {
        imgList = getIntent().getStringArrayListExtra("img_list");
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewPager);
        tv_position = findViewById(R.id.tv_position);
        delete = findViewById(R.id.delete);
    }

    @Override
    public void initAttr() {
        for (String path : imgList) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each picture loads asynchronously into its own page view, which is built once and
            // kept for the life of the screen.
            Glide.with(this).load(path).into(imageView);
            views.add(imageView);
        }
        pageAdapter = new PageAdapter(views);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(position);
        // The counter is set directly from the pager's current item, e.g. position 2 of 4 pictures
        // shows 3/4.
        setPosition();
    }

    @Override
    public void initAction() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The counter follows every page change, including the one caused by a deletion.
                setPosition();
            }
        });
        // Replaces the base class's plain finish, so the result is set.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlusImageActivity.this);
                builder.setTitle("提示");
                builder.setMessage("要删除这张图片吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picture is removed only after "是" is tapped; "否" just closes the
                        // dialog.
                        deletePic();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Removes the picture on show; the pager moves to its neighbour, and with none left the screen
     * closes.
     */
    private void deletePic() {
        int current = viewPager.getCurrentItem();
        imgList.remove(current);
        // The same index comes out of both lists so that page i still shows path i.
        views.remove(current);
        pageAdapter.notifyDataSetChanged();
        if (imgList.isEmpty()) {
            // With no pictures left, the caller receives an empty list.
            back();
            return;
        }
        setPosition();
    }

    private void setPosition() {
        // Pages count from 1 for display, so the first of 5 reads 1/5.
        tv_position.setText((viewPager.getCurrentItem() + 1) + "/" + imgList.size());
    }

    private void back() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("img_list", imgList);
        // The result code is 11 however the screen is left, and the intent carries the remaining
        // paths.
        setResult(11, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same route, so the caller always receives the list, even when
        // nothing was deleted.
        back();
    }
}
