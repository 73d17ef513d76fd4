// Stand-in for the ad SDK's MovieMediatorCommon, which fetches the delivery info from the ad server
// and reports events to it: the SDK is an ad service and is not rebuilt. Here the app hands it the
// delivery info, and the events are kept in a list.
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

open class MovieMediatorCommon @JvmOverloads constructor(val appId: String? = null) {
    /** The delivery info this stand-in answers with, in place of the ad server's. */
    var deliveredAdInfo: AdInfo? = null

    var mAdCustomEvent: Bundle? = null

    /** Events that would go to the ad server, e.g. "ready:KEY" or "loadError:KEY:10sec timeout". */
    val events: ArrayList<String> = ArrayList()

    private var getInfoListener: GetInfo.GetInfoListener? = null
    private var getInfoRetryCount: Int = 0

    fun setGetInfoListener(listener: GetInfo.GetInfoListener?) {
        getInfoListener = listener
    }

    fun getAdInfo(listener: GetInfo.GetInfoListener?): AdInfo? {
        if (listener != null) getInfoListener = listener
        return deliveredAdInfo
    }

    fun postGetInfoRetry(): AdInfo? {
        getInfoRetryCount += 1
        return deliveredAdInfo
    }

    fun setMGetInfoRetryCount(count: Int) {
        getInfoRetryCount = count
    }

    fun sendEventAdLookup(worker: AdNetworkWorkerCommon?, lookupId: String?) {
        LogUtil.detail("adfurikun", "lookup: " + worker?.adNetworkKey)
    }

    fun sendLoadError(adNetworkKey: String?, errorMessage: String?) {
        events.add("loadError:$adNetworkKey:$errorMessage")
    }

    fun sendEventAdReady(adNetworkKey: String?, readyKey: String?) {
        events.add("ready:$adNetworkKey")
    }

    /** The stand-in keeps no ready map, so there is nothing to clear. */
    fun clearAdnwReadyInfoMap() {
    }
}
