/*
 * Shows a dialog for rating a parking record. The three-argument constructor stores the record and
 * a refresh callback. onCreate inflates the layout, shows the record's car park name and wires the
 * commit button, which sends the star count and record id through the repository. On success, or
 * on a NullPointerException error, the dialog shows a toast, runs the refresh callback and
 * dismisses itself; on any other error it only shows a toast. Only the three-argument constructor
 * sets item and onRefreshListener, so onCreate fails when reading these lateinit fields on a
 * dialog built with any other constructor.
 */
package com.dralavex.smart.parking.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatRatingBar
import android.widget.TextView
import android.widget.Toast
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.repository.ParkingRecordRepository
import com.dralavex.smart.parking.vo.ParkingRecordVO
import io.reactivex.functions.Consumer

class RatingDialog:AlertDialog {
    
    constructor(context: Context) : super(context)
    
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rating_bar)
        findViewById<TextView>(R.id.dialogTitleTv)!!.text = item.carParkName
        findViewById<TextView>(R.id.commitRatingTv)!!.antiQuickClick {
            // The rating bar value is a float and toInt truncates it, so 3.5 stars is sent as 3.
            val rating = findViewById<AppCompatRatingBar>(R.id.ratingBar)!!.rating.toInt()
            repository.ratingOrder(rating,item.id).xsubscribe(Consumer {
                Toast.makeText(context,"订单评价成功",Toast.LENGTH_SHORT).show()
                onRefreshListener()
                dismiss()
            },Consumer {
                it.printStackTrace()
                // a NullPointerException is also treated as a successful rating
                if (it is NullPointerException){
                    Toast.makeText(context,"订单评价成功",Toast.LENGTH_SHORT).show()
                    onRefreshListener()
                    dismiss()
                }else{
                    Toast.makeText(context,"订单评价失败",Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
    
    constructor(context: Context,item:ParkingRecordVO,onRefreshListener:()->Unit): super(context) {
        this.item = item
        this.onRefreshListener = onRefreshListener
    }
    
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)
    
    private val repository = ParkingRecordRepository()
    private lateinit var item:ParkingRecordVO
    private lateinit var onRefreshListener:() -> Unit
}
