/*
 * Runs the app end to end and prints what it shows rather than checking it. It builds a device
 * with four running apps, places one widget, and runs the service the app started. It then prints
 * the widget text, each row label and the free memory, and renders the main screen into a 480 by
 * 800 PNG. Nothing is asserted, so only an exception makes it fail.
 */
package jp.co.evneren.tool.mgctaskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: a device with a few running apps, the widget placed, the
 * main screen opened. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Device.play("com.example.mail", "com.example.camera", "com.example.music", "com.example.notes");

		int id = shadowOf(AppWidgetManager.getInstance(Device.app())).createWidget(MgcTaskKiller.class, R.layout.widget);
		// Runs the service for the intent the app queued, so the widget holds the service's text
		// before it is read below.
		Device.runStartedService();
		View widget = shadowOf(AppWidgetManager.getInstance(Device.app())).getViewFor(id);
		System.out.println("widget: " + ((TextView) widget.findViewById(R.id.widget_text)).getText());

		MgcTaskKillerConfig config = Robolectric.buildActivity(MgcTaskKillerConfig.class).setup().get();
		// The screen's monitor thread ticks its animations through the main looper.
		for (int i = 0; i < 60; i++) {
			// Real sleeps give the monitor thread time to post its ticks, and idling the main
			// looper after each sleep runs them. Sixty rounds of 35 ms come to about two seconds.
			Thread.sleep(35);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = (ListView) config.findViewById(R.id.main_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter, so every entry is printed, not only those laid
			// out on screen.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.task_text)).getText());
		}
		System.out.println("free memory: " + ((TextView) config.findViewById(R.id.mem_text)).getText());

		View root = config.getWindow().getDecorView();
		// The window is measured and laid out by hand at a fixed size, because drawing needs views
		// that have been measured.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
