/*
 * Shows a full-screen message passed in the intent and closes when OK is tapped. Unless the close
 * comes from a configuration change, destroying it clears the app's tasks and starts MainActivity
 * again. launch can be called from any Context because it starts the screen in a new task.
 */
package com.dralavex.smart.parking.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.jakewharton.rxbinding3.view.clicks
import com.dralavex.smart.parking.MainActivity
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.common.BaseActivity
import com.dralavex.smart.parking.extension.addTo
import kotlinx.android.synthetic.main.activity_fake_dialog.*

class FakeDialogActivity : BaseActivity() {

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Requested before setContentView so the layout is shown without the status bar.
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    )

    setContentView(R.layout.activity_fake_dialog)

    // If the extra is missing this is null, and the message view stays blank.
    val message = intent.getStringExtra(EXTRA_MESSAGE)
    tv_message.text = message

    // The subscription goes into the disposables container that comes from BaseActivity.
    tv_ok.clicks().subscribe {
      finish()
    }.addTo(disposables)
  }

  override fun onDestroy() {
    // Closing this screen finishes and removes every task of the app, then starts MainActivity
    // afresh; a configuration change only recreates it. Task listing needs API 21; below that,
    // only this activity closes.
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    if (!isChangingConfigurations && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val appTasks = activityManager.appTasks
      for (task in appTasks) {
        task.finishAndRemoveTask()
      }
      MainActivity.launch(this, 0)
    }
    super.onDestroy()
  }


  companion object {
    const val EXTRA_MESSAGE = "EXTRA_MESSAGE"

    fun launch(context: Context, message: String) {
      val intent = Intent(context, FakeDialogActivity::class.java)
      intent.putExtra(EXTRA_MESSAGE, message)
      // NEW_TASK is needed when the context is not an Activity, such as an application context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }
}
