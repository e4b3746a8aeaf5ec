/*
 * Drives the device vibrator in patterns chosen with mode and duration buttons, while a seekbar
 * paces the default pattern. The start handler maps the exclusive mode flags to one of seven
 * pattern methods. All but the continuous one schedule TimerTasks on the shared _timer, run each
 * tick on the UI thread, and then either reschedule themselves or step through five fixed-rate
 * phases. The field timer holds the newest task, and that task is what the stop handler and onStop
 * cancel along with the vibrator. A banner ad loads at startup, and an interstitial may load after
 * each stop.
 */
package com.misalia.vibrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	
	
	/**
	 * One Timer, and so one background thread, carries every task scheduled here: pattern ticks
	 * and the back-press window. Each of its tasks only posts work to the UI thread, so the fields
	 * they change are read and written there.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout overall_linear;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private LinearLayout seekbar_linear;
	private LinearLayout durations_linear;
	private LinearLayout basic_modes_linear;
	private LinearLayout linear6;
	private LinearLayout linear5;
	private TextView mode_text;
	private ImageView start_button;
	private ImageView stop_button;
	private ImageView slow_image;
	private SeekBar seekbar1;
	private ImageView fast_image;
	private ImageView fifteen_image;
	private ImageView thirty_image;
	private ImageView sixty_image;
	private ImageView slowtofast_image;
	private ImageView slowfastslow_image;
	private ImageView fastslowfast_image;
	private ImageView fasttoslow_image;
	private ImageView random_image;
	private ImageView continuous_image;
	private AdView adview3;
	private InterstitialAd interstitial;
	private Vibrator vibrator;
	private AlertDialog.Builder no_vibrator_alert;
	
	private TimerTask exit_timer;
	/**
	 * Most recently scheduled pattern task. Each phase change and each simple or random step
	 * replaces it, and stopping cancels the task held here.
	 */
	private TimerTask timer;
	private TimerTask timer1;
	private TimerTask timer2;
	private TimerTask timer3;
	private TimerTask timer4;
	private TimerTask timer5;
	private SharedPreferences data;
	/**
	 * Both callbacks are assigned in initialize. The load callback reads the content callback
	 * field only when an ad arrives, by which time both are set.
	 */
	private FullScreenContentCallback _interstitial_full_screen_content_callback;
	private InterstitialAdLoadCallback _interstitial_interstitial_ad_load_callback;
	private String _ad_unit_id;
	
	/**
	 * True only during the 2.5 seconds after a first back press.
	 */
	private boolean can_exit = false;
	/**
	 * False until the first pulse of the simple or random pattern has been scheduled. That first
	 * pulse fires with no delay and later ones wait. Stop and onStop clear it, so the next start
	 * again begins at once.
	 */
	private boolean vibrated = false;
	private boolean random = false;
	private boolean continuous = false;
	/**
	 * Pulse length in ms for the random pattern, redrawn on each step. The pending task reads the
	 * field when it runs, and no new draw happens between scheduling and running.
	 */
	private double random_number = 0;
	private double show_ad_number = 0;
	private boolean can_vibrate = false;
	/**
	 * True from start until stop or onStop. onStop resets the vibrator and the controls only when
	 * this is set.
	 */
	private boolean vibrating = false;
	private boolean slowfast = false;
	private boolean slowfastslow = false;
	private boolean fastslowfast = false;
	private boolean fastslow = false;
	/**
	 * Length in ms of one ramp cycle, from the duration buttons. The ramp methods divide it by
	 * five times a phase's period to get that phase's tick count.
	 */
	private double duration = 0;
	/**
	 * Ticks done in ramp phases one to five. A phase ends when its count equals duration divided
	 * by its divisor. This is an exact double comparison, and it matches because every offered
	 * duration divides evenly, e.g. 15000/1875 is 8.
	 */
	private double t1_count = 0;
	private double t2_count = 0;
	private double t3_count = 0;
	private double t4_count = 0;
	private double t5_count = 0;
	private boolean t1 = false;
	private boolean t2 = false;
	private boolean t3 = false;
	private boolean t4 = false;
	private boolean t5 = false;
	private boolean t0 = false;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Must come before initialize, whose findViewById calls need this layout inflated.
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		// Runs before initializeLogic, which makes the first banner request.
		MobileAds.initialize(this);
		_ad_unit_id = "ca-app-pub-0000000000000000/0000000000";
		
		// Runs last because it tints, hides and queries the views and the vibrator that initialize
		// just bound.
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		overall_linear = findViewById(R.id.overall_linear);
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		linear4 = findViewById(R.id.linear4);
		seekbar_linear = findViewById(R.id.seekbar_linear);
		durations_linear = findViewById(R.id.durations_linear);
		basic_modes_linear = findViewById(R.id.basic_modes_linear);
		linear6 = findViewById(R.id.linear6);
		linear5 = findViewById(R.id.linear5);
		mode_text = findViewById(R.id.mode_text);
		start_button = findViewById(R.id.start_button);
		stop_button = findViewById(R.id.stop_button);
		slow_image = findViewById(R.id.slow_image);
		seekbar1 = findViewById(R.id.seekbar1);
		fast_image = findViewById(R.id.fast_image);
		fifteen_image = findViewById(R.id.fifteen_image);
		thirty_image = findViewById(R.id.thirty_image);
		sixty_image = findViewById(R.id.sixty_image);
		slowtofast_image = findViewById(R.id.slowtofast_image);
		slowfastslow_image = findViewById(R.id.slowfastslow_image);
		fastslowfast_image = findViewById(R.id.fastslowfast_image);
		fasttoslow_image = findViewById(R.id.fasttoslow_image);
		random_image = findViewById(R.id.random_image);
		continuous_image = findViewById(R.id.continuous_image);
		adview3 = findViewById(R.id.adview3);
		// Obtained once and shared by every pattern. hasVibrator on it decides which startup
		// dialog initializeLogic shows.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		no_vibrator_alert = new AlertDialog.Builder(this);
		// Private preferences file holding the "alert" flag, which keeps the startup notice from
		// returning once it has been acknowledged.
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		start_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Swapping the buttons and disabling the mode and duration images, dimmed to 0.7
				// alpha, keeps the flags and duration fixed while a pattern runs. The seekbar and
				// the slow and fast images stay live, and the simple pattern reads the seekbar on
				// every tick.
				start_button.setVisibility(View.GONE);
				stop_button.setVisibility(View.VISIBLE);
				random_image.setEnabled(false);
				continuous_image.setEnabled(false);
				slowtofast_image.setEnabled(false);
				slowfastslow_image.setEnabled(false);
				fastslowfast_image.setEnabled(false);
				fasttoslow_image.setEnabled(false);
				fifteen_image.setEnabled(false);
				thirty_image.setEnabled(false);
				sixty_image.setEnabled(false);
				random_image.setAlpha(0.7f);
				continuous_image.setAlpha(0.7f);
				slowtofast_image.setAlpha(0.7f);
				slowfastslow_image.setAlpha(0.7f);
				fastslowfast_image.setAlpha(0.7f);
				fasttoslow_image.setAlpha(0.7f);
				fifteen_image.setAlpha(0.7f);
				thirty_image.setAlpha(0.7f);
				sixty_image.setAlpha(0.7f);
				// Set before any pattern starts so that onStop knows to cancel it if the activity
				// leaves the screen.
				vibrating = true;
				// Flags are checked in a fixed order, with random first and the simple seekbar
				// pattern as the fallback when none is set. The toggle handlers keep at most one
				// flag true, so exactly one branch matches the selected mode.
				if (random) {
					_random_block();
				}
				else {
					if (continuous) {
						_continuous_block();
					}
					else {
						if (slowfast) {
							_slowfast_block();
						}
						else {
							if (slowfastslow) {
								_slowfastslow_block();
							}
							else {
								if (fastslowfast) {
									_fastslowfast_block();
								}
								else {
									if (fastslow) {
										_fastslow_block();
									}
									else {
										_simple_timer_block();
									}
								}
							}
						}
					}
				}
			}
		});
		
		stop_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Cancelling the vibrator first cuts off any pulse in progress. This includes the
				// long continuous one, which has no task to cancel.
				vibrator.cancel();
				// Cancels whenever a task was made, as onStop does: t0 is false between a phase
				// change and the new phase's first tick. TimerTask.cancel stops just that task;
				// the shared _timer keeps its thread.
				if (timer != null) {
					timer.cancel();
					t0 = false;
				}
				// Cleared so the next simple or random start fires its first pulse at once.
				vibrated = false;
				vibrating = false;
				stop_button.setVisibility(View.GONE);
				start_button.setVisibility(View.VISIBLE);
				random_image.setEnabled(true);
				continuous_image.setEnabled(true);
				slowtofast_image.setEnabled(true);
				slowfastslow_image.setEnabled(true);
				fastslowfast_image.setEnabled(true);
				fasttoslow_image.setEnabled(true);
				fifteen_image.setEnabled(true);
				thirty_image.setEnabled(true);
				sixty_image.setEnabled(true);
				random_image.setAlpha(1f);
				continuous_image.setAlpha(1f);
				slowtofast_image.setAlpha(1f);
				slowfastslow_image.setAlpha(1f);
				fastslowfast_image.setAlpha(1f);
				fasttoslow_image.setAlpha(1f);
				fifteen_image.setAlpha(1f);
				thirty_image.setAlpha(1f);
				sixty_image.setAlpha(1f);
				// Each stop may load an interstitial, and the load callback shows it as soon as it
				// arrives.
				_show_ad();
			}
		});
		
		slow_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Steps of 25 change the pace, and SeekBar clamps the value to its range, so a
				// press at either end changes nothing. Lower progress lengthens both the pulses
				// and the gaps of the simple pattern.
				seekbar1.setProgress(seekbar1.getProgress() - 25);
			}
		});
		
		fast_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Same step upward, which shortens the simple pattern's pulses and gaps.
				seekbar1.setProgress(seekbar1.getProgress() + 25);
			}
		});
		
		fifteen_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The CE93D8 tint marks the chosen duration and 4A148C the other two. The same
				// pair marks the selected and unselected mode images.
				fifteen_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
				thirty_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				sixty_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				// 15 seconds per ramp cycle, the same as the default set in initializeLogic.
				duration = 15000;
			}
		});
		
		thirty_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				fifteen_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				thirty_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
				sixty_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				duration = 30000;
			}
		});
		
		sixty_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				fifteen_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				thirty_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				sixty_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
				// 60 seconds. This also divides evenly by every phase divisor, e.g. 60000/1875 is
				// 32.
				duration = 60000;
			}
		});
		
		slowtofast_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Each mode handler has this shape: dim the other mode images, clear their flags,
				// then toggle its own. Turning a ramp mode on hides the seekbar, which only the
				// simple pattern reads, and shows the duration row.
				random_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				continuous_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowfastslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fastslowfast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fasttoslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				durations_linear.setVisibility(View.VISIBLE);
				continuous = false;
				random = false;
				slowfastslow = false;
				fastslowfast = false;
				fastslow = false;
				// A second tap on the active mode turns it off and leaves every flag false, so
				// start falls through to the simple pattern and the seekbar returns.
				if (slowfast) {
					seekbar_linear.setVisibility(View.VISIBLE);
					durations_linear.setVisibility(View.GONE);
					slowtofast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
					slowfast = false;
					_mode("manual");
				}
				else {
					seekbar_linear.setVisibility(View.GONE);
					slowtofast_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
					slowfast = true;
					_mode("slow-fast");
				}
			}
		});
		
		slowfastslow_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				random_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				continuous_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowtofast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fastslowfast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fasttoslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				durations_linear.setVisibility(View.VISIBLE);
				continuous = false;
				slowfast = false;
				random = false;
				fastslowfast = false;
				fastslow = false;
				if (slowfastslow) {
					seekbar_linear.setVisibility(View.VISIBLE);
					durations_linear.setVisibility(View.GONE);
					slowfastslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
					slowfastslow = false;
					_mode("manual");
				}
				else {
					seekbar_linear.setVisibility(View.GONE);
					slowfastslow_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
					slowfastslow = true;
					_mode("slow-fast-slow");
				}
			}
		});
		
		fastslowfast_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				random_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				continuous_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowtofast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowfastslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fasttoslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				durations_linear.setVisibility(View.VISIBLE);
				continuous = false;
				slowfast = false;
				slowfastslow = false;
				random = false;
				fastslow = false;
				if (fastslowfast) {
					seekbar_linear.setVisibility(View.VISIBLE);
					durations_linear.setVisibility(View.GONE);
					fastslowfast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
					fastslowfast = false;
					_mode("manual");
				}
				else {
					seekbar_linear.setVisibility(View.GONE);
					fastslowfast_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
					fastslowfast = true;
					_mode("fast-slow-fast");
				}
			}
		});
		
		fasttoslow_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				random_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				continuous_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowtofast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowfastslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fastslowfast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				durations_linear.setVisibility(View.VISIBLE);
				continuous = false;
				slowfast = false;
				slowfastslow = false;
				fastslowfast = false;
				random = false;
				if (fastslow) {
					seekbar_linear.setVisibility(View.VISIBLE);
					durations_linear.setVisibility(View.GONE);
					fasttoslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
					fastslow = false;
					_mode("manual");
				}
				else {
					seekbar_linear.setVisibility(View.GONE);
					fasttoslow_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
					fastslow = true;
					_mode("fast-slow");
				}
			}
		});
		
		random_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				continuous_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowtofast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowfastslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fastslowfast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fasttoslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				// Random and continuous modes never read duration, so the duration row is hidden
				// whichever way the toggle goes.
				durations_linear.setVisibility(View.GONE);
				continuous = false;
				slowfast = false;
				slowfastslow = false;
				fastslowfast = false;
				fastslow = false;
				if (random) {
					seekbar_linear.setVisibility(View.VISIBLE);
					random_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
					random = false;
					_mode("manual");
				}
				else {
					seekbar_linear.setVisibility(View.GONE);
					random_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
					random = true;
					_mode("random");
				}
			}
		});
		
		continuous_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				random_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowtofast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				slowfastslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fastslowfast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				fasttoslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
				durations_linear.setVisibility(View.GONE);
				random = false;
				slowfast = false;
				slowfastslow = false;
				fastslowfast = false;
				fastslow = false;
				if (continuous) {
					seekbar_linear.setVisibility(View.VISIBLE);
					continuous_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
					continuous = false;
					_mode("manual");
				}
				else {
					seekbar_linear.setVisibility(View.GONE);
					continuous_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
					continuous = true;
					_mode("continuous");
				}
			}
		});
		
		// Built once here and reused by every load that _show_ad starts.
		_interstitial_interstitial_ad_load_callback = new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				// The ad is shown the moment it loads, with the empty-bodied content callback
				// attached first.
				interstitial = interstitialAd;
				if (interstitial != null) {
					interstitial.setFullScreenContentCallback(_interstitial_full_screen_content_callback);
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Error: " + "InterstitialAd interstitial hasn't been loaded yet!");
				}
				if (interstitial != null) {
					interstitial.show(MainActivity.this);
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Error: " + "InterstitialAd interstitial hasn't been loaded yet!");
				}
			}
			// A failed load is ignored: nothing is shown, and no retry is made.
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
			}
		};
		
		// Every handler is empty, so showing, dismissing or failing to show an interstitial
		// changes no state here.
		_interstitial_full_screen_content_callback = new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
			}
			@Override
			public void onAdDismissedFullScreenContent() {
			}
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
			}
		};
	}
	
	private void initializeLogic() {
		// Puts the screen in its idle state: only start is visible, durations are hidden, the mode
		// is manual, the duration is 15 s, and the tints match those choices.
		stop_button.setVisibility(View.GONE);
		durations_linear.setVisibility(View.GONE);
		mode_text.setText("mode: manual");
		can_exit = false;
		vibrated = false;
		random = false;
		continuous = false;
		vibrating = false;
		duration = 15000;
		t1_count = 0;
		t2_count = 0;
		t3_count = 0;
		t4_count = 0;
		t5_count = 0;
		start_button.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		stop_button.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
		slow_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
		fast_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
		random_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		continuous_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		slowtofast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		slowfastslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		fastslowfast_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		fasttoslow_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		fifteen_image.setColorFilter(0xFFCE93D8, PorterDuff.Mode.MULTIPLY);
		thirty_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		sixty_image.setColorFilter(0xFF4A148C, PorterDuff.Mode.MULTIPLY);
		// Both dialogs share one builder, but only one branch runs per launch, so neither
		// overwrites the other.
		if (!vibrator.hasVibrator()) {
			no_vibrator_alert.setTitle("Error");
			no_vibrator_alert.setMessage("This device does not have a vibrator, therefore this app will not perform correctly.");
			no_vibrator_alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface _dialog, int _which) {
					
				}
			});
			no_vibrator_alert.create().show();
		}
		else {
			// The notice shows on each launch until its button has been tapped once. Dismissing it
			// any other way stores nothing, so it returns on the next launch.
			if (!data.getString("alert", "").equals("true")) {
				no_vibrator_alert.setTitle("Alert");
				no_vibrator_alert.setMessage("Vibration strength is determined by your device. If the vibration is not strong enough it is due to the vibrator within your device.");
				no_vibrator_alert.setPositiveButton("OK, Got It!", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface _dialog, int _which) {
						// commit writes synchronously, so the flag is saved before this click
						// handler returns.
						data.edit().putString("alert", "true").commit();
					}
				});
				no_vibrator_alert.create().show();
			}
		}
		// Banner request, made after MobileAds.initialize in onCreate.
		adview3.loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * A first back press opens a 2500 ms window, and a second press inside that window finishes
	 * the activity. The exit_timer task closes the window by clearing can_exit on the UI thread.
	 */
	@Override
	public void onBackPressed() {
		if (can_exit) {
			finish();
		}
		else {
			can_exit = true;
			SketchwareUtil.showMessage(getApplicationContext(), "Press back again to exit");
			exit_timer = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							can_exit = false;
						}
					});
				}
			};
			// Each first press schedules a new reset task. Presses inside the window take the
			// finish branch and schedule nothing.
			_timer.schedule(exit_timer, 2500);
		}
	}
	
	/**
	 * Leaving the screen stops a running pattern and restores the controls, like the stop handler
	 * but without loading an ad. When nothing is running it does nothing beyond the superclass
	 * call.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (vibrating) {
			vibrator.cancel();
			// continuous mode never creates a timer
			if (timer != null) {
				timer.cancel();
			}
			vibrated = false;
			vibrating = false;
			stop_button.setVisibility(View.GONE);
			start_button.setVisibility(View.VISIBLE);
			random_image.setEnabled(true);
			continuous_image.setEnabled(true);
			slowtofast_image.setEnabled(true);
			slowfastslow_image.setEnabled(true);
			fastslowfast_image.setEnabled(true);
			fasttoslow_image.setEnabled(true);
			fifteen_image.setEnabled(true);
			thirty_image.setEnabled(true);
			sixty_image.setEnabled(true);
			seekbar1.setEnabled(true);
			slow_image.setEnabled(true);
			fast_image.setEnabled(true);
			random_image.setAlpha(1f);
			continuous_image.setAlpha(1f);
			slowtofast_image.setAlpha(1f);
			slowfastslow_image.setAlpha(1f);
			fastslowfast_image.setAlpha(1f);
			fasttoslow_image.setAlpha(1f);
			fifteen_image.setAlpha(1f);
			thirty_image.setAlpha(1f);
			sixty_image.setAlpha(1f);
			slow_image.setAlpha(1f);
			fast_image.setAlpha(1f);
		}
	}
	
	/**
	 * Timer.cancel ends the shared thread and drops every pending task, including a pending
	 * back-press reset. _timer cannot schedule anything afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
		if (adview3 != null) {
			adview3.destroy();
		}
	}
	
	/**
	 * Pauses the banner while the activity is in the background, and onResume resumes it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (adview3 != null) {
			adview3.pause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adview3 != null) {
			adview3.resume();
		}
	}
	
	/**
	 * Self-rescheduling pulse loop paced by the seekbar. The first call pulses max minus progress
	 * ms at once. Each later call waits (max + 150 - progress) * 1.5 ms and then pulses max + 150
	 * - progress ms, so each pulse fills two thirds of its period. Progress is read both when a
	 * step is scheduled and when its task runs.
	 */
	public void _simple_timer_block() {
		t0 = true;
		if (vibrated) {
			timer = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							vibrator.vibrate(seekbar1.getMax() + 150 - seekbar1.getProgress());
							_simple_timer_block();
						}
					});
				}
			};
			// With a max of 100 and progress 25, the pulse is 225 ms and the delay 337.5 ms, which
			// the int cast cuts to 337.
			_timer.schedule(timer, (int)((seekbar1.getMax() + 150 - seekbar1.getProgress()) * 1.5));
		}
		else {
			vibrated = true;
			timer = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							vibrator.vibrate(seekbar1.getMax() - seekbar1.getProgress());
							_simple_timer_block();
						}
					});
				}
			};
			// Delay 0 gives the immediate first pulse. The task then calls this method again, and
			// that call takes the delayed branch.
			_timer.schedule(timer, 0);
		}
	}
	
	
	/**
	 * Each pulse lasts random_number ms and is scheduled 1.2 times that long after the previous
	 * step, so about five sixths of each gap vibrates. A draw of 100, for example, waits 120 ms
	 * and then pulses 100 ms. The first pulse fires at once, as in the simple pattern, and each
	 * task calls this method again after vibrating, which draws the next length.
	 */
	public void _random_block() {
		random_number = SketchwareUtil.getRandom(10, 250);
		t0 = true;
		if (vibrated) {
			timer = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							vibrator.vibrate((long)(random_number));
							_random_block();
						}
					});
				}
			};
			_timer.schedule(timer, (int)(random_number * 1.2));
		}
		else {
			vibrated = true;
			timer = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							vibrator.vibrate((long)(random_number));
							_random_block();
						}
					});
				}
			};
			_timer.schedule(timer, 0);
		}
	}
	
	
	/**
	 * A single vibrate call of 999999999 ms, about 11.6 days, instead of a loop. In this code,
	 * only vibrator.cancel in the stop handler or onStop ends it early, and the timer field is
	 * left as it was.
	 */
	public void _continuous_block() {
		vibrator.vibrate(999999999);
	}
	
	
	/**
	 * Loads an interstitial only when SketchwareUtil.getRandom with bounds 1 and 3 returns 1.
	 * _ad_unit_id is set in onCreate, before any click can arrive here.
	 */
	public void _show_ad() {
		show_ad_number = SketchwareUtil.getRandom(1, 3);
		if (show_ad_number == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(MainActivity.this, _ad_unit_id, adRequest, _interstitial_interstitial_ad_load_callback);
		}
	}
	
	
	/**
	 * Five fixed-rate phases that speed up, each pulse about half its period: 750/1500, 500/1000,
	 * 300/600, 188/375 and 150/300 ms. A phase ends on the tick where its count equals duration
	 * over five times its period. With 15000 ms that is 2, 3, 5, 8 and 10 ticks.
	 */
	public void _slowfast_block() {
		// Counts are reset on every cycle because each phase compares with ==. A count left at its
		// target from the last cycle would step past it, and its phase would never end.
		t1_count = 0;
		t2_count = 0;
		t3_count = 0;
		t4_count = 0;
		t5_count = 0;
		timer = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						t0 = true;
						vibrator.vibrate(750);
						t1_count++;
						if (t1_count == (duration / 7500)) {
							// Here the field is still this phase's task, so cancelling it stops
							// further ticks before the field is pointed at the next phase.
							timer.cancel();
							t0 = false;
							// Scheduled from inside this tick, so the next phase's first tick
							// follows straight after the last tick of this one.
							timer = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											t0 = true;
											vibrator.vibrate(500);
											t2_count++;
											if (t2_count == (duration / 5000)) {
												timer.cancel();
												t0 = false;
												timer = new TimerTask() {
													@Override
													public void run() {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																t0 = true;
																vibrator.vibrate(300);
																t3_count++;
																if (t3_count == (duration / 3000)) {
																	timer.cancel();
																	t0 = false;
																	timer = new TimerTask() {
																		@Override
																		public void run() {
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					t0 = true;
																					vibrator.vibrate(188);
																					t4_count++;
																					if (t4_count == (duration / 1875)) {
																						timer.cancel();
																						t0 = false;
																						timer = new TimerTask() {
																							@Override
																							public void run() {
																								runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										t0 = true;
																										vibrator.vibrate(150);
																										t5_count++;
																										if (t5_count == (duration / 1500)) {
																											timer.cancel();
																											t0 = false;
																											// Restarting resets the counts and begins phase one
																											// at once, so the cycle repeats until it is stopped.
																											_slowfast_block();
																										}
																									}
																								});
																							}
																						};
																						// A delay of 0 starts the next phase at once.
																						_timer.scheduleAtFixedRate(timer, 0, 300);
																					}
																				}
																			});
																		}
																	};
																	_timer.scheduleAtFixedRate(timer, 0, 375);
																}
															}
														});
													}
												};
												_timer.scheduleAtFixedRate(timer, 0, 600);
											}
										}
									});
								}
							};
							_timer.scheduleAtFixedRate(timer, 0, 1000);
						}
					}
				});
			}
		};
		_timer.scheduleAtFixedRate(timer, 0, 1500);
	}
	
	
	/**
	 * Same phase scheme, slow at both ends: 750/1500, 300/600, 150/300, 300/600 and 750/1500 ms.
	 * Phases end at duration/7500, /3000, /1500, /3000 and /7500 ticks, which for 60000 ms gives
	 * 8, 20, 40, 20 and 8.
	 */
	public void _slowfastslow_block() {
		t1_count = 0;
		t2_count = 0;
		t3_count = 0;
		t4_count = 0;
		t5_count = 0;
		timer = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						t0 = true;
						vibrator.vibrate(750);
						t1_count++;
						if (t1_count == (duration / 7500)) {
							timer.cancel();
							t0 = false;
							timer = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											t0 = true;
											vibrator.vibrate(300);
											t2_count++;
											if (t2_count == (duration / 3000)) {
												timer.cancel();
												t0 = false;
												timer = new TimerTask() {
													@Override
													public void run() {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																t0 = true;
																vibrator.vibrate(150);
																t3_count++;
																if (t3_count == (duration / 1500)) {
																	timer.cancel();
																	t0 = false;
																	timer = new TimerTask() {
																		@Override
																		public void run() {
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					t0 = true;
																					vibrator.vibrate(300);
																					t4_count++;
																					if (t4_count == (duration / 3000)) {
																						timer.cancel();
																						t0 = false;
																						timer = new TimerTask() {
																							@Override
																							public void run() {
																								runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										t0 = true;
																										vibrator.vibrate(750);
																										t5_count++;
																										if (t5_count == (duration / 7500)) {
																											timer.cancel();
																											t0 = false;
																											_slowfastslow_block();
																										}
																									}
																								});
																							}
																						};
																						_timer.scheduleAtFixedRate(timer, 0, 1500);
																					}
																				}
																			});
																		}
																	};
																	_timer.scheduleAtFixedRate(timer, 0, 600);
																}
															}
														});
													}
												};
												_timer.scheduleAtFixedRate(timer, 0, 300);
											}
										}
									});
								}
							};
							_timer.scheduleAtFixedRate(timer, 0, 600);
						}
					}
				});
			}
		};
		_timer.scheduleAtFixedRate(timer, 0, 1500);
	}
	
	
	/**
	 * Same scheme, with periods of 300, 600, 1500, 600 and 300 ms and counts of duration/1500,
	 * /3000, /7500, /3000 and /1500. Each phase again lasts duration/5.
	 */
	public void _fastslowfast_block() {
		t1_count = 0;
		t2_count = 0;
		t3_count = 0;
		t4_count = 0;
		t5_count = 0;
		timer = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						t0 = true;
						vibrator.vibrate(150);
						t1_count++;
						// With 30000 ms the five phases run 20, 10, 4, 10 and 20 ticks.
						if (t1_count == (duration / 1500)) {
							timer.cancel();
							t0 = false;
							timer = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											t0 = true;
											vibrator.vibrate(300);
											t2_count++;
											if (t2_count == (duration / 3000)) {
												timer.cancel();
												t0 = false;
												timer = new TimerTask() {
													@Override
													public void run() {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																t0 = true;
																vibrator.vibrate(750);
																t3_count++;
																if (t3_count == (duration / 7500)) {
																	timer.cancel();
																	t0 = false;
																	timer = new TimerTask() {
																		@Override
																		public void run() {
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					t0 = true;
																					vibrator.vibrate(300);
																					t4_count++;
																					if (t4_count == (duration / 3000)) {
																						timer.cancel();
																						t0 = false;
																						timer = new TimerTask() {
																							@Override
																							public void run() {
																								runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										t0 = true;
																										vibrator.vibrate(150);
																										t5_count++;
																										if (t5_count == (duration / 1500)) {
																											timer.cancel();
																											t0 = false;
																											_fastslowfast_block();
																										}
																									}
																								});
																							}
																						};
																						_timer.scheduleAtFixedRate(timer, 0, 300);
																					}
																				}
																			});
																		}
																	};
																	_timer.scheduleAtFixedRate(timer, 0, 600);
																}
															}
														});
													}
												};
												_timer.scheduleAtFixedRate(timer, 0, 1500);
											}
										}
									});
								}
							};
							_timer.scheduleAtFixedRate(timer, 0, 600);
						}
					}
				});
			}
		};
		_timer.scheduleAtFixedRate(timer, 0, 300);
	}
	
	
	/**
	 * Reverse of the slow-fast ramp, with pulses lengthening phase by phase: 150/300, 188/375,
	 * 300/600, 500/1000 and 750/1500 ms. With 30000 ms the phases take 20, 16, 10, 6 and 4 ticks.
	 */
	public void _fastslow_block() {
		t1_count = 0;
		t2_count = 0;
		t3_count = 0;
		t4_count = 0;
		t5_count = 0;
		timer = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						t0 = true;
						vibrator.vibrate(150);
						t1_count++;
						if (t1_count == (duration / 1500)) {
							timer.cancel();
							t0 = false;
							timer = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											t0 = true;
											vibrator.vibrate(188);
											t2_count++;
											if (t2_count == (duration / 1875)) {
												timer.cancel();
												t0 = false;
												timer = new TimerTask() {
													@Override
													public void run() {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																t0 = true;
																vibrator.vibrate(300);
																t3_count++;
																if (t3_count == (duration / 3000)) {
																	timer.cancel();
																	t0 = false;
																	timer = new TimerTask() {
																		@Override
																		public void run() {
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					t0 = true;
																					vibrator.vibrate(500);
																					t4_count++;
																					if (t4_count == (duration / 5000)) {
																						timer.cancel();
																						t0 = false;
																						timer = new TimerTask() {
																							@Override
																							public void run() {
																								runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										t0 = true;
																										vibrator.vibrate(750);
																										t5_count++;
																										if (t5_count == (duration / 7500)) {
																											timer.cancel();
																											t0 = false;
																											// Restarts from the fast end with fresh counts, so
																											// the cycle repeats until it is stopped.
																											_fastslow_block();
																										}
																									}
																								});
																							}
																						};
																						_timer.scheduleAtFixedRate(timer, 0, 1500);
																					}
																				}
																			});
																		}
																	};
																	_timer.scheduleAtFixedRate(timer, 0, 1000);
																}
															}
														});
													}
												};
												_timer.scheduleAtFixedRate(timer, 0, 600);
											}
										}
									});
								}
							};
							_timer.scheduleAtFixedRate(timer, 0, 375);
						}
					}
				});
			}
		};
		_timer.scheduleAtFixedRate(timer, 0, 300);
	}
	
	
	public void _mode(final String _m) {
		// Only the label changes. The flags that start reads are set by the calling handler.
		mode_text.setText("mode: ".concat(_m));
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// Window coordinates, not screen coordinates. Index 0 is x.
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		// Index 1 of the same window-coordinate pair is y.
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive: nextInt(max - min + 1) yields 0 to max - min, so getRandom(1,
		// 3) gives 1, 2 or 3. If max is below min, the bound is not positive and nextInt throws
		// IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// getCheckedItemPositions can hold positions whose value is false, so only true
			// entries are copied. Keys come out in ascending order, widened to double.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels by the display density, e.g. 10 dp is 20 px at density 2.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
