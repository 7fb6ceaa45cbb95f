/*
 * Shows a string list as a drop-down PopupWindow anchored under view, highlights one row, and can
 * treat row 0 as a title that ignores clicks. show() builds a new popup around a RecyclerView
 * using the private Adapter, seeds the highlight from oldSelectItem and makes bgView visible.
 * Dismissal hides bgView and calls the dismiss listener. A row click is shifted past the title,
 * reported through itemClick, marked as selected, and closes the popup.
 */
package com.dralavex.smart.parking.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.utils.BaseRcvAdapter

class PopupListDialog(private val list: List<String>
                      , private val view: View, private val bgView: View? = null){

    private var itemClick : ((View, position:Int,data:String)->Unit)? = null
    fun setOnItemClickListener(listener: (View, position:Int,data:String) -> Unit){
        this.itemClick = listener
    }

    private var onDismissListener : (()->Unit)? = null


    fun setOnDismissListener(listener: () -> Unit){
        onDismissListener = listener
    }

    /**
     * 是否含有标题
     */
    var  isFirstTitle = false

    /**
     * Positions passed to itemClick exclude the title. With the list [Title, A, B] and
     * isFirstTitle set, tapping B at adapter position 2 reports position 1. selectItem keeps the
     * adapter position.
     */
    private val myAdapter = Adapter(list, view.context).also {
        it.setOnItemClickListener {
            view, position,data->
            //如果首项是标题，且点击标题项，则什么都不做
            if (isFirstTitle && position == 0) return@setOnItemClickListener
            if (isFirstTitle) itemClick?.invoke(view,position - 1,data)
            else itemClick?.invoke(view,position,data)

            it.selectItem = position
            it.notifyDataSetChanged()
            popup?.dismiss()
        }
    }


    /**
     * Index in caller terms, excluding any title. show() maps it to an adapter position.
     */
    var oldSelectItem = 0

   private var popup : PopupWindow? = null

   fun show(){
       popup = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
       popup?.apply {
           setBackgroundDrawable(ContextCompat.getDrawable(view.context
                   , R.drawable.whitel_radius_5dp_bg))
           // Focusable and outside-touchable with a background set, so a tap outside or back
           // closes the popup, which fires the dismiss listener below.
           setFocusable(true)
           setOutsideTouchable(true)
       }

       popup?.apply {
           contentView = RecyclerView(view.context).apply {
               layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
               layoutManager = LinearLayoutManager(view.context)
               // Example: oldSelectItem 0 with a title highlights adapter row 1. Every show()
               // reseeds this value, so a click alone does not carry the highlight to the next
               // opening.
               myAdapter.selectItem = if (isFirstTitle) (oldSelectItem + 1) else oldSelectItem

               adapter = myAdapter
           }
       }

       popup?.setOnDismissListener(object: PopupWindow.OnDismissListener{
           override fun onDismiss() {
               bgView?.visibility = View.GONE
               onDismissListener?.invoke()
           }
       })

       popup?.apply {
           showAsDropDown(view)
       }

       bgView?.visibility = View.VISIBLE
   }

    private class Adapter constructor(private val list: List<String>,private val context: Context):
            BaseRcvAdapter<String, PopupListDialog.Holder>(){
        override fun getRcvDatas(): MutableList<String>? {
            // Returns a new copy of the list on every call.
            return list.toMutableList()
        }

        var selectItem=  1

        override fun getRcvLayoutRes(): Int {
            return R.layout.dialog_popup_select_post
        }

        override fun onCreateViewHolder(itemView: View): PopupListDialog.Holder {
            return Holder(itemView)
        }

        /**
         * Bounds are set once because setCompoundDrawables draws using the drawable's own bounds.
         */
        private val checkedDrawable: Drawable? by lazy {
            ContextCompat.getDrawable(context, R.drawable.check)?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
        }

        override fun onBindViewHolder(holder: PopupListDialog.Holder, position: Int, itemData: String) {
            val titleTv = holder.itemView.findViewById<TextView>(R.id.titleTv)
            val dividerLineView = holder.itemView.findViewById<View>(R.id.dividerLineView)

            titleTv.text = itemData

            // Both branches set the color and the icon, since recycled holders keep the previous
            // row's state.
            if(selectItem == position){
                titleTv.setCompoundDrawables(null, null, checkedDrawable, null)
                titleTv.setTextColor(ContextCompat.getColor(titleTv.context, R.color.colorPrimary))
            }else{
                titleTv.setTextColor(ContextCompat.getColor(titleTv.context, R.color.black))
                titleTv.setCompoundDrawables(null, null, null, null)
            }

            // The last row has no divider below it.
            if (position == list.size - 1){
                dividerLineView.visibility = View.GONE
            }else{
                dividerLineView.visibility = View.VISIBLE
            }
        }

    }



    private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
