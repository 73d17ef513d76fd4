// Stand-in for the ad SDK's native-ad result types (AdfurikunMovieNativeAdInfo,
// AdfurikunMovieNativeAdLoadListener, AdNetworkError, AdfurikunViewHolder): the SDK is an ad
// service and is not rebuilt. They carry only the network key or the size.
package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunMovieNativeAdInfo(val adNetworkKey: String?)

class AdNetworkError(val adNetworkKey: String?)

interface AdfurikunMovieNativeAdLoadListener {
    fun onNativeAdLoadFinish(adInfo: AdfurikunMovieNativeAdInfo?, appId: String?)
    fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?)
}

class AdfurikunViewHolder(val width: Int, val height: Int)
