/*
 * Stand-in surface for Robolectric, whose SurfaceView holder never calls back and lends no canvas;
 * named in robolectric.properties. The holder calls surfaceCreated and surfaceChanged once the
 * view is laid out and surfaceDestroyed when it is detached, lends a Canvas over a Bitmap of the
 * view's size and keeps the last frame posted. Like a real surface it lies below the window, which
 * shows it through the hole that the view leaves.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {

	@RealObject
	private SurfaceView surfaceView;
	private FrameHolder holder;

	@Implementation
	@Override
	public SurfaceHolder getHolder() {
		if (holder == null) {
			holder = new FrameHolder();
			surfaceView.addOnLayoutChangeListener(holder);
			surfaceView.addOnAttachStateChangeListener(holder);
		}
		return holder;
	}

	@Implementation
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	/**
	 * The last frame posted, or null before the first.
	 */
	public Bitmap getFrame() {
		return holder == null ? null : holder.frame;
	}

	private static class FrameHolder extends FakeSurfaceHolder implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener {

		private volatile Bitmap bitmap;
		private volatile Bitmap frame;

		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			int width = right - left;
			int height = bottom - top;
			// The bitmap is made only once: a later resize keeps the first size and calls no
			// surfaceChanged, unlike Android, which resizes the surface and calls it.
			if (bitmap == null && width > 0 && height > 0) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				for (Callback callback : new ArrayList<>(getCallbacks())) {
					callback.surfaceCreated(this);
					callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
				}
			}
		}

		@Override
		public void onViewAttachedToWindow(View view) {
		}

		@Override
		public void onViewDetachedFromWindow(View view) {
			if (bitmap != null) {
				for (Callback callback : new ArrayList<>(getCallbacks())) {
					callback.surfaceDestroyed(this);
				}
				bitmap = null;
			}
		}

		@Override
		public Canvas lockCanvas() {
			Bitmap surface = bitmap;
			return surface == null ? null : new Canvas(surface);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			Bitmap surface = bitmap;
			if (surface != null) {
				frame = surface.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}
}
