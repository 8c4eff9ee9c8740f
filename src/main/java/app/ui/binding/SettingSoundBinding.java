package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * View binding class for the {@code fragment_setting_sound.xml} layout.
 */
public final class SettingSoundBinding {

    /**
     * The root {@link View} of the inflated layout.
     */
    public final ConstraintLayout root;

    /**
     * Binding for the included {@code navigation_bar} layout.
     */
    public final NavigationBarBinding navBar;

    /**
     * Resolved from ViewIds.option_sw. Like every field here, it is never null when built through
     * bind, because bind throws before construction if any view is missing.
     */
    public final SwitchCompat optionSw;

    /**
     * Resolved from ViewIds.option_tv.
     */
    public final TextView optionTv;

    /**
     * Resolved from ViewIds.option_vg. The layout must declare a ConstraintLayout for this id, or
     * the cast in bind throws ClassCastException.
     */
    public final ConstraintLayout optionVg;

    /**
     * The {@code ConstraintLayout} container for the "Record Sound" item.
     */
    public final ConstraintLayout recordSoundItem;

    /**
     * The {@code SwitchCompat} toggle for the "Record Sound" item.
     */
    public final SwitchCompat recordSoundSw;

    /**
     * The {@code TextView} for displaying the "Record Sound" tip.
     */
    public final TextView recordTip;

    /**
     * The {@code ImageView} arrow of the sensitivity item.
     */
    public final ImageView sensitivityArrow;

    /**
     * The {@code ConstraintLayout} container for the "Sensitivity" item.
     */
    public final ConstraintLayout sensitivityItem;

    /**
     * The {@code TextView} label for the "Sensitivity" setting.
     */
    public final TextView sensitivityTv;

    /**
     * Resolved from ViewIds.subtitle_tv.
     */
    public final TextView subtitleTv;

    /**
     * Resolved from ViewIds.volumeItem.
     */
    public final ConstraintLayout volumeItem;

    /**
     * Resolved from ViewIds.volumeSw.
     */
    public final SwitchCompat volumeSw;

    /**
     * Resolved from ViewIds.volume_title.
     */
    public final TextView volumeTitle;

    /**
     * Constructor for the SettingSoundBinding class.
     *
     * @param root The root view containing all UI components.
     * @param navBar The binding for the common navigation bar.
     * @param optionSw The switch for the option.
     * @param optionTv The title for the option.
     * @param optionVg The container for the option.
     * @param recordSoundItem The container for the record sound option.
     * @param recordSoundSw The switch for the record sound option.
     * @param recordTip The tip for the record sound option.
     * @param sensitivityArrow The arrow icon for the sensitivity option.
     * @param sensitivityItem The container for the sensitivity option.
     * @param sensitivityTv The label for the sensitivity option.
     * @param subtitleTv The subtitle text.
     * @param volumeItem The container for the volume option.
     * @param volumeSw The switch for the volume option.
     * @param volumeTitle The title for the volume option.
     */
    public SettingSoundBinding(final ConstraintLayout root,
                               final NavigationBarBinding navBar,
                               final SwitchCompat optionSw,
                               final TextView optionTv,
                               final ConstraintLayout optionVg,
                               final ConstraintLayout recordSoundItem,
                               final SwitchCompat recordSoundSw,
                               final TextView recordTip,
                               final ImageView sensitivityArrow,
                               final ConstraintLayout sensitivityItem,
                               final TextView sensitivityTv,
                               final TextView subtitleTv,
                               final ConstraintLayout volumeItem,
                               final SwitchCompat volumeSw,
                               final TextView volumeTitle) {
        // The constructor stores the references as given and checks nothing. Only bind guarantees
        // they are non-null and come from one view tree.
        this.root = root;
        this.navBar = navBar;
        this.optionSw = optionSw;
        this.optionTv = optionTv;
        this.optionVg = optionVg;
        this.recordSoundItem = recordSoundItem;
        this.recordSoundSw = recordSoundSw;
        this.recordTip = recordTip;
        this.sensitivityArrow = sensitivityArrow;
        this.sensitivityItem = sensitivityItem;
        this.sensitivityTv = sensitivityTv;
        this.subtitleTv = subtitleTv;
        this.volumeItem = volumeItem;
        this.volumeSw = volumeSw;
        this.volumeTitle = volumeTitle;
    }

    /**
     * Binds the provided root view to a {@link SettingSoundBinding} instance.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of {@link SettingSoundBinding}.
     */
    public static SettingSoundBinding bind(final View rootView) {
        // id is reassigned before each lookup and never after a failed one, so when the chain
        // falls through it still holds the first missing id. Reordering these lookups changes
        // which id the error names when several views are absent.
        int id = ViewIds.navigation_bar;
        // The navigation bar is an include. It is found as a plain View and handed to
        // NavigationBarBinding.bind as that binding's root.
        final View navBarView = ViewBindings.findChildViewById(rootView, id);
        if (navBarView != null) {
            final NavigationBarBinding navBar = NavigationBarBinding.bind(navBarView);
            id = ViewIds.option_sw;
            final SwitchCompat optionSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (optionSw != null) {
                id = ViewIds.option_tv;
                final TextView optionTv = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (optionTv != null) {
                    id = ViewIds.option_vg;
                    final ConstraintLayout optionVg = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (optionVg != null) {
                        id = ViewIds.recordSoundItem;
                        final ConstraintLayout recordSoundItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                        if (recordSoundItem != null) {
                            id = ViewIds.recordSoundSw;
                            final SwitchCompat recordSoundSw = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
                            if (recordSoundSw != null) {
                                id = ViewIds.record_tip;
                                final TextView recordTip = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (recordTip != null) {
                                    id = ViewIds.sensitivityArrow;
                                    final ImageView sensitivityArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                    if (sensitivityArrow != null) {
                                        id = ViewIds.sensitivityItem;
                                        final ConstraintLayout sensitivityItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (sensitivityItem != null) {
                                            id = ViewIds.sensitivityTv;
                                            final TextView sensitivityTv = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (sensitivityTv != null) {
                                                id = ViewIds.subtitle_tv;
                                                final TextView subtitleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (subtitleTv != null) {
                                                    id = ViewIds.volumeItem;
                                                    final ConstraintLayout volumeItem = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (volumeItem != null) {
                                                        id = ViewIds.volumeSw;
                                                        final SwitchCompat volumeSw = (SwitchCompat) ViewBindings.findChildViewById(rootView,  id);
                                                        if (volumeSw != null) {
                                                            id = ViewIds.volume_title;
                                                            final TextView volumeTitle = (TextView) ViewBindings.findChildViewById(rootView,  id);
                                                            if (volumeTitle != null) {
                                                                // The root is cast, not looked up, so a root that is
                                                                // not a ConstraintLayout throws ClassCastException
                                                                // here even when every child was found. The child
                                                                // casts above likewise throw if the layout declares
                                                                // another view type for an id.
                                                                return new SettingSoundBinding((ConstraintLayout) rootView,
                                                                        navBar,
                                                                        optionSw,
                                                                        optionTv,
                                                                        optionVg,
                                                                        recordSoundItem,
                                                                        recordSoundSw,
                                                                        recordTip,
                                                                        sensitivityArrow,
                                                                        sensitivityItem,
                                                                        sensitivityTv,
                                                                        subtitleTv,
                                                                        volumeItem,
                                                                        volumeSw,
                                                                        volumeTitle);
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

        // Reached only when some lookup returned null. getResourceName turns the id into its
        // package:type/entry form for the message. For an id unknown to these resources, it throws
        // Resources.NotFoundException instead.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates the {@code fragment_setting_sound.xml} layout, attaches it to the specified parent if {@code attachToParent} is true,
     * and returns a new {@link SettingSoundBinding} instance.
     *
     * @param inflater The {@link LayoutInflater} to use for inflating the layout.
     * @param parent The parent {@link ViewGroup} to attach the layout to.
     * @param attachToParent Whether to attach the inflated layout to the parent.
     * @return A new instance of {@link SettingSoundBinding}.
     */
    public static SettingSoundBinding inflate(final LayoutInflater inflater,
                                              final ViewGroup parent,
                                              final boolean attachToParent) {
        // attachToParent is forced to false so that LayoutInflater returns the layout's own root
        // rather than parent. Passing parent still gives the root layout params for its layout_
        // attributes.
        final View root = inflater.inflate(LayoutResources.fragment_setting_sound, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here with NullPointerException.
            parent.addView(root);
        }
        // The same bind path serves both the attached root and the detached one.
        return bind(root);
    }

    /**
     * Gets the root view of the layout.
     *
     * @return The root view containing all UI components.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
