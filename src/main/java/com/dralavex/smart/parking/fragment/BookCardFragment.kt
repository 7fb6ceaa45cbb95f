/*
 * Shows a parking booking card: the lot details, a live countdown and buttons to cancel, unlock or
 * read the booking rule. onCreate reads the card from the arguments and subscribes to the view
 * model. onViewCreated fills the info columns and wires the buttons. onActivityCreated then starts
 * the countdown, which needs the view to exist already. Cancelling and loading the rule are
 * requests to BookCardViewModel, and their results come back through the LiveData observers
 * registered in initEvent.
 */
package com.dralavex.smart.parking.fragment

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.activity.HtmlActivity
import com.dralavex.smart.parking.activity.UnlockActivity
import com.dralavex.smart.parking.bean.EventMessageBO
import com.dralavex.smart.parking.client.model.ApiBookCardBO
import com.dralavex.smart.parking.client.model.ApiCardBO
import com.dralavex.smart.parking.common.BaseFragment
import com.dralavex.smart.parking.common.Resource
import com.dralavex.smart.parking.common.Status
import com.dralavex.smart.parking.extension.antiQuickClick
import com.dralavex.smart.parking.extension.initViewModel
import com.dralavex.smart.parking.extension.prettyDuration
import com.dralavex.smart.parking.extension.prettyPriceWithCurrencySign
import com.dralavex.smart.parking.extension.toastResource
import com.dralavex.smart.parking.extension.xsubscribe
import com.dralavex.smart.parking.factory.DialogFactory
import com.dralavex.smart.parking.viewmodel.BookCardViewModel

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus

/**
 * Bundle keys shared by newInstance and onCreate.
 */
private const val ARG_CARD = "ARG_CARD"

private const val ARG_BRANCH_ID = "ARG_BRANCH_ID"

class BookCardFragment : BaseFragment() {

  /**
   * Assigned only when arguments exist, so a fragment created without newInstance fails on first
   * access.
   */
  private lateinit var card: ApiCardBO
  private var branchId: Long? = null
  private lateinit var viewModel: BookCardViewModel

  /**
   * Cached after the first successful load, so later taps open the rule without another request.
   */
  private var bookRule: String? = null

  /**
   * Milliseconds left until the booked time; it can go below zero once that time passes.
   */
  private var count: Long = 0

  /**
   * Kept so onDestroy can stop the ticking; it is also added to disposables.
   */
  private var countDisposable: Disposable? = null

  companion object {
    @JvmStatic
    fun newInstance(card: ApiCardBO, branchId: Long) =
        BookCardFragment().apply {
          arguments = Bundle().apply {
            putSerializable(ARG_CARD, card)
            putLong(ARG_BRANCH_ID, branchId)
          }
        }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let { args ->
      card = args.getSerializable(ARG_CARD) as ApiCardBO
      branchId = args.getLong(ARG_BRANCH_ID)
    }
    viewModel = initViewModel(BookCardViewModel::class.java)
    initEvent()
  }

  /**
   * The extra decrement and render show a value at once instead of waiting for the first tick one
   * second later. For example, a 60000 ms difference shows 59000 now and then 58000, 57000 on each
   * tick.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    startCount()
    count -= 1000
    onCountChanged(count)
  }

  private fun startCount() {
    card.preordainCard?.let {
      if (it.time != null && it.currentTime != null) {
        // Both values are dates, so the difference is in milliseconds.
        count = it.time!!.time - it.currentTime!!.time
        // The first tick comes after 1000 ms and then one every 1000 ms. Each tick subtracts
        // exactly that amount.
        val flowable = Flowable.interval(1000, 1000, TimeUnit.MILLISECONDS)
        countDisposable = flowable.xsubscribe(Consumer<Long> {
          count -= 1000
          onCountChanged(count)
        })
        countDisposable?.let { disposables.add(it) }
      }
    }
  }

  private fun onCountChanged(count: Long) {
    // abs makes an overdue booking show how long ago the time passed, not a negative duration.
    view!!.findViewById<TextView>(R.id.tv_time).text = abs(count).prettyDuration()
  }

  private fun initEvent() {
    // Both observers use the fragment as lifecycle owner, so results are delivered only while it
    // is active.
    viewModel.envCancelBookOrder.observe(this, Observer {
      onCancelBookOrder(it)
    })

    viewModel.bookRule.observe(this, Observer {
      onBookRuleChanged(it)
    })
  }

  private fun onBookRuleChanged(resource: Resource<String>?) {
    when (resource?.status) {
      Status.LOADING -> {
      }

      Status.SUCCESS -> {
        // On success the rule is cached and shown straight away, which completes a tap made before
        // anything was cached.
        if (resource.data != null) {
          bookRule = resource.data
          HtmlActivity.launch(activity!!, "预订规则", bookRule!!)
        }
      }

      Status.ERROR -> {

      }
      else -> {}
    }
  }

  private fun onCancelBookOrder(resource: Resource<Any>?) {
    when (resource?.status) {
      Status.LOADING -> {
        println("2")
      }
      Status.SUCCESS -> {
        // Posts an event with code 9687 so other subscribers can react to the cancellation.
        EventBus.getDefault().post(EventMessageBO(9687, Any()))
        toastResource("取消成功")
      }
      Status.ERROR -> {
        println("1")
        toastResource(resource.message)
      }
      else -> {}
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_book_card, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
  }

  private fun initView() {
    // Without a booking card, no info is filled and no buttons are wired.
    if (card.preordainCard != null) {
      generateInfo(card.preordainCard!!)

      view!!.findViewById<TextView>(R.id.tv_cancel_book).antiQuickClick {
        cancelOrder()
      }

      view!!.findViewById<TextView>(R.id.tv_unlock).antiQuickClick {
        // Unlock opens only when the booking has an order id.
        card.preordainCard?.orderId?.let {
          UnlockActivity.launch(activity!!, it)
        }
      }

      view!!.findViewById<TextView>(R.id.tv_book_rule).antiQuickClick {
        if (bookRule != null) {
          HtmlActivity.launch(context!!, "预定规则", bookRule!!)
        } else {
          // The observer on bookRule opens the page once loading succeeds.
          viewModel.loadBookRule()
        }
      }
    }
  }

  private fun generateInfo(pcard: ApiBookCardBO) {
    // Missing fields turn into empty strings, so the pair layout stays intact.
    val carParkName = pcard.carParkName ?: ""
    val lotCode = pcard.lotCode ?: ""
    val price = pcard.price?.prettyPriceWithCurrencySign() ?: ""

    val info = mutableListOf<String>()
    info.add("停车场:")
    info.add(carParkName)
    info.add("泊位号:")
    info.add(lotCode)
    info.add("预订费用:")
    info.add(price)

    val leftList = mutableListOf<String>()
    val rightList = mutableListOf<String>()

    // Label/value pairs alternate between the left and right column
    for (i in 0 until info.size/2) {
      // The six entries form three pairs. Pairs 0 and 2 (car park and price) go to the left list
      // and pair 1 (lot code) goes to the right, so left gets two lines and right gets one.
      if (i%2 == 0) {
        leftList.add(info[i*2 + 0])
        leftList.add(info[i*2 + 1])
      } else {
        rightList.add(info[i*2 + 0])
        rightList.add(info[i*2 + 1])
      }
    }

    view!!.findViewById<TextView>(R.id.tv_left_info).text = generateSpanString(leftList)
    view!!.findViewById<TextView>(R.id.tv_right_info).text = generateSpanString(rightList)
  }

  /**
   * Joins each label with its value on its own line, then colours labels and values differently.
   */
  private fun generateSpanString(array: MutableList<String>): SpannableString {
    val sb = StringBuilder()
    for (i in 0 until array.size/2) {
      sb.append(array[i*2 + 0])
      sb.append(array[i*2 + 1])
      sb.append('\n')
    }

    // Drops the trailing newline after the last pair.
    val text = sb.removeRange(sb.length - 1, sb.length).toString()

    val str = SpannableString(text)
    var start = 0

    for (i in 0 until array.size/2) {
      if (i%2 == 0) {
        var end = start + array[i*2].length
        str.setSpan(labelSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        start = end

        end += array[i*2 + 1].length
        str.setSpan(valueSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // The extra 1 skips the newline. For example, a 4-character label and 3-character value
        // span 0–4 and 4–7, and the next line starts at 8.
        start = end + 1
      } else {
        var end = start + array[i*2].length
        str.setSpan(labelSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        start = end

        end += array[i*2 + 1].length
        str.setSpan(valueSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        start = end + 1
      }
    }

    return str
  }

  /**
   * A new span is returned on each call because Spannable.setSpan moves a span object that is
   * already attached instead of adding a second copy.
   */
  private fun labelSpan(): ForegroundColorSpan {
    return ForegroundColorSpan(Color.parseColor("#FF989898"))
  }

  private fun valueSpan(): ForegroundColorSpan {
    return ForegroundColorSpan(Color.parseColor("#FF000000"))
  }

  private fun cancelOrder() {
    // The view model call runs only after the user confirms and only with an order id. Its result
    // reaches onCancelBookOrder.
    DialogFactory.confirm(context!!, "是否要取消预订?") {
      card.preordainCard?.orderId?.let {
        viewModel.cancelBook(it)
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops the countdown so ticks no longer reach a destroyed view.
    countDisposable?.dispose()
  }
}
