/*
 * Launches the app as the launcher does and saves the -Durl station first if one is given. It
 * idles the main looper every 100 ms until the screen shows a location or the start button gets
 * its listener, for at most 300 rounds. It then prints the text of every visible, non-empty
 * TextView depth first and writes a PNG of the whole window to -Dpng, or to target/screen.png by
 * default. It asserts nothing.
 */
package ales.veluscek.weatherstation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, with the station URL of -Durl saved first, prints the texts
 * of the main screen once it is filled and writes its picture to -Dpng (README: the start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("url", "");
		if (!url.isEmpty()) {
			RuntimeEnvironment.getApplication().getSharedPreferences(WeatherStationActivity.MY_PREFS, 0).edit().putString("ws_url_1", url).commit();
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WeatherStationActivity activity = Robolectric.buildActivity(WeatherStationActivity.class, launch).setup().get();
		View button = activity.findViewById(R.id.GumbSetLocation);
		// After 300 × 100 ms = 30 seconds it goes on even if nothing has loaded.
		for (int i = 0; i < 300 && ((TextView) activity.findViewById(R.id.location)).length() == 0 && !button.hasOnClickListeners(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the window's measured size, which needs native graphics mode to draw
		// real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void print(View view) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).length() > 0) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
