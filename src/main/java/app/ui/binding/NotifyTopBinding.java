/*
 * Holds a root view with its icon and title children. bind finds both under the root, checking
 * icon first, and keeps the root itself for getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norroro.thumb.up.R;

/**
 * View binding for the top notice row (layout_notify_top_thumb_lite), included in the home page
 * as include_notify_top.
 */
public final class NotifyTopBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    public NotifyTopBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    /**
     * Returns the view that bind was given, not a child found under it.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first ID not found under rootView.
     */
    @NonNull
    public static NotifyTopBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so a break out of this labelled block leaves id
        // naming the view that was not found.
        missingId: {
            id = R.id.icon;
            ImageView icon = rootView.findViewById(R.id.icon);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(R.id.title);
            if (title == null) {
                break missingId;
            }

            return new NotifyTopBinding(rootView, icon, title);
        }
        // The resource name, of the form package:id/title, makes the message readable where a bare
        // number would not be.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
