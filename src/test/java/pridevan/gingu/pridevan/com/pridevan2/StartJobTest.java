package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pridevan.gingu.pridevan.com.pridevan2.SceltaAmbiente.SceltaAmbienteActivity;
import stubs.StubService;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Test
    public void launcherOpensZoneChoice() throws Exception {
        MainActivity main = App.start().get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bttAstenuto).getVisibility());
        ActivityController<SceltaAmbienteActivity> scelta = App.next(main);
        ListView zone = scelta.get().findViewById(R.id.lstZone);
        App.waitFor(() -> zone.getAdapter() != null);
        shadowOf(zone).populateItems();
        App.waitFor(() -> StubService.images.size() == 3);
        System.out.println(StubService.images);
        assertEquals("Zona Bari", ((TextView) zone.getAdapter().getView(0, null, zone).findViewById(R.id.txtNomeZona)).getText());
    }
}
