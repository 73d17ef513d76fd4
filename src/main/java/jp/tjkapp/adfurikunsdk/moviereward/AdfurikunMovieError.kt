/*
 * Describes a failed native video ad load as a MovieErrorType plus an optional list of per-network
 * errors, and gives callers a numeric code and a fixed English message for it. With no arguments
 * the type stays OTHER_ERROR. The code and the message are both worked out from the current type
 * each time they are read, so they always match it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * ネイティブ動画のエラー
 */
class AdfurikunMovieError {
    enum class MovieErrorType {
        /** 広告不可  */
        NO_AD,

        /** ネットワーク不可  */
        NO_NETWORK,

        /** ロード中  */
        LOADING,

        /** 無効のアプリID  */
        INVALID_APP_ID,

        /** API取得失敗  */
        API_REQUEST_FAILURE,

        /** サポートしていないSDKのAPIバージョン  */
        NO_SUPPORT_API_VERSION,

        /** 再生準備でエラー  */
        PLAYER_ITEM_LOAD_FAILURE,

        /** 再生でエラー  */
        PLAYER_ITEM_PLAY_FAILURE,

        /** 不明なエラー  */
        OTHER_ERROR
    }

    /** エラーの種類  */
    var errorType: MovieErrorType = MovieErrorType.OTHER_ERROR
        /**
         * Only code in the same module can change the type after construction.
         */
        internal set

    /** アドネットワーク毎のエラーリスト  */
    var adNetworkErrorList: MutableList<AdNetworkError>? = null
        get() {
            return field
        }
        /**
         * The only thing that assigns this is the two-argument constructor, so instances built any
         * other way keep null.
         */
        private set

    /**
     * エラーコード取得
     * @return エラーコード
     */
    val errorCode: Int
        get() {
            // The code is the constant's position in MovieErrorType. NO_AD gives 0, LOADING gives
            // 2 and OTHER_ERROR gives 8. Reordering or inserting constants changes the codes that
            // callers see.
            return errorType.ordinal
        }

    /**
     * エラーメッセージ取得
     * @return エラーメッセージ
     */
    val errorMessage: String
        get() {
            // Each current constant has its own branch. A constant added later without a branch
            // falls through to else and reads as "other error".
            when (errorType) {
                AdfurikunMovieError.MovieErrorType.NO_AD -> return "no ad"
                AdfurikunMovieError.MovieErrorType.NO_NETWORK -> return "no network"
                AdfurikunMovieError.MovieErrorType.LOADING -> return "loading"
                AdfurikunMovieError.MovieErrorType.INVALID_APP_ID -> return "invalid app id"
                AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE -> return "api request failure"
                AdfurikunMovieError.MovieErrorType.NO_SUPPORT_API_VERSION -> return "not supported api version"
                AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE -> return "player item load failure"
                AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE -> return "player item play failure"
                AdfurikunMovieError.MovieErrorType.OTHER_ERROR -> return "other error"
                else -> return "other error"
            }
        }

    internal enum class BannerErrorType {
        /** 正式のバナーID以外を使用  */
        NOT_NATIVE_ID,

        /** バナーID設定なし  */
        SETTING_EMPTY,

        /** 不正リクエスト  */
        BAD_REQUEST,

        /** API接続失敗  */
        ADAPI_ERR,

        /** 接続失敗  */
        CONNECT_ERR,

        /** 不明なエラー  */
        UNKNOWN_ERR,

        /** 広告無し  */
        AD_EMPTY,

        NOT_FOUND,

        /** サポートしていないSDKのAPIバージョン  */
        NO_SUPPORT_API,

        /** サポートしていない広告タイプ  */
        NO_SUPPORT_TYPE,

        /** エラーなし  */
        NO_ERROR
    }

    /**
     * Leaves errorType at OTHER_ERROR and the network list at null.
     */
    constructor() {}

    internal constructor(errorType: MovieErrorType) {
        this.errorType = errorType
    }

    internal constructor(errorType: MovieErrorType, adNetworkErrorList: MutableList<AdNetworkError>?) {
        this.errorType = errorType
        // The caller's list reference is stored as passed.
        this.adNetworkErrorList = adNetworkErrorList
    }
}
