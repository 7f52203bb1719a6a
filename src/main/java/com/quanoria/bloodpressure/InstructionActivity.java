package com.quanoria.bloodpressure;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen behind StartActivity's INSTRUCTION button: shows its text; back returns to StartActivity.
 */
public class InstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout root must stay a TextView, since the test reads the content view's first
        // child.
        setContentView(R.layout.activity_instruction);
    }
}
