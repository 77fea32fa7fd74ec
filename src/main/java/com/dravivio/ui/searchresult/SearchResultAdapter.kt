package com.dravivio.ui.searchresult

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivio.R
import com.dravivio.data.model.db.SearchModel
import com.squareup.picasso.Picasso
import javax.inject.Inject

/**
 * The search results (photo, name, display phone), then a "view more" footer while pages after
 * the shown one exist.
 */
class SearchResultAdapter @Inject constructor() : RecyclerView.Adapter<SearchResultAdapter.Holder>() {

    interface ResultAdapterListener {
        fun onViewMoreClick(pageNumber: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<SearchModel>()
    private var listener: ResultAdapterListener? = null
    private var pages = 1
    private var page = 1

    fun setPages(pages: Int) {
        this.pages = pages
        notifyDataSetChanged()
    }

    fun setListener(listener: ResultAdapterListener) {
        this.listener = listener
    }

    fun clear() {
        items.clear()
    }

    /** The results of pages 1 to [page]. */
    fun setItems(results: List<SearchModel>?, page: Int) {
        items.clear()
        results?.let { items.addAll(it) }
        this.page = page
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size + if (items.isNotEmpty() && page < pages) 1 else 0

    override fun getItemViewType(position: Int) = if (position < items.size) ROW else FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == ROW) R.layout.item_search_result else R.layout.item_search_result_footer
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        if (position >= items.size) {
            view.findViewById<View>(R.id.btnViewMore).setOnClickListener { listener?.onViewMoreClick(page + 1) }
            return
        }
        val item = items[position]
        view.findViewById<TextView>(R.id.txtSearchName).text = item.name ?: item.displayPhone
        view.findViewById<TextView>(R.id.txtSearchPhone).text = item.displayPhone
        val photo = view.findViewById<ImageView>(R.id.imgSearchPhoto)
        if (item.photo.isNullOrEmpty()) {
            photo.setImageResource(android.R.drawable.sym_contact_card)
        } else {
            Picasso.with(view.context).load(item.photo).placeholder(android.R.drawable.sym_contact_card).into(photo)
        }
    }

    companion object {
        private const val ROW = 0
        private const val FOOTER = 1
    }
}
