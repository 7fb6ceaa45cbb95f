/*
 * Lists the member's feedback records for one type, with pull-to-refresh and paging. The type
 * comes from the intent and is handed to the view model before the first refresh starts. A pull to
 * refresh reaches the view model through onRefreshStart. PageKnife ties the view model's feedback
 * list to the adapter, recycler, refresh layout and empty view, and calls loadMore to fetch
 * further pages. Tapping a photo in a record opens a preview of that record's photos.
 */
package com.dralavex.smart.parking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.client.model.ApiMemberFeedbackBO
import com.dralavex.smart.parking.common.PageKnife
import com.dralavex.smart.parking.extension.vertical
import com.dralavex.smart.parking.factory.ItemDecorationFactory
import com.dralavex.smart.parking.utils.PhotoUtils
import com.dralavex.smart.parking.viewmodel.FeedbackRecordViewModel
import com.dralavex.smart.parking.adapter.FeedbackRecordAdapter
import kotlinx.android.synthetic.main.activity_advice_record.*

class FeedbackRecordActivity : RefreshActivity() {

  // Lazy because the intent cannot be read while the activity is being constructed; it is first
  // read in onCreate. Without the extra, TYPE_NORMAL is used.
  private val type by lazy {
    intent.getIntExtra("type", FeedbackActivity.TYPE_NORMAL)
  }
  private val feedbackRecordAdapter = FeedbackRecordAdapter()

  // Assigned in onCreate; reading it earlier throws.
  private lateinit var viewModel: FeedbackRecordViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_advice_record)
    viewModel = initViewModel(FeedbackRecordViewModel::class.java)
    // Must happen before startRefresh so the first request uses the right type.
    viewModel.type = type
    initView()
    startRefresh()
  }

  override fun onRefreshStart() {
    viewModel.refresh()
  }

  private fun loadMore(item: ApiMemberFeedbackBO) {
    // Takes the creation time of the item PageKnife hands over and passes it to the view model as
    // the point to load further records from.
    viewModel.loadMore(item.createTime.time)
  }

  private fun initView() {
    recycler_view.adapter = feedbackRecordAdapter
    recycler_view.vertical()
    recycler_view.addItemDecoration(
      ItemDecorationFactory.createVertical(
        R.dimen.dp_10
      )
    )
    // The preview receives the tapped record's photo list and the index of the tapped photo.
    feedbackRecordAdapter.setOnPhotoClickListener { photos, position ->
      PhotoUtils.preview(this, position, photos)
    }
    PageKnife.bindPageData(
      this,
      viewModel.feedbackList,
      feedbackRecordAdapter,
      recycler_view,
      refresh_layout,
      empty_view,
      ::loadMore
    )
  }

  companion object {
    /**
     * The type is read back by the lazy type property.
     */
    fun launch(ctx: Context, type: Int) {
      val intent = Intent(ctx, FeedbackRecordActivity::class.java)
      intent.putExtra("type", type)
      ctx.startActivity(intent)
    }
  }
}
