package com.dravivio.ui.call_detail.callhistory

import android.content.Context
import android.provider.CallLog
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravivio.R
import com.dravivio.data.model.db.CallLogModel
import com.dravivio.data.model.db.Recent

/**
 * One number's calls: a header row (name, number, blocked or "add to block list") and a row per
 * call (kind and relative time), newest first as the model's recents are.
 */
class CallHistoryAdapter(private val context: Context, private val items: ArrayList<Recent>) :
    RecyclerView.Adapter<CallHistoryAdapter.Holder>() {

    interface CallBackListener {
        fun onAddToBlockList(callLogModel: CallLogModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var listener: CallBackListener? = null
    private var callLog: CallLogModel? = null

    fun setCallBackListener(listener: CallBackListener) {
        this.listener = listener
    }

    /**
     * items is the list given to the constructor, so the caller's list is cleared and refilled
     * too. A null model leaves it empty.
     */
    fun setCallLog(model: CallLogModel?) {
        callLog = model
        items.clear()
        model?.let { items.addAll(it.recents) }
        notifyDataSetChanged()
    }

    /**
     * Returns 0 without a model. Otherwise there is one header plus a row per call: 3 calls give 4
     * items.
     */
    override fun getItemCount() = if (callLog == null) 0 else items.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) HEADER else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == HEADER) R.layout.item_call_history_header else R.layout.item_call_history
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        // Without a model the holder stays as inflated.
        val model = callLog ?: return
        if (position == 0) {
            // An empty name falls back to the number, like a null one.
            view.findViewById<TextView>(R.id.txtHistoryName).text = model.name?.takeIf { it.isNotEmpty() } ?: model.number
            view.findViewById<TextView>(R.id.txtHistoryNumber).text = model.number
            view.findViewById<TextView>(R.id.txtHistoryLastCall).text = model.recentCallTime
            view.findViewById<View>(R.id.txtHistoryBlocked).visibility = if (model.isBlocked) View.VISIBLE else View.GONE
            val button = view.findViewById<View>(R.id.btnAddToBlockList)
            button.visibility = if (model.isBlocked) View.GONE else View.VISIBLE
            // The listener is set on every bind because holders are reused for other models.
            button.setOnClickListener { listener?.onAddToBlockList(model) }
            return
        }
        // Rows are offset by the header: position 1 shows items[0].
        val recent = items[position - 1]
        view.findViewById<TextView>(R.id.txtCallType).setText(callTypeText(recent.type))
        // date is in epoch milliseconds, as in the call log's DATE column. It is shown relative to
        // now, for example "5 minutes ago".
        view.findViewById<TextView>(R.id.txtCallTime).text = DateUtils.getRelativeTimeSpanString(recent.date)
    }

    /**
     * Call types not listed here show the generic text.
     */
    private fun callTypeText(type: Int) = when (type) {
        CallLog.Calls.INCOMING_TYPE -> R.string.call_type_incoming
        CallLog.Calls.OUTGOING_TYPE -> R.string.call_type_outgoing
        CallLog.Calls.MISSED_TYPE -> R.string.call_type_missed
        CallLog.Calls.REJECTED_TYPE -> R.string.call_type_rejected
        CallLog.Calls.BLOCKED_TYPE -> R.string.call_type_blocked
        else -> R.string.call_type_other
    }

    companion object {
        private const val HEADER = 0
        private const val ROW = 1
    }
}
