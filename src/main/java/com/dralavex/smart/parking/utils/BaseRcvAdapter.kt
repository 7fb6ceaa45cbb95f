/*
 * Generic RecyclerView adapter base: subclasses supply the item layout, the backing list and a
 * holder factory, and this class inflates rows, binds each position's item and attaches an
 * optional click listener. getRcvDatas is read again for every count, bind and refresh, and
 * refreshByDiffCall refills that list in place, so it should return the same mutable list each
 * time.
 */
package com.dralavex.smart.parking.utils

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseRcvAdapter<P, T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {

    abstract fun getRcvLayoutRes(): Int

    abstract fun getRcvDatas(): MutableList<P>?

    abstract fun onCreateViewHolder(itemView: View): T

    abstract fun onBindViewHolder(holder: T, position: Int, itemData: P)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T {
        return onCreateViewHolder(
            LayoutInflater.from(parent.context).inflate(getRcvLayoutRes(), parent, false)
        )
    }

    override fun onBindViewHolder(holder: T, position: Int) {
        // A null list binds nothing, which matches getItemCount returning zero.
        getRcvDatas()?.let { list ->
            list[position].let { data ->
                itemClick?.let { listener ->
                    itemClickId?.let {
                        // When an id was given, only that child view takes the click; otherwise
                        // the whole row does. The listener is set again on every bind, so it
                        // captures the current position and item.
                        holder.itemView.findViewById<View>(itemClickId!!).setOnClickListener {
                            listener.invoke(holder.itemView, position, data)
                        }
                    } ?: holder.itemView.setOnClickListener {
                        listener.invoke(holder.itemView, position, data)
                    }
                }
                onBindViewHolder(holder, position, data)
            }
        }

    }


    private var itemClickId: Int? = null
    private var itemClick: ((View, Int, P) -> Unit)? = null
    fun setOnItemClickListener(id: Int? = null, listener: (View, Int, P) -> Unit) {
        itemClick = listener
        itemClickId = id
    }


    override fun getItemCount(): Int = getRcvDatas()?.size ?: 0

    inner class BaseDiffCall(val old: MutableList<P>?, val new: MutableList<P>?) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = old?.size ?: 0

        override fun getNewListSize(): Int = new?.size ?: 0

        override fun areItemsTheSame(p0: Int, p1: Int): Boolean =
            old?.get(p0) == new?.get(p1)


        /**
         * Always false, so every item that matches by equality is also reported as changed and
         * rebound.
         */
        override fun areContentsTheSame(p0: Int, p1: Int): Boolean =
            false


    }

    /**
     * Diffs the current list against newList with move detection, dispatches the result, then
     * copies newList into the existing list. For example, old [a,b] and new [b,c] give a removal
     * of a and an insertion of c.
     */
    fun refreshByDiffCall(newList: MutableList<P>): Unit =
        with(DiffUtil.calculateDiff(BaseDiffCall(getRcvDatas(), newList), true)) {
            dispatchUpdatesTo(this@BaseRcvAdapter)
            getRcvDatas()?.clear()
            getRcvDatas()?.addAll(newList)
        }


}
