package com.mitaria.dict.enjp.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.mitaria.dict.db.DatabasePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part in starting the app: makes the app's data folder as an installer does,
 * launches the manifest's launcher activity, follows it into Main and saves Main's window as a
 * PNG. Run it with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	@Test
	public void start() throws Exception {
		// Activities open the database in this folder, which an installed app already has; here it
		// must exist before the launcher activity starts.
		new File(DatabasePaths.databaseDir).mkdirs();
		Context context = RuntimeEnvironment.getApplication();
		// The intent names whatever launcher activity the manifest declares, so the app is started
		// here the way the home screen starts it.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = launch(launch);
		// The splash opens Main at once on early launches, so after setup its started intent is
		// already recorded and can be followed.
		Activity main = launch(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();

		View window = main.getWindow().getDecorView();
		// Setup and idle have laid the decor view out; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// The first frame starts the flags' fade-in; the second is drawn once it has finished.
		drawFrame(window, bitmap);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawFrame(window, bitmap);
		File png = new File("target/main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main's window: " + png.getAbsolutePath());
	}

	/** Draws a frame stamped with the current time, as a device's renderer does. */
	private static void drawFrame(View window, Bitmap bitmap) {
		// Animations take their time from this field, so the fade shown follows the looper clock
		// that idleFor advances.
		Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		window.draw(new Canvas(bitmap));
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the component is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
