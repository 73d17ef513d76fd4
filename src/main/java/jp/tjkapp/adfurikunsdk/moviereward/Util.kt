/*
 * Static helpers for an ad SDK, all in one companion object. They convert between pixel and dp
 * units and read app meta-data. They open links from the app context and coerce loose JSON values
 * to ints. They fit native ad boxes to 9:16 or 16:9 and measure the screen and network by API
 * level. They also build a default-sized view holder and order ad networks by a per-language
 * weight. The functions keep no shared state; the weight sort reads the language key from
 * currentCountryCode on every comparison.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import com.glossomadslib.util.GlossomAdsUtils
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

class Util {

    companion object {

        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            // Dividing gives a Float and adding 0.5 before truncation rounds to the nearest dp for
            // non-negative px, e.g. 300 px at density 2.75 is 109.09 + 0.5, giving 109.
            val dp = px / context.resources.displayMetrics.density + 0.5
            return dp.toInt()
        }

        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Int): Int {
            // Stays 0 when the context, resources or metrics is null; unlike convertPxToDp this
            // truncates without rounding, e.g. 10 dp at density 2.625 is 26.25, giving 26.
            var px = 0
            if (context != null) {
                val r = context.resources
                if (r != null) {
                    val metrics = r.displayMetrics
                    if (metrics != null) {
                        px = (dp * metrics.density).toInt()
                    }
                }
            }
            return px
        }

        @JvmStatic
        fun isValidText(text: String, pattern: String): Boolean {
            // The pattern is compiled on every call and matches() requires the whole text to
            // match, not just a substring; an invalid pattern throws PatternSyntaxException to the
            // caller.
            return Pattern.compile(pattern).matcher(text).matches()
        }

        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            var bundle: Bundle? = null
            try {
                // metaData is null when the manifest declares no meta-data, and any exception such
                // as NameNotFoundException also ends in null, so callers must handle a null
                // Bundle.
                val appInfo =
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                bundle = appInfo.metaData
            } catch (e: Exception) {
                bundle = null
            }

            return bundle
        }

        @JvmStatic
        fun openExternalBrowser(url: String): Boolean {
            return openExternalBrowser(Uri.parse(url))
        }

        @JvmStatic
        fun openExternalBrowser(uri: Uri?): Boolean {
            var result = false
            if (uri != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = uri

                try {
                    // When getAppContext returns null nothing is started and false is returned;
                    // only ActivityNotFoundException is caught, so other failures reach the
                    // caller.
                    AdfurikunSdk.getAppContext()?.let { context ->
                        context.startActivity(intent)
                        result = true
                    }
                } catch (e: ActivityNotFoundException) {
                    LogUtil.debug_e("adfurikun", e.message.toString())
                }

            }
            return result
        }

        /**
         * An Int is returned as is, even if it equals neither given value. A String is parsed and
         * gives trueRetValue only when it equals it, otherwise falseRetValue; with true 1, "1"
         * gives 1, "2" gives the false value and "abc" throws NumberFormatException and gives
         * otherRetValue. Any other type also gives otherRetValue.
         */
        fun convertJSONBooleanToInt(json: Any, falseRetValue: Int, trueRetValue: Int, otherRetValue: Int): Int {
            var ret = falseRetValue

            try {
                if (json is Int) {
                    ret = json
                } else if (json is String) {
                    if (json.toInt() == trueRetValue) {
                        ret = trueRetValue
                    }
                } else if (json is Boolean) {
                    ret = if (json) {
                        trueRetValue
                    } else {
                        falseRetValue
                    }
                } else {
                    ret = otherRetValue
                }
            } catch (e: Exception) {
                ret = otherRetValue
            }

            return ret
        }

        @JvmStatic
        fun convertNativeAdSize9_16(width: Int, height: Int): IntArray {
            // 0.5625 is 9/16. A box wider than 9:16 keeps its height and narrows its width;
            // otherwise it keeps its width and derives the height, e.g. 800x1000 has ratio 0.8,
            // giving 562x1000.
            val ratio: Float = 0.5625f
            val size = IntArray(2)
            if (width.toFloat() / height.toFloat() > ratio) {
                size[0] = (height.toFloat() * ratio).toInt()
                size[1] = height
            } else {
                size[0] = width
                size[1] = (width.toFloat() / ratio).toInt()
            }
            return size
        }

        @JvmStatic
        fun convertNativeAdSize16_9(width: Int, height: Int): IntArray {
            // 1.7777778 is 16/9; width / (width / height) reduces to height, so a box wider than
            // 16:9 becomes height*16/9 by height, e.g. 1920x800 gives 1422x800. Otherwise the
            // second branch reduces to width/ratio, so 1000x1000 gives 1000x562.
            val ratio: Float = 1.7777778f
            val size = IntArray(2)
            if (width.toFloat() / height.toFloat() > ratio) {
                size[0] = (width.toFloat() / (width.toFloat() / height.toFloat()) * ratio).toInt()
                size[1] = height
            } else {
                size[0] = width
                size[1] = (height.toFloat() / ratio * (width.toFloat() / height.toFloat())).toInt()
            }
            return size
        }

        @JvmStatic
        fun getNativeAdRatioFromRelative(adWidth: Int, adHeight: Int): Float {
            // Measures the ad's shape against 16:9: an exact 16:9 ad or any non-positive side
            // gives 1.0, and 640x480 gives 1.333 / 1.778, about 0.75.
            var nativeAdRatio = 1.0f
            if (adWidth > 0 && adHeight > 0) {
                nativeAdRatio = (adWidth.toFloat() / adHeight.toFloat()) / 1.7777778f
            }
            return nativeAdRatio
        }

        fun screenWidthSize(activity: Activity?): Int {
            // A null activity yields an empty Point, so the width is 0.
            return getDisplaySize(activity).x
        }

        fun getDisplaySize(_context: Context?): Point {
            val displaySize = Point()
            if (_context != null) {
                val manager = _context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                when {
                    // On R and above the navigation bar and cutout insets are removed from the
                    // window bounds even when hidden. Older releases report the full real display
                    // via getRealSize, or getSize on the oldest. A null context leaves the size at
                    // 0x0.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                        val metrics = manager.currentWindowMetrics
                        val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                            WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                        )
                        val insetsWidth = insets.right + insets.left
                        val insetsHeight = insets.top + insets.bottom
                        val bounds = metrics.bounds
                        displaySize.set(
                            bounds.width() - insetsWidth,
                            bounds.height() - insetsHeight
                        )
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                        val display = manager.defaultDisplay
                        display.getRealSize(displaySize)
                    }
                    else -> {
                        val display = manager.defaultDisplay
                        display.getSize(displaySize)
                    }
                }
            }
            return displaySize
        }

        @JvmStatic
        fun isConnected(cm: ConnectivityManager?): Boolean {
            if (cm != null) {
                // On Q and above only Wi-Fi, cellular or VPN transports count as connected, so
                // other transports return false. Null capabilities, as with no active network,
                // also end in false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val currentNetwork = cm.activeNetwork
                    val caps = cm.getNetworkCapabilities(currentNetwork)
                    if (caps != null) {
                        return (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    }
                } else {
                    val activeNetInfo = cm.activeNetworkInfo
                    if (activeNetInfo != null) {
                        return activeNetInfo.isConnected
                    }
                }
            }
            return false
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getConnectionState(cm: ConnectivityManager?): Int {
            if (cm != null) {
                // On M and above any active network without cellular transport reports TYPE_WIFI,
                // and cellular reports TYPE_MOBILE. A null cm, or null capabilities here, falls
                // through to the final TYPE_WIFI. Below M a missing or non-Wi-Fi network gives
                // TYPE_MOBILE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val caps = cm.getNetworkCapabilities(cm.activeNetwork)
                    if (caps != null) {
                        return if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            ConnectivityManager.TYPE_WIFI
                        } else {
                            ConnectivityManager.TYPE_MOBILE
                        }
                    }
                } else {
                    val activeNetInfo = cm.activeNetworkInfo
                    if (activeNetInfo == null || activeNetInfo.type != ConnectivityManager.TYPE_WIFI) {
                        return ConnectivityManager.TYPE_MOBILE
                    }
                }
            }
            return ConnectivityManager.TYPE_WIFI
        }

        @JvmStatic
        fun createViewHolder(context: Context?, width: Int, height: Int): AdfurikunViewHolder {

            var mediaWidth = width
            var mediaHeight = height

            // With a context each non-positive side defaults on its own, to 160 or 90 dp. Without
            // one both sides become 480x270 whatever was passed; both defaults are 16:9.
            context?.let {
                if (mediaWidth <= 0) {
                    mediaWidth = GlossomAdsUtils.convertDpToPixel(context, 160).toInt()
                }
                if (mediaHeight <= 0) {
                    mediaHeight = GlossomAdsUtils.convertDpToPixel(context, 90).toInt()
                }
            } ?: let {
                mediaWidth = 480
                mediaHeight = 270
            }
            return AdfurikunViewHolder(mediaWidth, mediaHeight)
        }

        @JvmStatic
        val isAdMobHighVersion: Boolean
            get() {
                var result = true

                // A missing PublisherAdView class means a newer AdMob SDK
                try {
                    // Class.forName also loads and initialises the class; only
                    // ClassNotFoundException is caught, so other errors from loading it reach the
                    // caller.
                    Class.forName("com.google.android.gms.ads.doubleclick.PublisherAdView")
                    result = false
                } catch (e: ClassNotFoundException) {
                }

                return  result
            }

        @JvmStatic
        fun convertSameAdNetworkWeight(targetList: ArrayList<AdInfoDetail>): java.util.ArrayList<AdInfoDetail> {
            // A new list is always returned, never targetList itself, so callers may change the
            // result without touching the input.
            val resultList = java.util.ArrayList<AdInfoDetail>()
            if (targetList.size > 0) {
                // Sorts by this locale's weight, highest first; an entry with no weight for the
                // key counts as 0. On equal weights the earlier startImpressionTime goes first,
                // and sortedWith is stable, so equal times keep input order. An empty list gives a
                // new empty list.
                val sorted = targetList.sortedWith(comparator = { item1: AdInfoDetail, item2: AdInfoDetail ->
                    val weight1 = item1.weight[currentCountryCode] ?: 0
                    val weight2 = item2.weight[currentCountryCode] ?: 0

                    when {
                        weight1 < weight2 -> 1           // weight1の優先度は低い => weight2とswapする
                        weight1 == weight2 -> {
                            if (item1.startImpressionTime < item2.startImpressionTime) {
                                -1                      // item1のstartImpressionTimeが小さい（先に更新されている）ものを優先
                            } else if (item1.startImpressionTime > item2.startImpressionTime) {
                                1
                            } else {
                                0                       // 順序を維持
                            }
                        }
                        else -> -1                      // weight2の優先度は低い
                    }
                })
                resultList.addAll(sorted)
            }

            return resultList
        }

        @JvmStatic
        val currentCountryCode: String
            get() {
                // Every default language other than Japanese maps to "en", so weights stored under
                // any other key are never read. The locale is read on each access, so a change
                // applies from the next sort.
                return if (Locale.getDefault().language != "ja") "en" else "ja"
            }
    }
}
