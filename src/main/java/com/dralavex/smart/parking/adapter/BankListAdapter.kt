/*
 * Lists bank cards by bank name and card number. refreshList replaces the whole list and redraws
 * it. Each bind installs click handlers that read the listener fields at tap time, so a listener
 * set after binding still takes effect on the next tap.
 */
package com.dralavex.smart.parking.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiBankCardBO

/** The bound bank cards: a tap gives the card to the click listener, a long press to the long-click one. */
class BankListAdapter : RecyclerView.Adapter<BankListAdapter.Holder>() {
    private val cards = mutableListOf<ApiBankCardBO>()
    private var onItemClick: ((View, Int, ApiBankCardBO) -> Unit)? = null
    private var onLongClick: ((ApiBankCardBO) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Copies the items into the adapter's own list, so later changes to the given list don't show
     * until the next refresh.
     */
    fun refreshList(list: List<ApiBankCardBO>) {
        cards.clear()
        cards.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View, Int, ApiBankCardBO) -> Unit) {
        onItemClick = listener
    }

    fun setOnLongClickListener(listener: (ApiBankCardBO) -> Unit) {
        onLongClick = listener
    }

    override fun getItemCount() = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bank_card, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val card = cards[position]
        holder.itemView.findViewById<TextView>(R.id.tv_bank_name).text = card.bankName
        holder.itemView.findViewById<TextView>(R.id.tv_card_no).text = card.cardNo
        // The position is read at tap time, so it follows any moves since binding, while the card
        // is the one bound here.
        holder.itemView.setOnClickListener { onItemClick?.invoke(it, holder.adapterPosition, card) }
        // The long press is consumed only when a listener is set; otherwise it falls through to
        // the view's default handling.
        holder.itemView.setOnLongClickListener { onLongClick?.invoke(card); onLongClick != null }
    }
}
