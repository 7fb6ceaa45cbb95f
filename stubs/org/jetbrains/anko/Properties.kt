// Stand-in for Anko's TextView resource properties: write-only textResource and textColorResource.
package org.jetbrains.anko

import android.support.v4.content.ContextCompat
import android.widget.TextView

/**
 * This getter throws UnsupportedOperationException, where Anko's throws AnkoException.
 */
var TextView.textResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = setText(value)

var TextView.textColorResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = setTextColor(ContextCompat.getColor(context, value))
