package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts the app as Android does, under Robolectric. The Application
 * first, then the manifest's launcher activity, or the manifest entry named by -Dstart.activity
 * (an activity) or -Dstart.receiver (a broadcast receiver, with -Dstart.action), with extras from
 * -Dstart.extras=key=value,... (true/false and whole numbers are passed as such). It writes
 * target/start.png and prints the activity shown and its fragments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent();
		String receiver = System.getProperty("start.receiver", "");
		String activity = System.getProperty("start.activity", "");
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq < 1) continue;
			String key = pair.substring(0, eq), value = pair.substring(eq + 1);
			if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
			else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
			else intent.putExtra(key, value);
		}
		Activity shown;
		if (!receiver.isEmpty()) {
			intent.setComponent(new ComponentName(app, receiver));
			intent.setAction(System.getProperty("start.action", ""));
			app.sendBroadcast(intent);
			idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			System.out.println("broadcast " + intent.getAction() + " delivered to " + receiver);
			if (started == null) return;
			shown = launch(started);
		} else {
			if (activity.isEmpty()) {
				Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
				List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
				activity = found.get(0).activityInfo.name;
				intent.setAction(Intent.ACTION_MAIN);
			}
			intent.setComponent(new ComponentName(app, activity));
			shown = launch(intent);
		}
		// Follow the screens the app starts by itself (e.g. the launcher going straight home).
		for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null; ) {
			shown = launch(next);
		}
		System.out.println("activity: " + shown.getClass().getName());
		if (shown instanceof FragmentActivity) {
			printFragments(((FragmentActivity) shown).getSupportFragmentManager().getFragments(), "  ");
		}
		View decor = shown.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("start.wait", 2000)));
	}

	private static void printFragments(List<Fragment> fragments, String indent) {
		for (Fragment fragment : fragments) {
			System.out.println(indent + "fragment: " + fragment.getClass().getName() + (fragment.isVisible() ? "" : " (hidden)"));
			printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
		}
	}
}
