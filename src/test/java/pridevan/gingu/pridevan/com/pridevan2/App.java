package pridevan.gingu.pridevan.com.pridevan2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pridevan.gingu.pridevan.com.pridevan2.SceltaAmbiente.SceltaAmbienteActivity;

import stubs.StubService;

/** Drives the app as a user would: launcher start, taps, dialogs, waits for the service. */
public final class App {
    private App() {
    }

    /** The MainActivity that the last start launched. */
    public static ActivityController<MainActivity> launched;

    /** A fresh app process against a freshly seeded stand-in service; returns the launched MainActivity. */
    public static ActivityController<MainActivity> start() throws Exception {
        // What a new process would not hold: the app's singleton and Picasso's, with its image cache.
        for (Field f : new Field[]{Utility.class.getDeclaredField("_instance"), Picasso.class.getDeclaredField("singleton")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        StubService.start(StubService.SEED);
        // The system creates the manifest's content providers when the process starts; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launched = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return launched;
    }

    /** Starts the app, picks the zone of that row of the choice (-1: the regional logo), grants the location. */
    public static MainActivity choose(int zoneRow) throws Exception {
        MainActivity main = start().get();
        SceltaAmbienteActivity scelta = App.<SceltaAmbienteActivity>next(main).get();
        ListView zone = scelta.findViewById(R.id.lstZone);
        waitFor(() -> zone.getAdapter() != null);
        if (zoneRow < 0) {
            scelta.findViewById(R.id.imageView).performClick();
        } else {
            tapRow(zone, zoneRow);
        }
        // The user grants the location permission that the app asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Puts the device at lat/lon, as the system would. */
    public static void move(MainActivity main, double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Puts the device at lat/lon and waits for the app's answer on the main screen. */
    public static void locate(MainActivity main, double lat, double lon) throws Exception {
        TextView info = main.findViewById(R.id.txtDescrInfoAss);
        info.setText("");
        move(main, lat, lon);
        waitFor(() -> info.getText().length() > 0);
    }

    /** The app at the venue of zone Bari's open session (IDSessione 21). */
    public static MainActivity atVenue() throws Exception {
        MainActivity main = choose(0);
        locate(main, 41.1180, 16.8515);
        return main;
    }

    /** Opens the candidate vote from the main screen and types the code; waits for the cariche or a message. */
    public static ActivityController<VotoElettronicoActivity> candidateVote(MainActivity main, String code) throws Exception {
        main.findViewById(R.id.bttAstenuto).performClick();
        ActivityController<VotoElettronicoActivity> voto = next(main);
        type(code, AlertDialog.BUTTON_NEGATIVE);
        ListView cariche = voto.get().findViewById(R.id.listCariche);
        // The code dialog itself has no message.
        waitFor(() -> cariche.getAdapter() != null || dialog() != null && !message().equals("null"));
        return voto;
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

    /** Waits until the code dialog is back, with the screen's progress dialog gone. */
    public static void codeDialogAgain(ProgressDialog progress) throws InterruptedException {
        waitFor(() -> !progress.isShowing() && dialog() != null && find(shadowOf(dialog()).getView(), EditText.class) != null);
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
        press(button);
    }

    /** Presses a button of the dialog on top; its listener runs on the main looper. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The row on screen at that position of the list. */
    public static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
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
