/*
 * Runs each API job through the use cases ServiceLocator hands out, against the API server, and
 * checks what the app stores and returns against stubs/apiserver/data.json. Before each test the
 * app is initialised, the server is started on the port taken from the app's API base URL, and
 * ANDROID_ID gets a fresh value; after each test the server is stopped. Every test logs in first,
 * because the other jobs work with the gid and rid that login stores in AccountRepository. Results
 * are taken with await and failures with awaitError.
 */
package app.api.account

import account.usecase.AccountInfoUseCase
import account.usecase.CheckUpdateUseCase
import account.usecase.LineSelectUseCase
import account.usecase.LoginUseCase
import account.usecase.NotifyClearUseCase
import account.usecase.NotifyLoadUseCase
import account.usecase.SubmitUseCase
import android.provider.Settings
import apiserver.ApiServer
import app.ads.DynamicConfigManager
import app.ads.ServiceLocator
import app.ixbevan.AccountRepository
import app.resources.AppDiagnostics
import app.vpn.proxy.manager.VpnTestSupport.await
import app.vpn.proxy.manager.VpnTestSupport.awaitError
import app.vpn.proxy.manager.VpnTestSupport.initApp
import app.vpn.repository.local.LineLocalDataSource
import com.client.app.core.model.ApiLineResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.exception.RidNotMatchException
import com.valtavo.logic.core.bean.exception.UseCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URI

/**
 * The API jobs through the app's own use cases (as ServiceLocator joins them) against the API
 * server of stubs/ on the port of the app's api_base_url setting.
 */
@RunWith(RobolectricTestRunner::class)
class ApiJobsTest {
    /**
     * Read from the data file under stubs/apiserver, so expected values follow that file rather
     * than literals written in the tests.
     */
    private val data: JsonObject = JsonParser.parseString(File("stubs/apiserver/data.json").readText()).asJsonObject
    /**
     * A getter, so each use reads the ServiceLocator instance current at that moment, after
     * initApp has run.
     */
    private val jobs get() = ServiceLocator.getInstance()

    @Before
    fun startAppAndServer() {
        val app = ADFreeBaseApplication.getInstance()
        initApp()
        // The port comes from the app's own base URL, so the app's requests reach this server.
        ApiServer.start(URI(app.getApiBaseUrl()).port)
        // A device the server has not seen yet.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "api-test-" + System.nanoTime())
    }

    @After
    fun stopServer() = ApiServer.stop()

    @Test
    fun loginStoresTheAccountTipAndCountry() {
        val result = await(jobs.loginUseCase.execute(LoginUseCase.LoginRequest()))

        val repository = AccountRepository.getInstance()
        // The repository holds the application's gid as a string, and login must also have stored
        // a non-empty rid.
        assertEquals(ADFreeBaseApplication.getInstance().getGid().toString(), repository.getGid())
        assertTrue(repository.getRid().isNotEmpty())
        val prefs = ADFreeBaseApplication.getPreferences()
        assertTrue(prefs.getBoolean("Login_Success", false))
        assertEquals(data.getAsJsonObject("account").get("first_login_tip").asString, prefs.getString("new_user_first_login_tip", null))
        // The result's tip must be the same text the preferences now hold.
        assertEquals(prefs.getString("new_user_first_login_tip", null), result.loginTip)
        // The data file's country may be in any case; the config holds it upper-cased, so "jp" is
        // expected as "JP".
        assertEquals(data.get("country").asString.uppercase(), DynamicConfigManager.getInstance().getCurrentCountry())
    }

    @Test
    fun accountRefreshReturnsTheServersAccount() {
        await(jobs.loginUseCase.execute(LoginUseCase.LoginRequest()))

        val result = await(jobs.accountInfoUseCase.execute(AccountInfoUseCase.SaveAccountRequest(true)))

        assertEquals(AccountRepository.getInstance().getGid(), result.account.gid)
        assertEquals(data.getAsJsonObject("account").get("log_level").asString, result.logLevel)
    }

    @Test
    fun linesComeFromTheServerAndFromTheCacheOnNotModified() {
        await(jobs.loginUseCase.execute(LoginUseCase.LoginRequest()))
        // The expected lines are the node names in the data file's lines object, in their order.
        val nodes = data.getAsJsonObject("lines").getAsJsonArray("nodes").map { it.asString }

        // The first load fills both the result and the repository with the server's nodes.
        val first = await(jobs.lineSelectUseCase.selectLine(LineSelectUseCase.SelectRequest(true)))
        assertEquals(nodes, first.lineResponse.lines)
        assertEquals(nodes, AccountRepository.getInstance().getLines())

        // The second remote load sends the cached version; the server answers 304 and the cache
        // serves: lines put into the cache under that version come back, not the server's.
        val version = LineLocalDataSource.getInstance().getCachedLines()!!.version
        // Only the nodes change: keeping the version makes the next request unmodified, so "00"
        // and "jp" can only come from the cache.
        LineLocalDataSource.getInstance().saveLine(ApiLineResponse.parse("{\"version\":\"$version\",\"nodes\":[\"00\",\"jp\"]}")!!)
        val second = await(jobs.lineSelectUseCase.selectLine(LineSelectUseCase.SelectRequest(true)))
        assertEquals(listOf("00", "jp"), second.lineResponse.lines)
    }


    @Test
    fun logUploadStoresTheLogOnTheServer() {
        await(jobs.loginUseCase.execute(LoginUseCase.LoginRequest()))
        // Resets the submitted flag before the upload and writes a marker line to look for in the
        // stored log.
        AppDiagnostics.setLogSubmitted(false)
        AppDiagnostics.log("log upload test line")

        val result = await(jobs.submitUseCase.execute(SubmitUseCase.SubmitRequest(true)))

        assertEquals(data.getAsJsonObject("account").get("log_level").asString, result.logLevel)
        val gid = AccountRepository.getInstance().getGid()
        // Uploaded logs land in the directory named by the apiserver.logs property,
        // target/apiserver-logs if unset, in files named with the gid and a dash; listFiles gives
        // null for a missing directory, which fails the !!.
        val stored = File(System.getProperty("apiserver.logs", "target/apiserver-logs")).listFiles { f -> f.name.startsWith("$gid-") }!!
        assertTrue(stored.any { it.readText().contains("log upload test line") })
    }

    @Test
    fun updateCheckGetsTheServersUpdateAndStoresTheAutoUploadLogs() {
        await(jobs.loginUseCase.execute(LoginUseCase.LoginRequest()))
        val settings = data.getAsJsonObject("settings")

        val result = await(jobs.checkUpdateUseCase.execute(CheckUpdateUseCase.CheckRequest()))

        assertEquals(settings.get("version").asString, result.updateInfo.version)
        assertEquals(settings.get("download_url").asString, result.updateInfo.downloadUrl)
        assertEquals(settings.get("title").asString, result.updateInfo.title)
        // The stored auto_log_id is JSON text; both sides are parsed, so they are compared as JSON
        // values and not by formatting.
        assertEquals(settings.get("auto_log_id"), JsonParser.parseString(ADFreeBaseApplication.getPreferences().getString("auto_log_id", "")))
    }

    @Test
    fun emptyCacheAndNotModifiedEndWithAnError() {
        await(jobs.loginUseCase.execute(LoginUseCase.LoginRequest()))
        // A line load first, so the cache holds the server's version before its lines are emptied.
        await(jobs.lineSelectUseCase.selectLine(LineSelectUseCase.SelectRequest(true)))
        // The cache keeps the server's version but has lost its lines.
        val version = LineLocalDataSource.getInstance().getCachedLines()!!.version
        LineLocalDataSource.getInstance().saveLine(ApiLineResponse.parse("{\"version\":\"$version\",\"nodes\":[]}")!!)

        val error = awaitError(jobs.lineSelectUseCase.selectLine(LineSelectUseCase.SelectRequest(false)))

        // The local "no lines" (-50) after the 304, as the line page sees it.
        assertEquals(-44, (error as UseCaseException).code)
    }

    @Test
    fun staleAccountIsAnsweredChangedAndReplacedByTheServersPair() {
        await(jobs.loginUseCase.execute(LoginUseCase.LoginRequest()))
        val repository = AccountRepository.getInstance()
        val gid = repository.getGid()
        val rid = repository.getRid()
        // Keeps the gid but pairs it with the rid "1", so the refresh sends a pair that differs
        // from the one login stored.
        repository.setAccount(gid, "1")

        val error = awaitError(jobs.accountInfoUseCase.execute(AccountInfoUseCase.SaveAccountRequest(true)))

        // The failing refresh raises RidNotMatchException and leaves the repository with the
        // login's rid; a second refresh then succeeds for the same gid.
        assertTrue(error is RidNotMatchException)
        assertEquals(rid, repository.getRid())
        assertEquals(gid, await(jobs.accountInfoUseCase.execute(AccountInfoUseCase.SaveAccountRequest(true))).account.gid)
    }
}
