/*
 * Lists the block entries of a CallBlockViewModel. setViewModel makes the adapter read the view
 * model's observable list directly and subscribes to its changes, so any insert, removal or move
 * redraws the whole list. Each row shows a name line and a number line, chosen from the entry's
 * type and from whether it has a name.
 */
package com.dravivio.ui.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.RecyclerView
import com.dravivio.R
import com.dravivio.data.model.db.CallBlockModel
import javax.inject.Inject

/** Shows the view model's current block list, and follows its changes. */
class CallBlockAdapter @Inject constructor() : RecyclerView.Adapter<CallBlockAdapter.ViewHolder>() {

    /**
     * This is empty until setViewModel is called, so no rows show before then.
     */
    private var items: List<CallBlockModel> = emptyList()

    private val listChanged = object : ObservableList.OnListChangedCallback<ObservableList<CallBlockModel>>() {
        override fun onChanged(sender: ObservableList<CallBlockModel>) = notifyDataSetChanged()
        override fun onItemRangeChanged(sender: ObservableList<CallBlockModel>, start: Int, count: Int) = notifyDataSetChanged()
        override fun onItemRangeInserted(sender: ObservableList<CallBlockModel>, start: Int, count: Int) = notifyDataSetChanged()
        override fun onItemRangeMoved(sender: ObservableList<CallBlockModel>, from: Int, to: Int, count: Int) = notifyDataSetChanged()
        override fun onItemRangeRemoved(sender: ObservableList<CallBlockModel>, start: Int, count: Int) = notifyDataSetChanged()
    }

    fun setViewModel(viewModel: CallBlockViewModel) {
        // This is the same list object, so getItemCount and onBindViewHolder always see its
        // current contents.
        items = viewModel.callBlockItems
        viewModel.callBlockItems.addOnListChangedCallback(listChanged)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_call_block, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name ?: item.blockedNumber
        // For example, an unnamed default entry +4930123 shows that number as its name and an
        // empty number line. A country entry formats its country code and number through
        // call_block_country_item.
        holder.number.text = when {
            item.type == CallBlockType.COUNTRY.code ->
                holder.itemView.context.getString(R.string.call_block_country_item, item.country_code, item.blockedNumber)
            item.name == null -> ""
            else -> item.blockedNumber
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txtBlockName)
        val number: TextView = view.findViewById(R.id.txtBlockNumber)
    }
}
