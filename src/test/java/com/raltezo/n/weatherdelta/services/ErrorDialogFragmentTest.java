/*
 * Checks that DataLayerService.ErrorDialogFragment shows the exact Dialog handed to it through
 * setDialog. A plain FragmentActivity hosts the fragment, and idle lets the fragment transaction
 * commit and the dialog appear before the assertions run.
 */
package com.raltezo.n.weatherdelta.services;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.raltezo.n.weatherdelta.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogFragmentTest {
	@Test
	public void showsTheDialogHandedToIt() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Dialog dialog = new AlertDialog.Builder(activity).setMessage("Cannot connect").create();
		DataLayerService.ErrorDialogFragment fragment = new DataLayerService.ErrorDialogFragment();
		fragment.setDialog(dialog);
		fragment.show(activity.getSupportFragmentManager(), "error");
		Host.idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
	}
}
