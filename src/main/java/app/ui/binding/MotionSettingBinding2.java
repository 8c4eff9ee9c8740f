/*
 * Collects typed references to a motion settings screen. These are a motion switch with its row
 * and label, on and off containers, a detection mode list and labels, and a sensitivity group with
 * six level icons and a low label. The screen also has a detection zone row, divider and line
 * views, body and detail texts, and a nested navigation bar binding. inflate creates the view tree
 * and passes it to bind, which looks up twenty-three child ids in order and throws on the first
 * missing one before casting the root to ConstraintLayout. The constructor's parameters follow the
 * same order as those lookups, while the field declarations follow a different one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

public final class MotionSettingBinding2 {
    public final ConstraintLayout root;
    /**
     * onView and offView are separate containers found by the on_view and off_view ids. bind
     * requires both, so the layout must contain both.
     */
    public final ConstraintLayout onView;
    public final TextView bodyText;
    public final TextView detailText;
    public final RecyclerView detectionModeList;
    public final TextView detectionModeText;
    public final TextView sensitivityText;
    public final ConstraintLayout detectionZoneItem;
    public final TextView detectionZoneText;
    public final View dividerView;
    /**
     * The six level icons are separate fields rather than an array: level1Icon holds level_1_iv
     * and so on up to level6Icon with level_6_iv. Code that walks them by index must list them
     * itself.
     */
    public final ImageView level1Icon;
    public final ImageView level2Icon;
    public final ImageView level3Icon;
    public final ImageView level4Icon;
    public final ImageView level5Icon;
    public final ImageView level6Icon;
    public final View lineView;
    public final ConstraintLayout offView;
    public final ConstraintLayout motionItem;
    public final SwitchCompat motionSwitch;
    public final TextView lowText;
    public final TextView motionText;
    /**
     * Built by passing the navigation_bar view to NavigationBarBinding.bind, so the bar's own
     * children are reached through this object.
     */
    public final NavigationBarBinding navigationBar;
    /**
     * Declared last among the fields, but passed sixth to the constructor and looked up sixth in
     * bind, right after the sensitivity label.
     */
    public final ConstraintLayout sensitivityGroup;

    /**
     * Parameters follow the lookup order in bind, not the field order; onView, for instance, is
     * last here but the second field. Many parameters share a type, such as seven TextViews and
     * six ImageViews, so a misordered call still compiles. The constructor checks nothing.
     */
    public MotionSettingBinding2(ConstraintLayout root,
                                 TextView bodyText,
                                 TextView detailText,
                                 RecyclerView detectionModeList,
                                 TextView detectionModeText,
                                 TextView sensitivityText,
                                 ConstraintLayout sensitivityGroup,
                                 ConstraintLayout detectionZoneItem,
                                 TextView detectionZoneText,
                                 View dividerView,
                                 ImageView level1Icon,
                                 ImageView level2Icon,
                                 ImageView level3Icon,
                                 ImageView level4Icon,
                                 ImageView level5Icon,
                                 ImageView level6Icon,
                                 View lineView,
                                 TextView lowText,
                                 ConstraintLayout motionItem,
                                 SwitchCompat motionSwitch,
                                 TextView motionText,
                                 NavigationBarBinding navigationBar,
                                 ConstraintLayout offView,
                                 ConstraintLayout onView) {
        // Each field is assigned by name, so the order of these assignments has no effect, and all
        // twenty-four fields are set.
        this.root = root;
        this.onView = onView;
        this.bodyText = bodyText;
        this.detailText = detailText;
        this.detectionModeList = detectionModeList;
        this.detectionModeText = detectionModeText;
        this.sensitivityText = sensitivityText;
        this.sensitivityGroup = sensitivityGroup;
        this.detectionZoneItem = detectionZoneItem;
        this.detectionZoneText = detectionZoneText;
        this.dividerView = dividerView;
        this.level1Icon = level1Icon;
        this.level2Icon = level2Icon;
        this.level3Icon = level3Icon;
        this.level4Icon = level4Icon;
        this.level5Icon = level5Icon;
        this.level6Icon = level6Icon;
        this.lineView = lineView;
        this.offView = offView;
        this.motionItem = motionItem;
        this.motionSwitch = motionSwitch;
        this.lowText = lowText;
        this.motionText = motionText;
        this.navigationBar = navigationBar;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflation uses attachToRoot false, with the parent used only for layout params. When
     * attachToParent is true the root is added afterwards with addView, which needs a non-null
     * parent, and bind receives the same root either way.
     */
    public static MotionSettingBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_motion_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup uses ViewBindings.findChildViewById beneath rootView and throws
     * NullPointerException with the resource name on a miss. For example, a layout without
     * level_4_iv passes the first twelve lookups and fails on the thirteenth, so later ids such as
     * on_view are never checked.
     */
    public static MotionSettingBinding2 bind(View rootView) {
        int id;

        id = ViewIds.body_tv;
        TextView bodyText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (bodyText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.detail_tv;
        TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (detailText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.detection_mode_rv;
        RecyclerView detectionModeList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (detectionModeList == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.detection_mode_tv;
        TextView detectionModeText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (detectionModeText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.detection_sensitivity_tv;
        TextView sensitivityText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (sensitivityText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.detection_sensitivity_vg;
        ConstraintLayout sensitivityGroup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (sensitivityGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.detection_zone_item;
        ConstraintLayout detectionZoneItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (detectionZoneItem == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.detection_zone_tv;
        TextView detectionZoneText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (detectionZoneText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // divider_v and line_v are stored as plain View with no cast, so any view class carrying
        // those ids passes.
        id = ViewIds.divider_v;
        View dividerView = ViewBindings.findChildViewById(rootView, id);
        if (dividerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.level_1_iv;
        ImageView level1Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (level1Icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.level_2_iv;
        ImageView level2Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (level2Icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.level_3_iv;
        ImageView level3Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (level3Icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.level_4_iv;
        ImageView level4Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (level4Icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.level_5_iv;
        ImageView level5Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (level5Icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.level_6_iv;
        ImageView level6Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (level6Icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.line_v;
        View lineView = ViewBindings.findChildViewById(rootView, id);
        if (lineView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.low_tv;
        TextView lowText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (lowText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.motion_item;
        ConstraintLayout motionItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (motionItem == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.motion_sw;
        SwitchCompat motionSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
        if (motionSwitch == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.motion_tv;
        TextView motionText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (motionText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.navigation_bar;
        View navigationBarView = ViewBindings.findChildViewById(rootView, id);
        if (navigationBarView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // NavigationBarBinding.bind runs before off_view and on_view are looked up, so a failure
        // inside the navigation bar is reported ahead of either of those.
        NavigationBarBinding navigationBar = NavigationBarBinding.bind(navigationBarView);

        id = ViewIds.off_view;
        ConstraintLayout offView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (offView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = ViewIds.on_view;
        ConstraintLayout onView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (onView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The ConstraintLayout cast of rootView runs only after all twenty-three lookups succeed.
        // Arguments go in constructor order, which matches the lookup order above.
        return new MotionSettingBinding2((ConstraintLayout) rootView, bodyText, detailText, detectionModeList,
                detectionModeText, sensitivityText, sensitivityGroup, detectionZoneItem, detectionZoneText, dividerView,
                level1Icon, level2Icon, level3Icon, level4Icon, level5Icon, level6Icon, lineView, lowText,
                motionItem, motionSwitch, motionText, navigationBar, offView, onView);
    }
}
