/*
 * Binds the power manager screen layout: a battery area with icon, percentage and labels, a power
 * saving row with switch, title and message, a working mode group and label, a recycler list, a
 * help icon, a detail action and an embedded header bar. bind walks nineteen required ids in a
 * fixed order, turns the header subtree into a HeaderBarBinding, and hands all the views to the
 * constructor. inflate builds the layout and forwards its root to bind. Every field is final, so a
 * binding reflects one inflated view tree for its whole lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for fragment_power_manager.xml. */
public final class PowerManagerBinding {
    public final ConstraintLayout root;

    /**
     * Filled from the id batteryCV and typed as a ConstraintLayout; the CardView is batteryCard,
     * not this field.
     */
    public final ConstraintLayout batteryContainer;

    public final ImageView batteryIcon;

    public final ConstraintLayout batteryLayout;

    public final CardView batteryCard;

    /**
     * The two battery text fields come from distinct ids, currentBatteryPer and currentBatteryTV;
     * swapping them in the constructor call would still compile, since both are TextView.
     */
    public final TextView currentBatteryPer;

    public final TextView currentBatteryTv;

    /**
     * detailBtn is a TextView rather than a button class, so callers attach click behaviour
     * through the ordinary View listener methods.
     */
    public final TextView detailBtn;

    public final HeaderBarBinding headBar;

    public final ImageView helpIcon;

    public final TextView lastDaysTv;

    public final RecyclerView powerManageRecycler;

    public final ConstraintLayout powerSavingItem;

    public final TextView powerSavingMessage;

    public final SwitchCompat powerSavingSwitch;

    public final TextView powerSavingTitle;

    public final ImageView rightArrow;

    public final ConstraintLayout staticLayout;

    /**
     * A ConstraintLayout Group applies its visibility to the views it references, so toggling it
     * shows or hides them all together.
     */
    public final Group workingModeGroup;

    public final TextView workingModeTv;

    /**
     * Twenty parameters, many sharing a type; the order here must match the call in bind, because
     * views of the same type passed in the wrong slots compile without error.
     */
    public PowerManagerBinding(ConstraintLayout root, ConstraintLayout batteryContainer,
            ImageView batteryIcon, ConstraintLayout batteryLayout, CardView batteryCard,
            TextView currentBatteryPer, TextView currentBatteryTv, TextView detailBtn,
            HeaderBarBinding headBar, ImageView helpIcon, TextView lastDaysTv,
            RecyclerView powerManageRecycler, ConstraintLayout powerSavingItem,
            TextView powerSavingMessage, SwitchCompat powerSavingSwitch, TextView powerSavingTitle,
            ImageView rightArrow, ConstraintLayout staticLayout, Group workingModeGroup,
            TextView workingModeTv) {
        this.root = root;
        this.batteryContainer = batteryContainer;
        this.batteryIcon = batteryIcon;
        this.batteryLayout = batteryLayout;
        this.batteryCard = batteryCard;
        this.currentBatteryPer = currentBatteryPer;
        this.currentBatteryTv = currentBatteryTv;
        this.detailBtn = detailBtn;
        this.headBar = headBar;
        this.helpIcon = helpIcon;
        this.lastDaysTv = lastDaysTv;
        this.powerManageRecycler = powerManageRecycler;
        this.powerSavingItem = powerSavingItem;
        this.powerSavingMessage = powerSavingMessage;
        this.powerSavingSwitch = powerSavingSwitch;
        this.powerSavingTitle = powerSavingTitle;
        this.rightArrow = rightArrow;
        this.staticLayout = staticLayout;
        this.workingModeGroup = workingModeGroup;
        this.workingModeTv = workingModeTv;
    }

    /**
     * Nineteen lookups run in the order below, each one overwriting id first so the failing id is
     * known at the throw.
     */
    public static PowerManagerBinding bind(View view) {
        int id;
        missingId:
        {
            id = ViewIds.batteryCV;
            // Any missing id ends the walk at once; later ids are not checked, so the exception
            // reports only the first gap.
            ConstraintLayout batteryContainer = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (batteryContainer == null) {
                break missingId;
            }

            id = ViewIds.batteryFCV;
            ImageView batteryIcon = ViewBindings.<ImageView>findChildViewById(view, id);
            if (batteryIcon == null) {
                break missingId;
            }

            id = ViewIds.battery_layout;
            ConstraintLayout batteryLayout = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (batteryLayout == null) {
                break missingId;
            }

            id = ViewIds.battery_view;
            CardView batteryCard = ViewBindings.<CardView>findChildViewById(view, id);
            if (batteryCard == null) {
                break missingId;
            }

            id = ViewIds.currentBatteryPer;
            TextView currentBatteryPer = ViewBindings.<TextView>findChildViewById(view, id);
            if (currentBatteryPer == null) {
                break missingId;
            }

            id = ViewIds.currentBatteryTV;
            TextView currentBatteryTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (currentBatteryTv == null) {
                break missingId;
            }

            id = ViewIds.detailBtn;
            TextView detailBtn = ViewBindings.<TextView>findChildViewById(view, id);
            if (detailBtn == null) {
                break missingId;
            }

            id = ViewIds.headBar;
            // The header is read as a plain View and passed to HeaderBarBinding.bind only once it
            // is known to be non-null.
            View headBarView = ViewBindings.findChildViewById(view, id);
            if (headBarView == null) {
                break missingId;
            }
            // Created before the later lookups; if any following id is missing, this nested
            // binding is discarded when the exception is thrown.
            HeaderBarBinding headBar = HeaderBarBinding.bind(headBarView);

            id = ViewIds.helpIV;
            ImageView helpIcon = ViewBindings.<ImageView>findChildViewById(view, id);
            if (helpIcon == null) {
                break missingId;
            }

            id = ViewIds.lastDaysTV;
            TextView lastDaysTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (lastDaysTv == null) {
                break missingId;
            }

            id = ViewIds.powerManageRecycler;
            RecyclerView powerManageRecycler = ViewBindings.<RecyclerView>findChildViewById(view, id);
            if (powerManageRecycler == null) {
                break missingId;
            }

            id = ViewIds.powerSavingItem;
            ConstraintLayout powerSavingItem = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (powerSavingItem == null) {
                break missingId;
            }

            id = ViewIds.powerSavingMessage;
            TextView powerSavingMessage = ViewBindings.<TextView>findChildViewById(view, id);
            if (powerSavingMessage == null) {
                break missingId;
            }

            id = ViewIds.powerSavingSwitch;
            SwitchCompat powerSavingSwitch = ViewBindings.<SwitchCompat>findChildViewById(view, id);
            if (powerSavingSwitch == null) {
                break missingId;
            }

            id = ViewIds.powerSavingTitle;
            TextView powerSavingTitle = ViewBindings.<TextView>findChildViewById(view, id);
            if (powerSavingTitle == null) {
                break missingId;
            }

            id = ViewIds.rightArrow;
            ImageView rightArrow = ViewBindings.<ImageView>findChildViewById(view, id);
            if (rightArrow == null) {
                break missingId;
            }

            id = ViewIds.staticLayout;
            ConstraintLayout staticLayout = ViewBindings.<ConstraintLayout>findChildViewById(view, id);
            if (staticLayout == null) {
                break missingId;
            }

            id = ViewIds.workingModeGroup;
            // Group is a ConstraintLayout helper rather than a visible widget, but it still
            // carries an id, so findChildViewById can return it.
            Group workingModeGroup = ViewBindings.<Group>findChildViewById(view, id);
            if (workingModeGroup == null) {
                break missingId;
            }

            id = ViewIds.workingModeTV;
            TextView workingModeTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (workingModeTv == null) {
                break missingId;
            }

            // Argument order mirrors the constructor; the root cast throws ClassCastException if
            // view is not a ConstraintLayout.
            return new PowerManagerBinding((ConstraintLayout) view, batteryContainer, batteryIcon,
                    batteryLayout, batteryCard, currentBatteryPer, currentBatteryTv, detailBtn,
                    headBar, helpIcon, lastDaysTv, powerManageRecycler, powerSavingItem,
                    powerSavingMessage, powerSavingSwitch, powerSavingTitle, rightArrow, staticLayout,
                    workingModeGroup, workingModeTv);
        }
        // Example: if powerSavingSwitch is missing, the thirteen lookups before it succeed, id
        // equals ViewIds.powerSavingSwitch at the break, and its full resource name is appended to
        // the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with attach set to false, so parent only shapes layout parameters; addView runs
     * only when attachToParent is true and then needs a non-null parent.
     */
    public static PowerManagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_power_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root stored by bind, which is the view to place on screen.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
