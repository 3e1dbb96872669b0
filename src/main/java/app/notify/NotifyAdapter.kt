/*
 * Shows notification items as rows and reports taps to a single listener. Each bind styles a row
 * by the item's type: "normal" and "discounts" each get their own colour and icon, and any other
 * value gets the warning style. A row's unread dot shows while isRead is false. A tap hides the
 * dot at once, then hands the item to the listener. setNotifyList only swaps the list reference,
 * so the caller must call notifyDataSetChanged afterwards, as NotifyFragment does.
 */
package app.notify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NotifyItemBinding
import com.core.logic.base.api.ApiNotifyResponse.NotifyItem
import com.norroro.thumb.up.R

class NotifyAdapter(
    private val mContext: Context,
    private var notifyList: List<NotifyItem>?
) : RecyclerView.Adapter<NotifyAdapter.ViewHolder>() {

    private var listener: OnNotifyClickListener? = null

    fun interface OnNotifyClickListener {
        fun onNotifyClicked(notify: NotifyItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = NotifyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The elvis operator leaves the row unbound when the list is null, though getItemCount
        // reports zero rows then, so this case does not normally reach here.
        val notifyData = notifyList?.get(position) ?: return
        when (notifyData.type) {
            "normal" -> {
                holder.leftLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ic_general_notify_color))
                holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_general_notify))
            }
            "discounts" -> {
                holder.leftLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ic_discount_notify_color))
                holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_discount_notify))
            }
            else -> {
                holder.leftLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ic_warning_notify_color))
                holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_warning_notify))
            }
        }
        holder.typeText.text = notifyData.title
        holder.contentText.text = notifyData.content
        holder.readIcon.visibility = if (notifyData.isRead) View.GONE else View.VISIBLE
        // The click listener is set again on every bind, so a recycled holder always reports the
        // item it currently shows, not one it showed before.
        holder.cardView.setOnClickListener { onItemClicked(holder, notifyData, it) }
    }

    /**
     * A null list counts as zero rows rather than failing.
     */
    override fun getItemCount(): Int = notifyList?.size ?: 0

    fun setListener(listener: OnNotifyClickListener) {
        this.listener = listener
    }

    fun setNotifyList(list: List<NotifyItem>?) {
        this.notifyList = list
    }

    private fun onItemClicked(holder: ViewHolder, notifyData: NotifyItem, view: View) {
        // Only the view changes here; the item's isRead field is not touched. If this row is bound
        // again with the same data before a reload, the dot comes back.
        holder.readIcon.visibility = View.GONE
        listener?.onNotifyClicked(notifyData)
    }

    /**
     * The views are looked up once, when the holder is created, so each bind only sets values on
     * fields it already holds.
     */
    class ViewHolder(itemView: NotifyItemBinding) : RecyclerView.ViewHolder(itemView.root) {
        val cardView: FrameLayout = itemView.rootContainer
        val leftLayout: LinearLayout = itemView.itemLinearLeft
        val typeIcon: ImageView = itemView.imNotifyType
        val typeText: TextView = itemView.tvNotifyType
        val contentText: TextView = itemView.tvNotifyContent
        val readIcon: ImageView = itemView.imgIsRead
    }
}
