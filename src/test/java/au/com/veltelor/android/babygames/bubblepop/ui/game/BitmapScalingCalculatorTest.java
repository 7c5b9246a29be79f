/*
 * Checks the calculator that fits bubble pictures to a 240 by 800 area: it hands out four column
 * positions in turn, then thirteen distinct row positions, and scales pictures to 60 px. It also
 * checks that every bubble and animal picture resource decodes.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import au.com.veltelor.android.babygames.bubblepop.domain.PoppingImage;
import au.com.veltelor.android.babygames.bubblepop.sounds.AnimalSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapScalingCalculatorTest {

	@Test
	public void gridOfFourSampleWideColumnsAndCentredRowsIsHandedOutInTurn() {
		// the 120 px sample scaled by 0.5 so that four columns fill 240 px
		BitmapScalingCalculator calculator = new BitmapScalingCalculator(RuntimeEnvironment.getApplication(), 240, 800);
		calculator.initialize();

		List<Integer> columns = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			columns.add(calculator.getRandomColumnX());
		}
		assertEquals(Set.of(0, 60, 120, 180), new HashSet<>(columns.subList(0, 4)));
		// The first four draws cover each column once and the fifth equals the first, so columns
		// come in a repeating cycle of four.
		assertEquals(columns.get(0), columns.get(4));

		// 800 / 60 - 1 rows: 12.33 rows span 740 px, 30 px left above and below
		Set<Integer> rows = new HashSet<>();
		for (int i = 0; i < 13; i++) {
			rows.add(calculator.getRandomRowY());
		}
		Set<Integer> expectedRows = new HashSet<>();
		for (int row = 0; row < 13; row++) {
			// Starts run 30, 90, up to 750, a 30 px margin plus one 60 px step per row; thirteen
			// draws must give all thirteen, so no row repeats before all are used.
			expectedRows.add(30 + 60 * row);
		}
		assertEquals(expectedRows, rows);

		Bitmap scaled = calculator.loadBitmap(PoppingImage.getRandom().getImageResourceId());
		// 60 is the 120 px picture times 0.5, the factor that makes four columns fill 240 px.
		assertEquals(60, scaled.getWidth());
		assertEquals(60, scaled.getHeight());
	}

	@Test
	public void everyPictureDecodes() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (PoppingImage image : PoppingImage.values()) {
			// The enum name is the failure message, so a failure names the picture that would not
			// decode.
			assertNotNull(image.name(), BitmapFactory.decodeResource(resources, image.getImageResourceId()));
		}
		for (AnimalSounds animal : AnimalSounds.values()) {
			assertNotNull(animal.name(), BitmapFactory.decodeResource(resources, animal.getImageResourceId()));
		}
	}
}
