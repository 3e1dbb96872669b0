/*
 * Wraps the views of the notification list screen. inflate builds
 * R.layout.fragment_notify_thumb_lite and passes its root to bind. bind finds the no-data
 * LinearLayout, the Toolbar, the RecyclerView and the SwipeRefreshLayout under that root, and
 * throws a NullPointerException naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norroro.thumb.up.R;

public final class NotifyFragmentBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout linearNoData;

    @NonNull
    public final Toolbar notifyPageToolbar;

    /**
     * Same object as rootView; bind sets it by cast, not by lookup.
     */
    @NonNull
    public final LinearLayout rootContainer;

    @NonNull
    public final RecyclerView recyclerviewNotify;

    @NonNull
    public final SwipeRefreshLayout refreshNotifyList;

    public NotifyFragmentBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout linearNoData, @NonNull Toolbar notifyPageToolbar,
            @NonNull LinearLayout rootContainer, @NonNull RecyclerView recyclerviewNotify,
            @NonNull SwipeRefreshLayout refreshNotifyList) {
        this.rootView = rootView;
        this.linearNoData = linearNoData;
        this.notifyPageToolbar = notifyPageToolbar;
        this.rootContainer = rootContainer;
        this.recyclerviewNotify = recyclerviewNotify;
        this.refreshNotifyList = refreshNotifyList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching so bind sees the layout's own root. When attachToParent is true
     * the root is then added to parent, which must be non-null.
     */
    @NonNull
    public static NotifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_notify_thumb_lite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotifyFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.linear_no_data;
            LinearLayout linearNoData = rootView.findViewById(R.id.linear_no_data);
            if (linearNoData == null) {
                break missingId;
            }

            id = R.id.notify_page_toolbar;
            Toolbar notifyPageToolbar = rootView.findViewById(R.id.notify_page_toolbar);
            if (notifyPageToolbar == null) {
                break missingId;
            }

            // Filled by casting the root, so it can never be reported missing. Because the cast
            // comes after two lookups, a missing linear_no_data or notify_page_toolbar is reported
            // first. A root that has both views but is not a LinearLayout fails here with
            // ClassCastException.
            LinearLayout rootContainer = (LinearLayout) rootView;

            id = R.id.recyclerview_notify;
            RecyclerView recyclerviewNotify = rootView.findViewById(R.id.recyclerview_notify);
            if (recyclerviewNotify == null) {
                break missingId;
            }

            id = R.id.refresh_notify_list;
            SwipeRefreshLayout refreshNotifyList = rootView.findViewById(R.id.refresh_notify_list);
            if (refreshNotifyList == null) {
                break missingId;
            }

            return new NotifyFragmentBinding((LinearLayout) rootView, linearNoData,
                    notifyPageToolbar, rootContainer, recyclerviewNotify, refreshNotifyList);
        }
        // Only reached by a break, with id still set to the ID whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
