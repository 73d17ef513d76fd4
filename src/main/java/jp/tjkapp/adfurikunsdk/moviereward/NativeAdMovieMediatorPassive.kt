/*
 * Loads one native video ad by walking the delivery list of ad networks in order. For each network
 * it creates or reuses a worker and waits for that worker to become ready. load() gets ad info
 * from the shared mediator, or later through getInfoListener, and applyAdInfo stores it and queues
 * setupWorkerTask. setupWorkerTask starts the worker at mCurrentLoadingIndex and hands off to
 * checkPrepareTask, a one-second poll that moves to the next network on timeout. Worker callbacks
 * end a step early: a failure of the current network jumps ahead at once, and a success stops all
 * polling and reports through the load listener. The worker map, index and loading flag come from
 * MediatorCommon and are changed from tasks posted to two handlers, so init must come before load,
 * and destroy detaches both listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError.MovieErrorType

/**
 * ネイティブ動画のローダー
 */
class NativeAdMovieMediatorPassive : MediatorCommon() {

    /** WorkerListener  */
    private var workerListener: NativeAdWorker.WorkerListener? = null

    /** AdfurikunMovieNativeAdLoadListener  */
    private var loadListener: AdfurikunMovieNativeAdLoadListener? = null

    /**
     * インスタンスの破棄
     */
    fun destroy() {
        LogUtil.detail_i("adfurikun", "メディエータ破棄: Load")
        // Pending setup and poll tasks are removed first, so none of them runs against the cleared
        // map. Error callbacks that were already posted still run, but they find the listener
        // null.
        cancelPendingTasks()
        mWorkerMap.clear()
        workerListener = null
        loadListener = null
    }

    /**
     * 初期化
     */
    fun init(movieMediator: MovieMediatorCommon?) {
        super.initMediator(movieMediator)

        if (mMovieMediator != null) {
            // Registering getInfoListener lets ad info that arrives later reach applyAdInfo.
            // load() depends on this whenever getAdInfo returns nothing.
            mMovieMediator!!.setGetInfoListener(getInfoListener)
        }
    }

    /**
     * ロード処理
     */
    fun load() {
        // A call made while a load is running is rejected and does not restart that load.
        if (mIsLoading) {
            notifyLoadError(MovieErrorType.LOADING)
            return
        }
        mIsLoading = true
        // When getAdInfo returns null, nothing is queued here, and the load moves on only once
        // getInfoListener delivers info.
        applyAdInfo(if ((null != mMovieMediator)) mMovieMediator!!.getAdInfo(getInfoListener) else null)
    }

    /**
     * AdInfoー設定
     * @param adInfo AdInfo
     */
    fun setAdInfo(adInfo: AdInfo?) {
        // When updateAdInfo accepts the new info, the stored info takes its timeout and its
        // rebuilt detail list, and workers are then pre-created. Otherwise only the waterfall
        // reweighting below runs.
        if (updateAdInfo(adInfo)) {
            val adInfoMediator: AdInfo? = mAdInfo
            if ((null != adInfoMediator)) {
                mAdnwTimeout = adInfoMediator.adnwTimeout
                val arrayList: ArrayList<AdInfoDetail>? = createAdInfoDetailArray(adInfo)
                if ((null != arrayList)) {
                    adInfoMediator.adInfoDetailArray = arrayList
                }
            }
            // applyAdInfo posts setupWorkerTask after this call returns, so the pre-creation
            // runnable is queued first. Its workers then exist for the reuse branch in loadWorker.
            prepareWorkers()
            return
        }
        try {
            val adInfoMediator: AdInfo? = mAdInfo
            if ((null != adInfoMediator) && DeliveryWeightMode.WATERFALL == adInfoMediator.deliveryWeightMode) {
                val adInfoDetailArrayList: MutableList<AdInfoDetail>? = Util.convertSameAdNetworkWeight(adInfoMediator.adInfoDetailArray)
                // A null result throws at !! and the catch swallows it, and an empty result is
                // skipped. So the array changes only when a non-empty replacement exists.
                if (adInfoDetailArrayList!!.size > 0) {
                    adInfoMediator.adInfoDetailArray.clear()
                    adInfoMediator.adInfoDetailArray.addAll(adInfoDetailArrayList)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /** Workerの作成タスク  */
    private val setupWorkerTask: Runnable = object : Runnable {
        override fun run() {
            var retry: Boolean = false
            // Cleared first so that a failed creation leaves no worker from the previous network
            // for the poll or for onLoadFail's key match.
            mLoadingWorker = null
            val adInfoMediator: AdInfo? = mAdInfo
            var adInfoDetailArrayList: MutableList<AdInfoDetail>? = null
            if ((null != adInfoMediator)) {
                adInfoDetailArrayList= adInfoMediator.adInfoDetailArray
            }
            if ((null == adInfoMediator) || (null == adInfoDetailArrayList)) {
                mIsLoading = false
                notifyLoadError(MovieErrorType.NO_AD)
                return
            } else if (adInfoDetailArrayList.size <= 0) {
                mIsLoading = false
                notifyLoadError(MovieErrorType.NO_AD)
                return
            }
            val size: Int = adInfoDetailArrayList.size
            // With three entries, once entries 0, 1 and 2 have each been tried
            // mCurrentLoadingIndex is 3. Then 3 <= 3 ends the waterfall with a no-fill event and
            // NO_AD.
            if (size <= mCurrentLoadingIndex) {
                mIsLoading = false
                AdfurikunEventTracker.sendAdNoFill(mMovieMediator, mNoFillInfo)

                notifyLoadError(MovieErrorType.NO_AD)
                return
            }
            val adInfoDetail: AdInfoDetail? = adInfoDetailArrayList.get(mCurrentLoadingIndex)
            if (null != adInfoDetail) {
                retry = loadWorker(adInfoDetail, false, true)
            }
            // The index moves on whether or not the worker started, so the repost below tries the
            // next entry rather than the same one again.
            mCurrentLoadingIndex = mCurrentLoadingIndex + 1
            if (retry) {
                postCheckPrepare()
            } else {
                // 次のアドネットワークをリクエスト
                LogUtil.detail("adfurikun", "次のアドネットワーク作成をリクエスト")

                val handler = AdfurikunSdk.getMainThreadHandler()
                if (null != handler) {
                    // Posting this task again tries the next entry at once. The load ends with
                    // NO_AD only when there is no main handler.
                    handler.post(this)
                    retry = true
                }
            }
            if (retry) {
                return
            }

            notifyLoadError(MovieErrorType.NO_AD)
        }
    }

    /** ワーカーの準備タスク  */
    private val checkPrepareTask: Runnable = object : Runnable {
        override fun run() {
            val mediatorWorkerCommon: AdNetworkWorkerCommon? = mLoadingWorker
            if ((null != mediatorWorkerCommon)) {
                if ((null != mMovieMediator)) {
                    mMovieMediator!!.sendEventAdLookup(mediatorWorkerCommon, mLookupId)
                }

                // When the worker is ready while the load is still running, the poll simply stops,
                // and reporting is left to the worker listener.
                if (mediatorWorkerCommon.isPrepared() && mIsLoading) {
                    cancelPendingTasks()
                    mPrepareCheckCount = 0
                    return
                }
                // mAdnwTimeout counts one-second polls. With 5, the runs with counts 0 to 4 each
                // repost after 1000 ms. The sixth run sees 5 and gives up on the network after
                // about five seconds.
                if (mAdnwTimeout > mPrepareCheckCount) {
                    mPrepareCheckCount = mPrepareCheckCount + 1

                    // The result here is non-null whenever mHandler exists. So the fallback below
                    // runs only when mHandler is missing, and it then goes straight to the next
                    // network.
                    if (mHandler?.postDelayed(this, 1000) != null) {
                        return
                    }

                    AdfurikunSdk.getMainThreadHandler()?.post(setupWorkerTask)
                    return
                }
                mPrepareCheckCount = 0

                LogUtil.detail("adfurikun", "次のアドネットワーク作成をリクエスト")
                // A timeout is reported only for a worker that still isn't ready, for example
                // "5sec timeout" when the limit is 5.
                if (null != mMovieMediator && !mediatorWorkerCommon.isPrepared()) {
                    mMovieMediator!!.sendLoadError(mediatorWorkerCommon.adNetworkKey, errorMessage = String.format("%ssec timeout", mAdnwTimeout))
                }
                AdfurikunSdk.getMainThreadHandler()?.post(setupWorkerTask)
            } else {
                // With no current worker there is nothing to poll, so the next entry is tried.
                AdfurikunSdk.getMainThreadHandler()?.post(setupWorkerTask)
            }

        }
    }

    /** GetInfoListener  */
    private val getInfoListener: GetInfo.GetInfoListener = object : GetInfo.GetInfoListener {
        override fun updateFail(failType: Int, reason: String?, e: java.lang.Exception?) {
            LogUtil.detail_i("adfurikun","配信情報がありません。$reason")
            if ((null != mMovieMediator)) {
                // If the mediator's retry returns info at once, that info is applied now.
                // Otherwise this callback ends without reporting any error to the load listener.
                val adInfo: AdInfo? = mMovieMediator!!.postGetInfoRetry()
                if ((null != adInfo)) {
                    applyAdInfo(adInfo)
                    return
                }
            }
        }

        override fun updateSuccess(adInfo: AdInfo?) {
            if ((null != mMovieMediator)) {
                // A successful fetch resets the mediator's retry count before the info is applied.
                mMovieMediator!!.setMGetInfoRetryCount(0)
            }
            applyAdInfo(adInfo)
        }
    }

    /** 準備完了のチェック  */
    private fun postCheckPrepare() {
        mHandler?.post(checkPrepareTask)
    }

    /**
     * Worker作成
     * @param adInfoDetail AdInfoDetail
     * @param isPreInit true 作成済みの場合は作成しない
     * @param isPreload true 準備まで行う（preload)
     * @return true 成功 false 失敗
     */
    internal fun loadWorker(adInfoDetail: AdInfoDetail?, isPreInit: Boolean, isPreload: Boolean): Boolean {
        // Returns true when a worker for the entry's network was either reused or newly started. A
        // null entry, a disabled worker, rejected params or an exception during setup all give
        // false.
        var retry = false
        var adNetworkKey: String
        if ((null != adInfoDetail)) {
            adNetworkKey = adInfoDetail.adNetworkKey
            // During pre-creation, a worker that already exists for the key is left alone.
            if (!(!isPreInit || !mWorkerMap.containsKey(adNetworkKey))) {
                return false
            }
            // During a load, an existing worker, such as one pre-created by prepareWorkers, is
            // preloaded and made current instead of building a second one. A null map value falls
            // through to creation.
            if (!(!isPreload || !mWorkerMap.containsKey(adNetworkKey))) {
                var loadingWorker = mWorkerMap.get(adNetworkKey)
                if (null != loadingWorker) {
                    loadingWorker.preload()
                    if ((null != mLoadingWorkerList)) {
                        mLoadingWorkerList!!.add(loadingWorker)
                    }
                    mLoadingWorker = loadingWorker
                    return true
                }
            }
            LogUtil.debug_w("adfurikun", "作成対象: " + adNetworkKey)
            if ("6999" == adNetworkKey && !AdfurikunSdk.isApaSettingSuccess()) {
                return false
            }
            val nativeAdWorker: NativeAdWorker? = NativeAdWorker.createWorker(adNetworkKey)
            if ((null != nativeAdWorker) && nativeAdWorker.isEnable() && nativeAdWorker.isCheckParams(adInfoDetail.convertParamToBundle())) {
                try {
                    nativeAdWorker.setWorkerListener(this.getWorkerListener())
                    nativeAdWorker.init(adInfoDetail, mMovieMediator)
                    // Only NativeAdWorker_6019 receives the mediator's custom event bundle.
                    val adNetworkBas: NativeAdWorker_6019? = if (nativeAdWorker is NativeAdWorker_6019) nativeAdWorker else null
                    if (null != adNetworkBas) {
                        adNetworkBas.setAddCustomEventsBundle(if (null != mMovieMediator) mMovieMediator!!.mAdCustomEvent else null)
                    }
                    nativeAdWorker.start()
                    // Pre-created workers are started and stored but not preloaded, so they never
                    // become the current loading worker.
                    if (isPreload) {
                        nativeAdWorker.preload()

                        mLoadingWorker = nativeAdWorker

                        if ((null != mLoadingWorkerList)) {
                            mLoadingWorkerList!!.add(nativeAdWorker)
                        }
                    }
                    // This map entry is what later lets the reuse branch above find the worker.
                    mWorkerMap.put(adNetworkKey, nativeAdWorker)
                    LogUtil.detail_i("adfurikun", "作成した: " + adNetworkKey)
                    retry = true
                } catch (e: Exception) {
                }
            } else {
                LogUtil.detail_i("adfurikun", "作成できない: " + adNetworkKey)
            }
        }
        return retry
    }

    /**
     * AdInfo適応
     * @param adInfo AdInfo
     */
    private fun applyAdInfo(adInfo: AdInfo?) {
        // Resetting and cancelling first stop a setup task or poll left over from earlier info
        // from running against the new info.
        resetLoadStatus()
        cancelPendingTasks()
        if ((null != adInfo)) {
            // Stored in whole seconds; the milliseconds are truncated by the integer division.
            mAdInfoUpdateTime = System.currentTimeMillis() / 1000
            setAdInfo(adInfo)
            AdfurikunSdk.getMainThreadHandler()
                ?.post(setupWorkerTask)
        }
    }

    /**
     * WorkerListener
     * @return WorkerListener
     */
    private fun getWorkerListener(): NativeAdWorker.WorkerListener? {
        if ((null == workerListener)) {
            // One listener object is built on first use and shared by every worker this mediator
            // creates.
            workerListener = object : NativeAdWorker.WorkerListener {
                override fun onLoadFail(adnwError: AdNetworkError?) {
                    val mediatorWorkerCommon = mLoadingWorker
                    if ((null != mediatorWorkerCommon)) {
                        // Failures from workers other than the current one, such as pre-created
                        // ones, are ignored.
                        if (mIsLoading &&
                            mediatorWorkerCommon.getAdNetworkKey() == adnwError?.adNetworkKey
                        ) {
                            // Stops the timeout poll so the next network starts at once instead of
                            // after the timeout, and resets its count so that network gets the full
                            // timeout.
                            cancelPendingTasks()
                            mPrepareCheckCount = 0
                            AdfurikunSdk.getMainThreadHandler()
                                ?.post(setupWorkerTask)
                        }
                    }
                }

                override fun onLoadSuccess(adnwInfo: AdfurikunMovieNativeAdInfo?) {
                    // A success from any worker is accepted while loading, not only from the
                    // current one. Clearing mIsLoading below turns any later success into a no-op.
                    if (null != adnwInfo && mIsLoading) {
                        cancelPendingTasks()
                        if ((null != mMovieMediator)) {
                            mMovieMediator!!.sendEventAdReady(adnwInfo.adNetworkKey, adnwInfo.adNetworkKey)
                            AdfurikunEventTracker.sendAdFill(mMovieMediator)
                            mMovieMediator!!.clearAdnwReadyInfoMap()
                        }
                        mIsLoading = false

                        // Called directly rather than posted, so the load listener runs on the
                        // thread that delivered onLoadSuccess.
                        notifyLoadFinish(adnwInfo)
                    }
                }
            }
        }
        return workerListener
    }

    /** Worker準備  */
    private fun prepareWorkers() {
        // Clearing the map first means every pre-created worker comes from the new info.
        mWorkerMap.clear()
        val adInfoMediator: AdInfo? = mAdInfo
        if ((null != adInfoMediator)) {
            mPreInitNum = adInfoMediator.preInitNum
            val size = adInfoMediator.adInfoDetailArray.size
            if (size > 0) {
                AdfurikunSdk.getMainThreadHandler()?.post(object : Runnable {
                    override fun run() {
                        // count is the smaller of mPreInitNum and size. With preInitNum 3 and two
                        // entries, two workers are created; a preInitNum of 0 or less creates
                        // none.
                        var count: Int = mPreInitNum
                        if (mPreInitNum > size) {
                            count = size
                        }
                        var index: Int = 0
                        while (index < count) {
                            loadWorker(adInfoMediator.adInfoDetailArray.get(index), true, false)
                            index += 1
                        }
                    }
                })
            }
        }
    }

    /** タイマー処理の解除  */
    private fun cancelPendingTasks() {
        // setupWorkerTask and checkPrepareTask are posted to different handlers, so each has to be
        // removed from its own handler.
        AdfurikunSdk.getMainThreadHandler()?.removeCallbacks(setupWorkerTask)
        mHandler?.removeCallbacks(checkPrepareTask)
    }

    /**
     * ロード失敗の通知
     * @param errorType エラー
     */
    private fun notifyLoadError(errorType: MovieErrorType) {
        // LOADING answers a second load() and leaves the running load's queue entry and workers.
        if (MovieErrorType.LOADING != errorType) NativeLoadingConcurrentHandler.removeQueue(mMovieMediator)

        // The callback is posted, so it reads loadListener when it runs. After destroy it finds
        // null and reports nothing.
        AdfurikunSdk.getMainThreadHandler()?.post(object : Runnable {
            override fun run() {
                if ((null != loadListener)) {
                    loadListener!!.onNativeAdLoadError(
                        AdfurikunMovieError(errorType), mAppId
                    )
                }
            }
        })


        // After a real failure the map is emptied, so a later load cannot reuse these workers.
        if (MovieErrorType.LOADING != errorType) mWorkerMap.clear()
    }

    /**
     * ロード完了の通知
     * @param adInfo AdfurikunMovieNativeAdInfo
     */
    private fun notifyLoadFinish(adInfo: AdfurikunMovieNativeAdInfo?) {
        // The queue entry is released before the listener is called, and the map is cleared only
        // afterward.
        NativeLoadingConcurrentHandler.removeQueue(mMovieMediator)
        if ((null != loadListener)) {
            loadListener!!.onNativeAdLoadFinish(adInfo, mAppId)
        }

        mWorkerMap.clear()
    }

    /**
     * ネイティブ広告のロード完了通知
     * @param listener AdfurikunNativeAdLoadListener
     */
    fun setAdfurikunNativeAdLoadListener(listener: AdfurikunMovieNativeAdLoadListener?) {
        // A null listener silences both finish and error reports.
        this.loadListener = listener
    }
}
