/*
 * Hosts the line-selection grid, the global/smart-stream mode switch and pull-to-refresh. On
 * creation it wires up the toolbar, adapter and listeners, handles deep-link query parameters from
 * the activity intent, and loads account information followed by the line list. The first load
 * shows a loading dialog, and pulls show the refresh spinner. Loaded areas replace the contents of
 * lineList, the same list the adapter reads, and selections are reset so that the adapter
 * re-highlights the stored line. Picking a line is refused while the VPN is connecting or
 * stopping; otherwise the highlight moves and the area is stored in DynamicConfigManager.
 */
package app.select.line

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import account.usecase.AccountInfoUseCase
import account.usecase.LineSelectUseCase
import app.ads.DynamicConfigManager
import app.ads.LoadingDialogHelper
import app.ads.ServiceLocator
import com.client.app.core.model.ApiLineResponse
import app.page.dialog.BaseVpnFragment
import app.page.dialog.ErrorAction
import app.page.dialog.bindDisposable
import app.ui.binding.SelectLineFragmentBinding
import app.resources.AppDiagnostics
import app.util.DisplayUtils
import app.util.NotifyHelper
import app.vpn.proxy.manager.ProxyServiceManager
import com.norroro.thumb.up.R
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.exception.BaseException
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import java.net.HttpURLConnection

class SelectLineFragment : BaseVpnFragment(), LineAdapter.OnLineClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private lateinit var mAdapter: LineAdapter
    private lateinit var _fragmentSelectLineBinding: SelectLineFragmentBinding
    /**
     * Shared by reference with LineAdapter, so it is mutated in place rather than reassigned so
     * that the grid sees new data.
     */
    private var lineList = mutableListOf<String>()

    override fun getPageView(): View {
        return _fragmentSelectLineBinding.rootContainer
    }

    override fun onRefresh() {
        // A pull skips the loading dialog, drives the swipe spinner and passes true as fromPull to
        // both requests.
        loadLines(false, true, true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.global_speed -> toggleMode(false)
            R.id.smart_stream -> toggleMode(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _fragmentSelectLineBinding = SelectLineFragmentBinding.inflate(inflater, container, false)
        return _fragmentSelectLineBinding.root
    }

    override fun onPageViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as BaseSwipeBackActivity).setSupportActionBar(_fragmentSelectLineBinding.selectLineToolbar)
        (requireActivity() as BaseSwipeBackActivity).supportActionBar?.let { act ->
            act.setDisplayHomeAsUpEnabled(true)
            act.elevation = DisplayUtils.dpToPx(requireContext(), 4.0F)
        }
        context?.let {
            _fragmentSelectLineBinding.selectLineToolbar.setTitleTextAppearance(it, R.style.Toolbar_TextTitle)
        }
        _fragmentSelectLineBinding.selectLineToolbar.setNavigationOnClickListener { requireActivity().finish() }
        DisplayUtils.setStatusBarTransparent(requireActivity())
        // The adapter must exist before loadLines runs, since applyLines calls initSelections and
        // notifyDataSetChanged on this lateinit field.
        mAdapter = LineAdapter(requireContext(), lineList)
        mAdapter.setOnLineClickListener(this)
        with(_fragmentSelectLineBinding.selectLineRv) {
            setHasFixedSize(true)
            addItemDecoration(LineItemDecoration(requireContext()))
            itemAnimator = DefaultItemAnimator()
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = mAdapter
        }
        _fragmentSelectLineBinding.selectLineRefresh.setOnRefreshListener(this)
        _fragmentSelectLineBinding.methodSwitch.globalSpeed.setOnClickListener(this)
        _fragmentSelectLineBinding.methodSwitch.smartStream.setOnClickListener(this)
        // The mode buttons start highlighted from the stored flag: when isGlobalStreamMode is
        // false, smartStream is shown as selected.
        setModeSelected(!DynamicConfigManager.getInstance().isGlobalStreamMode)

        // Intent data is handled before the first load, and an intent that arrives later is
        // processed through onHandleIntent.
        handleIntentData(requireActivity().intent)
        loadLines(true, false, false)
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        handleIntentData(intent)
    }

    private fun handleIntentData(intent: Intent?) {
        intent?.let {
            it.data?.let { uri ->
                var jump = uri.getQueryParameter("jump")

                // Each query flag is checked on its own, so one link can open the upgrade page,
                // the notification page and a web page together.
                if (uri.getBooleanQueryParameter("upgrade", false)) {
                    (requireActivity() as BaseSwipeBackActivity).openUpgrade()
                }

                if (uri.getBooleanQueryParameter("open", false)) {
                    NotifyHelper.openNotifyPage(requireContext())
                }
                // only web links are opened in an external viewer
                if (!TextUtils.isEmpty(jump) && jump != null && jump.startsWith("http", true)) {
                    val context = requireContext()
                    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(jump))
                    if (viewIntent.resolveActivity(context.packageManager) != null) {
                        try {
                            context.startActivity(viewIntent)
                        } catch (e: Exception) {
                            AppDiagnostics.logError("startActivity Unexpected Exception caught: $e")
                        }
                    }
                }
                // With the data cleared, a later call with the same intent, such as when the page
                // view is created again, repeats none of these actions.
                it.data = null
            }
        }

    }

    private fun toggleMode(streamMode: Boolean) {
        // the requested mode is already active
        if (streamMode && !DynamicConfigManager.getInstance().isGlobalStreamMode) {
            return
        }
        if (!streamMode && DynamicConfigManager.getInstance().isGlobalStreamMode) {
            return
        }
        if (!DynamicConfigManager.getInstance().isGlobalStreamMode) {
            DynamicConfigManager.getInstance().setGlobalStreamMode(true, true)
            setModeSelected(false)
        } else {
            DynamicConfigManager.getInstance().setGlobalStreamMode(false, true)
            setModeSelected(true)
        }
    }

    private fun loadLines(usePlaceholder: Boolean, usePull: Boolean, fromPull: Boolean) {
        // Account information is saved first, and the line request is issued only after that step
        // emits, through flatMap; an error in either step ends the chain in the error handler.
        val baseObservable =
            ServiceLocator.getInstance().accountInfoUseCase.execute(AccountInfoUseCase.SaveAccountRequest(fromPull))
                .flatMap { ServiceLocator.getInstance().lineSelectUseCase.selectLine(LineSelectUseCase.SelectRequest(fromPull)) }

        val observable = if (usePlaceholder) {
            // Only the initial load shows the loading dialog, while pull refreshes show the swipe
            // spinner instead.
            baseObservable.compose(LoadingDialogHelper.loadingTransformer())
        } else {
            baseObservable
        }

        val disposable = observable
            .doOnSubscribe {
                if (usePull) {
                    _fragmentSelectLineBinding.selectLineRefresh.setRefreshing(true)
                }
            }
            .doOnNext {
                // The spinner is stopped both on emission and on error, so it stops whichever way
                // the request ends.
                if (usePull) {
                    if (_fragmentSelectLineBinding.selectLineRefresh.isRefreshing) {
                        _fragmentSelectLineBinding.selectLineRefresh.setRefreshing(false)
                    }
                }
            }
            .doOnError {
                if (usePull) {
                    if (_fragmentSelectLineBinding.selectLineRefresh.isRefreshing) {
                        _fragmentSelectLineBinding.selectLineRefresh.setRefreshing(false)
                    }
                }
            }
            .subscribe({ result ->
                applyLines(result.lineResponse)

                val dialogInfo = result.lineResponse.dialogInfo
                if (dialogInfo != null) {
                    handleApiDialog(dialogInfo)
                }
            }, { throwable ->
                if (throwable is BaseException && throwable.code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    return@subscribe
                }
                handleError(throwable, true, null, object : ErrorAction {
                    override fun onRetry() {
                        // Retry repeats the request with the same three flags, so a retried pull
                        // still drives the spinner.
                        loadLines(usePlaceholder, usePull, fromPull)
                    }
                })
            })

        disposable.bindDisposable(this.disposable)
    }

    private fun applyLines(result: ApiLineResponse) {
        lineList.clear()
        lineList.addAll(result.lines)
        // Resetting every position to false lets the next bind fall back to the line stored in
        // DynamicConfigManager, so the highlight follows the saved area even if its position
        // changed.
        mAdapter.initSelections(lineList.size)
        mAdapter.notifyDataSetChanged()
    }

    private fun setModeSelected(streamMode: Boolean) {
        _fragmentSelectLineBinding.methodSwitch.apply {
            // A streamMode of true highlights smartStream and false highlights globalSpeed, so
            // exactly one button is selected at a time.
            this.smartStream.setSelected(streamMode)
            this.globalSpeed.setSelected(!streamMode)
        }
    }


    override fun onLineClick(area: String, position: Int, flag: Boolean) {
        // A switch requested while the status is CONNECTING or STOPPING is rejected with a
        // snackbar, and both the highlight and the stored area stay unchanged.
        if ((ProxyServiceManager.getInstance().getVpnStatusInfo().status == VPNStatus.CONNECTING || ProxyServiceManager.getInstance().getVpnStatusInfo().status == VPNStatus.STOPPING)) {
            showSnackBar(resources.getString(R.string.dialog_desc_conflict), 3000, true)
            return
        }
        // The highlight changes first and the chosen area is then stored, which the adapter's bind
        // fallback reads after a later reload.
        mAdapter.selectItem(position, flag)
        DynamicConfigManager.getInstance().selectLineArea(area,true)
    }


}
