/*
 * Sets the fields of ae directly, runs the handlers ae$5 and ae$9, and checks what the test
 * expects to find in started, offset and layouts afterwards.
 */
package com.jirbo.adcolony;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The handlers run on the ad view's stand-in, which records what they ask of it. */
@RunWith(RobolectricTestRunner.class)
public class AdViewHandlersTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void readyHandlerStartsTheAdOnlyWhenAllFourHold() {
		// Passes 0 to 3 each clear one of the four fields; pass 4 clears none, and it is the only
		// pass where both assertions expect true.
		for (int missing = 0; missing <= 4; missing++) {
			ae ad = new ae();
			ad.D = missing != 0;
			ad.d = missing != 1 ? new ae.Player() : null;
			ad.Q = missing != 2;
			ad.a_5 = missing != 3 ? new View(ctx) : null;
			new ae$5(ad).run();
			assertEquals(missing == 4, ad.started);
			assertEquals(missing == 4, ad.d != null && ad.d.m);
		}
	}

	@Test
	public void layoutHandlerPassesTheHiddenHeightLessHalfTheGapAndAlwaysRelaysOut() {
		FrameLayout root = new FrameLayout(ctx);
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// Laying the root out 200 pixels taller than the visible display frame leaves 200 pixels
		// hidden.
		root.layout(0, 0, visible.width(), visible.height() + 200);
		ae ad = new ae();
		ad.d = new ae.Player();
		ad.d.u = 100;
		ad.a_5 = new View(ctx);
		ad.a_5.layout(0, 0, 10, 40);

		new ae$9(ad, root).onGlobalLayout();
		// With u at 100 and a_5 at 40 pixels high, the offset is 200 - (100 - 40) / 2 = 170.
		assertEquals(200 - (100 - 40) / 2, ad.offset);
		assertEquals(1, ad.layouts);

		// With a_5 null the offset must keep its -1 marker, yet the layout count still rises.
		ad.a_5 = null;
		ad.offset = -1;
		new ae$9(ad, root).onGlobalLayout();
		assertEquals(-1, ad.offset);
		assertEquals(2, ad.layouts);
	}
}
