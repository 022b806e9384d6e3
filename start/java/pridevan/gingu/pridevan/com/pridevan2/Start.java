package pridevan.gingu.pridevan.com.pridevan2;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pridevan.gingu.pridevan.com.pridevan2.SceltaAmbiente.SceltaAmbienteActivity;

/**
 * The app's start on its host, Robolectric: starts the stand-in service (stubs/), launches the
 * manifest's launcher activity, lets the first screen load and prints what it shows. No test.
 * Run by the README's start command: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity main = App.start().get();
        SceltaAmbienteActivity scelta = App.<SceltaAmbienteActivity>next(main).get();
        ListView zone = scelta.findViewById(R.id.lstZone);
        App.waitFor(() -> zone.getAdapter() != null);
        shadowOf(zone).populateItems();
        System.out.println("== " + scelta.getSupportActionBar().getTitle());
        for (int i = 0; i < zone.getChildCount(); i++) {
            System.out.println("- " + ((TextView) zone.getChildAt(i).findViewById(R.id.txtNomeZona)).getText());
        }
    }
}
