// Stand-in for the ad SDK's AdfurikunSdk, AdfurikunEventTracker, LogUtil and
// NativeLoadingConcurrentHandler: the SDK is an ad service and is not rebuilt. Only the members
// that the SDK files in src/main/java call are here.
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

object AdfurikunSdk {
    /** The host app's context, set by the app; null until then. */
    @JvmField
    var appContext: Context? = null

    private var mainThreadHandler: Handler? = null

    /** One handler for the main looper, the same each call, so removeCallbacks finds what it posted. */
    @JvmStatic
    fun getMainThreadHandler(): Handler? {
        val handler = mainThreadHandler
        if (handler != null && handler.looper == Looper.getMainLooper()) return handler
        return Handler(Looper.getMainLooper()).also { mainThreadHandler = it }
    }

    /** The stand-in has no APA settings, so they never succeed. */
    @JvmStatic
    fun isApaSettingSuccess(): Boolean = false

    @JvmStatic
    fun getAppContext(): Context? = appContext
}

/** Records fill and no-fill in the mediator's event list instead of sending them. */
object AdfurikunEventTracker {
    @JvmStatic
    fun sendAdNoFill(mediator: MovieMediatorCommon?, noFillInfo: Any?) {
        mediator?.events?.add("noFill")
    }

    @JvmStatic
    fun sendAdFill(mediator: MovieMediatorCommon?) {
        mediator?.events?.add("fill")
    }
}

object LogUtil {
    @JvmStatic fun detail(tag: String?, message: String?) { Log.v(tag, message ?: "") }
    @JvmStatic fun detail_i(tag: String?, message: String?) { Log.i(tag, message ?: "") }
    @JvmStatic fun debug_w(tag: String?, message: String?) { Log.w(tag, message ?: "") }
    @JvmStatic fun debug_e(tag: String?, message: String?) { Log.e(tag, message ?: "") }
}

/** The stand-in runs loads one mediator at a time, so there is no queue to remove from. */
object NativeLoadingConcurrentHandler {
    @JvmStatic
    fun removeQueue(mediator: MovieMediatorCommon?) {
    }
}
