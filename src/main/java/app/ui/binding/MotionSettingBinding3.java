/*
 * Holds typed references to the views of a motion settings layout: detection zone, human, motion,
 * pet, tracking and vehicle rows, two sensitivity rows with arrows and an embedded navigation bar.
 * inflate turns the layout into a view tree and hands its root to bind, which looks up twenty-nine
 * children by resource ID in a fixed order and calls the constructor only when every one is found.
 * The first ID that cannot be found ends the chain and is reported by name in a
 * NullPointerException, so bind never returns a partly filled binding. Fields are public and
 * final, set once, and read directly by callers.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

/**
 * The binding captures each view once; it does not follow later changes to the hierarchy, such as
 * a child being removed or replaced.
 */
public final class MotionSettingBinding3 {
    /**
     * Fields use camelCase while several source IDs use underscores, for example detectionZoneItem
     * comes from detection_zone_item, humanLayout from human_layout and humanSubtitleTv from
     * human_subtitle_tv.
     */
    public final ConstraintLayout detectionZoneItem;
    public final TextView detectionZoneTv;
    public final ConstraintLayout humanItem;
    public final ConstraintLayout humanLayout;
    public final ImageView humanSensitivityArrow;
    public final ConstraintLayout humanSensitivityItem;
    public final TextView humanSensitivityTv;
    public final TextView humanSubtitleTv;
    /**
     * Looked up under R.id.humanSw; the other switches follow the same pattern with motionSw,
     * petSw, trackingSw and vehicleSw.
     */
    public final SwitchCompat humanSwitch;
    public final TextView humanTv;
    public final ConstraintLayout motionItem;
    public final ConstraintLayout motionLayout;
    public final SwitchCompat motionSwitch;
    public final TextView motionTv;
    /**
     * Not a raw view but a nested binding, built by NavigationBarBinding.bind from the view found
     * under R.id.navigation_bar, so the bar's own children are reached through its fields.
     */
    public final NavigationBarBinding navigationBar;
    public final ConstraintLayout petItem;
    public final SwitchCompat petSwitch;
    public final TextView petTv;
    public final ImageView sensitivityArrow;
    public final ConstraintLayout sensitivityItem;
    public final TextView sensitivityTv;
    public final TextView subtitleTv;
    /**
     * The inflated layout root itself, cast to ConstraintLayout in bind; unlike every other field
     * it is not looked up by ID.
     */
    public final ConstraintLayout root;
    public final ConstraintLayout trackingItem;
    public final SwitchCompat trackingSwitch;
    public final TextView trackingTipTv;
    public final TextView trackingTv;
    public final ConstraintLayout vehicleItem;
    public final SwitchCompat vehicleSwitch;
    public final TextView vehicleTv;

    /**
     * Parameter order differs from field order: root comes first, then the children in the same
     * sequence bind looks them up. Many parameters share a type, so swapping two TextView,
     * ConstraintLayout or SwitchCompat arguments would still compile but wire the wrong view to a
     * field.
     */
    public MotionSettingBinding3(ConstraintLayout root, ConstraintLayout detection_zone_item, TextView detection_zone_tv, ConstraintLayout humanItem, ConstraintLayout humanLayout, ImageView humanSensitivityArrow, ConstraintLayout humanSensitivityItem, TextView humanSensitivityTv, TextView humanSubtitleTv, SwitchCompat humanSwitch, TextView humanTv, ConstraintLayout motionItem, ConstraintLayout motionLayout, SwitchCompat motionSwitch, TextView motionTv, NavigationBarBinding navigationBar, ConstraintLayout petItem, SwitchCompat petSwitch, TextView petTv, ImageView sensitivityArrow, ConstraintLayout sensitivityItem, TextView sensitivityTv, TextView subtitleTv, ConstraintLayout trackingItem, SwitchCompat trackingSwitch, TextView trackingTipTv, TextView trackingTv, ConstraintLayout vehicleItem, SwitchCompat vehicleSwitch, TextView vehicleTv) {
        this.root = root;
        this.detectionZoneItem = detection_zone_item;
        this.detectionZoneTv = detection_zone_tv;
        this.humanItem = humanItem;
        this.humanLayout = humanLayout;
        this.humanSensitivityArrow = humanSensitivityArrow;
        this.humanSensitivityItem = humanSensitivityItem;
        this.humanSensitivityTv = humanSensitivityTv;
        this.humanSubtitleTv = humanSubtitleTv;
        this.humanSwitch = humanSwitch;
        this.humanTv = humanTv;
        this.motionItem = motionItem;
        this.motionLayout = motionLayout;
        this.motionSwitch = motionSwitch;
        this.motionTv = motionTv;
        // Stored as given; the constructor does no null checks of its own, so only a binding made
        // by bind is known to have every field set.
        this.navigationBar = navigationBar;
        this.petItem = petItem;
        this.petSwitch = petSwitch;
        this.petTv = petTv;
        this.sensitivityArrow = sensitivityArrow;
        this.sensitivityItem = sensitivityItem;
        this.sensitivityTv = sensitivityTv;
        this.subtitleTv = subtitleTv;
        this.trackingItem = trackingItem;
        this.trackingSwitch = trackingSwitch;
        this.trackingTipTv = trackingTipTv;
        this.trackingTv = trackingTv;
        this.vehicleItem = vehicleItem;
        this.vehicleSwitch = vehicleSwitch;
        this.vehicleTv = vehicleTv;
    }

    /**
     * Returns the layout root stored at construction, the view to place on screen or add to a
     * container.
     */
    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Only the three-argument form is offered here, so callers always pass a parent, which may be
     * null, and the attach flag.
     */
    public static MotionSettingBinding3 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets parent lend its layout params without adding the
        // view; the explicit addView below attaches it only on request. A null parent must not be
        // combined with attachToParent true, because addView would then be called on null.
        View root = inflater.inflate(R.layout.fragment_motion_setting_y0510_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so if a child is missing the exception is thrown while
        // the root may already sit inside parent.
        return bind(root);
    }

    /**
     * Accepts any already inflated tree whose root is a ConstraintLayout, from inflate or
     * elsewhere; each child must also be of the type it is cast to, otherwise a ClassCastException
     * is thrown instead of the missing-view exception.
     */
    public static MotionSettingBinding3 bind(View rootView) {
        // id always holds the most recent ID tried, so when a lookup returns null and the nested
        // ifs fall through, the code after them still knows which view was missing.
        int id = R.id.detection_zone_item;
        // ViewBindings.findChildViewById searches the descendants of rootView for the ID and
        // returns null when none matches; each non-null result opens the next level of nesting, so
        // lookups stop at the first miss.
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (constraintLayout != null) {
            id = R.id.detection_zone_tv;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView != null) {
                id = R.id.humanItem;
                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                if (constraintLayout2 != null) {
                    id = R.id.human_layout;
                    ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (constraintLayout3 != null) {
                        // The two arrows, humanSensitivityArrow here and sensitivityArrow later,
                        // are the only ImageView children; a different view type under either ID
                        // fails the cast.
                        id = R.id.humanSensitivityArrow;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (imageView != null) {
                            id = R.id.humanSensitivityItem;
                            ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                            if (constraintLayout4 != null) {
                                id = R.id.humanSensitivityTv;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (textView2 != null) {
                                    id = R.id.human_subtitle_tv;
                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (textView3 != null) {
                                        // Worked example: if the layout lacks humanSw, the eight
                                        // lookups before it succeed, this one returns null, id
                                        // stays R.id.humanSw and the error names that resource;
                                        // humanTv and every later motion, pet, tracking and
                                        // vehicle view is never looked up.
                                        id = R.id.humanSw;
                                        SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                                        if (switchCompat != null) {
                                            id = R.id.humanTv;
                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (textView4 != null) {
                                                id = R.id.motionItem;
                                                ConstraintLayout constraintLayout5 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                if (constraintLayout5 != null) {
                                                    id = R.id.motion_layout;
                                                    ConstraintLayout constraintLayout6 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (constraintLayout6 != null) {
                                                        id = R.id.motionSw;
                                                        SwitchCompat switchCompat2 = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                                                        if (switchCompat2 != null) {
                                                            id = R.id.motionTv;
                                                            TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (textView5 != null) {
                                                                id = R.id.navigation_bar;
                                                                // Fetched as a plain View because the navigation bar
                                                                // is kept as its own binding rather than stored
                                                                // directly in a field.
                                                                View navigationBar = ViewBindings.findChildViewById(rootView, id);
                                                                if (navigationBar != null) {
                                                                    // NavigationBarBinding.bind throws its own
                                                                    // missing-view exception when a child inside the bar
                                                                    // is absent, naming that inner ID rather than
                                                                    // navigation_bar, and it casts the found view to
                                                                    // ConstraintLayout.
                                                                    NavigationBarBinding viewBinding = NavigationBarBinding.bind(navigationBar);
                                                                    id = R.id.petItem;
                                                                    ConstraintLayout constraintLayout7 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                    if (constraintLayout7 != null) {
                                                                        id = R.id.petSw;
                                                                        SwitchCompat switchCompat3 = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                                                                        if (switchCompat3 != null) {
                                                                            id = R.id.petTv;
                                                                            TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (textView6 != null) {
                                                                                id = R.id.sensitivityArrow;
                                                                                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (imageView2 != null) {
                                                                                    id = R.id.sensitivityItem;
                                                                                    ConstraintLayout constraintLayout8 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (constraintLayout8 != null) {
                                                                                        id = R.id.sensitivityTv;
                                                                                        TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (textView7 != null) {
                                                                                            // subtitle_tv and human_subtitle_tv are separate
                                                                                            // views; the first fills subtitleTv, the second
                                                                                            // humanSubtitleTv.
                                                                                            id = R.id.subtitle_tv;
                                                                                            TextView textView8 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (textView8 != null) {
                                                                                                id = R.id.trackingItem;
                                                                                                ConstraintLayout constraintLayout9 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                if (constraintLayout9 != null) {
                                                                                                    id = R.id.trackingSw;
                                                                                                    SwitchCompat switchCompat4 = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (switchCompat4 != null) {
                                                                                                        id = R.id.trackingTipTv;
                                                                                                        TextView textView9 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (textView9 != null) {
                                                                                                            id = R.id.trackingTv;
                                                                                                            TextView textView10 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (textView10 != null) {
                                                                                                                id = R.id.vehicleItem;
                                                                                                                ConstraintLayout constraintLayout10 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (constraintLayout10 != null) {
                                                                                                                    id = R.id.vehicleSw;
                                                                                                                    SwitchCompat switchCompat5 = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (switchCompat5 != null) {
                                                                                                                        id = R.id.vehicleTv;
                                                                                                                        TextView textView11 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                        // The twenty-ninth and last lookup; only when it
                                                                                                                        // succeeds does the chain reach the constructor.
                                                                                                                        if (textView11 != null) {
                                                                                                                            // Argument order must match the constructor's
                                                                                                                            // parameter order exactly, root first and then each
                                                                                                                            // child in lookup order.
                                                                                                                            return new MotionSettingBinding3((ConstraintLayout) rootView, constraintLayout, textView, constraintLayout2, constraintLayout3, imageView, constraintLayout4, textView2, textView3, switchCompat, textView4, constraintLayout5, constraintLayout6, switchCompat2, textView5, viewBinding, constraintLayout7, switchCompat3, textView6, imageView2, constraintLayout8, textView7, textView8, constraintLayout9, switchCompat4, textView9, textView10, constraintLayout10, switchCompat5, textView11);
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
        // Reached only when some lookup returned null; getResourceName turns the numeric id into a
        // name of the form package:type/entry, which the message appends after its fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers never need to check the result of bind
        // for null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
