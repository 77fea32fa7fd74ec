/*
 * Tests SearchResultActivity under Robolectric with the StubServer running: open builds the
 * activity from an intent carrying a first page of three results and a page count, and the tests
 * check the rows shown, the view-more row, loading page two from the server and the error toast
 * when that load fails. waitFor alternates real sleeps with looper idling, so the list's
 * background fetch can complete and its results can reach the main thread.
 */
package com.dravivio.searchresult;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.R;
import com.dravivio.data.model.db.SearchModel;
import com.dravivio.stubserver.StubServer;
import com.dravivio.ui.searchresult.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    private Application app;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        StubServer.ensureStarted();
    }

    /** The screen as a search for number left it: page 1 (three results) of pages. */
    private RecyclerView open(String number, int pages) {
        ArrayList<SearchModel> firstPage = new ArrayList<>();
        for (String name : new String[]{"Dan's Plumbing", "Daniel Reed", "Reed Plumbing & Heating"}) {
            // All three results carry the searched number and the same formatted phone, which
            // firstPageFromTheExtrasWithViewMore reads back.
            firstPage.add(new SearchModel(name, number, "US", "", "+1 202-555-0147", ""));
        }
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class,
                SearchResultActivity.Companion.createIntent(app, firstPage, number, "US", pages)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.listSearchResultItems);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 seconds: the real sleep lets the fetch thread run, and idleFor
        // advances the looper clock so posted results are handled.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
        // One more idle lets the RecyclerView lay out the new rows, since
        // findViewHolderForAdapterPosition returns null for rows not yet laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list's next layout
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtSearchName)).getText().toString();
    }

    @Test
    public void firstPageFromTheExtrasWithViewMore() {
        RecyclerView list = open("+12025550147", 2);
        // Three first-page results plus the view-more row at position 3 make 4 items when there
        // are 2 pages.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Daniel Reed", name(list, 1));
        assertEquals("+1 202-555-0147", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtSearchPhone)).getText().toString());
        assertTrue(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btnViewMore).isShown());
    }

    @Test
    public void viewMoreLoadsPageTwo() throws Exception {
        RecyclerView list = open("+12025550147", 2);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btnViewMore).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Daniel Reed", name(list, 1));
        // Page two's first result lands at position 3, right after the first page's three.
        assertEquals("D. Reed", name(list, 3));
    }

    @Test
    public void serverErrorShowsTheToast() throws Exception {
        // With this number the page-two request ends in an error, so only the toast appears and
        // the list keeps its 4 items.
        RecyclerView list = open("+12025550199", 2);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btnViewMore).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.some_error_occurred), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
