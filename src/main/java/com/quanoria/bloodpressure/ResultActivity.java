package com.quanoria.bloodpressure;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Result screen that StartActivity opens after a measure. Like the count, the reading is faked:
 * a new one is made with Math.random() each time the screen opens.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // The cast truncates Math.random()*30, which lies in [0,30), to 0..29, so each band ends
        // at base plus width minus one; the test checks these bands.
        int systole = 110 + (int) (Math.random()*30);   // 110..139 mmHg
        int diastole = 70 + (int) (Math.random()*20);   // 70..89 mmHg
        int pulse = 60 + (int) (Math.random()*30);      // 60..89 per minute
        ((TextView) findViewById(R.id.systolic)).setText(getString(R.string.systolic, systole));
        ((TextView) findViewById(R.id.diastolic)).setText(getString(R.string.diastolic, diastole));
        ((TextView) findViewById(R.id.pulse)).setText(getString(R.string.pulse, pulse));
    }
}
