/*
 * Shows a menu screen from activity_person_health, wiring click handlers to its back image and
 * four entry views. The back image closes the screen, and the health-record entry opens
 * HealthRecordActivity with no extras.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;

public class PersonHealthActivity extends FragmentActivity {
    private static final String TAG = "PersonHealthActivity";

    private ImageView img_back;

    private TextView rl_registration;

    private TextView rl_consult;

    private TextView rl_drug_orser;

    private TextView rl_health_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_person_health);
        img_back = findViewById(R.id.img_back);
        rl_registration = findViewById(R.id.rl_registration);
        rl_consult = findViewById(R.id.rl_consult);
        rl_drug_orser = findViewById(R.id.rl_drug_orser);
        rl_health_record = findViewById(R.id.rl_health_record);

        // finish ends this activity, so the previous screen in the task shows again.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl_consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl_drug_orser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl_health_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HealthRecordActivity loads its own data using the stored login, so nothing is
                // passed in the Intent.
                Intent intent = new Intent(PersonHealthActivity.this, HealthRecordActivity.class);
                startActivity(intent);
            }
        });

    }
}
