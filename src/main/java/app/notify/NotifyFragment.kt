/*
 * Fills a notification list screen through a use case. The first load shows a loading dialog; a
 * pull to refresh shows the swipe spinner instead. Results go to the shared adapter, or to a
 * no-data placeholder when empty. A load result may also carry a selected item, which opens after
 * the list is shown. Every subscription is bound to the inherited disposable.
 */
package app.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.binding.NotifyFragmentBinding
import com.core.logic.base.api.ApiNotifyResponse.NotifyItem
import app.page.dialog.BaseVpnFragment
import app.page.dialog.bindDisposable
import app.ads.LoadingDialogHelper
import app.ads.ServiceLocator
import account.usecase.NotifyClearUseCase
import account.usecase.NotifyLoadUseCase
import app.util.DisplayUtils
import app.util.NotifyHelper
import com.norroro.thumb.up.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Lists notifications with pull to refresh. Tapping an item opens it and, if it has a number,
 * marks it read through clearNotify.
 */
class NotifyFragment : BaseVpnFragment(), SwipeRefreshLayout.OnRefreshListener, NotifyAdapter.OnNotifyClickListener {

    override fun getPageView(): View = _fragmentNotifyBinding.rootContainer

    private lateinit var _fragmentNotifyBinding: NotifyFragmentBinding
    private var adapter: NotifyAdapter? = null
    /**
     * Holds the last non-empty list. A rebuilt adapter starts from it when the view is created
     * again while this fragment instance lives on.
     */
    private var notifyItems: List<NotifyItem>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _fragmentNotifyBinding = NotifyFragmentBinding.inflate(inflater, container, false)
        return _fragmentNotifyBinding.root
    }

    override fun onPageViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as BaseSwipeBackActivity
        activity.setSupportActionBar(_fragmentNotifyBinding.notifyPageToolbar)
        activity.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.elevation = DisplayUtils.dpToPx(requireContext(), 4f)
        }
        context?.let { _fragmentNotifyBinding.notifyPageToolbar.setTitleTextAppearance(it, R.style.Toolbar_TextTitle) }
        _fragmentNotifyBinding.notifyPageToolbar.setNavigationOnClickListener { onBackClicked(it) }
        DisplayUtils.setStatusBarTransparent(requireActivity())
        _fragmentNotifyBinding.refreshNotifyList.setOnRefreshListener(this)
        val currentContext = requireContext()
        adapter = NotifyAdapter(currentContext, notifyItems).apply { setListener(this@NotifyFragment) }
        _fragmentNotifyBinding.recyclerviewNotify.apply {
            // Row changes never resize the RecyclerView itself, so layout can skip measuring it on
            // each update.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(currentContext)
            itemAnimator = DefaultItemAnimator()
            adapter = this@NotifyFragment.adapter
        }
        // The first load uses the dialog, not the spinner, and passes false as the request's
        // loading flag.
        loadNotifies(true, false)
    }

    private fun onBackClicked(view: View) {
        requireActivity().finish()
    }

    override fun onRefresh() {
        // A refresh passes the opposite flags to the first load: no dialog, and true to both the
        // request and the error handler.
        loadNotifies(false, true)
    }

    // With useLoading the loading dialog is shown, otherwise the swipe refresh indicator
    private fun loadNotifies(useLoading: Boolean, notifyHandleLoading: Boolean) {
        val request = NotifyLoadUseCase.LoadRequest(notifyHandleLoading)
        val observable = ServiceLocator.getInstance().notifyLoadUseCase.loadNotify(request)
            .let { if (useLoading) it.compose(LoadingDialogHelper.loadingTransformer()) else it }
        // The doOnNext and doOnError steps stop the spinner before the subscribe callbacks run. An
        // error's retry prompt therefore never appears over a spinner that is still turning.
        observable.doOnSubscribe { onLoadStarted(useLoading, it) }
            .doOnNext { onLoadSuccess(it) }
            .doOnError { onLoadError(it) }
            .subscribe({ onNotifySuccess(it) }, { e -> onLoadFailed(notifyHandleLoading, useLoading, e) })
            .bindDisposable(disposable)
    }

    private fun onLoadStarted(useLoading: Boolean, disposable: Disposable) {
        // With the dialog in use the spinner stays off, so the two loading indicators never show
        // together.
        if (!useLoading) _fragmentNotifyBinding.refreshNotifyList.setRefreshing(true)
    }

    private fun onLoadSuccess(result: NotifyLoadUseCase.LoadResult) {
        if (_fragmentNotifyBinding.refreshNotifyList.isRefreshing) _fragmentNotifyBinding.refreshNotifyList.setRefreshing(false)
    }

    private fun onLoadError(error: Throwable) {
        if (_fragmentNotifyBinding.refreshNotifyList.isRefreshing) _fragmentNotifyBinding.refreshNotifyList.setRefreshing(false)
    }

    private fun onNotifySuccess(result: NotifyLoadUseCase.LoadResult) {
        showNotifies(result.items)
        // After the list is shown, the selected item from the load result, if any, opens just as a
        // tapped row would.
        result.selectedItem?.let { NotifyHelper.openNotify(requireContext(), it) }
    }

    private fun onLoadFailed(handleLoading: Boolean, useLoading: Boolean, error: Throwable) {
        // A retry repeats the load with the same two flags, so a failed refresh retries as a
        // refresh.
        handleError(error, handleLoading, null) { reloadNotifies(useLoading, handleLoading) }
    }

    private fun reloadNotifies(useLoading: Boolean, notifyHandleLoading: Boolean) {
        loadNotifies(useLoading, notifyHandleLoading)
    }

    override fun onNotifyClicked(notify: NotifyItem) {
        NotifyHelper.openNotify(requireContext(), notify)
        // The notification opens even without a number. Only items with a number are marked read:
        // the read state is kept by number.
        val number = notify.number ?: return
        markAsRead(number)
    }

    private fun markAsRead(number: String) {
        // This call is fire-and-forget: the list is not reloaded afterwards, and only the
        // adapter's hidden dot shows the change until the next load.
        ServiceLocator.getInstance().notifyClearUseCase.clearNotify(NotifyClearUseCase.ClearRequest(number))
            .subscribe({ onMarkReadSuccess(it) }, { onMarkReadError(it) })
            .bindDisposable(disposable)
    }

    /**
     * A successful clear needs no further work.
     */
    private fun onMarkReadSuccess(result: NotifyClearUseCase.ClearResult) {}

    private fun onMarkReadError(error: Throwable) {
        // Errors here are passed with false and no retry action.
        handleError(error, false)
    }

    private fun showNotifies(items: List<NotifyItem>?) {
        // An empty or null result only swaps which view is visible. notifyItems and the adapter
        // keep the old list: a refresh that returns zero items after three leaves those three in
        // the hidden list.
        if (items == null || items.size <= 0) {
            _fragmentNotifyBinding.linearNoData.visibility = View.VISIBLE
            _fragmentNotifyBinding.recyclerviewNotify.visibility = View.GONE
            return
        }
        _fragmentNotifyBinding.recyclerviewNotify.visibility = View.VISIBLE
        _fragmentNotifyBinding.linearNoData.visibility = View.GONE
        notifyItems = items
        adapter?.setNotifyList(items)
        // A full rebind is needed because setNotifyList does not tell the RecyclerView what
        // changed.
        adapter?.notifyDataSetChanged()
    }
}
