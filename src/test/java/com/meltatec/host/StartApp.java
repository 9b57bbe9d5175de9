package com.meltatec.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.meltatec.stubs.StubServers;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: the stub servers, then the manifest's launcher activity in Robolectric as
 * the host, and each activity it starts, until a screen waits for the user. That screen's visible
 * texts are printed and its picture saved as target/screen.png. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.start();
		try {
			Activity screen = AppRunner.launch();
			AppRunner.startServices();
			// Waits for push registration for up to 100 × 100 ms = 10 s. After the timeout the
			// screen is printed anyway.
			for (int i = 0; i < 100 && !GCMRegistrar.isRegisteredOnServer(screen); i++) {
				Thread.sleep(100);
			}
			System.out.println("== " + screen.getClass().getSimpleName());
			View root = screen.getWindow().getDecorView();
			printTexts(root);
			// A shown dialog is a window of its own, not under the activity's decor view. Only the
			// latest dialog is looked at.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				printTexts(dialog.getWindow().getDecorView());
			}
			// The size comes from the laid-out decor view. A width or height of 0 makes
			// createBitmap throw.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// An ARGB bitmap starts transparent and PNG keeps that, so it is filled white first.
			picture.eraseColor(Color.WHITE);
			root.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality argument has no effect.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== picture: target/screen.png");
		} finally {
			StubServers.stop();
		}
	}

	private static void printTexts(View view) {
		// A hidden view is skipped along with everything under it, so only visible text prints.
		// Empty texts are also skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
