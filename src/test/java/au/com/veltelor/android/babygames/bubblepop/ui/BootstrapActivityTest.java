/*
 * Checks the first screen the launcher opens: it shows the app's name as its first view, and
 * within a second it has opened the menu and been destroyed.
 */
package au.com.veltelor.android.babygames.bubblepop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.veltelor.android.babygames.bubblepop.PhoneTestBase;
import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.ui.menu.MenuActivity;

import org.junit.Test;

public class BootstrapActivityTest extends PhoneTestBase {

	@Test
	public void launcherShowsTheBootstrapScreenThenStartsTheMenuAndFinishes() {
		phone.launch();
		Activity bootstrap = phone.current();
		assertTrue(bootstrap instanceof BootstrapActivity);
		// The title is found by position, as the first child of the content root, since it is not
		// looked up by an id.
		TextView title = (TextView) ((ViewGroup) bootstrap.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(bootstrap.getString(R.string.app_name), title.getText().toString());

		phone.waitFor(1000);

		assertTrue(phone.current() instanceof MenuActivity);
		assertTrue(bootstrap.isDestroyed());
	}
}
