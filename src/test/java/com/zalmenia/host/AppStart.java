package com.zalmenia.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the app as Android would, lets it run (-Dstart.seconds, default 5), draws its window
 * into a PNG (-Dstart.png, default target/home.png) and prints the texts it shows. Run it with the README's
 * start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity activity = AppHost.launch();
		AppHost.run(1000L * Integer.getInteger("start.seconds", 5));
		File png = new File(System.getProperty("start.png", "target/home.png")).getAbsoluteFile();
		AppHost.snapshot(activity, png);
		System.out.println("== window drawn into " + png);
		for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
