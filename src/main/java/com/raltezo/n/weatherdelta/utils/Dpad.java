package com.raltezo.n.weatherdelta.utils;

import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns D-pad key events and hat-axis motion events into the UP, LEFT, RIGHT, DOWN or CENTER
 * codes.
 */
public class Dpad {
	private static String TAG = "DPAD";
	/**
	 * This field is kept between calls, so an event that matches no direction returns the last
	 * direction seen. Only events from a source without a D-pad return -1.
	 */
	int directionPressed = -1;
	static final int UP = 0;
	static final int LEFT = 1;
	static final int RIGHT = 2;
	static final int DOWN = 3;
	static final int CENTER = 4;

	public int getDirectionPressed(InputEvent event) {
		if (!isDpadDevice(event)) {
			return -1;
		}

		// If the input event is a MotionEvent, check its hat axis values.
		if (event instanceof MotionEvent) {

			// Use the hat axis value to find the D-pad direction
			MotionEvent motionEvent = (MotionEvent) event;
			// Only exact values of -1 or 1 count. X is checked first, so a diagonal reports LEFT
			// or RIGHT.
			float xaxis = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X);
			float yaxis = motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y);

			// Check if the AXIS_HAT_X value is -1 or 1, and set the D-pad
			// LEFT and RIGHT direction accordingly.
			if (Float.compare(xaxis, -1.0f) == 0) {
				directionPressed = LEFT;
			} else if (Float.compare(xaxis, 1.0f) == 0) {
				directionPressed = RIGHT;
			}
			// Check if the AXIS_HAT_Y value is -1 or 1, and set the D-pad
			// UP and DOWN direction accordingly.
			else if (Float.compare(yaxis, -1.0f) == 0) {
				directionPressed = UP;
			} else if (Float.compare(yaxis, 1.0f) == 0) {
				directionPressed = DOWN;
			}
		}

		// If the input event is a KeyEvent, check its key code.
		else if (event instanceof KeyEvent) {

			// Use the key code to find the D-pad direction.
			KeyEvent keyEvent = (KeyEvent) event;
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				directionPressed = LEFT;
			} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				directionPressed = RIGHT;
			} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				directionPressed = UP;
			} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				directionPressed = DOWN;
			} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				directionPressed = CENTER;
			}
		}
		Log.d(TAG, "Direction " + directionPressed + " pressed");
		return directionPressed;
	}

	/**
	 * The source is a bitmask, and every SOURCE_DPAD bit has to be set.
	 */
	public static boolean isDpadDevice(InputEvent event) {
		// Check that input comes from a device with directional pads.
		if ((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
			Log.d(TAG, "Dpad Device");
			return true;
		} else {
			Log.d(TAG, "This is not a dpad device");
			return false;
		}
	}
}
