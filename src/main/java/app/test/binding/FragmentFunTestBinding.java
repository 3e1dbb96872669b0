/*
 * Collects references to the views of one inflated layout, so callers reach each button, toolbar
 * and text view through a field. inflate builds the tree from LayoutRes.fragment_fun_test,
 * attaches it to a parent on request, and passes the root to bind. bind looks up 14 views by IdRes
 * id in a fixed order, casts each, and hands them by position to the constructor, or throws naming
 * the first id it did not find.
 */
package app.test.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.resources.IdRes;
import app.resources.LayoutRes;

/**
 * Every field is public and final, so an instance stays tied to the one tree it was built from.
 */
public final class FragmentFunTestBinding {
    /**
     * Field order differs from the constructor's: rootView is declared second but passed first.
     * btn_show_log is declared and passed last, even though its name sorts among the other
     * buttons.
     */
    public final Button btn_auto_upload_log_by_path;
    /**
     * The view given to bind, cast to LinearLayout; bind also stores it in content_layout, so both
     * fields name one object.
     */
    @NonNull
    public final LinearLayout rootView;
    public final Button btn_catch_error;
    public final Button btn_clear_log;
    public final Button btn_control_remote_config;
    public final Button btn_get_app_local_ip;
    public final Button btn_get_browser_local_ip;
    public final Button btn_upload_log_by_path;
    public final Button btn_write_log;
    public final Button btn_write_log_one_line;
    public final Button btn_write_log_sync;
    /**
     * Never looked up by id; it is the root itself.
     */
    public final LinearLayout content_layout;
    public final Toolbar select_line_toolbar;
    public final TextView tv_app_ip_info;
    public final TextView tv_soft_info;
    /**
     * Looked up last by bind, as its 14th lookup, after the text views.
     */
    public final Button btn_show_log;

    /**
     * Stores arguments as given, with no null checks. Eleven parameters are Buttons, so swapping
     * two still compiles; the call at the end of bind must match this order position for position.
     */
    public FragmentFunTestBinding(@NonNull LinearLayout rootView, @NonNull Button btn_auto_upload_log_by_path, @NonNull Button btn_catch_error, @NonNull Button btn_clear_log, @NonNull Button btn_control_remote_config, @NonNull Button btn_get_app_local_ip, @NonNull Button btn_get_browser_local_ip, @NonNull Button btn_upload_log_by_path, @NonNull Button btn_write_log, @NonNull Button btn_write_log_one_line, @NonNull Button btn_write_log_sync, @NonNull LinearLayout content_layout, @NonNull Toolbar select_line_toolbar, @NonNull TextView tv_app_ip_info, @NonNull TextView tv_soft_info, @NonNull Button btn_show_log) {
        this.rootView = rootView;
        this.btn_auto_upload_log_by_path = btn_auto_upload_log_by_path;
        this.btn_catch_error = btn_catch_error;
        this.btn_clear_log = btn_clear_log;
        this.btn_control_remote_config = btn_control_remote_config;
        this.btn_get_app_local_ip = btn_get_app_local_ip;
        this.btn_get_browser_local_ip = btn_get_browser_local_ip;
        this.btn_upload_log_by_path = btn_upload_log_by_path;
        this.btn_write_log = btn_write_log;
        this.btn_write_log_one_line = btn_write_log_one_line;
        this.btn_write_log_sync = btn_write_log_sync;
        this.content_layout = content_layout;
        this.select_line_toolbar = select_line_toolbar;
        this.tv_app_ip_info = tv_app_ip_info;
        this.tv_soft_info = tv_soft_info;
        this.btn_show_log = btn_show_log;
    }

    /**
     * Finds 14 views in one fixed order, each lookup running only after every earlier one returned
     * non-null. The first null sets id and drops to the throw; success returns from the innermost
     * branch. Example: if btn_clear_log and btn_show_log are both missing, btn_clear_log is lookup
     * 3 and btn_show_log lookup 14, so the message names only btn_clear_log.
     */
    @NonNull
    public static FragmentFunTestBinding bind(@NonNull View rootView) {
        // id of the first required view that is missing
        int id;
        // Each cast is from View to the expected class; a view of another class under this id
        // throws ClassCastException, not the missing-view message.
        Button btn_auto_upload_log_by_path = (Button) rootView.findViewById(IdRes.btn_auto_upload_log_by_path);
        if (btn_auto_upload_log_by_path == null) {
            id = IdRes.btn_auto_upload_log_by_path;
        } else {
            Button btn_catch_error = (Button) rootView.findViewById(IdRes.btn_catch_error);
            if (btn_catch_error == null) {
                id = IdRes.btn_catch_error;
            } else {
                Button btn_clear_log = (Button) rootView.findViewById(IdRes.btn_clear_log);
                if (btn_clear_log == null) {
                    id = IdRes.btn_clear_log;
                } else {
                    Button btn_control_remote_config = (Button) rootView.findViewById(IdRes.btn_control_remote_config);
                    if (btn_control_remote_config == null) {
                        id = IdRes.btn_control_remote_config;
                    } else {
                        Button btn_get_app_local_ip = (Button) rootView.findViewById(IdRes.btn_get_app_local_ip);
                        if (btn_get_app_local_ip == null) {
                            id = IdRes.btn_get_app_local_ip;
                        } else {
                            Button btn_get_browser_local_ip = (Button) rootView.findViewById(IdRes.btn_get_browser_local_ip);
                            if (btn_get_browser_local_ip == null) {
                                id = IdRes.btn_get_browser_local_ip;
                            } else {
                                Button btn_upload_log_by_path = (Button) rootView.findViewById(IdRes.btn_upload_log_by_path);
                                if (btn_upload_log_by_path == null) {
                                    id = IdRes.btn_upload_log_by_path;
                                } else {
                                    Button btn_write_log = (Button) rootView.findViewById(IdRes.btn_write_log);
                                    if (btn_write_log == null) {
                                        id = IdRes.btn_write_log;
                                    } else {
                                        Button btn_write_log_one_line = (Button) rootView.findViewById(IdRes.btn_write_log_one_line);
                                        if (btn_write_log_one_line == null) {
                                            id = IdRes.btn_write_log_one_line;
                                        } else {
                                            // Lookup 10, the last before the root is examined.
                                            Button btn_write_log_sync = (Button) rootView.findViewById(IdRes.btn_write_log_sync);
                                            if (btn_write_log_sync == null) {
                                                id = IdRes.btn_write_log_sync;
                                            } else {
                                                // Cast, not searched: a root that is not a
                                                // LinearLayout throws ClassCastException, but only
                                                // once the first 10 buttons were found.
                                                LinearLayout content_layout = (LinearLayout) rootView;
                                                // Lookup 11; it needs the androidx Toolbar class, so
                                                // a framework android.widget.Toolbar with this id
                                                // fails the cast.
                                                Toolbar select_line_toolbar = (Toolbar) rootView.findViewById(IdRes.select_line_toolbar);
                                                if (select_line_toolbar == null) {
                                                    id = IdRes.select_line_toolbar;
                                                } else {
                                                    // Lookups 12 and 13 are TextViews; since Button
                                                    // extends TextView, a Button with either id passes
                                                    // the cast too.
                                                    TextView tv_app_ip_info = (TextView) rootView.findViewById(IdRes.tv_app_ip_info);
                                                    if (tv_app_ip_info == null) {
                                                        id = IdRes.tv_app_ip_info;
                                                    } else {
                                                        TextView tv_soft_info = (TextView) rootView.findViewById(IdRes.tv_soft_info);
                                                        if (tv_soft_info == null) {
                                                            id = IdRes.tv_soft_info;
                                                        } else {
                                                            // Lookup 14 comes after the text views, matching its
                                                            // place as the constructor's last parameter.
                                                            Button btn_show_log = (Button) rootView.findViewById(IdRes.btn_show_log);
                                                            if (btn_show_log == null) {
                                                                id = IdRes.btn_show_log;
                                                            } else {
                                                                // The only path that returns; content_layout is
                                                                // passed as both the first and the twelfth argument.
                                                                return new FragmentFunTestBinding(content_layout, btn_auto_upload_log_by_path, btn_catch_error, btn_clear_log, btn_control_remote_config, btn_get_app_local_ip, btn_get_browser_local_ip, btn_upload_log_by_path, btn_write_log, btn_write_log_one_line, btn_write_log_sync, content_layout, select_line_toolbar, tv_app_ip_info, tv_soft_info, btn_show_log);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name of the missing id, or throws
        // Resources.NotFoundException if the id is unknown to these resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing id is reported, however many are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates unattached and adds root by hand, so root is the layout's own top view rather than
     * parent. With attachToParent true, parent must be non-null, or addView throws
     * NullPointerException.
     */
    @NonNull
    public static FragmentFunTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.fragment_fun_test, parent, false);
        // The view is added before bind runs, so a failing bind leaves it inside parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns rootView, the same object as content_layout.
     */
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
