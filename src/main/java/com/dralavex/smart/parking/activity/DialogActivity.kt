/*
 * Shows a title and a message in a dialog-styled activity started for a result, and returns
 * RESULT_OK when the button is tapped. start packs the title, content and content type into
 * extras. onCreate reads them back and enlarges the text when the content type is money.
 */
package com.dralavex.smart.parking.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import com.dralavex.smart.parking.R
import com.dralavex.smart.parking.extension.antiQuickClick
import kotlinx.android.synthetic.main.activity_style2_dialog.*

class DialogActivity : AppCompatActivity() {
    private var content: String? = null
    private var title: String? = null
    private var contentType: Int = CONTENT_TYPE_TEXT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_style2_dialog)

        title = intent.getStringExtra(EXTRA_TITLE)
        content = intent.getStringExtra(EXTRA_CONTENT)
        // Missing string extras come back as null, which leaves the text views empty. A missing
        // type falls back to plain text.
        contentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, CONTENT_TYPE_TEXT)

        // Only money content gets the larger 26sp size. Plain text keeps the size set in the
        // layout.
        if (contentType == CONTENT_TYPE_MONEY) {
            tv_content.textSize = 26f
        }

        tv_title.text = title
        tv_content.text = content

        btn_ok.antiQuickClick {
            // Only this button reports RESULT_OK. If the dialog is closed any other way, such as
            // with back, the caller gets the default canceled result.
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_CONTENT = "EXTRA_CONTENT"
        const val EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE"

        /**普通文本类型*/
        const val CONTENT_TYPE_TEXT = 2
        /**金额*/
        const val CONTENT_TYPE_MONEY = 1

        fun start(
            context: Activity,
            request: Int,
            title: String,
            content: String,
            contentType: Int = CONTENT_TYPE_TEXT
        ) {
            val intent = Intent(context, DialogActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_CONTENT, content)
            intent.putExtra(EXTRA_CONTENT_TYPE, contentType)
            // request is the code the caller's onActivityResult receives for this dialog.
            context.startActivityForResult(intent, request)
        }
    }
}
