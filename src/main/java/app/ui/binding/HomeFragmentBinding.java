/*
 * Gives typed access to each required view of the home screen layout, including two nested
 * bindings for included sections. inflate creates the layout from
 * R.layout.fragment_home_thumb_lite and hands the root to bind. bind looks up each view in a fixed
 * order, delegates the two included sections to DrawerMenuBinding.bind and NotifyTopBinding.bind,
 * and builds the instance only if nothing is missing. A missing view ends in a
 * NullPointerException naming its resource ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norroro.thumb.up.R;
import com.norroro.thumb.up.pages.ad.HomeBannerView;
import com.norroro.thumb.up.pages.home.widgets.VPNConnectedView;
import com.norroro.thumb.up.pages.home.widgets.VPNOperationButton;

public final class HomeFragmentBinding {
    /**
     * The layout root, obtained by casting bind's argument, and the view getRoot returns; it is
     * the only field not found by ID.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView appName;

    @NonNull
    public final ImageView btnHomeDrawer;

    @NonNull
    public final VPNOperationButton btnVpnOperation;

    @NonNull
    public final ImageView closeUpdateTip;

    @NonNull
    public final LinearLayout drawerSlideLayout;

    /**
     * The loading overlay, fl_show_progress.
     */
    @NonNull
    public final FrameLayout homeLoading;

    @NonNull
    public final HomeBannerView homeBannerView;

    @NonNull
    public final DrawerLayout homeDrawerLayout;

    @NonNull
    public final RelativeLayout homeNetworkSpeedLayout;

    @NonNull
    public final RelativeLayout homeNetworkStatusLayout;

    @NonNull
    public final RelativeLayout homeOperationLayout;

    @NonNull
    public final LinearLayoutCompat homeStatusLayout;

    /**
     * The default tip area, shown when there is neither an update nor an urgent notice.
     */
    @NonNull
    public final LinearLayout homeTipLayout;

    /**
     * Not a view but a nested binding, built by DrawerMenuBinding.bind on the included drawer
     * view, so its own fields reach the drawer's children.
     */
    @NonNull
    public final DrawerMenuBinding includeDrawerLayout;

    /**
     * Also a nested binding, produced by NotifyTopBinding.bind from the view found under
     * include_notify_top.
     */
    @NonNull
    public final NotifyTopBinding includeNotifyTop;

    @NonNull
    public final ImageView ivHomeNetworkSpeed;

    @NonNull
    public final ImageView ivHomeNetworkStatus;

    @NonNull
    public final LinearLayout layoutTopContainer;

    @NonNull
    public final LinearLayout linearTopNotify;

    @NonNull
    public final RelativeLayout rlHomeGroup;

    @NonNull
    public final TextView tvHomeNetworkSpeed;

    @NonNull
    public final TextView tvHomeNetworkStatus;

    @NonNull
    public final CardView versionUpdateTip;

    /**
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View viewAdOccupy;

    @NonNull
    public final VPNConnectedView vpnConnectedView;

    /**
     * Stores each argument in the field at the same position. bind passes flShowProgress into the
     * homeLoading slot, so parameter order, not the local names, decides which view lands in which
     * field.
     */
    public HomeFragmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView appName,
            @NonNull ImageView btnHomeDrawer, @NonNull VPNOperationButton btnVpnOperation,
            @NonNull ImageView closeUpdateTip, @NonNull LinearLayout drawerSlideLayout,
            @NonNull FrameLayout homeLoading, @NonNull HomeBannerView homeBannerView,
            @NonNull DrawerLayout homeDrawerLayout,
            @NonNull RelativeLayout homeNetworkSpeedLayout,
            @NonNull RelativeLayout homeNetworkStatusLayout,
            @NonNull RelativeLayout homeOperationLayout,
            @NonNull LinearLayoutCompat homeStatusLayout, @NonNull LinearLayout homeTipLayout,
            @NonNull DrawerMenuBinding includeDrawerLayout,
            @NonNull NotifyTopBinding includeNotifyTop, @NonNull ImageView ivHomeNetworkSpeed,
            @NonNull ImageView ivHomeNetworkStatus, @NonNull LinearLayout layoutTopContainer,
            @NonNull LinearLayout linearTopNotify, @NonNull RelativeLayout rlHomeGroup,
            @NonNull TextView tvHomeNetworkSpeed, @NonNull TextView tvHomeNetworkStatus,
            @NonNull CardView versionUpdateTip, @NonNull View viewAdOccupy,
            @NonNull VPNConnectedView vpnConnectedView) {
        this.rootView = rootView;
        this.appName = appName;
        this.btnHomeDrawer = btnHomeDrawer;
        this.btnVpnOperation = btnVpnOperation;
        this.closeUpdateTip = closeUpdateTip;
        this.drawerSlideLayout = drawerSlideLayout;
        this.homeLoading = homeLoading;
        this.homeBannerView = homeBannerView;
        this.homeDrawerLayout = homeDrawerLayout;
        this.homeNetworkSpeedLayout = homeNetworkSpeedLayout;
        this.homeNetworkStatusLayout = homeNetworkStatusLayout;
        this.homeOperationLayout = homeOperationLayout;
        this.homeStatusLayout = homeStatusLayout;
        this.homeTipLayout = homeTipLayout;
        this.includeDrawerLayout = includeDrawerLayout;
        this.includeNotifyTop = includeNotifyTop;
        this.ivHomeNetworkSpeed = ivHomeNetworkSpeed;
        this.ivHomeNetworkStatus = ivHomeNetworkStatus;
        this.layoutTopContainer = layoutTopContainer;
        this.linearTopNotify = linearTopNotify;
        this.rlHomeGroup = rlHomeGroup;
        this.tvHomeNetworkSpeed = tvHomeNetworkSpeed;
        this.tvHomeNetworkStatus = tvHomeNetworkStatus;
        this.versionUpdateTip = versionUpdateTip;
        this.viewAdOccupy = viewAdOccupy;
        this.vpnConnectedView = vpnConnectedView;
    }

    /**
     * Returns the same object as rootView, the outermost view of the layout.
     */
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToParent forced to false so that bind runs on the layout's own root
     * rather than on the parent, while parent, if given, still supplies layout parameters to the
     * root. When attachToParent is true the root is added to parent afterward, so parent must be
     * non-null in that case.
     */
    @NonNull
    public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_home_thumb_lite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches rootView and its descendants for each required view and returns a binding only if
     * all are found. The labeled block routes any miss to the shared throw, with id holding the ID
     * that was being resolved. The FrameLayout cast at the return means rootView must be a
     * FrameLayout.
     */
    @NonNull
    public static HomeFragmentBinding bind(@NonNull View rootView) {
        // Declared outside the block so the error path after a break can still read it.
        int id;
        missingId: {
            id = R.id.app_name;
            ImageView appName = rootView.findViewById(R.id.app_name);
            if (appName == null) {
                break missingId;
            }

            id = R.id.btn_home_drawer;
            ImageView btnHomeDrawer = rootView.findViewById(R.id.btn_home_drawer);
            if (btnHomeDrawer == null) {
                break missingId;
            }

            id = R.id.btn_vpn_operation;
            VPNOperationButton btnVpnOperation = rootView.findViewById(R.id.btn_vpn_operation);
            if (btnVpnOperation == null) {
                break missingId;
            }

            id = R.id.close_update_tip;
            ImageView closeUpdateTip = rootView.findViewById(R.id.close_update_tip);
            if (closeUpdateTip == null) {
                break missingId;
            }

            id = R.id.drawer_slide_layout;
            LinearLayout drawerSlideLayout = rootView.findViewById(R.id.drawer_slide_layout);
            if (drawerSlideLayout == null) {
                break missingId;
            }

            // The local name differs from the field it fills; the constructor call must keep
            // flShowProgress as the seventh argument, right after drawerSlideLayout.
            id = R.id.fl_show_progress;
            FrameLayout flShowProgress = rootView.findViewById(R.id.fl_show_progress);
            if (flShowProgress == null) {
                break missingId;
            }

            id = R.id.home_banner_view;
            HomeBannerView homeBannerView = rootView.findViewById(R.id.home_banner_view);
            if (homeBannerView == null) {
                break missingId;
            }

            id = R.id.home_drawer_layout;
            DrawerLayout homeDrawerLayout = rootView.findViewById(R.id.home_drawer_layout);
            if (homeDrawerLayout == null) {
                break missingId;
            }

            id = R.id.home_network_speed_layout;
            RelativeLayout homeNetworkSpeedLayout = rootView.findViewById(R.id.home_network_speed_layout);
            if (homeNetworkSpeedLayout == null) {
                break missingId;
            }

            id = R.id.home_network_status_layout;
            RelativeLayout homeNetworkStatusLayout = rootView.findViewById(R.id.home_network_status_layout);
            if (homeNetworkStatusLayout == null) {
                break missingId;
            }

            id = R.id.home_operation_layout;
            RelativeLayout homeOperationLayout = rootView.findViewById(R.id.home_operation_layout);
            if (homeOperationLayout == null) {
                break missingId;
            }

            id = R.id.home_status_layout;
            LinearLayoutCompat homeStatusLayout = rootView.findViewById(R.id.home_status_layout);
            if (homeStatusLayout == null) {
                break missingId;
            }

            id = R.id.home_tip_layout;
            LinearLayout homeTipLayout = rootView.findViewById(R.id.home_tip_layout);
            if (homeTipLayout == null) {
                break missingId;
            }

            // The include is first checked like any other view, then its root is handed to
            // DrawerMenuBinding.bind, which looks up the drawer's children only inside that
            // subtree and casts it to FrameLayout.
            id = R.id.include_drawer_layout;
            View includeDrawerLayout = rootView.findViewById(R.id.include_drawer_layout);
            if (includeDrawerLayout == null) {
                break missingId;
            }
            // If a drawer child is missing, DrawerMenuBinding.bind throws its own
            // NullPointerException naming that child, and it propagates out of this method; the id
            // set above is then never reported. For example, a drawer lacking user_gid fails here
            // with user_gid in the message, not include_drawer_layout.
            DrawerMenuBinding includeDrawer = DrawerMenuBinding.bind(includeDrawerLayout);

            id = R.id.include_notify_top;
            View includeNotifyTop = rootView.findViewById(R.id.include_notify_top);
            if (includeNotifyTop == null) {
                break missingId;
            }
            // Its result fills includeNotifyTop. Because it is called here, before the remaining
            // lookups, any exception it raises stops bind before those later views are checked.
            NotifyTopBinding binding_includeNotifyTop = NotifyTopBinding.bind(includeNotifyTop);

            id = R.id.iv_home_network_speed;
            ImageView ivHomeNetworkSpeed = rootView.findViewById(R.id.iv_home_network_speed);
            if (ivHomeNetworkSpeed == null) {
                break missingId;
            }

            id = R.id.iv_home_network_status;
            ImageView ivHomeNetworkStatus = rootView.findViewById(R.id.iv_home_network_status);
            if (ivHomeNetworkStatus == null) {
                break missingId;
            }

            id = R.id.layout_top_container;
            LinearLayout layoutTopContainer = rootView.findViewById(R.id.layout_top_container);
            if (layoutTopContainer == null) {
                break missingId;
            }

            id = R.id.linear_top_notify;
            LinearLayout linearTopNotify = rootView.findViewById(R.id.linear_top_notify);
            if (linearTopNotify == null) {
                break missingId;
            }

            id = R.id.rl_home_group;
            RelativeLayout rlHomeGroup = rootView.findViewById(R.id.rl_home_group);
            if (rlHomeGroup == null) {
                break missingId;
            }

            id = R.id.tv_home_network_speed;
            TextView tvHomeNetworkSpeed = rootView.findViewById(R.id.tv_home_network_speed);
            if (tvHomeNetworkSpeed == null) {
                break missingId;
            }

            id = R.id.tv_home_network_status;
            TextView tvHomeNetworkStatus = rootView.findViewById(R.id.tv_home_network_status);
            if (tvHomeNetworkStatus == null) {
                break missingId;
            }

            id = R.id.version_update_tip;
            CardView versionUpdateTip = rootView.findViewById(R.id.version_update_tip);
            if (versionUpdateTip == null) {
                break missingId;
            }

            id = R.id.view_ad_occupy;
            // Looked up as a plain View, so any view type with this ID satisfies the check.
            View viewAdOccupy = rootView.findViewById(R.id.view_ad_occupy);
            if (viewAdOccupy == null) {
                break missingId;
            }

            // The last required view; control reaches the return below only after it is found.
            id = R.id.vpn_connected_view;
            VPNConnectedView vpnConnectedView = rootView.findViewById(R.id.vpn_connected_view);
            if (vpnConnectedView == null) {
                break missingId;
            }

            // The arguments must follow the constructor's parameter order exactly. includeDrawer
            // and binding_includeNotifyTop are the nested bindings built above, not the raw
            // included views.
            return new HomeFragmentBinding((FrameLayout) rootView, appName, btnHomeDrawer,
                    btnVpnOperation, closeUpdateTip, drawerSlideLayout, flShowProgress,
                    homeBannerView, homeDrawerLayout, homeNetworkSpeedLayout,
                    homeNetworkStatusLayout, homeOperationLayout, homeStatusLayout, homeTipLayout,
                    includeDrawer,
                    binding_includeNotifyTop, ivHomeNetworkSpeed, ivHomeNetworkStatus,
                    layoutTopContainer, linearTopNotify, rlHomeGroup, tvHomeNetworkSpeed,
                    tvHomeNetworkStatus, versionUpdateTip, viewAdOccupy, vpnConnectedView);
        }
        // Reached only by a break. Resolving the name of id here reports the first missing view in
        // lookup order, for example app_name when the root lacks it, whatever else is also
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
