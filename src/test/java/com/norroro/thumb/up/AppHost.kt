/*
 * Runs the app under Robolectric as an interactive session driven by standard input. A daemon
 * thread feeds input lines into a queue, and the test thread, which alone touches Android objects,
 * either takes a command or pumps the looper every 50 ms. Each pump advances the looper clock by
 * the real time since the last pump. Until a round changes nothing, it turns the shadow records of
 * started activities, started and stopped services and finished activities into controller calls.
 * These calls keep the host's own back stack of Page entries and a map of RunningService entries.
 * Every command is followed by a fixed settle time and a report with a numbered PNG.
 */
package com.norroro.thumb.up

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The start's host (build/start.sh): does Android's part and no more. Launches the launcher
 * activity, follows the activities the app starts (results go back to the caller), creates,
 * starts and binds the services the app asks for, answers the VPN consent, runs the main looper
 * in step with real time, and after each step prints the foreground activity, the text of its
 * window (and of shown dialogs, toasts and the app's posted notifications) and saves a PNG of the
 * screen under target/. Commands on standard input, one a line: tap <view id name> [n],
 * type <view id name> <text>, back, home (the Home key), open (the launcher icon),
 * start <activity class> [uri] (an intent from outside the app), wait <seconds>, quit.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppHost {

    /**
     * One activity on the host's back stack. caller is the page that was on top when it started,
     * and forResult marks a start with a request code, so its result goes back to that caller. The
     * paused and stopped flags keep controller lifecycle calls from being repeated.
     */
    private class Page(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Page?, val forResult: Boolean) {
        val activity: Activity get() = controller.get()
        var paused = false
        var stopped = false

        /**
         * Calling this again only leaves the flag set; the controller sees a single pause.
         */
        fun pause() {
            if (!paused) controller.pause()
            paused = true
        }

        /**
         * Goes through pause, so the controller always gets pause before stop, as on a device.
         */
        fun stop() {
            pause()
            if (!stopped) controller.stop()
            stopped = true
        }
    }

    /**
     * binder caches the one onBind result that every bind shares; started holds while a start
     * command has not been stopped. handleServices destroys the service once neither holds.
     */
    private class RunningService(val controller: ServiceController<out Service>) {
        var started = false
        var binder: IBinder? = null
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The last element is the foreground page.
     */
    private val stack = ArrayList<Page>()
    /**
     * Keyed by component, so each service has at most one instance.
     */
    private val services = HashMap<ComponentName, RunningService>()
    /**
     * Shared by all services: each onStartCommand gets the next id, starting at 1.
     */
    private var startId = 0
    private var step = 0
    /**
     * The toast count at the last report, so only a toast shown since then is printed.
     */
    private var shownToasts = 0
    /**
     * Time of the last pump, used to turn elapsed real time into looper time.
     */
    private var lastPump = System.nanoTime()
    /**
     * Starts at 0, so the first pump draws a frame.
     */
    private var lastFrame = 0L
    private var frameBitmap: Bitmap? = null

    @Test
    fun run() {
        // When the LOGCAT environment variable is set, Android log output goes to standard output.
        if (System.getenv("LOGCAT") != null) ShadowLog.stream = System.out
        // Android's first-use VPN consent: prepare() gives the system's consent activity until granted.
        ShadowVpnService.setPrepareResult(Intent().setComponent(CONSENT))
        // Registered before the launcher activity starts, so binds made in its onCreate already
        // find a binder.
        registerServices()
        // On a device unbindService does not call onServiceDisconnected (only a crashed service does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        launch(launcherIntent(), null, false)
        settle(2000)
        report("start")

        // The queue separates the blocking readLine from the test thread, which must stay free to
        // run the looper.
        val commands = LinkedBlockingQueue<String>()
        val reader = Thread {
            val input = BufferedReader(InputStreamReader(System.`in`))
            while (true) {
                val line = input.readLine() ?: break
                commands.put(line)
            }
            // End of input becomes quit, so the session ends when standard input closes.
            commands.put("quit")
        }
        // Daemon, so a thread blocked in readLine does not keep the JVM alive after run returns.
        reader.isDaemon = true
        reader.start()

        while (true) {
            // With no command waiting, the looper still turns about every 50 ms, so timers and
            // animations keep going in step with real time.
            val line = commands.poll(50, TimeUnit.MILLISECONDS)
            if (line == null) {
                pump()
                continue
            }
            // With limit 3 the third part keeps its spaces: "type query hello world" types "hello
            // world" into query.
            val parts = line.trim().split(Regex("\\s+"), limit = 3)
            // A blank line is skipped without a report.
            if (parts[0].isEmpty()) continue
            when (parts[0]) {
                "quit" -> {
                    println("=== quit")
                    return
                }
                "wait" -> settle(((parts.getOrNull(1)?.toDoubleOrNull() ?: 1.0) * 1000).toLong())
                "back" -> {
                    back()
                    settle(1500)
                }
                "home" -> {
                    // The Home key: the app's task goes to the background.
                    stack.lastOrNull()?.stop()
                    settle(1000)
                }
                "open" -> {
                    // The launcher icon: the app's task comes back, or the launcher activity starts.
                    val top = stack.lastOrNull()
                    if (top != null) bringBack(top) else launch(launcherIntent(), null, false)
                    settle(2000)
                }
                "start" -> {
                    startFromOutside(parts.getOrNull(1) ?: "", parts.getOrNull(2))
                    settle(2500)
                }
                "tap" -> {
                    // A missing or non-numeric index means 0, the first match.
                    tap(parts.getOrNull(1) ?: "", parts.getOrNull(2)?.toIntOrNull() ?: 0)
                    settle(2500)
                }
                "type" -> {
                    type(parts.getOrNull(1) ?: "", parts.getOrNull(2) ?: "")
                    settle(500)
                }
                else -> println("unknown command: $line (tap <id> [n] | type <id> <text> | back | home | open | start <activity> [uri] | wait <s> | quit)")
            }
            // Every command, unknown ones included, gets a report headed by the trimmed line.
            report(line.trim())
        }
    }

    // ---- looper, activities, services ----

    /** Runs the main looper for about [ms] of real time, following activities and services. */
    private fun settle(ms: Long) {
        // The do-while runs at least one pump, even for "wait 0".
        val end = System.nanoTime() + ms * 1_000_000
        do {
            Thread.sleep(20)
            pump()
        } while (System.nanoTime() < end)
    }

    /** One turn: advance the looper clock by the real time gone by, then do what the app asked. */
    private fun pump() {
        val now = System.nanoTime()
        // Clamped to 0..1000, so a long gap such as a slow command advances the looper at most
        // 1000 ms in one turn: 1500 ms elapsed becomes 1000.
        val elapsedMs = ((now - lastPump) / 1_000_000).coerceIn(0, 1000)
        lastPump = now
        var rounds = 0
        do {
            // Only the first round moves the clock; later rounds run only what is due now, so work
            // posted by new lifecycle calls runs without moving time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (rounds == 0) elapsedMs else 0))
            // Non-short-circuit or: all three handlers run every round, even after the first
            // reports a change.
            val changed = handleServices() or handleStartedActivities() or handleFinished()
            rounds++
        } while (changed && rounds < 20)
        // 30_000_000 ns is 30 ms, so at most about 33 frames a second.
        if (now - lastFrame > 30_000_000) {
            lastFrame = now
            frame()
        }
    }

    /**
     * The display's refresh: draws the screen (into a scratch bitmap). Views that move in
     * computeScroll (a drawer sliding open, a list flinging) move as they draw.
     */
    private fun frame() {
        val dm = app.resources.displayMetrics
        // Created once from the display metrics and reused; nothing drawn here is saved.
        val canvas = Canvas(frameBitmap ?: Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888).also { frameBitmap = it })
        // Dialogs are drawn after the page, all at the origin.
        stack.lastOrNull()?.activity?.window?.decorView?.let { drawView(canvas, it, 0f, 0f) }
        for (d in showingDialogs()) d.window?.decorView?.let { drawView(canvas, it, 0f, 0f) }
    }

    private fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        ?: throw IllegalStateException("no launcher activity")

    private fun launch(intent: Intent, caller: Page?, forResult: Boolean) {
        // An explicit component is used as it is; an implicit intent is resolved through the
        // package manager, and is null when nothing resolves.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) }
        // Checked before the package test below, because the consent dialog is not part of the
        // app.
        if (component == CONSENT) {
            // The user allows the VPN: the caller gets RESULT_OK and prepare() answers null from now on.
            ShadowVpnService.setPrepareResult(null)
            println("[host] VPN consent granted")
            // The caller gets RESULT_OK only when it started the consent for a result.
            if (forResult && caller != null) shadowOf(caller.activity).receiveResult(intent, Activity.RESULT_OK, null)
            return
        }
        // Intents for other apps and unresolved intents are printed and dropped, leaving the stack
        // unchanged.
        if (component == null || component.packageName != app.packageName) {
            println("[host] outside intent not run: $intent")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        val info = app.packageManager.getActivityInfo(component, 0)
        val flags = intent.flags
        // Both flags are needed; CLEAR_TASK alone leaves the stack as it is.
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0) {
            while (stack.isNotEmpty()) destroy(stack.last())
        }
        // The top-most page of the same activity class, if any.
        val existing = stack.lastOrNull { it.activity.javaClass == cls }
        // singleTask, singleInstance and CLEAR_TOP reuse an instance anywhere on the stack;
        // single-top (flag or launch mode) reuses it only when it is on top. A singleTop activity
        // under another page therefore gets a new instance.
        val reuse = existing != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ||
                info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ||
                flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 ||
                (flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) && existing === stack.last())
        if (reuse && existing != null) {
            // Pages above the reused one are destroyed first, as clear-top does.
            while (stack.last() !== existing) destroy(stack.last())
            // Paused first, so onNewIntent arrives between onPause and the resume in bringBack.
            existing.pause()
            existing.controller.newIntent(intent)
            bringBack(existing)
            return
        }
        // The old top is paused before the new activity is created.
        stack.lastOrNull()?.pause()
        val page = Page(Robolectric.buildActivity(cls, intent), intent, caller, forResult)
        stack.add(page)
        // setup runs the new activity through create, start and resume.
        page.controller.setup()
        // The page below is stopped only after the new one is up, and stays started when the new
        // activity's theme is translucent.
        stack.getOrNull(stack.size - 2)?.let { below ->
            if (!isTranslucent(page.activity)) below.stop()
        }
    }

    /** The page is on top again: restarted if it was stopped, then resumed. */
    private fun bringBack(page: Page) {
        if (page.stopped) {
            page.controller.restart()
            page.stopped = false
        }
        if (page.paused) page.controller.resume()
        page.paused = false
    }

    private fun isTranslucent(activity: Activity): Boolean {
        // Reads windowIsTranslucent from the activity's theme, defaulting to false.
        val a = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
        val translucent = a.getBoolean(0, false)
        a.recycle()
        return translucent
    }

    private fun handleStartedActivities(): Boolean {
        var changed = false
        while (true) {
            // With a page on the stack, the activity's shadow records are read because they carry
            // request codes; with none, the application's records are read.
            val anyActivity = stack.lastOrNull()?.activity
            val intent: Intent
            var requestCode = -1
            if (anyActivity != null) {
                val started = shadowOf(anyActivity).nextStartedActivityForResult ?: break
                shadowOf(app).nextStartedActivity // the same start, kept in step
                intent = started.intent
                requestCode = started.requestCode
            } else {
                intent = shadowOf(app).nextStartedActivity ?: break
            }
            println("[host] app starts ${intent.component?.shortClassName ?: intent}")
            // The caller is the top page at this moment. A request code of 0 or more marks a start
            // for result, and -1 stays when no activity record gave one. The loop launches every
            // recorded start in one call.
            launch(intent, stack.lastOrNull(), requestCode >= 0)
            changed = true
        }
        return changed
    }

    /** Finished activities are destroyed; a result goes back to the caller, the page below resumes. */
    private fun handleFinished(): Boolean {
        var changed = false
        // Iterates over a copy because destroy removes pages from stack.
        for (page in stack.toList()) {
            if (page.activity.isFinishing) {
                // Taken before destroy, which removes the page.
                val wasTop = page === stack.last()
                destroy(page)
                // The result is delivered only while the caller is still on the stack, using the
                // code and intent recorded on the finished activity's shadow.
                if (page.forResult && page.caller != null && stack.contains(page.caller)) {
                    val shadow = shadowOf(page.activity)
                    shadowOf(page.caller.activity).receiveResult(page.intent, shadow.resultCode, shadow.resultIntent)
                }
                // Only when the finished page was on top is the new top resumed; a finished page
                // lower down is removed without touching the others.
                if (wasTop) stack.lastOrNull()?.let { bringBack(it) }
                changed = true
            }
        }
        return changed
    }

    private fun destroy(page: Page) {
        // Removed first, so loops such as the clear-task loop in launch always shrink the stack,
        // even for a page that is already destroyed.
        stack.remove(page)
        // An activity that is already destroyed gets no further lifecycle calls.
        if (page.activity.isDestroyed) return
        page.stop()
        page.controller.destroy()
    }

    /**
     * Each manifest service answers binds through a binder that creates the service (BIND_AUTO_CREATE)
     * and hands on its own onBind result.
     */
    private fun registerServices() {
        @Suppress("DEPRECATION")
        val infos = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services ?: return
        for (info in infos) {
            val cn = ComponentName(app.packageName, info.name)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(cn), cn, BindingBinder(cn))
        }
    }

    private fun service(cn: ComponentName, intent: Intent): RunningService {
        // One instance per component: later starts and binds reuse it.
        services[cn]?.let { return it }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(cn.className) as Class<out Service>
        val running = RunningService(Robolectric.buildService(cls, intent))
        // Known before onCreate runs: create() runs the looper, where a bind may ask for it.
        services[cn] = running
        running.controller.create()
        println("[host] service created: ${cn.shortClassName}")
        return running
    }

    /** Runs [block] on the main thread (services live there), waiting for it from other threads. */
    private fun <T> onMain(block: () -> T): T? {
        // Already on the main thread: runs directly, since posting and waiting here would block
        // the looper that must run the block.
        if (Looper.myLooper() == Looper.getMainLooper()) return block()
        val latch = CountDownLatch(1)
        var result: T? = null
        Handler(Looper.getMainLooper()).post {
            result = block()
            latch.countDown()
        }
        // Waits at most 10 seconds; on timeout null is returned, while the block may still run
        // later.
        latch.await(10, TimeUnit.SECONDS)
        return result
    }

    private inner class BindingBinder(private val cn: ComponentName) : Binder() {
        /**
         * The service is created at first contact, not at registration. onBind runs once, and
         * later binds reuse the cached binder.
         */
        private fun target(): IBinder? = onMain {
            val running = service(cn, Intent().setComponent(cn))
            if (running.binder == null) {
                running.binder = running.controller.get().onBind(Intent().setComponent(cn))
                println("[host] service bound: ${cn.shortClassName}")
            }
            running.binder
        }

        /**
         * For a local binder this returns the service's own interface, so callers call into the
         * service directly.
         */
        override fun queryLocalInterface(descriptor: String): IInterface? = target()?.queryLocalInterface(descriptor)

        override fun getInterfaceDescriptor(): String? = target()?.interfaceDescriptor

        /**
         * Calls that go through transact are forwarded to the service's binder; with no binder the
         * call returns false.
         */
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean =
            target()?.transact(code, data, reply, flags) ?: false
    }

    private fun handleServices(): Boolean {
        var changed = false
        while (true) {
            // Starts are handled in order; an intent with no component or from another package is
            // taken off the queue and ignored.
            val intent = shadowOf(app).nextStartedService ?: break
            val cn = intent.component ?: continue
            if (cn.packageName != app.packageName) continue
            val running = service(cn, intent)
            running.started = true
            // Called with flags 0 and the next shared startId.
            running.controller.get().onStartCommand(intent, 0, ++startId)
            changed = true
        }
        while (true) {
            val intent = shadowOf(app).nextStoppedService ?: break
            // A stop only clears started; whether the service is destroyed is decided below.
            services[intent.component]?.started = false
            changed = true
        }
        // Any open connection counts, for any service: while one exists, no service is unbound.
        // With two bound services and one connection closed, both keep their binders.
        val bound = shadowOf(app).boundServiceConnections.isNotEmpty()
        for ((cn, running) in services.toList()) {
            val service = running.controller.get()
            // stopSelf counts the same as a stop from outside.
            if (shadowOf(service).isStoppedBySelf) running.started = false
            if (!bound && running.binder != null) {
                // After onUnbind the cached binder is dropped, so the next bind calls onBind
                // again.
                service.onUnbind(Intent().setComponent(cn))
                running.binder = null
                changed = true
            }
            // Destroyed only when neither started nor bound, and removed from the map, so a later
            // start or bind creates a new instance.
            if (!running.started && running.binder == null) {
                running.controller.destroy()
                services.remove(cn)
                println("[host] service destroyed: ${cn.shortClassName}")
                changed = true
            }
        }
        return changed
    }

    // ---- commands ----

    private fun showingDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** What a user can touch: the top-most shown dialog (dialogs are modal), else the foreground page. */
    private fun touchRoot(): View? =
        showingDialogs().lastOrNull()?.window?.decorView ?: stack.lastOrNull()?.activity?.window?.decorView

    /** Visible views with this id name (the app's or android's), or else with this text. */
    private fun findViews(name: String): List<View> {
        // With no window to touch, nothing is found.
        val root = touchRoot() ?: return emptyList()
        // The name is looked up as an id in the app's package and in android's; 0 means not found
        // and is dropped.
        val ids = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.filter { it != 0 }
        // Only shown views, in depth-first order, which is the order the index of tap counts in.
        val byId = collect(root) { v -> v.isShown && v.id in ids }
        // Exact whole-text matching is the fallback, used only when no view matched by id.
        return byId.ifEmpty { collect(root) { v -> v.isShown && v is TextView && v.text?.toString() == name } }
    }

    private fun collect(v: View, match: (View) -> Boolean): List<View> {
        val out = ArrayList<View>()
        if (match(v)) out.add(v)
        // Pre-order: a parent comes before its children.
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(collect(v.getChildAt(i), match))
        return out
    }

    private fun tap(name: String, index: Int) {
        val views = findViews(name)
        val view = views.getOrNull(index)
        if (view == null) {
            println("[host] no visible view '$name'")
            return
        }
        // The touch lands on the view or, for a label inside a clickable row, on that row.
        var target: View? = view
        // Walks up through the parents to the first clickable view; if none is clickable, the
        // matched view itself gets the click.
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: view).performClick()
    }

    /**
     * An explicit intent from another app or the system (ACTION_VIEW with a URI): Android refuses
     * an activity that the manifest does not export.
     */
    private fun startFromOutside(className: String, uri: String?) {
        // The class name is taken as given, inside the app's own package.
        val cn = ComponentName(app.packageName, className)
        val info = try {
            app.packageManager.getActivityInfo(cn, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            println("[host] no activity $className in the app")
            return
        }
        // An activity that is not exported is refused here, as Android would refuse it.
        if (!info.exported) {
            println("[host] refused: $className is not exported")
            return
        }
        // NEW_TASK without CLEAR_TASK keeps the current stack; the activity goes on top unless
        // launch reuses an existing instance.
        val intent = Intent().setComponent(cn).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With a URI the intent becomes ACTION_VIEW with that data.
        if (uri != null) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(uri)
        println("[host] outside start: $intent")
        launch(intent, null, false)
    }

    private fun type(name: String, text: String) {
        // Only the first match is used; a match that is not an EditText counts as no field.
        val view = findViews(name).firstOrNull() as? EditText
        if (view == null) {
            println("[host] no visible text field '$name'")
            return
        }
        // The text is set in one call, with no key events.
        view.setText(text)
    }

    private fun back() {
        // A shown dialog takes the back press before the page, the top-most dialog first.
        val dialog = showingDialogs().lastOrNull()
        if (dialog != null) {
            dialog.onBackPressed()
            return
        }
        val activity = stack.lastOrNull()?.activity ?: return
        // A page that finishes on back is destroyed at the next pump by handleFinished.
        activity.onBackPressed()
    }

    // ---- report ----

    private fun texts(root: View): List<String> =
        collect(root) { it is TextView && it.isShown && !it.text.isNullOrBlank() }.map { (it as TextView).text.toString().trim() }

    private fun report(what: String) {
        // The step number heads the report and names the screenshot file.
        step++
        println("=== step $step: $what")
        val top = stack.lastOrNull()
        if (top == null) {
            println("activity: (none)")
        } else {
            println("activity: ${top.activity.javaClass.name}")
            println("window: ${texts(top.activity.window.decorView).joinToString(" | ")}")
        }
        for (d in showingDialogs()) {
            d.window?.decorView?.let { println("dialog: ${texts(it).joinToString(" | ")}") }
        }
        val toasts = ShadowToast.shownToastCount()
        // Only the latest toast's text is printed, even when several were shown since the last
        // report: a count going from 2 to 4 prints one line.
        if (toasts > shownToasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        shownToasts = toasts
        // Each report lists every notification the manager still holds, not only new ones.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        for (n in notifications) {
            println("notification: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        println("screen: ${screenshot()}")
    }

    /** Draws the foreground page and the shown dialogs over it into target/screen-<step>.png. */
    private fun screenshot(): String {
        val dm = app.resources.displayMetrics
        // A new bitmap for each screenshot, unlike the one that frame reuses.
        val bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.BLACK)
        stack.lastOrNull()?.activity?.window?.decorView?.let { drawView(canvas, it, 0f, 0f) }
        for (d in showingDialogs()) {
            val v = d.window?.decorView ?: continue
            // Each dialog darkens everything below it with black at alpha 0x66.
            canvas.drawColor(Color.argb(0x66, 0, 0, 0))
            // Measured AT_MOST the screen, so the dialog keeps its own size and can be centred.
            layoutIfNeeded(v, dm.widthPixels, dm.heightPixels, wrap = true)
            drawView(canvas, v, (dm.widthPixels - v.width) / 2f, (dm.heightPixels - v.height) / 2f)
        }
        val dir = File("target").apply { mkdirs() }
        // Zero-padded to three digits: step 7 gives screen-007.png.
        val file = File(dir, "screen-%03d.png".format(step))
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun layoutIfNeeded(v: View, w: Int, h: Int, wrap: Boolean = false) {
        // A view that has a size and no pending layout request is left as it is.
        if (v.width > 0 && v.height > 0 && !v.isLayoutRequested) return
        // EXACTLY makes the view fill the size given; AT_MOST (wrap) lets it take less.
        val ws = View.MeasureSpec.makeMeasureSpec(w, if (wrap) View.MeasureSpec.AT_MOST else View.MeasureSpec.EXACTLY)
        val hs = View.MeasureSpec.makeMeasureSpec(h, if (wrap) View.MeasureSpec.AT_MOST else View.MeasureSpec.EXACTLY)
        v.measure(ws, hs)
        // Laid out at the origin; drawView places it with a canvas translation.
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    private fun drawView(canvas: Canvas, v: View, x: Float, y: Float) {
        // Pages' decor views get the full canvas size, unless already laid out.
        layoutIfNeeded(v, canvas.width, canvas.height)
        canvas.save()
        // save and restore keep this translation from carrying over to the next view drawn.
        canvas.translate(x, y)
        v.draw(canvas)
        canvas.restore()
    }

    companion object {
        /**
         * The system VPN consent dialog's component: launch compares against it, and run hands it
         * to prepare() until consent is granted.
         */
        private val CONSENT = ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog")
    }
}
