/*
 * Binds two required child views, found under a root view, into final fields. bind looks each one
 * up by ID and throws if either is missing.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.norroro.thumb.up.R;

/**
 * View binding for the method switch included in fragment_select_line_thumb_lite as
 * include_method_switch: the global-speed and smart-stream choices.
 */
public final class MethodSwitchBinding {
    @NonNull
    public final View globalSpeed;

    @NonNull
    public final View smartStream;

    public MethodSwitchBinding(@NonNull View globalSpeed, @NonNull View smartStream) {
        this.globalSpeed = globalSpeed;
        this.smartStream = smartStream;
    }

    /**
     * Throws NullPointerException naming the first required child not found.
     */
    @NonNull
    public static MethodSwitchBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets each lookup break out with id still holding the ID that failed,
        // so the single throw at the end can name it.
        missingId: {
            id = R.id.global_speed;
            View globalSpeed = rootView.findViewById(R.id.global_speed);
            if (globalSpeed == null) {
                break missingId;
            }

            id = R.id.smart_stream;
            View smartStream = rootView.findViewById(R.id.smart_stream);
            if (smartStream == null) {
                break missingId;
            }

            return new MethodSwitchBinding(globalSpeed, smartStream);
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
