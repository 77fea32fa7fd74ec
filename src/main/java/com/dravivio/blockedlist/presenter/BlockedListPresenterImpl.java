/*
 * Drives the blocked-list screen. It loads stored items off the main thread and pushes them to
 * BlockedListView, opens a two-field dialog to add a number, and launches the system contact
 * picker. loadItems reads BlockedItem.getAll on the io scheduler and delivers the result on the
 * main thread. An empty result arrives as an error carrying the "no items found" string, so
 * showError covers both an empty store and a failed read. The subscription is kept so that
 * onDestroy can cancel it, and the other lifecycle callbacks do nothing.
 */
package com.dravivio.blockedlist.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.ui.BlockedListActivity;
import com.dravivio.blockedlist.view.BlockedListView;
import com.dravivio.utils.DialogUtils;
import com.dravivio.utils.PhoneUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class BlockedListPresenterImpl implements BlockedListPresenter {

    private final BlockedListView view;
    private final BlockedListActivity activity;
    /**
     * Holds the latest load. Each loadItems call overwrites it, so onDestroy unsubscribes only the
     * most recent one.
     */
    private Subscription subscription;

    public BlockedListPresenterImpl(BlockedListActivity activity, BlockedListView view) {
        this.activity = activity;
        this.view = view;
    }

    private Single<List<BlockedItem>> fetchItems() {
        return Single.create(new Single.OnSubscribe<List<BlockedItem>>() {
            @Override
            public void call(SingleSubscriber<? super List<BlockedItem>> subscriber) {
                try {
                    List<BlockedItem> allItems = BlockedItem.getAll();

                    // An empty list is sent as an error, so the view can tell "nothing stored"
                    // from a failed read only by the message.
                    if (allItems.size() > 0)
                        subscriber.onSuccess(allItems);
                    else
                        subscriber.onError(new Throwable(App.getContext().getString(R.string.no_items_found)));
                } catch (Exception e) {
                    // A failed read reaches view.showError with its own exception.
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public void loadItems() {

        // subscribeOn(io) runs the database read in the background, and observeOn(mainThread)
        // keeps the view calls on the UI thread.
        subscription = fetchItems().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<List<BlockedItem>>() {

            @Override
            public void onError(Throwable e) {
                view.showError(false, e);
            }

            @Override
            public void onSuccess(List<BlockedItem> items) {
                view.showItems(items);
            }
        });
    }

    @Override
    public void onItemSelected(BlockedItem item) {

    }

    @Override
    public void showAddDialog() {
        DialogUtils.showTwoTextInputDialog(
                activity,
                App.getContext().getString(R.string.call_block_title),
                App.getContext().getString(R.string.ask_mobile_number),
                null,
                App.getContext().getString(R.string.ask_display_name),
                null,
                new DialogUtils.DialogCallbacks.TwoInputCallback() {
                    @Override
                    public void onTwoInputs(DialogInterface dialog, int button, String phoneInput, String name) {
                        // Only button value 1 saves and dismisses; any other value does neither
                        // here.
                        if (button == 1) {

                            phoneInput = PhoneUtils.formatInternational(phoneInput);

                            long number = PhoneUtils.parseNumberLong(phoneInput);

                            // The stored phone key is the decimal text of the parsed long, so
                            // different inputs that parse to the same number share one key.
                            String phone = String.valueOf(number);

                            BlockedItem item = new BlockedItem(phone, name);

                            BlockedItem blockedItem = BlockedItem.getItem(phone);

                            // Only a number not already stored is added to the visible list. The
                            // insert below runs in both cases.
                            if (blockedItem == null) {
                                view.addItem(item);
                            }
                            BlockedItem.insert(item);

                            dialog.dismiss();
                        }
                    }
                }
        );
    }

    @Override
    public void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
        // Android delivers the picked contact back to the activity under the REQUEST_PICK_CONTACT
        // request code.
        activity.startActivityForResult(i, BlockedListActivity.REQUEST_PICK_CONTACT);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The subscription is null if loadItems never ran.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
