/*
 * Sets the bootstrap layout, then a background thread waits half a second, starts MenuActivity and
 * finishes this activity, so Back does not return to it.
 */
package au.com.veltelor.android.babygames.bubblepop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.ui.menu.MenuActivity;
import au.com.veltelor.android.babygames.bubblepop.utils.ThreadUtils;

/**
 * Shows the bootstrap screen briefly, then starts the menu screen
 */
public class BootstrapActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bootstrap);
		new Thread()
		{
			@Override
			public void run()
			{
				// Sleeping on a separate thread keeps onCreate from blocking the UI thread, so the
				// layout can be drawn while the app waits.
				ThreadUtils.sleepSafely(500L);
				startActivity(new Intent(BootstrapActivity.this, MenuActivity.class));
				BootstrapActivity.this.finish();
			}
		}.start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
