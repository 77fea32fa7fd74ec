/*
 * Drives BlockedListActivity under Robolectric against BlockedItem's store. The tests cover adding
 * through the dialog, matching by number and by country prefix, skipping disabled entries,
 * toggling, deleting and searching. Results reach the list asynchronously, so waitFor polls a
 * condition while draining the main looper. The row helper forces a measure and layout so the
 * RecyclerView has child views to read.
 */
package com.dravivio.blockedlist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.R;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.model.BlockedItemType;
import com.dravivio.blockedlist.ui.BlockedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BlockedListTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times, 20 ms apart, about 4 s in all, and idles the main looper each
        // round so posted results reach the views; the final assert fails the test when time runs
        // out.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String row(BlockedListActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.blockedList);
        // Robolectric does not lay views out by itself, so without this measure and layout
        // getChildAt would have no rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static int rows(BlockedListActivity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.blockedList)).getAdapter();
        // Counts no adapter as zero rows, so polling can begin before the activity sets one.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static BlockedListActivity start(int rows) throws InterruptedException {
        BlockedListActivity activity = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        View empty = activity.findViewById(R.id.txtEmpty);
        // When zero rows are expected, the visible empty text is what shows that loading has
        // finished; otherwise a count of zero could be read before loading even starts.
        waitFor(() -> rows(activity) == rows && (rows > 0 || empty.getVisibility() == View.VISIBLE));
        return activity;
    }

    @Test
    public void addThroughTheDialogShowsTheRow() throws Exception {
        BlockedListActivity activity = start(0);
        assertEquals(activity.getString(R.string.no_items_found), ((TextView) activity.findViewById(R.id.txtEmpty)).getText());

        activity.findViewById(R.id.btnAddBlocked).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.dialogInput1);
        // Pressing OK with an empty number must keep the dialog open and put the ask_mobile_number
        // error on the number field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ask_mobile_number), number.getError().toString());

        number.setText("15550001111");
        ((EditText) dialog.findViewById(R.id.dialogInput2)).setText("Spam caller");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Checks the store before the list, so a failure shows whether the save or the display
        // went wrong.
        assertEquals("Spam caller", BlockedItem.getItem("15550001111").getName());
        assertEquals("Spam caller", row(activity, 0, R.id.txtName));
        assertEquals("15550001111", row(activity, 0, R.id.txtPhone));
    }

    @Test
    public void isBlockedMatchesNumberAndCountryAndSkipsDisabled() {
        BlockedItem.insert(new BlockedItem("15550001111", "Spam"));
        // A COUNTRY entry holds a dialling prefix: 44 blocks 447911123456 through its leading
        // digits and returns the COUNTRY type rather than DEFAULT.
        BlockedItem.insert(new BlockedItem("44", "GB", BlockedItemType.COUNTRY.getValue(), null));
        BlockedItem off = new BlockedItem("33612345678", "Old");
        // A disabled entry stays stored but must not block, so isBlocked returns null for its
        // number below, just as for a number never stored.
        off.setEnabled(false);
        BlockedItem.insert(off);

        assertEquals(BlockedItemType.DEFAULT, BlockedItem.isBlocked("15550001111"));
        assertEquals(BlockedItemType.COUNTRY, BlockedItem.isBlocked("447911123456"));
        assertNull(BlockedItem.isBlocked("33612345678"));
        assertNull(BlockedItem.isBlocked("15550002222"));
    }

    @Test
    public void toggleDeleteAndFilterPersist() throws Exception {
        BlockedItem.insert(new BlockedItem("15550001111", "Spam"));
        BlockedItem.insert(new BlockedItem("15550003333", "Telemarketer"));
        BlockedItem.insert(new BlockedItem("15550004444", "Bank"));
        BlockedListActivity activity = start(3);
        // The row order is the activity's, so the test records which numbers sit in rows 0 and 1
        // instead of assuming insertion order.
        String first = row(activity, 0, R.id.txtPhone);
        String second = row(activity, 1, R.id.txtPhone);
        RecyclerView list = activity.findViewById(R.id.blockedList);
        list.getChildAt(0).findViewById(R.id.chkEnableBlock).performClick();
        assertFalse(BlockedItem.getItem(first).isEnabled());

        list.getChildAt(1).findViewById(R.id.imgMoreOption).performClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.getString(R.string.delete), menu.getAdapter().getItem(0).toString());
        // Item 0 of the row menu is Delete; the asserts then check that only the second row's
        // entry went and that the first entry's disabled flag survived.
        shadowOf(menu).performItemClick(0);
        assertNull(BlockedItem.getItem(second));
        assertFalse(BlockedItem.getItem(first).isEnabled());
        assertEquals(2, rows(activity));

        ((EditText) activity.findViewById(R.id.edtSearch)).setText("bank");
        waitFor(() -> rows(activity) == 1 && "Bank".equals(row(activity, 0, R.id.txtName)));
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("5555");
        waitFor(() -> rows(activity) == 0);
    }
}
