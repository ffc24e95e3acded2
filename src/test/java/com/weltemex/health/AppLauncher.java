/*
 * Starts from the launch intent the package manager resolves for this package and builds each
 * activity it leads to in turn. Each screen is numbered in order, its view tree is printed and a
 * 480×800 screenshot is drawn. The loop stops when TestSupport.nextIntent yields null.
 */
package com.weltemex.health;

import java.io.File;
import java.io.FileOutputStream;

import jkb.JkbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (mvn -B test -Dtest=AppLauncher): starts the server replacement, launches the
 * manifest's launcher activity and follows the screens the app opens, printing each view tree
 * and writing a screenshot to target/screens/.
 */
@RunWith(HealthTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		JkbServer.get();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// i numbers the screens in the order they open, which gives the output names such as
		// "1-AppStart".
		for (int i = 1; intent != null; i++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			String name = i + "-" + activity.getClass().getSimpleName();
			TestSupport.waitFor(() -> true);
			System.out.println("== " + name);
			print(activity.getWindow().getDecorView(), "");
			shoot(activity, name);
			intent = TestSupport.nextIntent();
		}
	}

	private static void print(View view, String indent) {
		// Only ids whose top byte is 0x7f, the app's own resource package, are looked up by name;
		// framework and unset ids print no name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void shoot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Measures and lays out the decor view at an exact 480×800 before drawing, so the bitmap
		// matches that size regardless of the current layout.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens on first use.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
