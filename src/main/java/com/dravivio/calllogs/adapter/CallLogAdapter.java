/*
 * Supplies call log rows to a RecyclerView and filters them by a text query. CallLogFilter does
 * the filtering: performFiltering builds a match list from allItems, and publishResults swaps it
 * into items, sorts it through the view and refreshes the list. onCreateViewHolder and
 * onBindViewHolder hand each row to CallLogViewHolder, which reports clicks back to this adapter.
 * onItemClick then passes them on to the presenter.
 */
package com.dravivio.calllogs.adapter;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.dravivio.R;
import com.dravivio.calllogs.model.CallLogItem;
import com.dravivio.calllogs.model.PhoneMetadata;
import com.dravivio.calllogs.reader.CallLogPresenter;
import com.dravivio.calllogs.view.CallLogsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two lists. items is what is displayed. allItems is the full source list that every
 * filter pass searches, so successive queries never narrow each other.
 */
public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, CallLogViewHolder.ItemClickListener {
    private final Activity context;
    private List<CallLogItem> items;
    private List<CallLogItem> allItems;
    /**
     * Created on the first getFilter call and reused after that, so all queries go through one
     * Filter instance.
     */
    private CallLogFilter filter;
    private final CallLogPresenter presenter;
    private final CallLogsView callLogsView;

    public CallLogAdapter(@NonNull Activity context, @NonNull List<CallLogItem> items, @NonNull CallLogPresenter presenter,
                          @NonNull CallLogsView callLogsView) {
        this.context = context;
        this.items = items;
        // Both fields start as the same list object, so until a non-empty query is published the
        // displayed list is the source list.
        this.allItems = items;
        this.presenter = presenter;
        this.callLogsView = callLogsView;
    }

    @Override
    public void onItemClick(CallLogItem item) {
        // Clicks reported by a holder go straight to the presenter; the adapter does no handling
        // of its own.
        presenter.handleItemClick(item);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CallLogFilter();
        }
        return filter;
    }

    private class CallLogFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query yields allItems itself rather than a copy, which
            // publishResults then detects by reference.
            if ((constraint != null) && (constraint.length() > 0)) {
                ArrayList<CallLogItem> tempList = new ArrayList<>();

                for (CallLogItem item : allItems) {
                    PhoneMetadata phoneMetadata = item.getPhoneMetadata();
                    // A row matches if the lowercased query is a substring of any of six
                    // lowercased fields; for example the query "IND" becomes "ind" and matches a
                    // country name "India".
                    if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || item.getPhone().toLowerCase().contains(constraint.toString().toLowerCase())
                            || phoneMetadata.getOfflineGeoLocation().toLowerCase().contains(constraint.toString().toLowerCase())
                            || phoneMetadata.getLocalizedCountryName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || phoneMetadata.getType().toLowerCase().contains(constraint.toString().toLowerCase())
                            || phoneMetadata.getCarrierName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(item);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = allItems.size();
                filterResults.values = allItems;
            }
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With an empty query, items becomes the same list object as allItems. That source
            // list is not sorted here, as a later filter pass may be reading it on its worker thread.
            items = (ArrayList<CallLogItem>) results.values;
            if (items != allItems) {
                callLogsView.sortItems(items);
            }
            // The whole list is redrawn because the filtered list can differ from the old one at
            // any position.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items != null ? items.size() : 0);
    }

    /**
     * The cast holds because onCreateViewHolder only creates CallLogViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        ((CallLogViewHolder) viewholder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the layout's params are resolved against it.
        return new CallLogViewHolder(LayoutInflater.from(context).inflate(R.layout.calllogs_list_item,
                parent, false), this);
    }
}
