/*
 * Collects references to the views of one inflated layout, so callers reach each button, spinner,
 * toolbar and text view through a field instead of searching the tree each time. inflate builds
 * the tree from LayoutRes.fragment_ad_test, attaches it to a parent on request, and hands the root
 * to bind. bind looks up every required view by its IdRes id in one fixed order, casts each to its
 * expected class, and passes them all by position to the constructor, or throws naming the first
 * id it did not find. An instance only holds references: it adds no listeners and changes no view.
 */
package app.test.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.resources.IdRes;
import app.resources.LayoutRes;

/**
 * Every field is public and final, so an instance is fixed to the one view tree it was built from;
 * binding another tree needs a new instance.
 */
public final class FragmentAdTestBinding {
    /**
     * Field declaration order differs from the constructor's parameter order: rootView is declared
     * second but passed first. Only the parameter order matters, because bind passes arguments by
     * position.
     */
    public final Button bt_ad_cache_create_for_level_first;
    /**
     * The view handed to bind, cast to LinearLayout; getRoot returns it, and bind stores the same
     * object in content_layout as well.
     */
    @NonNull
    public final LinearLayout rootView;
    public final Button bt_ad_cache_create_for_level_second;
    public final Button bt_ad_cache_create_for_level_third;
    public final Button bt_ad_clear_cache;
    public final Button bt_ad_clear_for_level_first;
    public final Button bt_ad_clear_for_level_second;
    public final Button bt_ad_clear_for_level_third;
    public final Button bt_ad_consume_for_level_first;
    public final Button bt_ad_consume_for_level_second;
    public final Button bt_ad_consume_for_level_third;
    /**
     * Six buttons in add/sub pairs for first, second and third; bind looks them up as its 11th to
     * 16th lookups.
     */
    public final Button bt_ad_delay_for_level_first_add;
    public final Button bt_ad_delay_for_level_first_sub;
    public final Button bt_ad_delay_for_level_second_add;
    public final Button bt_ad_delay_for_level_second_sub;
    public final Button bt_ad_delay_for_level_third_add;
    public final Button bt_ad_delay_for_level_third_sub;
    public final Button bt_ad_fetch;
    public final Button bt_ad_fetch_interrupt_by_vpn_connect;
    public final Button bt_ad_fetch_interrupt_by_vpn_disconnect;
    public final Button bt_ad_show;
    public final Button bt_ad_show_no_bind;
    public final Button bt_clear_all_ad_cache;
    public final Button bt_fetch_all_ad;
    public final Button bt_function_test;
    public final Button bt_terminal_all_ad_fetching;
    /**
     * Never looked up by id: bind stores the root view here, so content_layout and rootView are
     * the same object for any instance made by bind.
     */
    public final LinearLayout content_layout;
    /**
     * The androidx Toolbar, not android.widget.Toolbar; bind's cast needs the view in the layout
     * to be this class or a subclass of it.
     */
    public final Toolbar select_line_toolbar;
    public final Spinner spinner_ad_type;
    /**
     * Seven TextViews, which are bind's 28th to 34th and last lookups.
     */
    public final TextView tv_ad_cache_count_for_level_first;
    public final TextView tv_ad_cache_count_for_level_second;
    public final TextView tv_ad_cache_count_for_level_third;
    public final TextView tv_ad_cache_count_total;
    public final TextView tv_ad_config;
    public final TextView tv_ad_fetch_engine_watching;
    public final TextView tv_fetch_all_status;

    public FragmentAdTestBinding(@NonNull LinearLayout rootView, @NonNull Button bt_ad_cache_create_for_level_first, @NonNull Button bt_ad_cache_create_for_level_second, @NonNull Button bt_ad_cache_create_for_level_third, @NonNull Button bt_ad_clear_cache, @NonNull Button bt_ad_clear_for_level_first, @NonNull Button bt_ad_clear_for_level_second, @NonNull Button bt_ad_clear_for_level_third, @NonNull Button bt_ad_consume_for_level_first, @NonNull Button bt_ad_consume_for_level_second, @NonNull Button bt_ad_consume_for_level_third, @NonNull Button bt_ad_delay_for_level_first_add, @NonNull Button bt_ad_delay_for_level_first_sub, @NonNull Button bt_ad_delay_for_level_second_add, @NonNull Button bt_ad_delay_for_level_second_sub, @NonNull Button bt_ad_delay_for_level_third_add, @NonNull Button bt_ad_delay_for_level_third_sub, @NonNull Button bt_ad_fetch, @NonNull Button bt_ad_fetch_interrupt_by_vpn_connect, @NonNull Button bt_ad_fetch_interrupt_by_vpn_disconnect, @NonNull Button bt_ad_show, @NonNull Button bt_ad_show_no_bind, @NonNull Button bt_clear_all_ad_cache, @NonNull Button bt_fetch_all_ad, @NonNull Button bt_function_test, @NonNull Button bt_terminal_all_ad_fetching, @NonNull LinearLayout content_layout, @NonNull Toolbar select_line_toolbar, @NonNull Spinner spinner_ad_type, @NonNull TextView tv_ad_cache_count_for_level_first, @NonNull TextView tv_ad_cache_count_for_level_second, @NonNull TextView tv_ad_cache_count_for_level_third, @NonNull TextView tv_ad_cache_count_total, @NonNull TextView tv_ad_config, @NonNull TextView tv_ad_fetch_engine_watching, @NonNull TextView tv_fetch_all_status) {
        this.rootView = rootView;
        this.bt_ad_cache_create_for_level_first = bt_ad_cache_create_for_level_first;
        this.bt_ad_cache_create_for_level_second = bt_ad_cache_create_for_level_second;
        this.bt_ad_cache_create_for_level_third = bt_ad_cache_create_for_level_third;
        this.bt_ad_clear_cache = bt_ad_clear_cache;
        this.bt_ad_clear_for_level_first = bt_ad_clear_for_level_first;
        this.bt_ad_clear_for_level_second = bt_ad_clear_for_level_second;
        this.bt_ad_clear_for_level_third = bt_ad_clear_for_level_third;
        this.bt_ad_consume_for_level_first = bt_ad_consume_for_level_first;
        this.bt_ad_consume_for_level_second = bt_ad_consume_for_level_second;
        this.bt_ad_consume_for_level_third = bt_ad_consume_for_level_third;
        this.bt_ad_delay_for_level_first_add = bt_ad_delay_for_level_first_add;
        this.bt_ad_delay_for_level_first_sub = bt_ad_delay_for_level_first_sub;
        this.bt_ad_delay_for_level_second_add = bt_ad_delay_for_level_second_add;
        this.bt_ad_delay_for_level_second_sub = bt_ad_delay_for_level_second_sub;
        this.bt_ad_delay_for_level_third_add = bt_ad_delay_for_level_third_add;
        this.bt_ad_delay_for_level_third_sub = bt_ad_delay_for_level_third_sub;
        this.bt_ad_fetch = bt_ad_fetch;
        this.bt_ad_fetch_interrupt_by_vpn_connect = bt_ad_fetch_interrupt_by_vpn_connect;
        this.bt_ad_fetch_interrupt_by_vpn_disconnect = bt_ad_fetch_interrupt_by_vpn_disconnect;
        this.bt_ad_show = bt_ad_show;
        this.bt_ad_show_no_bind = bt_ad_show_no_bind;
        this.bt_clear_all_ad_cache = bt_clear_all_ad_cache;
        this.bt_fetch_all_ad = bt_fetch_all_ad;
        this.bt_function_test = bt_function_test;
        this.bt_terminal_all_ad_fetching = bt_terminal_all_ad_fetching;
        this.content_layout = content_layout;
        this.select_line_toolbar = select_line_toolbar;
        this.spinner_ad_type = spinner_ad_type;
        this.tv_ad_cache_count_for_level_first = tv_ad_cache_count_for_level_first;
        this.tv_ad_cache_count_for_level_second = tv_ad_cache_count_for_level_second;
        this.tv_ad_cache_count_for_level_third = tv_ad_cache_count_for_level_third;
        this.tv_ad_cache_count_total = tv_ad_cache_count_total;
        this.tv_ad_config = tv_ad_config;
        this.tv_ad_fetch_engine_watching = tv_ad_fetch_engine_watching;
        this.tv_fetch_all_status = tv_fetch_all_status;
    }

    /**
     * Finds 34 views by id, one nested if/else level per view, so each lookup runs only after
     * every earlier one returned non-null. The first null stores that view's id and drops through
     * to the throw after the nesting; full success returns from the innermost branch. Example: if
     * both bt_ad_fetch and tv_ad_config are missing, bt_ad_fetch is the 17th lookup and
     * tv_ad_config the 32nd. The error names only bt_ad_fetch, and the remaining 17 lookups never
     * run.
     */
    @NonNull
    public static FragmentAdTestBinding bind(@NonNull View rootView) {
        // id of the first required view that is missing
        int id;
        // Each result is cast from View to the expected class; a view with this id that is not a
        // Button throws ClassCastException here instead of reaching the missing-view message.
        // Java's definite-assignment check passes for id because every branch either sets it or
        // returns.
        Button create_for_level_first = (Button) rootView.findViewById(IdRes.bt_ad_cache_create_for_level_first);
        if (create_for_level_first == null) {
            id = IdRes.bt_ad_cache_create_for_level_first;
        } else {
            // Locals drop the bt_ad_cache_ prefix the fields use; they reach the right field only
            // through their position in the constructor call.
            Button create_for_level_second = (Button) rootView.findViewById(IdRes.bt_ad_cache_create_for_level_second);
            if (create_for_level_second == null) {
                id = IdRes.bt_ad_cache_create_for_level_second;
            } else {
                // Lookup 3 ends the create group; failing here means lookups 1 and 2 already
                // succeeded.
                Button create_for_level_third = (Button) rootView.findViewById(IdRes.bt_ad_cache_create_for_level_third);
                if (create_for_level_third == null) {
                    id = IdRes.bt_ad_cache_create_for_level_third;
                } else {
                    // Lookup 4; if it is missing, the three create buttons above were already
                    // found, since each check runs only after those before it passed.
                    Button clear_cache = (Button) rootView.findViewById(IdRes.bt_ad_clear_cache);
                    if (clear_cache == null) {
                        id = IdRes.bt_ad_clear_cache;
                    } else {
                        // Lookups 5 to 7 take the per-level clear buttons; their locals drop the
                        // bt_ad_ prefix.
                        Button clear_for_level_first = (Button) rootView.findViewById(IdRes.bt_ad_clear_for_level_first);
                        if (clear_for_level_first == null) {
                            id = IdRes.bt_ad_clear_for_level_first;
                        } else {
                            // Lookup 6; its null branch sets id to the second-level clear button
                            // and skips lookups 7 to 34.
                            Button clear_for_level_second = (Button) rootView.findViewById(IdRes.bt_ad_clear_for_level_second);
                            if (clear_for_level_second == null) {
                                id = IdRes.bt_ad_clear_for_level_second;
                            } else {
                                Button clear_for_level_third = (Button) rootView.findViewById(IdRes.bt_ad_clear_for_level_third);
                                if (clear_for_level_third == null) {
                                    id = IdRes.bt_ad_clear_for_level_third;
                                } else {
                                    // Lookups 8 to 10 are the consume buttons, in first, second,
                                    // third order like the groups before them.
                                    Button consume_for_level_first = (Button) rootView.findViewById(IdRes.bt_ad_consume_for_level_first);
                                    if (consume_for_level_first == null) {
                                        id = IdRes.bt_ad_consume_for_level_first;
                                    } else {
                                        // Lookup 9; a null here skips the remaining 25 lookups.
                                        Button consume_for_level_second = (Button) rootView.findViewById(IdRes.bt_ad_consume_for_level_second);
                                        if (consume_for_level_second == null) {
                                            id = IdRes.bt_ad_consume_for_level_second;
                                        } else {
                                            Button consume_for_level_third = (Button) rootView.findViewById(IdRes.bt_ad_consume_for_level_third);
                                            if (consume_for_level_third == null) {
                                                id = IdRes.bt_ad_consume_for_level_third;
                                            } else {
                                                // Lookups 11 to 16 take the delay buttons as add
                                                // then sub for each level; a layout missing only the
                                                // third-level sub button fails at lookup 16 after
                                                // fifteen successful lookups.
                                                Button delay_for_level_first_add = (Button) rootView.findViewById(IdRes.bt_ad_delay_for_level_first_add);
                                                if (delay_for_level_first_add == null) {
                                                    id = IdRes.bt_ad_delay_for_level_first_add;
                                                } else {
                                                    Button delay_for_level_first_sub = (Button) rootView.findViewById(IdRes.bt_ad_delay_for_level_first_sub);
                                                    if (delay_for_level_first_sub == null) {
                                                        id = IdRes.bt_ad_delay_for_level_first_sub;
                                                    } else {
                                                        Button delay_for_level_second_add = (Button) rootView.findViewById(IdRes.bt_ad_delay_for_level_second_add);
                                                        if (delay_for_level_second_add == null) {
                                                            id = IdRes.bt_ad_delay_for_level_second_add;
                                                        } else {
                                                            // Lookup 14, the second-level sub button; like every
                                                            // step, a null here sets id and leaves the whole
                                                            // chain.
                                                            Button delay_for_level_second_sub = (Button) rootView.findViewById(IdRes.bt_ad_delay_for_level_second_sub);
                                                            if (delay_for_level_second_sub == null) {
                                                                id = IdRes.bt_ad_delay_for_level_second_sub;
                                                            } else {
                                                                Button delay_for_level_third_add = (Button) rootView.findViewById(IdRes.bt_ad_delay_for_level_third_add);
                                                                if (delay_for_level_third_add == null) {
                                                                    id = IdRes.bt_ad_delay_for_level_third_add;
                                                                } else {
                                                                    Button delay_for_level_third_sub = (Button) rootView.findViewById(IdRes.bt_ad_delay_for_level_third_sub);
                                                                    if (delay_for_level_third_sub == null) {
                                                                        id = IdRes.bt_ad_delay_for_level_third_sub;
                                                                    } else {
                                                                        // Lookup 17, then the two interrupt buttons as 18
                                                                        // and 19; their locals also drop bt_ad_.
                                                                        Button ad_fetch = (Button) rootView.findViewById(IdRes.bt_ad_fetch);
                                                                        if (ad_fetch == null) {
                                                                            id = IdRes.bt_ad_fetch;
                                                                        } else {
                                                                            Button fetch_interrupt_by_vpn_connect = (Button) rootView.findViewById(IdRes.bt_ad_fetch_interrupt_by_vpn_connect);
                                                                            if (fetch_interrupt_by_vpn_connect == null) {
                                                                                id = IdRes.bt_ad_fetch_interrupt_by_vpn_connect;
                                                                            } else {
                                                                                Button fetch_interrupt_by_vpn_disconnect = (Button) rootView.findViewById(IdRes.bt_ad_fetch_interrupt_by_vpn_disconnect);
                                                                                if (fetch_interrupt_by_vpn_disconnect == null) {
                                                                                    id = IdRes.bt_ad_fetch_interrupt_by_vpn_disconnect;
                                                                                } else {
                                                                                    // From lookup 20 on, each local carries its field's
                                                                                    // exact name; bind is static, so these names refer
                                                                                    // only to the locals, never to the instance fields.
                                                                                    Button bt_ad_show = (Button) rootView.findViewById(IdRes.bt_ad_show);
                                                                                    if (bt_ad_show == null) {
                                                                                        id = IdRes.bt_ad_show;
                                                                                    } else {
                                                                                        Button bt_ad_show_no_bind = (Button) rootView.findViewById(IdRes.bt_ad_show_no_bind);
                                                                                        if (bt_ad_show_no_bind == null) {
                                                                                            id = IdRes.bt_ad_show_no_bind;
                                                                                        } else {
                                                                                            Button bt_clear_all_ad_cache = (Button) rootView.findViewById(IdRes.bt_clear_all_ad_cache);
                                                                                            if (bt_clear_all_ad_cache == null) {
                                                                                                id = IdRes.bt_clear_all_ad_cache;
                                                                                            } else {
                                                                                                Button bt_fetch_all_ad = (Button) rootView.findViewById(IdRes.bt_fetch_all_ad);
                                                                                                if (bt_fetch_all_ad == null) {
                                                                                                    id = IdRes.bt_fetch_all_ad;
                                                                                                } else {
                                                                                                    // Lookup 24; a missing view here still leaves the
                                                                                                    // root's class unchecked, as the root cast comes
                                                                                                    // after lookup 25.
                                                                                                    Button bt_function_test = (Button) rootView.findViewById(IdRes.bt_function_test);
                                                                                                    if (bt_function_test == null) {
                                                                                                        id = IdRes.bt_function_test;
                                                                                                    } else {
                                                                                                        // Lookup 25 is the last Button; only after it passes
                                                                                                        // does bind check the root's own class.
                                                                                                        Button bt_terminal_all_ad_fetching = (Button) rootView.findViewById(IdRes.bt_terminal_all_ad_fetching);
                                                                                                        if (bt_terminal_all_ad_fetching == null) {
                                                                                                            id = IdRes.bt_terminal_all_ad_fetching;
                                                                                                        } else {
                                                                                                            // The root is cast, not searched for: if it is not a
                                                                                                            // LinearLayout this throws ClassCastException, but
                                                                                                            // only once all 25 buttons were found, so a missing
                                                                                                            // button is reported ahead of a wrong root type. The
                                                                                                            // one object fills both the rootView and
                                                                                                            // content_layout arguments.
                                                                                                            LinearLayout content_layout = (LinearLayout) rootView;
                                                                                                            // Lookup 26; a layout that declares the framework
                                                                                                            // android.widget.Toolbar here would be found by id
                                                                                                            // yet fail this cast, since that class is not the
                                                                                                            // androidx one.
                                                                                                            Toolbar select_line_toolbar = (Toolbar) rootView.findViewById(IdRes.select_line_toolbar);
                                                                                                            if (select_line_toolbar == null) {
                                                                                                                id = IdRes.select_line_toolbar;
                                                                                                            } else {
                                                                                                                // Lookup 27, the only Spinner; any subclass of
                                                                                                                // Spinner in the layout passes the cast too.
                                                                                                                Spinner spinner_ad_type = (Spinner) rootView.findViewById(IdRes.spinner_ad_type);
                                                                                                                if (spinner_ad_type == null) {
                                                                                                                    id = IdRes.spinner_ad_type;
                                                                                                                } else {
                                                                                                                    // Lookups 28 to 34 are TextViews. Button extends
                                                                                                                    // TextView, so a Button carrying one of these ids
                                                                                                                    // would pass the cast as well, since the check looks
                                                                                                                    // only at class.
                                                                                                                    TextView tv_ad_cache_count_for_level_first = (TextView) rootView.findViewById(IdRes.tv_ad_cache_count_for_level_first);
                                                                                                                    if (tv_ad_cache_count_for_level_first == null) {
                                                                                                                        id = IdRes.tv_ad_cache_count_for_level_first;
                                                                                                                    } else {
                                                                                                                        // Lookups 29 and 30 follow the same first, second,
                                                                                                                        // third order as the button groups.
                                                                                                                        TextView tv_ad_cache_count_for_level_second = (TextView) rootView.findViewById(IdRes.tv_ad_cache_count_for_level_second);
                                                                                                                        if (tv_ad_cache_count_for_level_second == null) {
                                                                                                                            id = IdRes.tv_ad_cache_count_for_level_second;
                                                                                                                        } else {
                                                                                                                            TextView tv_ad_cache_count_for_level_third = (TextView) rootView.findViewById(IdRes.tv_ad_cache_count_for_level_third);
                                                                                                                            if (tv_ad_cache_count_for_level_third == null) {
                                                                                                                                id = IdRes.tv_ad_cache_count_for_level_third;
                                                                                                                            } else {
                                                                                                                                // Lookup 31, the total counter, comes after the
                                                                                                                                // three per-level counters.
                                                                                                                                TextView tv_ad_cache_count_total = (TextView) rootView.findViewById(IdRes.tv_ad_cache_count_total);
                                                                                                                                if (tv_ad_cache_count_total == null) {
                                                                                                                                    id = IdRes.tv_ad_cache_count_total;
                                                                                                                                } else {
                                                                                                                                    // Lookup 32, the one named in the example above
                                                                                                                                    // bind; it is reached only when lookups 1 to 31
                                                                                                                                    // succeed.
                                                                                                                                    TextView tv_ad_config = (TextView) rootView.findViewById(IdRes.tv_ad_config);
                                                                                                                                    if (tv_ad_config == null) {
                                                                                                                                        id = IdRes.tv_ad_config;
                                                                                                                                    } else {
                                                                                                                                        // Lookup 33; if only this view is missing, the
                                                                                                                                        // message names it after 32 successful lookups and
                                                                                                                                        // the cast of the root.
                                                                                                                                        TextView tv_ad_fetch_engine_watching = (TextView) rootView.findViewById(IdRes.tv_ad_fetch_engine_watching);
                                                                                                                                        if (tv_ad_fetch_engine_watching == null) {
                                                                                                                                            id = IdRes.tv_ad_fetch_engine_watching;
                                                                                                                                        } else {
                                                                                                                                            // Lookup 34, the last; its success is the only path
                                                                                                                                            // to the constructor call.
                                                                                                                                            TextView tv_fetch_all_status = (TextView) rootView.findViewById(IdRes.tv_fetch_all_status);
                                                                                                                                            if (tv_fetch_all_status == null) {
                                                                                                                                                id = IdRes.tv_fetch_all_status;
                                                                                                                                            } else {
                                                                                                                                                // Runs only when all 34 lookups returned non-null.
                                                                                                                                                // content_layout appears twice, as the first and the
                                                                                                                                                // 27th argument, filling rootView and
                                                                                                                                                // content_layout. Every other argument must sit at
                                                                                                                                                // the position of its parameter, whatever its local
                                                                                                                                                // name.
                                                                                                                                                return new FragmentAdTestBinding(content_layout, create_for_level_first, create_for_level_second, create_for_level_third, clear_cache, clear_for_level_first, clear_for_level_second, clear_for_level_third, consume_for_level_first, consume_for_level_second, consume_for_level_third, delay_for_level_first_add, delay_for_level_first_sub, delay_for_level_second_add, delay_for_level_second_sub, delay_for_level_third_add, delay_for_level_third_sub, ad_fetch, fetch_interrupt_by_vpn_connect, fetch_interrupt_by_vpn_disconnect, bt_ad_show, bt_ad_show_no_bind, bt_clear_all_ad_cache, bt_fetch_all_ad, bt_function_test, bt_terminal_all_ad_fetching, content_layout, select_line_toolbar, spinner_ad_type, tv_ad_cache_count_for_level_first, tv_ad_cache_count_for_level_second, tv_ad_cache_count_for_level_third, tv_ad_cache_count_total, tv_ad_config, tv_ad_fetch_engine_watching, tv_fetch_all_status);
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
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name, of the form
        // package:type/entry, for the message. If the id has no entry in these resources, it
        // throws Resources.NotFoundException instead of the exception below.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so no caller ever gets a partly filled binding; the
        // message names just the first missing id even when several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with attachToParent false and adds the view by hand afterward, so root is always
     * the layout's own top view. LayoutInflater.inflate would return parent instead if it
     * attached, and bind would then search from the wrong view. Passing parent still lets the
     * inflater build layout parameters from it.
     */
    @NonNull
    public static FragmentAdTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.fragment_ad_test, parent, false);
        // With attachToParent true, parent must be non-null despite @Nullable, or addView throws
        // NullPointerException. The view is added before bind runs, so if bind then throws, the
        // inflated tree stays in parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // The fields of the result are the very views inside root, not copies.
        return bind(root);
    }

    /**
     * Returns rootView, which for a binding made by bind is also content_layout.
     */
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
