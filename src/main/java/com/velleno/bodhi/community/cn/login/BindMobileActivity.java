/*
 * Displays the bind-mobile layout and looks up its code button and phone field; no listeners are
 * attached, so the screen only shows the layout.
 */
package com.velleno.bodhi.community.cn.login;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;

public class BindMobileActivity extends FragmentActivity {

    private TextView btn_get_code;
    private EditText ed_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        btn_get_code = findViewById(R.id.btn_get_code);
        ed_tel = findViewById(R.id.ed_tel);
    }
}
