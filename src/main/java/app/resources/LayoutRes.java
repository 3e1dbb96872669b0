/*
 * Mirrors five of the app's layout ids as static int constants under their R.layout names. Each
 * field is read from R when the class initializes, a missing layout stops this class from
 * compiling, and the private constructor leaves only static use.
 */
package app.resources;

/**
 * Layouts read through this holder; each is the app's R.layout entry of the same name.
 */
public final class LayoutRes {
    public static final int activity_fun_test = com.norroro.thumb.up.R.layout.activity_fun_test;
    public static final int dialog_extend_tip = com.norroro.thumb.up.R.layout.dialog_extend_tip;
    public static final int fragment_ad_test = com.norroro.thumb.up.R.layout.fragment_ad_test;
    public static final int fragment_fun_test = com.norroro.thumb.up.R.layout.fragment_fun_test;
    public static final int layout_vpn_connecting_step_text = com.norroro.thumb.up.R.layout.layout_vpn_connecting_step_text;

    private LayoutRes() {
    }
}
