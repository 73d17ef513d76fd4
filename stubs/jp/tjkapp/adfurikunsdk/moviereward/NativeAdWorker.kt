// Stand-in for the ad SDK's network workers (AdNetworkWorkerCommon, NativeAdWorker,
// NativeAdWorker_6019), which wrap each ad network's own SDK: the SDK is an ad service and is not
// rebuilt. A stand-in worker reports on a later main-looper turn (after NativeAdWorker.delays ms, if
// set) what NativeAdWorker.results sets for its network key: a fill, a failure (the default), or no
// answer at all.
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

open class AdNetworkWorkerCommon {
    @JvmField
    var adNetworkKey: String? = null

    fun getAdNetworkKey(): String? = adNetworkKey

    open fun isPrepared(): Boolean = false

    open fun preload() {
    }
}

open class NativeAdWorker : AdNetworkWorkerCommon() {
    interface WorkerListener {
        fun onLoadSuccess(adnwInfo: AdfurikunMovieNativeAdInfo?)
        fun onLoadFail(adnwError: AdNetworkError?)
    }

    enum class Result { FILL, NO_FILL, NO_ANSWER }

    private var workerListener: WorkerListener? = null
    private var prepared = false

    open fun isEnable(): Boolean = true

    open fun isCheckParams(options: Bundle?): Boolean = options != null

    open fun setWorkerListener(listener: WorkerListener?) {
        workerListener = listener
    }

    open fun init(adInfoDetail: AdInfoDetail?, movieMediator: MovieMediatorCommon?) {
        adNetworkKey = adInfoDetail?.adNetworkKey
    }

    open fun start() {
    }

    override fun isPrepared(): Boolean = prepared

    override fun preload() {
        val key = adNetworkKey
        val result = results[key] ?: Result.NO_FILL
        if (result == Result.NO_ANSWER) return
        AdfurikunSdk.getMainThreadHandler()?.postDelayed({
            if (result == Result.FILL) {
                prepared = true
                workerListener?.onLoadSuccess(AdfurikunMovieNativeAdInfo(key))
            } else {
                workerListener?.onLoadFail(AdNetworkError(key))
            }
        }, delays[key] ?: 0L)
    }

    companion object {
        /** What each stand-in network answers, by network key; a key not set fails. */
        @JvmField
        val results: HashMap<String, Result> = HashMap()

        /** How many ms each network takes to answer, by network key; a key not set answers at once. */
        @JvmField
        val delays: HashMap<String, Long> = HashMap()

        @JvmStatic
        fun createWorker(adNetworkKey: String): NativeAdWorker? =
            if ("6019" == adNetworkKey) NativeAdWorker_6019() else NativeAdWorker()
    }
}

open class NativeAdWorker_6019 : NativeAdWorker() {
    private var customEvents: Bundle? = null

    fun setAddCustomEventsBundle(bundle: Bundle?) {
        customEvents = bundle
    }
}
