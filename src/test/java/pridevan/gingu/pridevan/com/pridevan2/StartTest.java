/*
 * Checks the start of the app. The launcher intent opens MainActivity with its voting buttons
 * hidden. MainActivity then starts the zone choice, which loads three zones and their images from
 * the service. The choice ignores the back key until a row is tapped. A tap stores the zone in the
 * Utility singleton, closes the choice, and sets the main screen's title and logo. Tapping the
 * regional logo picks the whole region and leads to the regional session.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pridevan.gingu.pridevan.com.pridevan2.SceltaAmbiente.SceltaAmbienteActivity;
import stubs.StubService;

/** The start opens the zone choice, and a choice sets the environment. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensZoneChoiceAndARowSetsTheZone() throws Exception {
        MainActivity main = App.start().get();
        // The launcher intent resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), main.getIntent().getComponent().getClassName());
        // Before any position check, the three voting buttons are hidden.
        for (int id : new int[]{R.id.bttAstenuto, R.id.bttStartConferma, R.id.bttVotoPlenaria}) {
            assertEquals(View.INVISIBLE, main.findViewById(id).getVisibility());
        }
        SceltaAmbienteActivity scelta = App.<SceltaAmbienteActivity>next(main).get();
        ListView zone = scelta.findViewById(R.id.lstZone);
        App.waitFor(() -> zone.getAdapter() != null);
        shadowOf(zone).populateItems();
        assertEquals(3, zone.getChildCount());
        assertEquals("Zona Salento", ((TextView) zone.getChildAt(1).findViewById(R.id.txtNomeZona)).getText().toString());
        // Images load asynchronously through Picasso, and StubService records the path of each
        // image it is asked for.
        App.waitFor(() -> StubService.images.size() == 3);
        assertTrue(StubService.images.containsAll(Arrays.asList("/img/zona_bari.png", "/img/zona_salento.png", "/img/zona_gargano.png")));

        scelta.onBackPressed();
        // Back does not close the choice, so a zone has to be picked.
        assertFalse(scelta.isFinishing());

        App.tapRow(zone, 1);
        assertTrue(scelta.isFinishing());
        // The stored environment is the zone id from the service, not the row index 1.
        assertEquals("2", Utility.getInstance().currentEnvironment);
        assertEquals("Zona Salento", Utility.getInstance().currentEnvironmentTxt);
        // Only the file name is kept, without the /img/ prefix of the requested path.
        assertEquals("zona_salento.png", Utility.getInstance().currentEnvironmentImg);
        assertEquals("Zona Salento", main.getSupportActionBar().getTitle().toString());
        ImageView logo = main.findViewById(R.id.imgLogo);
        // The logo is loaded asynchronously and becomes a BitmapDrawable once Picasso delivers it.
        App.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void regionalLogoPicksTheWholeRegion() throws Exception {
        // -1 makes App.choose tap the regional logo instead of a row.
        MainActivity main = App.choose(-1);
        assertEquals("", Utility.getInstance().currentEnvironment);
        assertEquals("Agesci Puglia", main.getSupportActionBar().getTitle().toString());
        // These coordinates are at the regional venue.
        App.locate(main, 40.6330, 17.9420);
        assertEquals("Assemblea Regionale Puglia 2026", ((TextView) main.findViewById(R.id.txtDescrInfoAss)).getText().toString());
    }
}
