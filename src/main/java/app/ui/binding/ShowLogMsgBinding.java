/*
 * Binds the single TextView of R.layout.fragment_show_log_msg_thumb_lite to its LinearLayout root.
 * With only one required view, bind checks it directly instead of using a labeled block.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norroro.thumb.up.R;

public final class ShowLogMsgBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView showLog;

    /**
     * The root itself, identical to rootView.
     */
    @NonNull
    public final LinearLayout rootContainer;

    public ShowLogMsgBinding(@NonNull LinearLayout rootView, @NonNull TextView showLog,
            @NonNull LinearLayout rootContainer) {
        this.rootView = rootView;
        this.showLog = showLog;
        this.rootContainer = rootContainer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null, since the root is added to it after
     * inflating.
     */
    @NonNull
    public static ShowLogMsgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_show_log_msg_thumb_lite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShowLogMsgBinding bind(@NonNull View rootView) {
        int id = R.id.showLog;
        TextView showLog = rootView.findViewById(id);
        if (showLog == null) {
            // Only one view can be missing, so the message always names showLog.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Cast after the lookup, so a missing showLog is reported before a root of the wrong type.
        LinearLayout rootContainer = (LinearLayout) rootView;

        return new ShowLogMsgBinding((LinearLayout) rootView, showLog, rootContainer);
    }
}
