/*
 * Binds the views of R.layout.fragment_select_line_thumb_lite. inflate builds that layout and
 * hands its root to bind. bind wraps the included section in a MethodSwitchBinding and finds the
 * SwipeRefreshLayout, RecyclerView and Toolbar, throwing a NullPointerException naming the ID of
 * the first missing view. The root itself is stored twice, as rootView and as rootContainer.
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

public final class SelectLineFragmentBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * A nested binding for the included section, not a view.
     */
    @NonNull
    public final MethodSwitchBinding methodSwitch;

    @NonNull
    public final SwipeRefreshLayout selectLineRefresh;

    @NonNull
    public final LinearLayout rootContainer;

    @NonNull
    public final RecyclerView selectLineRv;

    @NonNull
    public final Toolbar selectLineToolbar;

    public SelectLineFragmentBinding(@NonNull LinearLayout rootView,
            @NonNull MethodSwitchBinding methodSwitch,
            @NonNull SwipeRefreshLayout selectLineRefresh, @NonNull LinearLayout rootContainer,
            @NonNull RecyclerView selectLineRv, @NonNull Toolbar selectLineToolbar) {
        this.rootView = rootView;
        this.methodSwitch = methodSwitch;
        this.selectLineRefresh = selectLineRefresh;
        this.rootContainer = rootContainer;
        this.selectLineRv = selectLineRv;
        this.selectLineToolbar = selectLineToolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectLineFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_select_line_thumb_lite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectLineFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The include is checked by ID first, so its absence is reported as
            // include_method_switch before MethodSwitchBinding.bind is ever called on it.
            id = R.id.include_method_switch;
            View includeMethodSwitch = rootView.findViewById(R.id.include_method_switch);
            if (includeMethodSwitch == null) {
                break missingId;
            }
            // Called before the other lookups, so any exception this call raises stops bind before
            // select_line_refresh, select_line_rv and select_line_toolbar are checked.
            MethodSwitchBinding methodSwitch = MethodSwitchBinding.bind(includeMethodSwitch);

            id = R.id.select_line_refresh;
            SwipeRefreshLayout selectLineRefresh = rootView.findViewById(R.id.select_line_refresh);
            if (selectLineRefresh == null) {
                break missingId;
            }

            // Set by cast rather than lookup. This runs after the first two lookups, so a root
            // that is not a LinearLayout is caught only once those two are found.
            LinearLayout rootContainer = (LinearLayout) rootView;

            id = R.id.select_line_rv;
            RecyclerView selectLineRv = rootView.findViewById(R.id.select_line_rv);
            if (selectLineRv == null) {
                break missingId;
            }

            id = R.id.select_line_toolbar;
            Toolbar selectLineToolbar = rootView.findViewById(R.id.select_line_toolbar);
            if (selectLineToolbar == null) {
                break missingId;
            }

            return new SelectLineFragmentBinding((LinearLayout) rootView, methodSwitch,
                    selectLineRefresh, rootContainer, selectLineRv, selectLineToolbar);
        }
        // Reached only through a break, naming the ID held in id at that moment.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
