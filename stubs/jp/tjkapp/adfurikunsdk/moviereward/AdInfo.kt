// Stand-in for the ad SDK's delivery info (AdInfo, AdInfoDetail, DeliveryWeightMode, GetInfo) that
// the ad server sends: the SDK is an ad service and is not rebuilt. An AdInfo lists the networks to
// try, each with its weight per language code, and how many seconds each network gets.
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

enum class DeliveryWeightMode {
    WATERFALL
}

class AdInfo {
    /** Seconds a network gets to become ready before the next one is tried. */
    var adnwTimeout: Int = 10
    var preInitNum: Int = 0
    var deliveryWeightMode: DeliveryWeightMode? = DeliveryWeightMode.WATERFALL
    var adInfoDetailArray: ArrayList<AdInfoDetail> = ArrayList()
}

class AdInfoDetail(var adNetworkKey: String) {
    /** Weight per language code ("ja", "en"); higher is tried first. */
    var weight: HashMap<String, Int> = HashMap()
    var startImpressionTime: Long = 0L

    /** The stand-in networks take no parameters. */
    fun convertParamToBundle(): Bundle? = Bundle()
}

class GetInfo {
    interface GetInfoListener {
        fun updateFail(failType: Int, reason: String?, e: Exception?)
        fun updateSuccess(adInfo: AdInfo?)
    }
}
