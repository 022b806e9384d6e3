/*
 * Opens the news list from the venue screen and waits for its asynchronous load, which gives
 * session 21's two news. It checks the title of row 1, then taps it. The detail screen shows the
 * same title, and its description text carries a clickable link. Opening the detail must count one
 * view for that news only.
 */
package pridevan.gingu.pridevan.com.pridevan2;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubService;

/** The session's news, and a news item with its text and links. */
@RunWith(RobolectricTestRunner.class)
public class DocumentiTest {
    @Test
    public void newsListOpensTheNewsAndCountsTheView() throws Exception {
        MainActivity main = App.atVenue();
        main.findViewById(R.id.bttDocumentiNews).performClick();
        DocumentiNewsActivity documenti = App.<DocumentiNewsActivity>next(main).get();
        ListView list = documenti.findViewById(R.id.listNews);
        // The adapter is set only after the response is parsed, so a non-null adapter means the
        // load has finished.
        App.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Regolamento elettorale", ((TextView) App.row(list, 1).findViewById(R.id.txtTitleNews)).getText().toString());

        App.tapRow(list, 1);
        NewsDetailActivity detail = App.<NewsDetailActivity>next(documenti).get();
        assertEquals("Regolamento elettorale", ((TextView) detail.findViewById(R.id.txtTitolo)).getText().toString());
        TextView text = detail.findViewById(R.id.txtDescr);
        // The description is shown with URLSpans, so its links stay clickable.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://vote-main.example/doc/regolamento.pdf", links[0].getURL());
        // The view counter is updated by a separate asynchronous request, so the test waits for
        // it.
        App.waitFor(() -> StubService.session("21").optJSONArray("news").optJSONObject(1).optInt("visualizzazioni") == 1);
        // The other news, which was not opened, keeps zero views.
        assertEquals(0, StubService.session("21").getJSONArray("news").optJSONObject(0).optInt("visualizzazioni"));
    }
}
