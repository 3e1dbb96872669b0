/*
 * Builds this app's FreeAppConfig once and hands out that same instance on every later read, and
 * in the main process logs it as JSON. initMainProcess starts a fire-and-forget API warm-up on a
 * background scheduler, and createIntent supplies the activity intent that the base application
 * requests. The appConfig getter is the only place mFreeAppConfig is assigned, so any code reading
 * the field directly must run after the getter.
 */
package com.norroro.thumb.up.application

import android.content.Context
import android.content.Intent
import app.resources.config.FreeAppConfig
import app.resources.AppDiagnostics
import app.warmup.client.ApiWarmer
import com.norroro.thumb.up.pages.guide.HotGuideActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class ThumbLiteApplication : ADFreeBaseApplication() {

    /**
     * Assigned inside the appConfig getter. Reading this field before the getter has run throws,
     * because it is lateinit.
     */
    lateinit var mFreeAppConfig: FreeAppConfig

    /**
     * The getter builds the config only when the lateinit field is still unset, so the first read
     * pays the construction and logging cost and later reads return the stored instance.
     */
    override val appConfig: FreeAppConfig get() {
        if (!this::mFreeAppConfig.isInitialized) {
            // Eight of the string values go through encryptContent before storage, while
            // packageName, adAppId6Target, defAdGraphic6 and emailAddress are passed exactly as
            // written.
            mFreeAppConfig = FreeAppConfig(
                packageName = "com.thumb.up.vpn.free",
                useDomain = false,
                adAppId = encryptContent("495f03e324f392fabc4a71af4d1d615f5e78b85c9f17e6e7"),
                freeAppId = encryptContent("157f12367a4f751b62247534c86cac67c219e3d3636655774cc0e5b5f57ba8bb57ff910d2168a277e7aa4fe77c5db608"),
                freeUrl = encryptContent("3c604824ab1bc1ccc7b3095c3ed3e11f5e78b85c9f17e6e7"),
                freeImg = encryptContent("7e1763b176cd3cda18737c6fa4710c2278e2fe4fa845ebf5d48c5f38e213f8bad33efdcb65aa093e5e78b85c9f17e6e7"),
                adAppId6 = encryptContent("cea4e8d08333fbccc7b3095c3ed3e11f5e78b85c9f17e6e7"),
                adConfigUrlNew = encryptContent("f52c936263c82c79a5ca8cb38a710d3cf9b402426744e7d45ece3ba4ce0c318ae9862701ad656140245d2bdc80f9094d"),
                adConfigUrl = encryptContent("f8047fb1f2a6431bdf4f2ac93b93498174cb68f30794945a14a0496cf464a2f24043fa44cf1cb9a4922e9db0a56bd8465b7a20c6c8d4913f1e5ad38f7a188cd7e81bcdb1591c6e3e0b216a1f49d83c9594d187a3018c6f2a8b974981e471409b6390f52945f5e22573057490f6f9b14ef64d6af335fa5830dd1eb42ef5cec4261546695eee34c0e4e8773122f9e165aef066c7777ec5e24a044a79be83be08fb0d5c7c9b249d6e95930bf6ad118d861b2e3e2ec03d498062f6fe197880fe3fe4aa8be5abfddd866b27b1650400f39dd16390f52945f5e22573057490f6f9b14eb5e65f40940e304c2af869454ebe590fbabef8e28fd5640490a245ed317f8844deb98ca4ed38a273aa72fc729993b94ec0894b410d0887ab1546695eee34c0e433af495ec2888d6bf066c7777ec5e24ab18c5599cf5efbb06240fc279759f340930bf6ad118d861b56061c984703cac173f9ac33ed5da08fcd9ca01d07956972e0f01d6445aab32ec382d163d9a834965ee7a9a5ec11298497ad8cb3ec603b751657e0e02570a94dbf6a91160b16ecea7b3ac4dea83ef9ce075178dcab773b35b5d6ad6980ce14262c8fa69e7eb48cfc930bf6ad118d861b56061c984703cac1bb25142d482a06bba345fc0322dc9a21f9b96b331dc0b69711ba5ea11f1ce5b6b67f612015bd9ff317ef070a93a96f7c64936e1bf0e3eb8acbf8690b450cce14e2c5654eae3de3ff73feeee48ecafbc536b36785c87a1c311dc26a0fefbf19406f9a30255f9db5b2e2c5654eae3de3ff9a2e13d9d468db28"),
                defUse6 = true,
                adAppId6Target = "ca-app-pub-0000000000000000~0000000000",
                defBuyLife6 = true,
                defPro6 = false,
                defAdSdkVerOpen6 = true,
                defAdGraphic6 = "app28",
                defAdOpenBlacklist6 = encryptContent("a8f77c5b0d2cf7edccf298ac75814fe5c0d3030cc8655c32"),
                showJuhePrivacyInAboutPage = false,
                emailAddress = "support@contact.example"
                )
            // Logging happens only on the constructing read and only in the main process, so other
            // processes build the config without dumping it.
            if (isMainProcess()) {
                val gsonBuilder = GsonBuilder()
                // Gson escapes characters such as < > & = by default, and disabling that keeps
                // them literal in the logged JSON.
                gsonBuilder.disableHtmlEscaping()
                val gson: Gson = gsonBuilder.create()
                AppDiagnostics.log("AppConfig: ${gson.toJson(mFreeAppConfig)}")
            }
        }
        return mFreeAppConfig
    }

    override fun initMainProcess() {
        // Runs on the io scheduler so initMainProcess returns at once. The single true emission
        // carries no information, and the empty error callback swallows anything warmUp throws.
        Observable.create<Boolean> { emitter ->
            ApiWarmer.warmUp()
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({ }, { })
    }

    /**
     * Returns an explicit intent for HotGuideActivity built from the caller's context.
     */
    override fun createIntent(context: Context): Intent = Intent(context, HotGuideActivity::class.java)

}
