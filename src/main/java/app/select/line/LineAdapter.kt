/*
 * Shows each line area as a flag and name in a grid cell and tracks which cell is highlighted in a
 * map from position to Boolean. The hosting fragment fills that map with initSelections after each
 * data load. Binding then highlights the cell whose area matches the line stored in
 * DynamicConfigManager whenever no entry in the map is true. A click on an unselected cell goes to
 * the OnLineClickListener, and the fragment's handler calls selectItem to move the map entry and
 * the highlight to that cell.
 */
package app.select.line

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.DynamicConfigManager
import app.country.StringUtils
import app.geo.country.CountryUtils
import app.ui.binding.SelectLineItemBinding
import com.norroro.thumb.up.R

class LineAdapter(val mContext: Context, val mLineBean: List<String>) : RecyclerView.Adapter<LineAdapter.LineViewHolder>() {

    private var hasSelection: Boolean = false
    /**
     * Keys are adapter positions, and a position with no entry ignores clicks, so initSelections
     * must run for the current list before any cell can be picked.
     */
    private var selectedMap: HashMap<Int, Boolean> = HashMap()
    private var listener: OnLineClickListener? = null

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        val area = mLineBean[position]
        // Position 0 always shows the automatic-choice label and flag, yet its click still reports
        // mLineBean[0] as the area.
        if (position == 0) {
            holder.nameView.text = mContext.getText(R.string.main_node_auto_offline)
            holder.flagView.setImageResource(R.drawable.flag_auto_select_line)
        } else {
            var flag = CountryUtils.getFlagResource(area)
            holder.flagView.setImageResource(flag)
            holder.nameView.text = String.format(mContext.resources.getString(R.string.loc_title_country), StringUtils.lineAreaName(mContext, area))
        }
        holder.itemLayout.setOnClickListener {
            if (selectedMap.get(position) != null) {
                val aBoolean = selectedMap[position]
                // an already selected line is not selected again
                if (aBoolean == true) return@setOnClickListener
                // Because a true value returns above, this call is only reached with false, which
                // selectItem turns into true for the clicked position.
                listener?.onLineClick(area, position, aBoolean == true)
            }
        }
        if (!selectedMap.isEmpty()) {
            if (selectedMap.get(position)!= null) {
                holder.itemView.isSelected = selectedMap[position] ?: false
            }
        } else {
            holder.itemView.isSelected = false
        }
        // Recomputed on every bind by scanning the whole map, so it reflects any selectItem or
        // initSelections call made since the last bind.
        hasSelection = selectedMap.entries.stream().filter { it.value }.count() > 0
        // without a selection in the map, fall back to the configured line
        if (!hasSelection) {
            if (DynamicConfigManager.getInstance().getSelectedLineArea() == area) {
                // Writing true here makes later binds in the same pass see a selection and skip
                // this fallback; for example, after initSelections(5), the first bound cell that
                // matches the stored area becomes the only highlighted one.
                selectedMap[position] = true
                holder.itemView.isSelected = true
            } else {
                holder.itemView.isSelected = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        return LineViewHolder(SelectLineItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return mLineBean.size
    }

    /**
     * Sets every index below size to false without removing other keys; a size of 0 or less leaves
     * the map unchanged.
     */
    fun initSelections(size: Int) {
        if (size > 0) {
            for (i in 0 until size) {
                selectedMap.put(i, false)
            }
        }
    }

    fun selectItem(position: Int, aBoolean: Boolean) {
        // Resets every existing entry first so that at most one position is true, and the full
        // rebind below then redraws all highlights.
        for (entry in selectedMap.entries) {
            selectedMap[entry.key] = false
        }
        selectedMap[position] = !aBoolean
        updateSelections(selectedMap)
        notifyDataSetChanged()
    }

    fun updateSelections(selections: HashMap<Int, Boolean>) {
        selectedMap = selections
    }

    fun setOnLineClickListener(listener: OnLineClickListener) {
        this.listener = listener
    }

    class LineViewHolder(itemView: SelectLineItemBinding) : RecyclerView.ViewHolder(itemView.root) {
        val flagView: ImageView = itemView.nationalFlag
        val nameView: TextView = itemView.countryLineName
        val itemLayout: ViewGroup = itemView.rootContainer
    }

    interface OnLineClickListener {
        fun onLineClick(area: String, position: Int, flag: Boolean)
    }
}
