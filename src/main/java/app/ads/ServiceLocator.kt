/*
 * Builds the data repositories from their local and remote sources, then wires them into use
 * cases, all once, in the constructor. Only some of the use cases are exposed as properties.
 * getInstance creates the shared instance on its first call, and setInstance can replace or clear
 * it.
 */
package app.ads

import app.vpn.repository.AccountDataRepository
import app.vpn.repository.LineDataRepository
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
import account.usecase.LogFileUploadUseCase
import account.usecase.SubmitUseCase

/**
 * Builds the repositories and use cases once and hands out the shared instance.
 */
class ServiceLocator private constructor() {
    /**
     * Each property is assigned once in init. Use cases on the same repository share the single
     * repository instance built there.
     */
    val logFileUploadUseCase: LogFileUploadUseCase
    val loginUseCase: LoginUseCase
    val accountInfoUseCase: AccountInfoUseCase
    val lineRefreshUseCase: LineRefreshUseCase
    val submitUseCase: SubmitUseCase
    val lineSelectUseCase: LineSelectUseCase
    val notifyLoadUseCase: NotifyLoadUseCase
    val notifyClearUseCase: NotifyClearUseCase
    val logReadUseCase: LogReadUseCase
    val settingsUpdateUseCase: SettingsUpdateUseCase
    val logcatUploadUseCase: LogcatUploadUseCase
    val checkUpdateUseCase: CheckUpdateUseCase

    /**
     * The repositories are built first because every use case constructor below, except
     * logReadUseCase and logcatUploadUseCase, takes one.
     */
    init {
        // Account data combines local storage with the account API and is shared by login, account
        // info and submit.
        val accountRepository = AccountDataRepository.create(
            AccountLocalDataSource.getInstance(),
            AccountApi.getInstance())
        // Shared by settings update, log file upload and the update check.
        val settingsRepository = SettingsRepository.create(
            SettingsLocalDataSource.getInstance(),
            SettingsRemoteDataSource.getInstance())
        // Line data pairs local storage with node requests and is shared by line select and line
        // refresh.
        val lineRepository = LineDataRepository.create(
            LineLocalDataSource.getInstance(),
            NodeRequestUseCase.getInstance())
        // Here the remote source is passed before the local one, the reverse of the other three
        // repositories.
        val notifyRepository = NotifyDataRepository.create(
            NoticeRepository.getInstance(),
            NotifyLocalDataSource.getInstance())
        loginUseCase = LoginUseCase(accountRepository)
        accountInfoUseCase = AccountInfoUseCase(accountRepository)
        AccountSyncUseCase(accountRepository)
        submitUseCase = SubmitUseCase(accountRepository)
        AccountDataUseCase(accountRepository)
        lineSelectUseCase = LineSelectUseCase(lineRepository)
        lineRefreshUseCase = LineRefreshUseCase(lineRepository)
        LineSyncUseCase(lineRepository)
        LineDataUseCase(lineRepository)
        notifyLoadUseCase = NotifyLoadUseCase(notifyRepository)
        notifyClearUseCase = NotifyClearUseCase(notifyRepository)
        logReadUseCase = LogReadUseCase()
        settingsUpdateUseCase = SettingsUpdateUseCase(settingsRepository)
        logcatUploadUseCase = LogcatUploadUseCase()
        logFileUploadUseCase = LogFileUploadUseCase(settingsRepository)
        checkUpdateUseCase = CheckUpdateUseCase(settingsRepository)
        NotifyDataUseCase(notifyRepository)
    }

    companion object {
        /**
         * Holds the shared instance; it stays null until getInstance or setInstance fills it.
         */
        private var sInstance : ServiceLocator? = null

        /**
         * Passing null clears the instance, so the next getInstance builds a fresh ServiceLocator
         * with new repositories.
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
    }
}
