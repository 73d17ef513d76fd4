// Stand-in for the ad SDK's MediatorCommon, the base of NativeAdMovieMediatorPassive: the SDK is an
// ad service and is not rebuilt. It holds the load state that the subclass reads and writes.
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Handler
import android.os.Looper

abstract class MediatorCommon {
    protected val mWorkerMap: HashMap<String, AdNetworkWorkerCommon> = HashMap()
    protected var mIsLoading: Boolean = false
    protected var mMovieMediator: MovieMediatorCommon? = null
    protected var mAdInfo: AdInfo? = null
    protected var mHandler: Handler? = null
    protected var mAdnwTimeout: Int = 0
    protected var mCurrentLoadingIndex: Int = 0
    protected var mPrepareCheckCount: Int = 0
    protected var mLoadingWorker: AdNetworkWorkerCommon? = null
    protected var mLoadingWorkerList: ArrayList<AdNetworkWorkerCommon>? = ArrayList()
    protected var mPreInitNum: Int = 0
    protected var mAdInfoUpdateTime: Long = 0L
    protected var mLookupId: String? = null
    protected var mNoFillInfo: Any? = null
    protected var mAppId: String? = null

    protected fun initMediator(movieMediator: MovieMediatorCommon?) {
        mMovieMediator = movieMediator
        mAppId = movieMediator?.appId
        mHandler = Handler(Looper.getMainLooper())
    }

    /** Takes a new delivery info and answers true; the one already held, or null, answers false. */
    protected fun updateAdInfo(adInfo: AdInfo?): Boolean {
        if (adInfo == null || adInfo === mAdInfo) return false
        mAdInfo = adInfo
        return true
    }

    /** The networks to try, in weight order for a waterfall, else as delivered. */
    protected fun createAdInfoDetailArray(adInfo: AdInfo?): ArrayList<AdInfoDetail>? {
        if (adInfo == null) return null
        if (DeliveryWeightMode.WATERFALL == adInfo.deliveryWeightMode) {
            return Util.convertSameAdNetworkWeight(adInfo.adInfoDetailArray)
        }
        return ArrayList(adInfo.adInfoDetailArray)
    }

    /** Starts the next load from the first network; mIsLoading is left to the caller. */
    protected fun resetLoadStatus() {
        mCurrentLoadingIndex = 0
        mPrepareCheckCount = 0
        mLoadingWorker = null
        mLoadingWorkerList?.clear()
    }
}
