/*
 * Checks how Dpad turns key events and hat-axis motion events into direction constants, and that
 * it keeps state between calls. key builds a key-down event with a chosen source. hat builds a
 * one-pointer move event from a dpad source with both hat axes set.
 */
package com.raltezo.n.weatherdelta.utils;

import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DpadTest {
	private static KeyEvent key(int code, int source) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		event.setSource(source);
		return event;
	}

	private static MotionEvent hat(float x, float y) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_HAT_X, x);
		coords.setAxisValue(MotionEvent.AXIS_HAT_Y, y);
		// The arguments give one pointer, no meta or button state, a precision of 1 on both axes,
		// and the SOURCE_DPAD source.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_DPAD, 0);
	}

	@Test
	public void readsKeysAndHatAxes() {
		Dpad dpad = new Dpad();
		assertEquals(Dpad.LEFT, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD)));
		assertEquals(Dpad.CENTER, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_DPAD)));
		assertEquals(Dpad.RIGHT, dpad.getDirectionPressed(hat(1, 0)));
		// A hat y of −1 must read as UP.
		assertEquals(Dpad.UP, dpad.getDirectionPressed(hat(0, -1)));
		// A hat at rest keeps the last direction.
		assertEquals(Dpad.UP, dpad.getDirectionPressed(hat(0, 0)));
	}

	@Test
	public void ignoresSourcesWithoutADpad() {
		Dpad dpad = new Dpad();
		dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_DOWN, InputDevice.SOURCE_DPAD));
		// A keyboard source yields −1 even right after a dpad press, so the stored direction is
		// not reported for it.
		assertEquals(-1, dpad.getDirectionPressed(key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_KEYBOARD)));
	}
}
