/*
 * Runs the launcher activity under Robolectric with native graphics, forces its window to 480 by
 * 800 pixels, prints every visible non-empty text and writes a PNG of what it draws. When the
 * launcher is a tab activity, it also prints the tab labels in the config's tab order. It then
 * builds the current tab's activity from that tab's Intent and draws its screen into the same
 * bitmap, shifted to where the tab content area sits. printTexts walks the view tree depth first
 * and serves both the launcher window and the tab's screen.
 */
package com.wellaren.mobile.host;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import com.wellaren.mobile.activity.MainActivity;
import com.wellaren.mobile.context.ApplicationContext;

/**
 * The host's part, not a test: Robolectric stands in for the Android device. It starts the
 * manifest's launcher activity, prints the texts it shows and saves a screenshot to
 * target/start.png. Run it with the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	@Test
	public void start() throws Exception {
		// setup() drives the activity through create, start and resume, so the tabs exist before
		// the window is measured.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		int width = 480, height = 800;
		// EXACTLY specs force the decor view to 480 by 800 whatever its layout asks, so the layout
		// matches the bitmap made below.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The window is drawn first, so the tab screen painted later covers the empty tab content
		// area.
		root.draw(canvas);
		if (activity instanceof TabActivity) {
			// Robolectric's TabHost keeps the tab specs but embeds no tab activity, so the host does
			// what Android's TabHost would: it lists the tabs and shows the current one's screen in
			// the tab content area.
			TabHost tabHost = ((TabActivity) activity).getTabHost();
			ShadowTabHost shadowTabHost = Shadows.shadowOf(tabHost);
			System.out.println("Tabs:");
			// The same comma-separated tab list MainActivity reads, so labels print in tab order;
			// a tag with no spec, such as a tab whose flag is off, is skipped.
			for (String tag : ((ApplicationContext) activity.getApplication()).config.getShowTabs().split(",")) {
				TabHost.TabSpec spec = shadowTabHost.getSpecByTag(tag.trim());
				if (spec != null) {
					System.out.println("  " + Shadows.shadowOf(spec).getIndicatorLabel());
				}
			}
			// The current tab's content is the Intent MainActivity.addTab set, and its component
			// class names the activity to build.
			Intent intent = Shadows.shadowOf(shadowTabHost.getCurrentTabSpec()).getContentAsIntent();
			Activity tab = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// Runs main-looper work posted during setup before the views are measured.
			ShadowLooper.idleMainLooper();
			View tabContent = activity.findViewById(android.R.id.tabcontent);
			int[] at = new int[2];
			// at receives the tab content area's x and y in the window; a top of 150 would leave
			// 800 - 150 = 650 pixels of height for the tab screen.
			tabContent.getLocationInWindow(at);
			// The first child of the tab activity's content frame is its inflated layout, which is
			// measured and laid out on its own instead of the tab's whole window.
			View content = ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
			content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height - at[1], View.MeasureSpec.EXACTLY));
			content.layout(0, 0, width, height - at[1]);
			System.out.println("Current tab " + tab.getClass().getSimpleName() + " shows:");
			printTexts(content);
			// Moves the canvas origin to the tab content area, so the tab screen draws there and
			// not at the top left.
			canvas.translate(at[0], at[1]);
			content.draw(canvas);
		}
		// A relative path resolved against the working directory; if the target directory does not
		// exist, the stream cannot be opened and the run fails.
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot saved to " + out.getAbsolutePath());
	}

	/**
	 * Prints a TextView's non-empty text, then recurses into a group's children in order; an
	 * invisible or gone view ends the walk for its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
