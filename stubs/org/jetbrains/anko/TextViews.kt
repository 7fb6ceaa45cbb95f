// Stand-in for Anko's TextView.setTextResource: sets the text from a string resource.
package org.jetbrains.anko

import android.widget.TextView

fun TextView.setTextResource(resId: Int) = setText(resId)
