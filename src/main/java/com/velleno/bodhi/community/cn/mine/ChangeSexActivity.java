/*
 * Lets the user pick male or female with two check boxes that clear each other, and returns the
 * choice to the caller. The intent extra "sex" sets the starting box, and the save button returns
 * the chosen value in extra "sex" with result code 200 before closing.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;

public class ChangeSexActivity extends FragmentActivity {
    private static final String TAG="ChangeSexActivity";
    private Button button;
    private ImageView imageView;
    private CheckBox checkBoxnan,checkBoxNv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sex);

        TextView tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText("性别选择");
        imageView= (ImageView) findViewById(R.id.img_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button= (Button) findViewById(R.id.btn_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Female is returned whenever the male box is unchecked, including when neither
                // box is checked.
                String sex;
                if (checkBoxnan.isChecked()){
                    sex="男";
                }else {
                    sex="女";
                }
                Intent intent=new Intent();
                intent.putExtra("sex",sex);
                // Result code 200 is used instead of RESULT_OK, so callers must test for 200.
                setResult(200,intent);
                finish();
            }
        });

        // Listeners are attached before the preset below, so checking the preset box also clears
        // the other one.
        checkBoxnan= (CheckBox) findViewById(R.id.checkbox_nan);
        checkBoxNv= (CheckBox) findViewById(R.id.checkbox_nv);
        checkBoxNv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    checkBoxnan.setChecked(false);
                }
            }
        });
        checkBoxnan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    checkBoxNv.setChecked(false);
                }
            }
        });

        // Any value other than the male string checks the female box.
        if (getIntent().getStringExtra("sex").equals("男")){
            checkBoxnan.setChecked(true);
        }else {
            checkBoxNv.setChecked(true);
        }

    }
}
