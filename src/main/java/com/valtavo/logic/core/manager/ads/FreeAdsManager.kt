package com.valtavo.logic.core.manager.ads

import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdShowStep
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import io.reactivex.rxjava3.core.Observable
import sdk.vpn.free.core.bean.ads.AdDataItem
import sdk.vpn.free.core.bean.ads.AdConfigCodec
import sdk.vpn.free.core.bean.ads.AdOperationItem
import ads.manager.DefaultAdManager

/**
 * 统一广告管理器
 */
interface FreeAdsManager {
    /**
     * 广告异常
     *
     * @param errorCode 错误码
     * @param exceptionMessage 异常信息
     */
    open class ADException(
        val errorCode: String,
        exceptionMessage: String) : Exception(exceptionMessage) {

        /**
         * Only the two no-fill codes and the connection code count; any other code, including an
         * empty one, gives false.
         */
        fun isNoFillOrConnectionError(): Boolean {
            return errorCode == "ERROR_CODE_MEDIATION_NO_FILL" || errorCode == "ERROR_CODE_NO_FILL" || errorCode == "INNER_ERROR_CONNECTION"
        }

        companion object{
            /**
             * Uses the same code that isNoFillOrConnectionError checks, so this error always
             * counts as a connection failure.
             */
            fun createConnectionError(): ADException{
                return ADException("INNER_ERROR_CONNECTION", "failed cause by vpn status change")
            }
        }
    }

    // ==================== 广告可用性管理 ====================

    /**
     * 检查指定广告位是否有可用广告
     *
     * @param position 广告位置
     * @return 是否有可用广告
     */
    fun isAdReady(position: AdPosition): Boolean

    /**
     * 清空广告
     */
    fun clearAds()

    /**
     * 清空指定广告位的广告
     */
    fun clearAds(position: AdPosition)

    /**
     * 初始化广告 SDK
     */
    fun initialize()

    /**
     * 预加载所有广告位的广告，全部结束后发出 true
     */
    fun loadAds(): Observable<Boolean>

    /**
     * 设置广告是否可见
     *
     * @param enabled 是否可见
     */
    fun setAdsEnabled(enabled: Boolean)

    /**
     * 观察广告是否可见
     *
     * @return 广告是否可见
     */
    fun observeAdsEnabled(): Observable<Boolean>

    /**
     * 观察广告加载事件
     *
     * @param position 广告位置
     * @param fromToon 是否来自 toon 场景
     * @return 广告加载事件流，first 为广告配置，second 为广告操作项
     */
    fun observeAdLoad(position: AdPosition, fromToon: Boolean): Observable<Pair<AdDataItem, AdOperationItem>>

    /**
     * 获取指定广告位的缓存广告
     *
     * @param position 广告位置
     * @return 广告操作项，未找到返回 null
     */
    fun getAd(position: AdPosition): AdOperationItem?

    /**
     * 获取指定广告位指定级别的缓存广告
     *
     * @param position 广告位置
     * @param level Waterfall 层级
     * @return 广告操作项，未找到返回 null
     */
    fun getAdAtLevel(position: AdPosition, level: AdWaterfallLevel): AdOperationItem?

    /**
     * 获取指定广告位的缓存广告及其层级
     *
     * @param position 广告位置
     * @return 第一个值为 WaterfallLevel value，第二个值为 AdOperationItem
     */
    fun getAdWithLevel(position: AdPosition): Pair<Int, AdOperationItem?>

    /**
     * 查找指定位置、指定 level 内的广告
     * @return 第一个值为 WaterfallLevel value，第二个值为 AdOperationItem
     */
    fun findAdAtLevel(position: AdPosition, level: AdWaterfallLevel): Pair<Int, AdOperationItem?>

    /**
     * 订阅广告是否有可用缓存的事件
     *
     * @param position 广告位置
     * @return 广告是否可用
     */
    fun observeAdAvailable(position: AdPosition): Observable<Boolean>

    // ==================== 广告配置管理 ====================

    /**
     * 获取广告配置
     *
     * @param excludeNonRunningAds 是否排除未运行的广告配置
     */
    fun getAdsConfig(excludeNonRunningAds: Boolean = false): AdConfigCodec
    
    /**
     * 获取默认广告配置
     */
    fun getDefaultAdsConfig(): AdConfigCodec
    
    /**
     * 更新广告配置
     */
    fun updateAdsConfig(config: AdConfigCodec)
    
    /**
     * 刷新
     */
    fun refresh()
    
    /**
     * 添加监听器
     */
    fun addListener(listener: AdConfigCodec)

    // ==================== 广告位管理 ====================

    /**
     * 获取广告位对应的广告单元ID
     */
    fun getAdUnitId(position: AdPosition): String?

    /**
     * 加载指定位置的广告
     */
    fun loadAd(position: AdPosition)

    /**
     * 展示指定位置的广告
     */
    fun showAd(position: AdPosition, fromToon: Boolean = true) : Observable<Pair<AdShowStep, Boolean>>

    /**
     * 展示激励广告：(START_SHOW, true), (REWARD_EARNED, true), (FINISH_SHOW, true)
     */
    fun showRewardedAd(position: AdPosition): Observable<Pair<AdShowStep, Boolean>>

    /**
     * 当广告展示时
     */
    fun onAdShown(ad: AdOperationItem)

    // ==================== VPN 状态处理 ====================

    /**
     * VPN 连接状态变化时的处理
     *
     * @param isConnected VPN 是否已连接，false = 断开
     * @param forceRefresh 强制刷新
     */
    fun checkAdFetchingDataWhileVPNStatusChange(isConnected: Boolean, forceRefresh: Boolean = false)

    fun recordAdFailure(position: AdPosition, level: AdWaterfallLevel)

    /**
     * 释放所有资源
     */
    fun release()
    
    companion object FreeAdsManagerCompanion {
        // Built on the first getManager call and kept for the rest of the process. Kotlin's
        // default lazy mode is synchronized, so concurrent first callers get one instance.
        private val managerLazy: Lazy<FreeAdsManager> = lazy {
            val manager = ADFreeBaseApplication.getInstance().createAdsManager()
            // Falls back to DefaultAdManager when the application supplies no manager. The choice
            // is never revisited once made.
            manager ?: DefaultAdManager()
        }
        fun getManager(): FreeAdsManager {
            return managerLazy.value
        }

        @JvmStatic
        fun getInstance(): FreeAdsManager = getManager()

        // Returns the same instance as getManager, which may be the application's own manager
        // rather than DefaultAdManager.
        fun getDefaultManager(): FreeAdsManager {
            return getManager()
        }
    }
}
