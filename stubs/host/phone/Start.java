/*
 * The game's start on the Robolectric phone (see Phone): launches the manifest's launcher activity
 * and plays the actions given in -Dstart, in order: tap:ID_NAME, touch:X,Y, wait:MILLIS, back.
 * After the launch and after each action it writes what the screen shows to
 * target/start/screen-N.png and prints the toasts, started activities and intents, and sounds.
 */
package phone;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final long LAUNCH_MILLIS = 3000;
	private static final long SETTLE_MILLIS = 300;

	@Test
	public void start() throws IOException {
		Phone phone = new Phone();
		phone.launch();
		phone.waitFor(LAUNCH_MILLIS);
		show(phone, 0, "launch");
		int step = 0;
		for (String action : System.getProperty("start", "").trim().split("\\s+")) {
			if (action.isEmpty()) {
				continue;
			}
			String[] words = action.split(":", 2);
			switch (words[0]) {
				case "tap":
					phone.tap(words[1]);
					break;
				case "touch":
					String[] point = words[1].split(",");
					phone.touch(Integer.parseInt(point[0]), Integer.parseInt(point[1]));
					break;
				case "wait":
					phone.waitFor(Long.parseLong(words[1]));
					break;
				case "back":
					phone.back();
					break;
				default:
					throw new IllegalArgumentException("Unknown action [" + action + "]: tap:ID_NAME, touch:X,Y, wait:MILLIS or back");
			}
			phone.waitFor(SETTLE_MILLIS);
			show(phone, ++step, action);
		}
		phone.close();
	}

	private static void show(Phone phone, int step, String action) throws IOException {
		File png = new File("target/start/screen-" + step + ".png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			phone.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] " + action + " -> " + phone.current().getClass().getSimpleName() + ", " + png + "; " + phone.report());
	}
}
