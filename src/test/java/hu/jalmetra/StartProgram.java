/*
 * Runs the app instead of checking it: AppRun.start brings up the launcher, and the test then
 * writes the foreground Activity's class name and its web view HTML to files, plus a PNG of the
 * window when native graphics is on. Runner turns on native graphics before RobolectricTestRunner
 * is built. The setting is made inside a static call in the super argument, because Java lets no
 * other code run before the superclass constructor.
 */
package hu.jalmetra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the program: the launcher MySplashActivity in Robolectric, with the stub server on this
 * machine and the app's settings pointed at it. Writes what the screen then shows under
 * <build dir>/start/: foreground.txt (the foreground Activity), page.html (the HTML its web view
 * got) and window.png (the window, where Robolectric can draw: native graphics on x86_64).
 * Run: mvn -q test -Dtest=StartProgram
 */
@RunWith(StartProgram.Runner.class)
public class StartProgram {

	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(nativeGraphicsWhereDrawable(testClass));
		}

		/**
		 * Returns the class unchanged. Only on amd64 or x86_64 does it also switch Robolectric to
		 * native graphics; other machines keep the default mode and write no PNG.
		 */
		private static Class<?> nativeGraphicsWhereDrawable(Class<?> c) {
			String arch = System.getProperty("os.arch");
			if ("amd64".equals(arch) || "x86_64".equals(arch))
				System.setProperty("robolectric.graphicsMode", "NATIVE");
			return c;
		}
	}

	@Test
	public void start() throws Exception {
		AppRun run = new AppRun();
		Activity shown = run.start(null);
		// The hu/jalmetra resource folder sits in the test classes folder, so going up three
		// parents (jalmetra, then hu, then the classes folder) reaches the build folder, where
		// start is made.
		File out = new File(new File(ClassLoader.getSystemResource("hu/jalmetra").toURI()).getParentFile().getParentFile().getParentFile(), "start");
		out.mkdirs();
		Files.write(new File(out, "foreground.txt").toPath(), (shown.getClass().getName() + "\n").getBytes(StandardCharsets.UTF_8));
		String html = run.html();
		// String.valueOf writes "null" instead of throwing when no HTML was loaded.
		Files.write(new File(out, "page.html").toPath(), String.valueOf(html).getBytes(StandardCharsets.UTF_8));
		System.out.println("foreground: " + shown.getClass().getName());
		System.out.println("written: " + out.getAbsolutePath());
		// This is the same property the Runner set, so a PNG is written only where native graphics
		// is on.
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			View root = shown.getWindow().getDecorView();
			// Width and height are at least 1 because createBitmap rejects zero, and a window that
			// has not been laid out measures 0.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream png = new FileOutputStream(new File(out, "window.png"))) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		}
	}
}
