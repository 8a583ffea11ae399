/*
 * Shows a fixed pending-review screen: onCreate inflates the audit layout, sets the title text and
 * makes the back arrow close the activity, with nothing loaded or sent.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;

public class AuditActivity extends FragmentActivity {
    private ImageView img_back;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);

        img_back = findViewById(R.id.img_back);
        title = findViewById(R.id.tv_title);
        title.setText("等待审核");
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
