/*
 * Feeds blocked entries to a RecyclerView and filters them by a text query. Two lists are kept:
 * originalItems is the full list given at construction, and items is the list currently shown. The
 * filter always searches originalItems, and publishResults swaps the result into items. Row clicks
 * go to the presenter. Checkbox toggles update and save the item at that index of items. A long
 * press stores the row position for later reading through getPosition.
 */
package com.dravivio.blockedlist.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.dravivio.R;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.presenter.BlockedListPresenter;
import com.dravivio.blockedlist.ui.BlockedListActivity;

import java.util.ArrayList;
import java.util.List;

public class BlockedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, BlockedItemViewHolder.BlockedItemListener {

    private final BlockedListActivity activity;
    private final BlockedListPresenter presenter;
    /**
     * The shown list. Every position passed to getItem, onBlockToggled and onBindViewHolder
     * indexes this list, not the full one.
     */
    private List<BlockedItem> items;
    /**
     * The full list, assigned only in the constructor. Each query filters against it.
     */
    private List<BlockedItem> originalItems;
    private BlockedItemFilter filter;

    /**
     * Position of the row that was long-pressed last, written by the listener set in
     * onBindViewHolder. It stays 0 until the first long press.
     */
    private int position;

    public BlockedItemAdapter(@NonNull BlockedListActivity activity, @NonNull List<BlockedItem> items, @NonNull BlockedListPresenter presenter) {
        this.activity = activity;

        this.items = items;

        // Both fields point to the same list object until the first filter result replaces items.
        this.originalItems = items;

        this.presenter = presenter;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public BlockedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onItemClick(BlockedItem item) {
        presenter.onItemSelected(item);
    }

    @Override
    public void onBlockToggled(boolean isChecked, int adapterPosition) {
        // After filtering, index 0 is the first match, so a toggle changes that item and not the
        // first stored one.
        BlockedItem item = items.get(adapterPosition);
        item.setEnabled(isChecked);
        item.save();
    }

    @Override
    public Filter getFilter() {

        // The filter is created on first use and then reused for every later query.
        if (filter == null) {
            filter = new BlockedItemFilter();
        }

        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BlockedItemViewHolder) {
            BlockedItemViewHolder itemViewHolder = (BlockedItemViewHolder) holder;
            itemViewHolder.bind(items.get(position));
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setPosition(holder.getPosition()); //here you get the position and store it
                    // Returning false leaves the long press unconsumed, so the row's context menu
                    // can still open.
                    return false;
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlockedItemViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.blocklist_item, parent, false), this);
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Removes the long-press listener so a recycled holder does not keep its old row's
        // listener until it is bound again.
        holder.itemView.setOnLongClickListener(null);

        super.onViewRecycled(holder);
    }

    private class BlockedItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            FilterResults results = new FilterResults();

            // Matching is a case-insensitive substring test on name or phone. For example, the
            // query "55" keeps an item whose phone is "5551234", whatever its name.
            if (query != null && query.length() > 0) {
                List<BlockedItem> filteredList = new ArrayList<>();

                for (BlockedItem item : originalItems) {
                    if (item.getName().toLowerCase().contains(query.toString().toLowerCase())
                            || item.getPhone().toLowerCase().contains(query.toString().toLowerCase())) {
                        filteredList.add(item);
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                results.count = originalItems.size();
                results.values = originalItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the filter result and then redraws every row.
            items = (ArrayList<BlockedItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
