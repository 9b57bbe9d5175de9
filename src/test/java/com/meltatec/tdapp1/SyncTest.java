package com.meltatec.tdapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void serverDownShowsTheErrorDialog() throws Exception {
		ChoiceBrandActivity activity = Robolectric.buildActivity(ChoiceBrandActivity.class).setup().get();
		AppRunner.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Ошибка обновления базы данных!", org.robolectric.Shadows.shadowOf(dialog).getTitle());
	}
}
