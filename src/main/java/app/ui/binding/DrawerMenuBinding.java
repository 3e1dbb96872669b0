/*
 * Holds direct references to the views of the drawer menu layout so callers can reach them without
 * repeated lookups. The static bind method is the entry point. It looks up each required child of
 * an already inflated root, stops at the first one that is absent, and otherwise passes all of
 * them to the constructor in a fixed order. A missing child ends in a NullPointerException that
 * names its resource ID, so a layout and this class that no longer match fail at bind time rather
 * than at first use. HomeFragmentBinding calls bind on its included drawer view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norroro.thumb.up.R;

/**
 * 抽屉菜单区域的View绑定类
 */
public final class DrawerMenuBinding {
    /**
     * The root the other views were found under. bind fills it by casting its argument to
     * FrameLayout, so the drawer layout's root has to be a FrameLayout.
     */
    public final FrameLayout rootView;

    /**
     * Each view field below is public and final, is assigned once in the constructor and, when
     * built through bind, refers to a view inside rootView's tree.
     */
    public final LinearLayout adTest;

    public final ImageView autoRenewIcon;

    public final LinearLayout checkUpdate;

    public final LinearLayout clickCopyGid;

    public final LinearLayout customerOnline;

    public final LinearLayout funTest;

    public final ImageView imgLogIcon;

    public final ImageView imgRateApp;

    public final ImageView ivDrawerAppName;

    public final ImageView ivDrawerBack;

    public final ImageView ivDrawerLogo;

    public final LinearLayout linearNotification;

    public final ImageView menuCsIcon;

    public final TextView menuCsStyle;

    public final TextView menuVersion;

    public final TextView menuVersionUpgrade;

    public final LinearLayout rateApp;

    public final LinearLayout selectLine;

    public final TextView tvCopyOk;

    public final TextView tvNotifySize;

    public final TextView tvRateApp;

    public final TextView tvUpLog;

    public final LinearLayout uploadLog;

    public final TextView userGid;

    /**
     * Stores each argument unchanged in the matching final field. The parameters are positional,
     * so the order in the bind call must match this list exactly; two views of the same type
     * swapped there would be bound to the wrong fields without any error.
     */
    public DrawerMenuBinding(FrameLayout rootView, LinearLayout adTest, ImageView autoRenewIcon,
            LinearLayout checkUpdate, LinearLayout clickCopyGid, LinearLayout customerOnline,
            LinearLayout funTest, ImageView imgLogIcon, ImageView imgRateApp,
            ImageView ivDrawerAppName, ImageView ivDrawerBack, ImageView ivDrawerLogo,
            LinearLayout linearNotification, ImageView menuCsIcon, TextView menuCsStyle,
            TextView menuVersion, TextView menuVersionUpgrade, LinearLayout rateApp,
            LinearLayout selectLine, TextView tvCopyOk, TextView tvNotifySize, TextView tvRateApp,
            TextView tvUpLog, LinearLayout uploadLog, TextView userGid) {
        this.rootView = rootView;
        this.adTest = adTest;
        this.autoRenewIcon = autoRenewIcon;
        this.checkUpdate = checkUpdate;
        this.clickCopyGid = clickCopyGid;
        this.customerOnline = customerOnline;
        this.funTest = funTest;
        this.imgLogIcon = imgLogIcon;
        this.imgRateApp = imgRateApp;
        this.ivDrawerAppName = ivDrawerAppName;
        this.ivDrawerBack = ivDrawerBack;
        this.ivDrawerLogo = ivDrawerLogo;
        this.linearNotification = linearNotification;
        this.menuCsIcon = menuCsIcon;
        this.menuCsStyle = menuCsStyle;
        this.menuVersion = menuVersion;
        this.menuVersionUpgrade = menuVersionUpgrade;
        this.rateApp = rateApp;
        this.selectLine = selectLine;
        this.tvCopyOk = tvCopyOk;
        this.tvNotifySize = tvNotifySize;
        this.tvRateApp = tvRateApp;
        this.tvUpLog = tvUpLog;
        this.uploadLog = uploadLog;
        this.userGid = userGid;
    }

    /**
     * Resolves each required view by ID under rootView; findViewById also matches rootView itself
     * and searches all its descendants. The labeled block lets any failed lookup jump past the
     * return to the shared error path, with id still holding the ID that failed. On success the
     * block returns and the throw below is never reached.
     */
    @NonNull
    public static DrawerMenuBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so it stays in scope for the error path after a
        // break.
        int id;
        missingId: {
            // id is set before each lookup, not after, so that a break reports the view just
            // looked for. For example, if ad_test and autoRenew_icon are found but check_update is
            // not, id equals R.id.check_update when the break runs.
            id = R.id.ad_test;
            LinearLayout adTest = rootView.findViewById(R.id.ad_test);
            if (adTest == null) {
                break missingId;
            }

            id = R.id.autoRenew_icon;
            ImageView autoRenewIcon = rootView.findViewById(R.id.autoRenew_icon);
            if (autoRenewIcon == null) {
                break missingId;
            }

            id = R.id.check_update;
            LinearLayout checkUpdate = rootView.findViewById(R.id.check_update);
            if (checkUpdate == null) {
                break missingId;
            }

            id = R.id.click_copy_gid;
            LinearLayout clickCopyGid = rootView.findViewById(R.id.click_copy_gid);
            if (clickCopyGid == null) {
                break missingId;
            }

            id = R.id.customer_online;
            LinearLayout customerOnline = rootView.findViewById(R.id.customer_online);
            if (customerOnline == null) {
                break missingId;
            }

            id = R.id.fun_test;
            LinearLayout funTest = rootView.findViewById(R.id.fun_test);
            if (funTest == null) {
                break missingId;
            }

            id = R.id.img_log_icon;
            ImageView imgLogIcon = rootView.findViewById(R.id.img_log_icon);
            if (imgLogIcon == null) {
                break missingId;
            }

            id = R.id.img_rate_app;
            ImageView imgRateApp = rootView.findViewById(R.id.img_rate_app);
            if (imgRateApp == null) {
                break missingId;
            }

            id = R.id.iv_drawer_app_name;
            ImageView ivDrawerAppName = rootView.findViewById(R.id.iv_drawer_app_name);
            if (ivDrawerAppName == null) {
                break missingId;
            }

            id = R.id.iv_drawer_back;
            ImageView ivDrawerBack = rootView.findViewById(R.id.iv_drawer_back);
            if (ivDrawerBack == null) {
                break missingId;
            }

            id = R.id.iv_drawer_logo;
            ImageView ivDrawerLogo = rootView.findViewById(R.id.iv_drawer_logo);
            if (ivDrawerLogo == null) {
                break missingId;
            }

            id = R.id.linear_notification;
            LinearLayout linearNotification = rootView.findViewById(R.id.linear_notification);
            if (linearNotification == null) {
                break missingId;
            }

            id = R.id.menu_cs_icon;
            ImageView menuCsIcon = rootView.findViewById(R.id.menu_cs_icon);
            if (menuCsIcon == null) {
                break missingId;
            }

            id = R.id.menu_cs_style;
            TextView menuCsStyle = rootView.findViewById(R.id.menu_cs_style);
            if (menuCsStyle == null) {
                break missingId;
            }

            id = R.id.menu_version;
            TextView menuVersion = rootView.findViewById(R.id.menu_version);
            if (menuVersion == null) {
                break missingId;
            }

            id = R.id.menu_version_upgrade;
            TextView menuVersionUpgrade = rootView.findViewById(R.id.menu_version_upgrade);
            if (menuVersionUpgrade == null) {
                break missingId;
            }

            id = R.id.rate_app;
            LinearLayout rateApp = rootView.findViewById(R.id.rate_app);
            if (rateApp == null) {
                break missingId;
            }

            id = R.id.select_line;
            LinearLayout selectLine = rootView.findViewById(R.id.select_line);
            if (selectLine == null) {
                break missingId;
            }

            id = R.id.tv_copyOk;
            TextView tvCopyOk = rootView.findViewById(R.id.tv_copyOk);
            if (tvCopyOk == null) {
                break missingId;
            }

            id = R.id.tv_notify_size;
            TextView tvNotifySize = rootView.findViewById(R.id.tv_notify_size);
            if (tvNotifySize == null) {
                break missingId;
            }

            id = R.id.tv_rate_app;
            TextView tvRateApp = rootView.findViewById(R.id.tv_rate_app);
            if (tvRateApp == null) {
                break missingId;
            }

            id = R.id.tv_up_log;
            TextView tvUpLog = rootView.findViewById(R.id.tv_up_log);
            if (tvUpLog == null) {
                break missingId;
            }

            id = R.id.upload_log;
            LinearLayout uploadLog = rootView.findViewById(R.id.upload_log);
            if (uploadLog == null) {
                break missingId;
            }

            // This is the last of the 24 child lookups; control reaches the return only when every
            // one of them has succeeded.
            id = R.id.user_gid;
            TextView userGid = rootView.findViewById(R.id.user_gid);
            if (userGid == null) {
                break missingId;
            }

            // The FrameLayout cast comes only after every lookup, so a root that lacks a child is
            // reported as a missing ID even if its type is also wrong. A root that has all the
            // children but is not a FrameLayout fails here with ClassCastException instead.
            return new DrawerMenuBinding((FrameLayout) rootView, adTest, autoRenewIcon, checkUpdate,
                    clickCopyGid, customerOnline, funTest, imgLogIcon, imgRateApp, ivDrawerAppName,
                    ivDrawerBack, ivDrawerLogo, linearNotification, menuCsIcon, menuCsStyle,
                    menuVersion, menuVersionUpgrade, rateApp, selectLine, tvCopyOk, tvNotifySize,
                    tvRateApp, tvUpLog, uploadLog, userGid);
        }
        // getResourceName gives the "package:type/entry" form, e.g.
        // "com.norroro.thumb.up:id/user_gid". It throws Resources.NotFoundException if the ID is not
        // in the resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only through a break. Only the first missing view in lookup order is named, even
        // if several are absent, so fixing one may reveal the next on the following run.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
