/*
 * Launches one of the app's launcher activities the way the system would: it resolves a
 * MAIN/LAUNCHER intent for the package and builds the matching class with that intent. After
 * animations have run, it prints every visible non-empty text in the view tree. It then lays the
 * window out at 480×800, draws it into a bitmap and saves it as a PNG under target/. The lanceur
 * system property picks the launcher, ObmeZa by default, and an unknown name throws.
 */
package com.minotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a launcher of the manifest as Android would, prints the texts of its screen and writes
 * a picture of it to target/. Run: mvn test -Dtest=Demarrer -Dlanceur=ObmeZa (or MainPodometer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrer {

	@Test
	public void demarrer() throws Exception {
		String lanceur = System.getProperty("lanceur", "ObmeZa");
		// The database lives under target/bdd, so it persists between runs, unlike the tests'
		// temporary folders.
		new File("target/bdd").mkdirs();
		BDD.REPERTOIRE_BDD = new File("target/bdd").getAbsolutePath() + "/";
		// the device's clock is this machine's
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obmeza");
		for (ResolveInfo ri : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
			// Matched on the class name's suffix after a dot, so the property takes a simple class
			// name.
			if (ri.activityInfo.name.endsWith("." + lanceur)) {
				intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				@SuppressWarnings("unchecked")
				Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
				Activity activite = Robolectric.buildActivity(classe, intent).setup().get();
				// the tiles slide in for one second
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				View racine = activite.getWindow().getDecorView();
				System.out.println("== " + ri.activityInfo.name);
				Textes(racine);
				// Measure and layout are forced at a fixed size because nothing is shown on a real
				// screen here.
				racine.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				racine.layout(0, 0, 480, 800);
				Bitmap image = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
				racine.draw(new Canvas(image));
				FileOutputStream png = new FileOutputStream("target/" + lanceur + ".png");
				image.compress(Bitmap.CompressFormat.PNG, 100, png);
				png.close();
				System.out.println("== target/" + lanceur + ".png");
				// Only the first matching launcher is handled.
				return;
			}
		}
		throw new IllegalArgumentException("no launcher " + lanceur);
	}

	private static void Textes(View v) {
		// Cleared so a lingering animation does not affect drawing. A hidden or gone view stops
		// the walk, together with its children.
		v.clearAnimation();
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Textes(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
