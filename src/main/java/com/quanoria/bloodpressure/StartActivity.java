package com.quanoria.bloodpressure;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Screen that fakes a blood-pressure reading: while the finger image is held, three chained timers
 * run a staged count, then open ResultActivity. The diastole label's alpha doubles as the "armed"
 * flag: 1 means START was pressed and a measure may begin.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    TextView sys, dia, pulse;       // sys-SYSTOLE, dia-DIASTOLE...
    ImageView finger;               // finger ImageView variable...
    ImageView start, info, instr;   // some buttons variable...
    ImageView heart;                // ImageView with heart shape...
    InterstitialAd mInterstitialAd; // Google Add variable...
    Vibrator vibro;                 // vibrator variable...
    CountDownTimer timer, timer2, timer3;
    Animation opacity_ch;
    double value;
    float alpha;    // transparency value in 0.0-1.0
    String str_value;
    String Trr;
    ProgressDialog pd;  // progress dialog, wait while calculate...

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        sys = (TextView) findViewById(R.id.SYS);    // systole label
        dia = (TextView) findViewById(R.id.DIA);    // diastole label
        pulse = (TextView) findViewById(R.id.PULSE);// pulse label
        heart = (ImageView) findViewById(R.id.HEART);
        // Everything starts hidden, so the finger is disarmed until START makes the diastole label
        // visible.
        alpha = 0;
        heart.setAlpha(alpha);  // make heart invisible
        sys.setAlpha(alpha);    // make systole invisible
        dia.setAlpha(alpha);    // make diastole invisible
        pulse.setAlpha(alpha);  // make pulse invisible

       // create instance of progress dialog
       pd = new ProgressDialog(this);
       pd.setMessage("Calculating...");
       pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       // Blocks back-press dismissal while timer3 is counting.
       pd.setCancelable(false); // you cant interrupt process

        // load ADMOB
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Google ADMOB Interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // ADMOB interstitial AD
        requestNewInterstitial();
        // Reloads after every close, so an ad is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        vibro = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // First stage: 6000 ms with 1000 ms ticks. Ticks arrive with about 5999, 4999, ... ms
        // left, so integer division gives 5 down to 1, and each branch runs once per second.
        timer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each branch shows base + [0,10) truncated, so the value climbs by steps: the 5
                // branch gives 35..44 and the 1 branch gives 175..184.
                if (millisUntilFinished/1000 == 5) {
                    value = 35.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                }
                else
                if (millisUntilFinished/1000 == 4) {
                    value = 75.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                }
                else
                if (millisUntilFinished/1000 == 3) {
                    value = 115.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                }
                else
                if (millisUntilFinished/1000 == 2) {
                    value = 155.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                }
                else
                if (millisUntilFinished/1000 == 1) {
                    value = 175.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                }
            }

            @Override
            public void onFinish() {
                // Chaining from onFinish keeps the stages in order. timer2 must already be
                // assigned here, and it is, because onFinish only fires after onCreate has
                // returned.
                timer2.start(); // start another timer...
            }
        };
        // Second stage: the value falls from 155..164 to 65..74, with one 150 ms vibration and one
        // heart-beat animation per second.
        timer2 = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished/1000 == 5) {
                    value = 155.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;  // make heart visible when start vibrations
                    heart.setAlpha(alpha);
                    // opacity_ch is loaded at the end of onCreate. This is safe only because ticks
                    // come after a touch, never during onCreate.
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                }
                else
                if (millisUntilFinished/1000 == 4) {

                    // Clearing before restarting makes each tick start a fresh beat instead of
                    // carrying on the previous one.
                    heart.clearAnimation(); // stop the previous beat animation
                    value = 135.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;  // make heart visible when start vibrations
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                }
                else
                if (millisUntilFinished/1000 == 3) {
                    heart.clearAnimation(); // stop the previous beat animation
                    value = 115.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;  // make heart visible when start vibrations
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                }
                else
                if (millisUntilFinished/1000 == 2) {
                    heart.clearAnimation(); // stop the previous beat animation
                    value = 85.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;  // make heart visible when start vibrations
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                }
                else
                if (millisUntilFinished/1000 == 1) {
                    heart.clearAnimation(); // stop the previous beat animation
                    value = 65.0 + Math.random()*10;
                    str_value = Integer.toString((int) value);
                    dia.setText(str_value);
                    alpha = 1;  // make heart visible when start vibrations
                    heart.setAlpha(alpha);
                    heart.startAnimation(opacity_ch);
                    vibro.vibrate(150);
                }
            }

            @Override
            public void onFinish() {
                vibro.vibrate(550); //vibrate at the end of count
                dia.setText("wait");
                alpha = 0;      // make heart invisible
                heart.setAlpha(alpha);
                // The dialog is not cancelable, so the user cannot dismiss it before timer3 ends.
                pd.show();      // show ProgressDialog
                timer3.start(); // start another timer with show ProgressDialog
            }
        };
        // Third stage: only its 2000 ms end matters, so onTick is left empty on purpose.
        timer3 = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                pd.cancel();    // dismiss ProgressDialog
                // The interstitial only shows if one has loaded, and a fresh one is requested
                // straight away for the next measure.
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    requestNewInterstitial();
                }
                // The result screen opens after the ad is asked to show, so it sits beneath the
                // ad.
                startActivity(new Intent(StartActivity.this, ResultActivity.class));
                // Hiding the diastole label disarms the finger until START is pressed again.
                alpha = 0;    // make diastole invisible - START must be pressed before the next measure
                dia.setAlpha(alpha);
            }
        };

        finger = (ImageView) findViewById(R.id.FINGER);
        finger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Exact float compare works because alpha is only ever set to the literals 0
                    // or 1. Pressing without START first does nothing.
                    if (dia.getAlpha() == 1) { // measuring only starts while diastole is visible (alpha 1)
                        finger.setImageResource(R.drawable.wh2);
                        timer.start();  // here starting pressure count down...
                    }
                }
                else
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    finger.setImageResource(R.drawable.wh1);
                    // Cancelling both timers on release aborts the count at any stage. timer3 is
                    // not cancelled, so once the dialog is up, lifting the finger cannot stop the
                    // jump to ResultActivity.
                    timer.cancel();
                    timer2.cancel();
                    // if user removes finger while ProgressDialog is not visible
                    // and diastole is visible, reset the measure
                    if(!pd.isShowing() && (dia.getAlpha() == 1)){
                        alpha = 0;    // make heart invisible
                        heart.setAlpha(alpha);
                        dia.setText("0");   // default dia text is 0 when beginning...
                    }
                }
                // Returning false lets the touch fall through to other listeners, so the
                // pressed/released image swap does not block normal view handling.
                return false;
            }
        });
        start = (ImageView) findViewById(R.id.start);
        start.setOnClickListener(this);
        start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    start.setImageResource(R.drawable.start1);
                }
                else
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    start.setImageResource(R.drawable.start);
                }
                return false;
            }
        });

        info = (ImageView) findViewById(R.id.info);
        info.setOnClickListener(this);
        info.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    info.setImageResource(R.drawable.info1);
                }
                else
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    info.setImageResource(R.drawable.info);
                }
                return false;
            }
        });

        instr = (ImageView) findViewById(R.id.instruct);
        instr.setOnClickListener(this);
        instr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    instr.setImageResource(R.drawable.instruction1);
                }
                else
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    instr.setImageResource(R.drawable.instruction);
                }
                return false;
            }
        });
        // Loaded last in onCreate; it is first used only after a finger touch starts the timers.
        opacity_ch = AnimationUtils.loadAnimation(this, R.anim.opasity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // stop the count so no dialog or result screen follows a rotated or closed screen
        timer.cancel();
        timer2.cancel();
        timer3.cancel();
        pd.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {  // prepare a new measure...
            // Arms the finger (see the alpha check in the finger touch listener) and resets the
            // display.
            alpha = 1;  // make diastole visible for the next measure
            dia.setAlpha(alpha);
            alpha = 0;    // make heart invisible
            heart.setAlpha(alpha);
            dia.setText("0");   // default dia text is 0 when beginning...
            // Google Add load interstitial here... then load AD
            if(mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                requestNewInterstitial();
            }


        }else if(v.getId() == R.id.info){ // go to InfoActivity...
            startActivity(new Intent(this, InfoActivity.class));

        }else if(v.getId() == R.id.instruct){ // go to InstructionActivity...
            startActivity(new Intent(this, InstructionActivity.class));
        }
    }
    // Request new Google Interstitial
    private void requestNewInterstitial() {
        // The test-device setting applies only to requests built here. The banner request in
        // onCreate does not use it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_DEVICE_HASH")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
