// Stand-in for the ad SDK's helper library class com.glossomadslib.util.GlossomAdsUtils: the SDK is
// an ad service and is not rebuilt. Only the dp conversion that Util calls is here.
package com.glossomadslib.util

import android.content.Context

object GlossomAdsUtils {
    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density
}
