/*
 * Fixes the order in which every screen sets itself up. Also provides shared helpers for rounded
 * image loading, turning cents into yuan, formatting timestamps and converting dp to pixels.
 */
package com.velleno.bodhi.community.cn.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The base of the app's screens: onCreate shows setLayout(), wires the title bar's back button and
 * then calls initVar, initView, initAttr and initAction in that order.
 */
public abstract class ToolsActivity extends AppCompatActivity {

    public abstract int setLayout();

    public abstract void initVar();

    public abstract void initView();

    public abstract void initAttr();

    public abstract void initAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        // A layout without img_back gets no back handling, because findViewById then returns null.
        View back = findViewById(R.id.img_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // initVar runs first, so values such as intent extras are set before initView and initAttr
        // use them. The views already exist because setContentView ran above.
        initVar();
        initView();
        initAttr();
        initAction();
    }

    public void setImage(ImageView imageView, String url, int radius) {
        Glide.with(this).load(url).apply(new RequestOptions().transform(new GlideRoundTransform(this, radius))).into(imageView);
    }

    /**
     * Turns cents into yuan text, e.g. "1990" becomes "19.9".
     */
    public String getPrice(String price) {
        // Dividing by 100 always ends in a finite decimal, so divide needs no scale. "100" gives
        // "1" and "5" gives "0.05". A null or non-numeric price throws.
        return new BigDecimal(price).divide(new BigDecimal(100)).toString();
    }

    /**
     * Formats a millisecond timestamp with the given pattern; a value that is not a number gives "".
     */
    public String stampToDate(String timestamp, String format) {
        try {
            // Uses the device's default time zone and locale. The catch also turns an invalid
            // pattern into "".
            return new SimpleDateFormat(format).format(new Date(Long.parseLong(timestamp)));
        } catch (Exception e) {
            return "";
        }
    }

    public int dpTopx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For 10 dp: at density 2.75,
        // 27.5 + 0.5 gives 28; at density 1.5, 15 + 0.5 = 15.5 truncates to 15.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
