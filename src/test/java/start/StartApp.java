package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.weather.icons.WeatherDataRepository;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.utils.Utilities;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts the app as Android does, under Robolectric. The Application
 * first, then the manifest's launcher activity, or the manifest entry named by -Dstart.activity
 * (an activity, opening the link -Dstart.data if given) or -Dstart.receiver (a broadcast
 * receiver, with -Dstart.action), with extras from -Dstart.extras=key=value,... (true/false and
 * whole numbers are passed as such). The stand-in server (stubs/standin) starts first, unless
 * -Dstub.server names another. Input for the run: -Dstart.cities=Paris@48.86/2.35;London@51.51/-0.13
 * saves those cities first, as the app saves them; -Dstart.prefs=user_settings/key=value;... stores
 * settings (true/false as booleans, the rest as text). The device: -Dstart.location=lat/lng turns
 * location on there, -Dstart.geocode=Name is the place its geocoder finds, -Dstart.permissions=grant
 * (or deny) answers permission requests, -Dstart.pick=FILE answers a picker (chooser, get content,
 * pick) with that file. Then -Dstart.steps=a,b,... acts as the user: an id name taps that view (in
 * an open dialog first, then on the screen), @swipe swipes to the next page, @back presses back,
 * @restart starts the app again. It writes target/start.png (with an open dialog over the screen)
 * and prints the activity shown, its fragments, the last toast and the open dialog's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty("stub.server") == null) standin.StandInServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		String cities = System.getProperty("start.cities", "");
		if (!cities.isEmpty()) {
			WeatherDataRepository repository = WeatherDataRepository.getInstance(app);
			repository.getWeatherDataList().clear();
			for (String city : cities.split(";")) {
				String[] parts = city.split("[@/]");
				WeatherDataObject location = new WeatherDataObject();
				location.setId(UUID.randomUUID().toString());
				location.setCity(parts[0]);
				location.setLat(Double.parseDouble(parts[1]));
				location.setLng(Double.parseDouble(parts[2]));
				repository.getWeatherDataList().add(location);
			}
			repository.saveWeatherDataList();
		}
		for (String pref : System.getProperty("start.prefs", "").split(";")) {
			String[] parts = pref.split("[/=]", 3);
			if (parts.length < 3) continue;
			android.content.SharedPreferences.Editor editor = app.getSharedPreferences(parts[0], 0).edit();
			if (parts[2].equals("true") || parts[2].equals("false")) editor.putBoolean(parts[1], Boolean.parseBoolean(parts[2]));
			else editor.putString(parts[1], parts[2]);
			editor.commit();
		}
		String[] where = System.getProperty("start.location", "").split("/");
		if (where.length == 2) {
			LocationManager manager = app.getSystemService(LocationManager.class);
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				Location location = new Location(provider);
				location.setLatitude(Double.parseDouble(where[0]));
				location.setLongitude(Double.parseDouble(where[1]));
				location.setTime(System.currentTimeMillis());
				shadowOf(manager).setProviderEnabled(provider, true);
				shadowOf(manager).setLastKnownLocation(provider, location);
				here = location;
			}
		}
		String place = System.getProperty("start.geocode", "");
		if (!place.isEmpty()) {
			Address address = new Address(java.util.Locale.getDefault());
			address.setLocality(place);
			address.setCountryCode(java.util.Locale.getDefault().getCountry());
			if (where.length == 2) {
				address.setLatitude(Double.parseDouble(where[0]));
				address.setLongitude(Double.parseDouble(where[1]));
			}
			shadowOf(Utilities.getGeocoder(app)).setFromLocation(java.util.Collections.singletonList(address));
		}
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
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
		main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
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
				activity = main.getComponent().getClassName();
				intent.setAction(Intent.ACTION_MAIN);
			}
			intent.setComponent(new ComponentName(app, activity));
			String data = System.getProperty("start.data", "");
			if (!data.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
			shown = launch(intent);
		}
		shown = follow(shown);
		for (String step : System.getProperty("start.steps", "").split(",")) {
			if (step.isEmpty()) continue;
			System.out.println("step: " + step + " on " + shown.getClass().getSimpleName());
			if (step.equals("@back")) {
				shown.onBackPressed();
			} else if (step.equals("@swipe")) {
				ViewPager pager = find(shown.getWindow().getDecorView(), ViewPager.class);
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			} else if (step.equals("@restart")) {
				shown.finish();
				shown = launch(main);
			} else {
				int id = shown.getResources().getIdentifier(step, "id", shown.getPackageName());
				android.app.Dialog open = ShadowDialog.getLatestDialog();
				View view = open != null && open.isShowing() ? open.findViewById(id) : null;
				if (view == null) view = shown.findViewById(id);
				if (view == null) throw new IllegalArgumentException("no view " + step + " on " + shown);
				view.performClick();
			}
			idle();
			shown = follow(shown);
		}
		if (ShadowToast.getLatestToast() != null) {
			String toast = ShadowToast.getTextOfLatestToast();
			System.out.println("toast: " + (toast != null ? toast : texts(ShadowToast.getLatestToast().getView())));
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
		System.out.println("activity: " + shown.getClass().getName() + (shown.isFinishing() ? " (finished)" : ""));
		if (shown instanceof FragmentActivity) {
			printFragments(((FragmentActivity) shown).getSupportFragmentManager().getFragments(), "  ");
		}
		View decor = shown.getWindow().getDecorView();
		for (int pass = 0; pass < 2; pass++) { // the second pass applies sizes set during the first
			decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 1080, 1920);
		}
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null && dialog.isShowing()) { // an open dialog, drawn over the screen as Android does
			View window = dialog.getWindow().getDecorView();
			window.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			canvas.drawColor(0x99000000);
			canvas.translate(60, (1920 - window.getMeasuredHeight()) / 2f);
			window.draw(canvas);
		}
		File png = new File(System.getProperty("start.png", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/** Follows the screens the app starts by itself (e.g. the launcher going straight home). */
	private static Activity follow(Activity shown) throws Exception {
		String answer = System.getProperty("start.permissions", "");
		String pick = System.getProperty("start.pick", "");
		for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null; ) {
			java.util.List<String> pickers = java.util.Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK);
			if (pickers.contains(next.getAction()) && !pick.isEmpty()) {
				System.out.println("picked: " + pick);
				shadowOf(shown).receiveResult(next, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(pick).getAbsoluteFile())));
				idle();
				continue;
			}
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && !answer.isEmpty()) {
				String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				int[] results = new int[names.length];
				java.util.Arrays.fill(results, answer.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
				if (answer.equals("grant")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
				System.out.println("permissions " + answer + ": " + String.join(", ", names));
				shadowOf(shown).receiveResult(next, Activity.RESULT_OK, new Intent()
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
				idle();
			} else if (next.getComponent() == null || !next.getComponent().getPackageName().equals(shown.getPackageName())) {
				System.out.println("started outside the app: " + next);
			} else {
				shown = launch(next);
			}
		}
		return shown;
	}

	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static Location here;

	/**
	 * Runs the main looper while real time passes, so that answers from other threads arrive; the
	 * device reports its place to whoever listens.
	 */
	private static void idle() throws InterruptedException {
		if (here != null) {
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
		}
		for (long waited = 0, wait = Long.getLong("start.wait", 3000); waited < wait; waited += 100) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** The texts of the visible views under this one (a toast's view is in no window, so visibility is read, not isShown). */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + " | ";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void printFragments(List<Fragment> fragments, String indent) {
		for (Fragment fragment : fragments) {
			System.out.println(indent + "fragment: " + fragment.getClass().getName() + (fragment.isVisible() ? "" : " (hidden)"));
			printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
		}
	}
}
