/*
 * Starts the app in Robolectric the way a phone's launcher would and captures what the start
 * screen shows. launch finds the package's launch intent and loads the activity class it names by
 * reflection; MainActivityTest reuses it for every test. start prints the mode text and any
 * showing dialog, then renders the window into a PNG file.
 */
package com.misalia.vibrator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start, as a phone's launcher does it: run by name with `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	
	/** Creates the manifest's launcher activity and takes it through create, start, resume and visible. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the intent, so this follows whichever activity the manifest marks
		// as launcher.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		// Runs the tasks queued on the main looper during launch, so the returned activity has
		// settled.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
	
	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		System.out.println(((TextView) activity.findViewById(R.id.mode_text)).getText());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog is null when no dialog was ever built, and a dismissed one is
		// skipped.
		if (dialog != null && dialog.isShowing()) {
			System.out.println(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; native graphics mode lets draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as target/screen.png");
	}
}
