package pridevan.gingu.pridevan.com.pridevan2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubService;

/** Drives the app as a user would: launcher start, taps, dialogs, waits for the service. */
public final class App {
    private App() {
    }

    /** A fresh app process against a freshly seeded stand-in service; returns the launched MainActivity. */
    public static ActivityController<MainActivity> start() throws Exception {
        Field instance = Utility.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StubService.start(StubService.DIR.resolve("seed.json"));
        // The system creates the manifest's content providers when the process starts; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Lets the main looper and the app's requests run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (condition.getAsBoolean()) return;
            Thread.sleep(5);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The alert dialog on top, progress dialogs aside. */
    public static AlertDialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    public static String message() {
        AlertDialog d = dialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Types into the dialog's text field and presses the given button. */
    public static void type(String text, int button) {
        AlertDialog d = dialog();
        find(shadowOf(d).getView(), EditText.class).setText(text);
        d.getButton(button).performClick();
    }

    public static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return (V) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }
}
