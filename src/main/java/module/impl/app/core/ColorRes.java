/*
 * Exposes the connecting dialog's two step-text colour ids under this module's package, read
 * straight from the app's generated R.color class.
 */
package module.impl.app.core;

/**
 * Colours read through this holder; each is the app's R.color entry of the same name.
 */
public final class ColorRes {
    public static final int vpn_connecting_dialog_step_text_font_color = com.norroro.thumb.up.R.color.vpn_connecting_dialog_step_text_font_color;
    public static final int vpn_connecting_dialog_step_text_font_loading_color = com.norroro.thumb.up.R.color.vpn_connecting_dialog_step_text_font_loading_color;

    private ColorRes() {
    }
}
