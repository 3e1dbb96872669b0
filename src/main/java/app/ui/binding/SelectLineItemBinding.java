/*
 * Binds one row built from R.layout.item_select_line_adapter_thumb_lite. bind finds a TextView and
 * an ImageView under a RelativeLayout root and throws a NullPointerException naming whichever of
 * the two is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norroro.thumb.up.R;

public final class SelectLineItemBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView countryLineName;

    /**
     * Same object as rootView, set by cast in bind.
     */
    @NonNull
    public final RelativeLayout rootContainer;

    @NonNull
    public final ImageView nationalFlag;

    public SelectLineItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView countryLineName,
            @NonNull RelativeLayout rootContainer, @NonNull ImageView nationalFlag) {
        this.rootView = rootView;
        this.countryLineName = countryLineName;
        this.rootContainer = rootContainer;
        this.nationalFlag = nationalFlag;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectLineItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_select_line_adapter_thumb_lite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectLineItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.country_line_name;
            TextView countryLineName = rootView.findViewById(R.id.country_line_name);
            // The single-line break works like the block form used elsewhere; id already holds
            // country_line_name, so that name is reported if the view is absent.
            if (countryLineName == null) break missingId;

            // The cast sits between the two lookups. A missing country_line_name is reported
            // before a wrong root type, but a wrong root type is caught before national_flag is
            // looked up.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.national_flag;
            ImageView nationalFlag = rootView.findViewById(R.id.national_flag);
            if (nationalFlag == null) break missingId;

            return new SelectLineItemBinding((RelativeLayout) rootView, countryLineName,
                    rootContainer, nationalFlag);
        }
        // Reached only by a break from one of the two checks above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
