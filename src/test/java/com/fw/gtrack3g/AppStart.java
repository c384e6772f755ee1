/*
 * Finds the launcher through the package manager rather than by class name, so a different
 * launcher in the manifest needs no change here. setup() and visible() take the activity through
 * creation and resume and attach its window, so the views are laid out and sized before they are
 * drawn. print walks the view tree depth first and lists each visible TextView by its resource
 * entry name with its text, or with its hint when the text is empty.
 */
package com.fw.gtrack3g;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric: the manifest's Application is created first, then
 * the launcher activity is launched as Android does it. Prints the text the screen shows and
 * writes its picture to target/start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		System.out.println(app.getClass().getName() + " started " + launcher.getName());
		View root = activity.getWindow().getDecorView();
		print(root);
		// Uses the laid-out size that visible() produced; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}

	private static void print(View view) {
		// A hidden or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Views with no id have View.NO_ID, which is -1, so they get no name;
			// getResourceEntryName would throw for them.
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(view.getClass().getSimpleName() + " " + name + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
