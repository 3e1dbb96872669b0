package app.ads

import app.vpn.repository.AccountDataRepository
import app.vpn.repository.LoadLineUseCase
import app.vpn.repository.NotifyDataRepository
import app.vpn.repository.SettingsRepository
import app.ads.repository.local.AccountLocalDataSource
import app.vpn.repository.local.LineLocalDataSource
import app.vpn.repository.local.NotifyLocalDataSource
import app.vpn.repository.local.SettingsLocalDataSource
import app.api.account.AccountApi
import app.api.account.NodeRequestUseCase
import app.api.account.NoticeRepository
import app.api.account.SettingsRemoteDataSource
import account.usecase.AccountDataUseCase
import account.usecase.AccountInfoUseCase
import account.usecase.AccountSyncUseCase
import account.usecase.CheckUpdateUseCase
import account.usecase.LineDataUseCase
import account.usecase.LineRefreshUseCase
import account.usecase.LineSelectUseCase
import account.usecase.LineSyncUseCase
import account.usecase.LogReadUseCase
import account.usecase.LogcatUploadUseCase
import account.usecase.LoginUseCase
import account.usecase.NotifyClearUseCase
import account.usecase.NotifyDataUseCase
import account.usecase.NotifyLoadUseCase
import account.usecase.SettingsUpdateUseCase
import account.usecase.SettingsUpdateUseCase2
import account.usecase.SubmitUseCase

/**
 * Builds the repositories and use cases once and hands out the shared instance.
 */
class ServiceLocator private constructor() {
    /**
     * Each of these vals is assigned exactly once in init; a non-null val with no initializer must
     * be set there or the class will not compile.
     */
    val fetchManager: SettingsUpdateUseCase2
    val adCacheManager: LoginUseCase
    val adLoaderManager: AccountInfoUseCase
    val adRequestTracker: LineRefreshUseCase
    val adPositionManager: SubmitUseCase
    val adEventTracker: LineSelectUseCase
    val bannerManager: NotifyLoadUseCase
    val interstitialManager: NotifyClearUseCase
    val logReadManager: LogReadUseCase
    val settingsUpdateManager: SettingsUpdateUseCase
    val settingsManager: LogcatUploadUseCase
    val jobCheckUpdate: CheckUpdateUseCase

    // The same use cases under the names other callers use.
    fun jobs(): LoginUseCase = adCacheManager
    val jobAccountInfo: AccountInfoUseCase get() = adLoaderManager
    fun getAccountInfoUseCase(): AccountInfoUseCase? = adLoaderManager
    val jobSettingsUpdate: SettingsUpdateUseCase get() = settingsUpdateManager
    val jobNotifyLoad: NotifyLoadUseCase get() = bannerManager
    val jobNotifyClear: NotifyClearUseCase get() = interstitialManager
    val jobSubmit: SubmitUseCase get() = adPositionManager
    val consentManager: LogReadUseCase get() = logReadManager
    val logcatUploadUseCase: LogcatUploadUseCase get() = settingsManager
    val logFileUploadUseCase: SettingsUpdateUseCase2 get() = fetchManager
    val lineSelectUseCase: LineSelectUseCase get() = adEventTracker

    init {
        // Each repository is built once and shared by every use case made from it below, so use
        // cases on one repository hold the same instance.
        val adRepository = AccountDataRepository.create(
            AccountLocalDataSource.getInstance(),
            AccountApi.getInstance())
        val settingsRepository = SettingsRepository.create(
            SettingsLocalDataSource.getInstance(),
            SettingsRemoteDataSource.getInstance())
        val lineRepository = LoadLineUseCase.create(
            LineLocalDataSource.getInstance(),
            NodeRequestUseCase.getInstance())
        val notifyRepository = NotifyDataRepository.create(
            NoticeRepository.getInstance(),
            NotifyLocalDataSource.getInstance())
        adCacheManager = LoginUseCase(adRepository)
        adLoaderManager = AccountInfoUseCase(adRepository)
        // This and the other unassigned use cases below are constructed but not kept in any field.
        AccountSyncUseCase(adRepository)
        adPositionManager = SubmitUseCase(adRepository)
        AccountDataUseCase(adRepository)
        adEventTracker = LineSelectUseCase(lineRepository)
        adRequestTracker = LineRefreshUseCase(lineRepository)
        LineSyncUseCase(lineRepository)
        LineDataUseCase(lineRepository)
        bannerManager = NotifyLoadUseCase(notifyRepository)
        interstitialManager = NotifyClearUseCase(notifyRepository)
        logReadManager = LogReadUseCase()
        settingsUpdateManager = SettingsUpdateUseCase(settingsRepository)
        settingsManager = LogcatUploadUseCase()
        fetchManager = SettingsUpdateUseCase2(settingsRepository)
        jobCheckUpdate = CheckUpdateUseCase(settingsRepository)
        NotifyDataUseCase(notifyRepository)
    }

    companion object {
        private var sInstance : ServiceLocator? = null

        /**
         * Replaces the shared instance; passing null makes the next getInstance read build a new
         * ServiceLocator with new repositories.
         */
        fun setInstance(instance: ServiceLocator?) {
            sInstance = instance
        }

        /**
         * Synchronized, so concurrent first calls construct a single ServiceLocator.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(): ServiceLocator {
            if (sInstance == null) setInstance(
                ServiceLocator()
            )
            return sInstance!!
        }

        fun get(): ServiceLocator = getInstance()

        @get:JvmName("instanceRef")
        val instance: ServiceLocator
            get() = getInstance()
    }
}
