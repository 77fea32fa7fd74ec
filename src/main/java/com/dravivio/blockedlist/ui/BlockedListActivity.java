/*
 * Shows and edits the user's blocked numbers. The presenter loads entries and calls back
 * showItems, showError or addItem. The activity keeps its own copy of the entries, builds the
 * adapter over it, and re-applies the search text after each change. Row menus act directly on the
 * stored BlockedItem, and a picked contact becomes a new entry that is shown at the top and then
 * stored.
 */
package com.dravivio.blockedlist.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.R;
import com.dravivio.blockedlist.adapter.BlockedItemAdapter;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.presenter.BlockedListPresenter;
import com.dravivio.blockedlist.presenter.BlockedListPresenterImpl;
import com.dravivio.blockedlist.view.BlockedListView;
import com.dravivio.core.base.BaseActivity;
import com.dravivio.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocked numbers: the list with its search field, the add and pick-contact actions, and the
 * rows' context menu (delete, block, unblock).
 */
public class BlockedListActivity extends BaseActivity implements BlockedListView {

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    public static final int REQUEST_PICK_CONTACT = 100;

    private BlockedListPresenter presenter;
    private BlockedItemAdapter adapter;
    /**
     * The adapter's source list; it stays null, as does the adapter, until showItems or addItem
     * first runs.
     */
    private List<BlockedItem> items;
    private RecyclerView listView;
    private TextView emptyText;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_list);
        listView = findViewById(R.id.blockedList);
        emptyText = findViewById(R.id.txtEmpty);
        searchText = findViewById(R.id.edtSearch);
        listView.setLayoutManager(new LinearLayoutManager(this));

        presenter = new BlockedListPresenterImpl(this, this);
        addObserver(presenter);

        findViewById(R.id.btnAddBlocked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showAddDialog();
            }
        });
        findViewById(R.id.btnPickContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickContact();
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the first list arrives has no adapter to filter; refresh applies
                // the text once an adapter exists.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        presenter.loadItems();
    }

    @Override
    public void showError(boolean result, Throwable error) {
        // Expects a non-null error, whose message fills the empty-text slot; the result flag is
        // not read.
        emptyText.setText(error.getMessage());
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showItems(List<BlockedItem> blockedItems) {
        // This is a copy, so later adds and deletes here leave the presenter's list untouched.
        items = new ArrayList<>(blockedItems);
        adapter = new BlockedItemAdapter(this, items, presenter);
        listView.setAdapter(adapter);
        refresh();
    }

    @Override
    public void addItem(BlockedItem item) {
        // Before any list has loaded, an empty one is set up so that there is a list and an
        // adapter to add to.
        if (adapter == null) {
            showItems(new ArrayList<BlockedItem>());
        }
        // Index 0 matches the newest-first order of BlockedItem.getAll.
        items.add(0, item);
        refresh();
    }

    /** Shows the list as it now is, through the search field's filter when it has text. */
    private void refresh() {
        // The empty text follows the full list, not the filtered one, so a search with no hits
        // still shows no message.
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (items.isEmpty()) {
            emptyText.setText(R.string.no_items_found);
        }
        if (TextUtils.isEmpty(searchText.getText())) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.getFilter().filter(searchText.getText());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Opened from a row's more-options icon: the row's holder adds the items, this records
        // which row the menu is for.
        RecyclerView.ViewHolder holder = listView.findContainingViewHolder(v);
        // A view outside any row gives no holder, and the adapter's position then stays as it was.
        if (holder != null) {
            adapter.setPosition(holder.getAdapterPosition());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Menu item ids are the string resource ids of their titles. Any other id, or a menu
        // opened before the list exists, goes to the default handling.
        if (adapter == null || (id != R.string.delete && id != R.string.block && id != R.string.unblock)) {
            return super.onContextItemSelected(menuItem);
        }
        BlockedItem item = adapter.getItem(adapter.getPosition());
        // Delete removes the entry from the database and from the local list. Block and unblock
        // keep the row and only flip and save its enabled flag, which BlockedItem.isBlocked reads,
        // so an unblocked entry is skipped there.
        if (id == R.string.delete) {
            item.delete();
            items.remove(item);
        } else {
            item.setEnabled(id == R.string.block);
            item.save();
        }
        refresh();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result with no contact URI.
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String name = null;
        String number = null;
        Cursor contact = getContentResolver().query(data.getData(), null, null, null, null);
        if (contact != null) {
            if (contact.moveToFirst()) {
                // Only the first row of the picked contact is read: its id for the number lookup
                // and its display name.
                String contactId = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                name = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                number = findNumber(contactId);
            }
            contact.close();
        }
        // A contact without a phone number adds nothing.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // The number is brought to international form and then to the stored digit form, so the
        // same number picked twice gives the same phone key.
        String phone = String.valueOf(PhoneUtils.parseNumberLong(PhoneUtils.formatInternational(number)));
        BlockedItem item = new BlockedItem(phone, name);
        // Only a number not yet stored gets a new row on screen. insert then saves it, or updates
        // the stored entry with the same phone, whose row stays as shown.
        if (BlockedItem.getItem(phone) == null) {
            addItem(item);
        }
        BlockedItem.insert(item);
    }

    /**
     * Returns the contact's first phone number only, or null when it has none or the query gives
     * no cursor.
     */
    private String findNumber(String contactId) {
        Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor = getContentResolver().query(phones, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        String number = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
            cursor.close();
        }
        return number;
    }
}
