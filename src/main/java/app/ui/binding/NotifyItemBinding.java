/*
 * Binds the views of one notification list row. inflate builds
 * R.layout.item_notify_adapter_thumb_lite and hands its root to bind. bind finds two ImageViews, a
 * LinearLayout and two TextViews under the row root, and fails with a NullPointerException that
 * names the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norroro.thumb.up.R;

public final class NotifyItemBinding {
    @NonNull
    public final FrameLayout rootView;

    /**
     * The row root itself, the same object as rootView.
     */
    @NonNull
    public final FrameLayout rootContainer;

    @NonNull
    public final ImageView imNotifyType;

    @NonNull
    public final ImageView imgIsRead;

    @NonNull
    public final LinearLayout itemLinearLeft;

    @NonNull
    public final TextView tvNotifyContent;

    @NonNull
    public final TextView tvNotifyType;

    public NotifyItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootContainer,
            @NonNull ImageView imNotifyType, @NonNull ImageView imgIsRead,
            @NonNull LinearLayout itemLinearLeft, @NonNull TextView tvNotifyContent,
            @NonNull TextView tvNotifyType) {
        this.rootView = rootView;
        this.rootContainer = rootContainer;
        this.imNotifyType = imNotifyType;
        this.imgIsRead = imgIsRead;
        this.itemLinearLeft = itemLinearLeft;
        this.tvNotifyContent = tvNotifyContent;
        this.tvNotifyType = tvNotifyType;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes false to the inflater so the returned view is the row root. A caller that needs the
     * row added at once passes true together with a non-null parent. With false, parent still
     * provides layout parameters for the root.
     */
    @NonNull
    public static NotifyItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_notify_adapter_thumb_lite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotifyItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cast first, before any lookup, so a row root that is not a FrameLayout fails with
            // ClassCastException before any missing child can be reported.
            FrameLayout rootContainer = (FrameLayout) rootView;

            id = R.id.im_notify_type;
            ImageView imNotifyType = rootView.findViewById(R.id.im_notify_type);
            if (imNotifyType == null) {
                break missingId;
            }

            id = R.id.img_is_read;
            ImageView imgIsRead = rootView.findViewById(R.id.img_is_read);
            if (imgIsRead == null) {
                break missingId;
            }

            id = R.id.item_linear_left;
            LinearLayout itemLinearLeft = rootView.findViewById(R.id.item_linear_left);
            if (itemLinearLeft == null) {
                break missingId;
            }

            id = R.id.tv_notify_content;
            TextView tvNotifyContent = rootView.findViewById(R.id.tv_notify_content);
            if (tvNotifyContent == null) {
                break missingId;
            }

            id = R.id.tv_notify_type;
            TextView tvNotifyType = rootView.findViewById(R.id.tv_notify_type);
            if (tvNotifyType == null) {
                break missingId;
            }

            // Argument order follows the constructor; rootContainer and the cast rootView are the
            // same view.
            return new NotifyItemBinding((FrameLayout) rootView, rootContainer, imNotifyType,
                    imgIsRead, itemLinearLeft, tvNotifyContent, tvNotifyType);
        }
        // Reached only by a break. For example, if im_notify_type and img_is_read exist but
        // item_linear_left does not, the message names item_linear_left.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
