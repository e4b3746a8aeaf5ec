/*
 * Drives the launched main activity and checks its screen state, dialogs, back handling and the
 * timing of vibration pulses. Before each test, setUp clears the shared ads log and relaunches
 * through Launch.launch, so controller and activity always point at a freshly resumed activity.
 * The Banner and Interstitial shadows record ad calls into the static ads list, and Draw fixes
 * getRandom only in the test whose Config names it. Timing tests click through the UI, then poll
 * the vibrator shadow in real time with run, and compare start times within assertNear's 80 ms.
 */
package com.misalia.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.Banner.class, MainActivityTest.Interstitial.class})
public class MainActivityTest {
	
	// Tints expected on the selected button and on every other one, compared as MULTIPLY colour
	// filters in assertTint.
	static final int CHOSEN = 0xFFCE93D8;
	static final int OTHER = 0xFF4A148C;
	// Order matters: modeButtonsSelectAndPressingAgainReturnsToManual pairs it with its label list
	// and reads (i + 5) % 6 as the previous entry.
	static final int[] MODES = {R.id.slowtofast_image, R.id.slowfastslow_image, R.id.fastslowfast_image, R.id.fasttoslow_image, R.id.random_image, R.id.continuous_image};
	static final int[] DURATIONS = {R.id.fifteen_image, R.id.thirty_image, R.id.sixty_image};
	// Static because Robolectric creates the shadows itself; setUp clears it, or calls from an
	// earlier test would break ads.get(0) and the full-sequence check.
	static final List<String> ads = new ArrayList<>();
	
	/** Records what the app asks of the ad stand-in's banner. */
	@Implements(AdView.class)
	public static class Banner extends ShadowView {
		@Implementation protected void loadAd(AdRequest _request) { ads.add("loadAd"); }
		@Implementation protected void pause() { ads.add("pause"); }
		@Implementation protected void resume() { ads.add("resume"); }
		@Implementation protected void destroy() { ads.add("destroy"); }
	}
	
	@Implements(InterstitialAd.class)
	public static class Interstitial {
		/**
		 * Replacing show only records it, so this shadow runs none of the ad's full-screen
		 * callbacks.
		 */
		@Implementation protected void show(Activity _activity) { ads.add("show"); }
	}
	
	/** Fixes the draw of SketchwareUtil.getRandom. */
	@Implements(SketchwareUtil.class)
	public static class Draw {
		/**
		 * Static because getRandom is static; set it before the click that makes the draw.
		 */
		static int value;
		/**
		 * Ignores both bounds and returns value as is, even outside them.
		 */
		@Implementation public static int getRandom(int _min, int _max) { return value; }
	}
	
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	// Fetched before launch, so a test can call setHasVibrator before relaunching and can read
	// each pulse length.
	private ShadowVibrator vibrator;
	
	@Before
	public void setUp() throws Exception {
		ads.clear();
		vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		launch();
	}
	
	private void launch() throws Exception {
		controller = Launch.launch();
		activity = controller.get();
	}
	
	private View view(int _id) {
		return activity.findViewById(_id);
	}
	
	private void click(int _id) {
		view(_id).performClick();
		// Idles the main looper so work the click posts runs before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private void assertTint(int _color, int _id) {
		// Equality checks colour and mode, so an untinted view, whose filter is null, fails too.
		assertEquals(new PorterDuffColorFilter(_color, PorterDuff.Mode.MULTIPLY), ((ImageView) view(_id)).getColorFilter());
	}
	
	/** Runs the main looper for _ms of real time; returns each pulse seen as {ms since the call, length}. */
	private List<long[]> run(long _ms) throws InterruptedException {
		List<long[]> seen = new ArrayList<>();
		long begin = System.nanoTime() / 1000000;
		// now is milliseconds since begin, and each pass sleeps 5 ms, so recorded starts are
		// accurate to roughly that step.
		for (long now = 0; now < _ms; now = System.nanoTime() / 1000000 - begin) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
			// A nonzero length means a vibrate since the last reset; resetting counts each pulse
			// once, but two pulses in one pass are seen as one.
			if (vibrator.getMilliseconds() != 0) {
				seen.add(new long[] {now, vibrator.getMilliseconds()});
				ShadowVibrator.reset();
			}
		}
		return seen;
	}
	
	/** Start is shown again, and a pattern and a duration button are enabled at full alpha. */
	private void assertReadyToStartAgain() {
		assertEquals(View.VISIBLE, view(R.id.start_button).getVisibility());
		assertEquals(View.GONE, view(R.id.stop_button).getVisibility());
		for (int id : new int[] {R.id.fastslowfast_image, R.id.thirty_image}) {
			assertTrue(view(id).isEnabled());
			assertEquals(1f, view(id).getAlpha(), 0.001f);
		}
	}
	
	private static void assertNear(long _expected, long _actual) {
		// 80 ms leaves room for the 5 ms poll step and for sleeps that overrun.
		assertTrue("expected about " + _expected + " ms, was " + _actual, Math.abs(_expected - _actual) <= 80);
	}
	
	@Test
	public void startShowsManualModeAndRequestsTheBanner() {
		assertEquals("mode: manual", ((TextView) view(R.id.mode_text)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.start_button).getVisibility());
		assertEquals(View.GONE, view(R.id.stop_button).getVisibility());
		assertEquals(View.GONE, view(R.id.durations_linear).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.seekbar_linear).getVisibility());
		assertTint(CHOSEN, R.id.fifteen_image);
		assertTint(OTHER, R.id.thirty_image);
		assertTint(OTHER, R.id.random_image);
		assertTint(OTHER, R.id.start_button);
		// Element 0 is loadAd: the banner is loaded before its first resume call, as
		// bannerFollowsTheScreen also shows.
		assertEquals("loadAd", ads.get(0));
	}
	
	@Test
	public void noticeRepeatsUntilOkIsPressed() throws Exception {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert", shadowOf(alert).getTitle().toString());
		// Relaunching without pressing OK must show the notice again.
		controller.pause().stop().destroy();
		launch();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores the string "true" under key alert in the data preferences.
		assertEquals("true", activity.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("alert", ""));
		controller.pause().stop().destroy();
		launch();
		// The latest dialog is not showing, so the stored flag keeps the notice away.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
	
	@Test
	public void deviceWithoutVibratorGetsTheErrorDialog() throws Exception {
		controller.pause().stop().destroy();
		// Set on the shared shadow between launches, so only the second launch sees a device
		// without a vibrator.
		vibrator.setHasVibrator(false);
		launch();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(error).getTitle().toString());
		assertTrue(error.isShowing());
	}
	
	@Test
	public void manualPulsesFollowTheSeekbarLive() throws Exception {
		click(R.id.start_button);
		List<long[]> pulses = run(900);
		// The first pulse lasts 100 ms; later ones at the starting seekbar last 250 ms and start
		// 375 ms apart, 1.5 times their length.
		assertEquals(100, pulses.get(0)[1]);
		assertEquals(250, pulses.get(1)[1]);
		assertEquals(250, pulses.get(2)[1]);
		assertNear(375, pulses.get(2)[0] - pulses.get(1)[0]);
		for (int id : new int[] {R.id.random_image, R.id.sixty_image}) {
			assertFalse(view(id).isEnabled());
			assertEquals(0.7f, view(id).getAlpha(), 0.001f);
		}
		assertTrue(view(R.id.seekbar1).isEnabled());
		((SeekBar) view(R.id.seekbar1)).setProgress(50);
		pulses = run(750);
		assertEquals(200, pulses.get(1)[1]);
		assertNear(300, pulses.get(1)[0] - pulses.get(0)[0]);
		click(R.id.stop_button);
	}
	
	@Test
	public void speedButtonsStepTheSeekbarWithinItsRange() {
		SeekBar seekbar = (SeekBar) view(R.id.seekbar1);
		click(R.id.fast_image);
		// Fast reads 25, two slows reach 0 and stay there, and five fasts reach 100 and hold:
		// steps clamp at both ends.
		assertEquals(25, seekbar.getProgress());
		click(R.id.slow_image);
		click(R.id.slow_image);
		assertEquals(0, seekbar.getProgress());
		for (int i = 0; i < 5; i++) {
			click(R.id.fast_image);
		}
		assertEquals(100, seekbar.getProgress());
	}
	
	@Test
	public void chosenDurationIsTintedAndSetsThePhaseLength() throws Exception {
		click(R.id.sixty_image);
		assertTint(CHOSEN, R.id.sixty_image);
		assertTint(OTHER, R.id.fifteen_image);
		click(R.id.thirty_image);
		assertTint(CHOSEN, R.id.thirty_image);
		assertTint(OTHER, R.id.sixty_image);
		click(R.id.slowtofast_image);
		click(R.id.start_button);
		// At 15000 ms the second slow pulse, at 1500 ms, already starts the 500 ms phase.
		List<long[]> pulses = run(1700);
		assertEquals(2, pulses.size());
		assertEquals(750, pulses.get(1)[1]);
		click(R.id.stop_button);
	}
	
	@Test
	public void modeButtonsSelectAndPressingAgainReturnsToManual() {
		String[] names = {"slow-fast", "slow-fast-slow", "fast-slow-fast", "fast-slow", "random", "continuous"};
		for (int i = 0; i < MODES.length; i++) {
			click(MODES[i]);
			assertEquals("mode: " + names[i], ((TextView) view(R.id.mode_text)).getText().toString());
			assertEquals(View.GONE, view(R.id.seekbar_linear).getVisibility());
			// Only the first four modes show the duration row; random and continuous hide it.
			assertEquals(i < 4 ? View.VISIBLE : View.GONE, view(R.id.durations_linear).getVisibility());
			assertTint(CHOSEN, MODES[i]);
			// For i = 0 this wraps to continuous, which was never chosen and must still be
			// untinted.
			assertTint(OTHER, MODES[(i + 5) % 6]);
		}
		// Pressing the selected mode again returns to manual and shows the seekbar.
		click(R.id.continuous_image);
		assertEquals("mode: manual", ((TextView) view(R.id.mode_text)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.seekbar_linear).getVisibility());
		assertTint(OTHER, R.id.continuous_image);
		click(R.id.slowtofast_image);
		click(R.id.slowtofast_image);
		assertEquals("mode: manual", ((TextView) view(R.id.mode_text)).getText().toString());
		assertEquals(View.GONE, view(R.id.durations_linear).getVisibility());
	}
	
	@Test
	public void fastSlowFastRunsItsFivePhases() throws Exception {
		click(R.id.fastslowfast_image);
		click(R.id.start_button);
		// Runs just past the last pulse, expected at 9300 ms.
		List<long[]> pulses = run(9450);
		click(R.id.stop_button);
		// Each phase starts on the last tick of the one before: 10 × 300, 5 × 600, 2 × 1500, 5 × 600.
		long[] lengths = {150, 300, 750, 300, 150};
		// From the tick counts above: 9 × 300 = 2700, then + 4 × 600 = 5100, + 1 × 1500 = 6600, +
		// 4 × 600 = 9000.
		long[] starts = {0, 2700, 5100, 6600, 9000};
		List<long[]> phases = new ArrayList<>();
		for (long[] pulse : pulses) {
			// Keeps only the first pulse of each run of equal lengths, so its time is the phase
			// start.
			if (phases.isEmpty() || phases.get(phases.size() - 1)[1] != pulse[1]) {
				phases.add(pulse);
			}
		}
		assertEquals(lengths.length, phases.size());
		for (int i = 0; i < lengths.length; i++) {
			assertEquals(lengths[i], phases.get(i)[1]);
			assertNear(starts[i], phases.get(i)[0]);
		}
		// Each pulse lasts half its gap: 150 ms pulses are 300 ms apart, and the final one starts
		// at 9000 + 300.
		assertNear(300, pulses.get(1)[0] - pulses.get(0)[0]);
		assertNear(9300, pulses.get(pulses.size() - 1)[0]);
	}
	
	@Test
	public void randomPulsesLastTenTo250MsEachAfterWaiting1Point2Times() throws Exception {
		click(R.id.random_image);
		click(R.id.start_button);
		List<long[]> pulses = run(1500);
		click(R.id.stop_button);
		assertTrue(pulses.size() >= 4);
		boolean varied = false;
		for (int i = 0; i < pulses.size(); i++) {
			long length = pulses.get(i)[1];
			assertTrue(length >= 10 && length <= 250);
			if (i > 0) {
				// The gap before pulse i is checked against pulse i's own length with 10 ms slack:
				// a 200 ms pulse must start at least 230 ms after the one before.
				assertTrue(pulses.get(i)[0] - pulses.get(i - 1)[0] >= length * 1.2 - 10);
				varied |= length != pulses.get(0)[1];
			}
		}
		// At least one later length differs from the first, so the draw is not stuck.
		assertTrue(varied);
	}
	
	@Test
	public void continuousIsOneLongVibrationThatStopEnds() throws Exception {
		click(R.id.continuous_image);
		click(R.id.start_button);
		assertTrue(vibrator.isVibrating());
		List<long[]> pulses = run(400);
		assertEquals(1, pulses.size());
		// One vibrate with this length, so 400 ms of polling records a single pulse.
		assertEquals(999999999, pulses.get(0)[1]);
		click(R.id.stop_button);
		assertTrue(vibrator.isCancelled());
	}
	
	@Test
	@Config(shadows = Draw.class)
	public void stopCancelsTheRunAndOneDrawInThreeShowsAnAd() throws Exception {
		// With the draw fixed at 3, stopping shows no interstitial; fixed at 1, it does.
		Draw.value = 3;
		click(R.id.start_button);
		run(100);
		click(R.id.stop_button);
		assertTrue(vibrator.isCancelled());
		assertFalse(vibrator.isVibrating());
		assertReadyToStartAgain();
		// No pulse in the 600 ms after stop shows the scheduled run ended, not only the current
		// vibration.
		assertTrue(run(600).isEmpty());
		assertFalse(ads.contains("show"));
		Draw.value = 1;
		click(R.id.start_button);
		run(100);
		click(R.id.stop_button);
		assertTrue(ads.contains("show"));
	}
	
	@Test
	public void backTwiceWithin2500MsExitsAndRearmsAfter() throws Exception {
		activity.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 2600 ms is past the 2500 ms window, so the next back counts as a first press and shows a
		// second toast.
		run(2600);
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		// Inside the window now, so this press finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void leavingWhileRunningCancelsTheRun() throws Exception {
		click(R.id.start_button);
		run(100);
		// Leaving the screen without destroy must already end the run.
		controller.pause().stop();
		assertTrue(vibrator.isCancelled());
		assertReadyToStartAgain();
		assertTrue(run(600).isEmpty());
	}
	
	@Test
	public void bannerFollowsTheScreen() {
		// Launch already called loadAd and resume; stop adds nothing, and destroy ends the list.
		controller.pause().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("loadAd", "resume", "pause", "resume", "pause", "destroy"), ads);
	}
}
