/*
 * Spaces the cells of a two-column grid, with no outer margin at the left and right edges, half
 * the horizontal gap on each inner side and a fixed gap below every row.
 */
package app.select.line

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtils

class LineItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private val horizontalSpacing: Int = DisplayUtils.dpToPx(context, 21.0f).toInt()
    private val verticalSpacing: Int = DisplayUtils.dpToPx(context, 18.0f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Must match the GridLayoutManager's span count; if horizontalSpacing is 63 px, each inner
        // side gets 31 px, leaving a 62 px gap between the columns.
        val spanCount = 2
        val itemPosition = parent.getChildAdapterPosition(view)
        val column = itemPosition % spanCount

        outRect.left = if (column == 0) {
            0
        } else {
            horizontalSpacing / spanCount
        }

        outRect.right = if (column == spanCount - 1) {
            0
        } else {
            horizontalSpacing / spanCount
        }

        outRect.top = 0
        outRect.bottom = verticalSpacing
    }
}
