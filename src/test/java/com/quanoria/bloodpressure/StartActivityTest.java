/*
 * Robolectric tests that launch the start screen through the package's launcher intent, then drive
 * it with touches, clicks and advances of the main looper's clock. Before each test, launch() sets
 * the shared app, controller and activity fields afresh. The small helpers turn touches, elapsed
 * time, drawn images and shown figures into assertions. Tests check the staged count shown in dia,
 * the vibrator, the progress dialog and the start of ResultActivity, as well as the result bands,
 * the info and instruction texts, and the settings menu item.
 */
package com.quanoria.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Drives the app from its launcher screen, as a user would, on Robolectric's paused main looper.
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    Application app;
    ActivityController<StartActivity> controller;
    StartActivity activity;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails every test early if the manifest's launcher entry stops naming StartActivity.
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its views and listeners
        // are live before any test touches them.
        controller = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        activity = controller.get();
    }

    static void touch(View view, int action) {
        // Builds an event at time zero and at the view's origin; only the action matters to the
        // listeners under test.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void idle(long millis) {
        // Runs every posted task that falls due in the window, and windows add up: idle(1000) then
        // idle(4000) reaches the five-second point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int drawn(ImageView view) {
        // Compares images by the resource id each drawable was inflated from, so a swap of image
        // shows as a changed id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // The first figure in the text lies within low..high.
    static void assertWithin(CharSequence text, int low, int high) {
        // Takes the first run of digits; text without one fails, with that text as the message.
        Matcher m = Pattern.compile("\\d+").matcher(text);
        assertTrue(text.toString(), m.find());
        int value = Integer.parseInt(m.group());
        assertTrue(value + " in " + low + ".." + high, value >= low && value <= high);
    }

    void assertDia(int low, int high) {
        assertWithin(activity.dia.getText(), low, high);
    }

    long vibrated() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    void assertReset() {
        // The reset state: the count reads "0" and the heart is hidden.
        assertEquals("0", activity.dia.getText().toString());
        assertEquals(0f, activity.heart.getAlpha(), 0f);
    }

    @Test
    public void launchHidesTheReadingAndRequestsAds() {
        assertEquals(0f, activity.sys.getAlpha(), 0f);
        assertEquals(0f, activity.dia.getAlpha(), 0f);
        assertEquals(0f, activity.pulse.getAlpha(), 0f);
        assertEquals(0f, activity.heart.getAlpha(), 0f);
        assertEquals(R.drawable.wh1, drawn(activity.finger));
        // the ads are asked for; the network is out of reach, so neither loads
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        assertTrue(activity.mInterstitialAd.isLoading());
    }

    @Test
    public void startArmsTheFingerAndSwapsItsImageWhileHeld() {
        touch(activity.start, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.start1, drawn(activity.start));
        touch(activity.start, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.start, drawn(activity.start));
        // A click arms the finger: dia becomes visible while its text stays at the reset "0".
        activity.start.performClick();
        assertEquals(1f, activity.dia.getAlpha(), 0f);
        assertReset();
    }

    @Test
    public void holdingTheArmedFingerMeasuresThenOpensTheResult() {
        activity.start.performClick();
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.wh2, drawn(activity.finger));
        // Timeline from touch-down, by the checks below: 1 s gives 35..44 and 5 s gives 175..184
        // while rising, 7 s gives 155..164 and 11 s gives 65..74 while falling, and 12 s shows
        // "wait" with the dialog up.
        idle(1000);
        assertDia(35, 44);
        idle(4000);
        assertDia(175, 184);
        idle(2000);     // the second stage falls with a beat and a vibration a second
        assertDia(155, 164);
        assertEquals(1f, activity.heart.getAlpha(), 0f);
        // The vibrator's recorded figure reads 150 in the falling stage and 550 at the wait point.
        assertEquals(150, vibrated());
        idle(4000);
        assertDia(65, 74);
        idle(1000);
        assertEquals("wait", activity.dia.getText().toString());
        assertEquals(550, vibrated());
        assertTrue(activity.pd.isShowing());
        // lifting the finger while the dialog shows no longer stops the measure
        touch(activity.finger, MotionEvent.ACTION_UP);
        assertEquals("wait", activity.dia.getText().toString());
        // Two seconds after "wait", the dialog closes and ResultActivity is started.
        idle(2000);
        assertFalse(activity.pd.isShowing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0f, activity.dia.getAlpha(), 0f);  // disarmed
    }

    @Test
    public void rotatingMidMeasureStopsTheCountAndDialog() {
        activity.start.performClick();
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        idle(12000);    // the dialog is up
        // activity still names the instance from before recreate(), so the dialog check reads that
        // old screen.
        controller.recreate();
        assertFalse(activity.pd.isShowing());
        idle(15000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fingerBeforeStartRunsNoCount() {
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        // Fifteen seconds is past the whole twelve-plus-two-second run, so a count that had
        // started would have ended in a result.
        idle(15000);
        touch(activity.finger, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.wh1, drawn(activity.finger));
        assertEquals(0f, activity.dia.getAlpha(), 0f);
        assertEquals("0", activity.dia.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void earlyReleaseInEitherStageStopsTheCount() {
        activity.start.performClick();
        // Two seconds falls in the rising stage and eight in the falling one; start is clicked
        // only once, so a release must stop the count yet leave the finger armed for the next
        // touch-down.
        for (long held : new long[] {2000, 8000}) {
            touch(activity.finger, MotionEvent.ACTION_DOWN);
            idle(held);
            assertFalse("0".equals(activity.dia.getText().toString()));
            touch(activity.finger, MotionEvent.ACTION_UP);
            assertEquals(R.drawable.wh1, drawn(activity.finger));
            assertReset();
            // Waits past a full run to show that no step still posted brings the count back.
            idle(15000);
            assertReset();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void resultShowsAReadingWithinItsBands() {
        int[] ids = {R.id.systolic, R.id.diastolic, R.id.pulse};
        int[][] bands = {{110, 139}, {70, 89}, {60, 89}};
        // Each launch draws new random values, so twenty launches test the bands more than once;
        // the bands match ResultActivity's ranges.
        for (int i = 0; i < 20; i++) {
            Activity result = Robolectric.buildActivity(ResultActivity.class,
                    new Intent(activity, ResultActivity.class)).setup().get();
            for (int j = 0; j < 3; j++) {
                TextView figure = (TextView) result.findViewById(ids[j]);
                assertWithin(figure.getText(), bands[j][0], bands[j][1]);
            }
        }
    }

    // Clicks a button of the start screen and opens the screen that it asks for.
    Activity open(View button, Class<? extends Activity> screen) {
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the target from the very intent the click sent, as the system would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String shownText(Activity screen) {
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // Reads the first child of the content frame, which is the root of the screen's layout.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void infoOpensItsText() {
        Activity info = open(activity.info, InfoActivity.class);
        assertEquals(app.getString(R.string.info_text), shownText(info));
    }

    @Test
    public void instructionOpensItsText() {
        Activity instruction = open(activity.instr, InstructionActivity.class);
        assertEquals(app.getString(R.string.instruction_text), shownText(instruction));
    }

    @Test
    public void settingsShowsInTheActionBarMenuAndIsConsumed() {
        // Rebuilding the menu is posted, so idle(0) lets it run before the toolbar is read.
        activity.invalidateOptionsMenu();
        idle(0);
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem settings = bar.getMenu().findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        // Returning true means the activity handled the item itself.
        assertTrue(activity.onOptionsItemSelected(settings));
    }
}
