package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

import androidx.viewbinding.ViewBindings;

/**
 * View binding class for the {@code fragment_face_rec_profile.xml} layout.
 */
public final class FaceRecProfileBinding {

    /**
     * The root {@link View} of the inflated layout.
     */
    public final ConstraintLayout root;

    /**
     * The {@code TextView} for the "All" labels section title.
     */
    public final TextView allLabelTitle;

    /**
     * The {@code CardView} container for the profile avatar.
     */
    public final CardView avatarLayout;

    /**
     * The {@code ChipGroup} for available labels.
     */
    public final ChipGroup chipGroup;

    /**
     * The {@code ChipGroup} for labels assigned to the profile.
     */
    public final ChipGroup chipGroupLabeled;

    /**
     * The binding for the common header bar.
     */
    public final HeaderBarBinding headBar;

    /**
     * The {@code ConstraintLayout} container for the label section.
     */
    public final ConstraintLayout labelLayout;

    /**
     * The {@code TextView} for the "Labels" section title.
     */
    public final TextView labelTitle;

    /**
     * The divider line.
     */
    public final ImageView lineB;

    /**
     * The {@code TextInputEditText} for entering the profile name.
     */
    public final TextInputEditText nameInput;

    /**
     * The {@code TextInputLayout} container for the name input field.
     */
    public final TextInputLayout nameLayout;

    /**
     * The {@code TextView} for displaying remaining characters or tips for the name field.
     */
    public final TextView nameRemaining;

    /**
     * The {@code TextView} for the "Name" section title.
     */
    public final TextView nameTitle;

    /**
     * The {@code ImageView} for displaying the profile avatar image.
     */
    public final ImageView profileAvatar;

    /**
     * The {@code ImageView} button for removing the profile.
     */
    public final ImageView removeProfileBtn;

    /**
     * The {@code MaterialButton} for saving all profile changes.
     */
    public final MaterialButton saveAllBtn;

    /**
     * The {@code MaterialButton} for uploading a new profile image.
     */
    public final MaterialButton uploadBtn;

    /**
     * Constructor for the FaceRecProfileBinding class.
     *
     * @param root The root view containing all UI components.
     * @param allLabelTitle The title of all labels.
     * @param avatarLayout The layout for the profile avatar.
     * @param chipGroup The chip group containing available labels.
     * @param chipGroupLabeled The chip group containing assigned labels.
     * @param headBarBinding The binding for the common header bar.
     * @param labelLayout The label layout for displaying profile labels.
     * @param labelTitle The title for the label section.
     * @param lineB A line view for UI separation.
     * @param nameInput The input field for the profile name.
     * @param nameLayout The layout for the profile name input.
     * @param nameRemaining The remaining text or status for the profile name.
     * @param nameTitle The title for the name section.
     * @param profileAvatar The image view for the profile avatar.
     * @param removeProfileBtn The button for removing the profile.
     * @param saveAllBtn The button for saving all profile settings.
     * @param uploadBtn The button for uploading a new profile image.
     */
    public FaceRecProfileBinding(final ConstraintLayout root,
                                 final TextView allLabelTitle,
                                 final CardView avatarLayout,
                                 final ChipGroup chipGroup,
                                 final ChipGroup chipGroupLabeled,
                                 final HeaderBarBinding headBarBinding,
                                 final ConstraintLayout labelLayout,
                                 final TextView labelTitle,
                                 final ImageView lineB,
                                 final TextInputEditText nameInput,
                                 final TextInputLayout nameLayout,
                                 final TextView nameRemaining,
                                 final TextView nameTitle,
                                 final ImageView profileAvatar,
                                 final ImageView removeProfileBtn,
                                 final MaterialButton saveAllBtn,
                                 final MaterialButton uploadBtn) {
        // The constructor performs no checks. The fields are non-null only when the binding is
        // built through bind.
        this.root = root;
        this.allLabelTitle = allLabelTitle;
        this.avatarLayout = avatarLayout;
        this.chipGroup = chipGroup;
        this.chipGroupLabeled = chipGroupLabeled;
        // The parameter is named headBarBinding but is stored in headBar.
        this.headBar = headBarBinding;
        this.labelLayout = labelLayout;
        this.labelTitle = labelTitle;
        this.lineB = lineB;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.nameRemaining = nameRemaining;
        this.nameTitle = nameTitle;
        this.profileAvatar = profileAvatar;
        this.removeProfileBtn = removeProfileBtn;
        this.saveAllBtn = saveAllBtn;
        this.uploadBtn = uploadBtn;
    }

    /**
     * Binds the provided root view to a {@link FaceRecProfileBinding} instance.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of {@link FaceRecProfileBinding}.
     */
    public static FaceRecProfileBinding bind(final View rootView) {
        // Fifteen lookups plus the header include run strictly in this order, each only after the
        // previous one succeeded. id is updated before each lookup, so on failure it names the
        // first missing view.
        int id = ViewIds.allLabelTitle;
        final TextView allLabelTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (allLabelTitle != null) {
            id = ViewIds.avatarLayout;
            // avatarLayout must be a CardView in the layout. A different type throws
            // ClassCastException at this cast rather than the missing-view exception.
            final CardView avatarLayout = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (avatarLayout != null) {
                id = ViewIds.chipGroup;
                // chipGroup and chipGroupLabeled are separate ids. If the layout swapped them, the
                // available and assigned label groups would swap silently with no error here.
                final ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
                if (chipGroup != null) {
                    id = ViewIds.chipGroupLabeled;
                    final ChipGroup chipGroupLabeled = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
                    if (chipGroupLabeled != null) {
                        id = ViewIds.headBar;
                        // The header is an include found as a plain View. It is then handed to
                        // HeaderBarBinding.bind as that binding's root.
                        final View headBarView = ViewBindings.findChildViewById(rootView, id);
                        if (headBarView != null) {
                            final HeaderBarBinding headBar = HeaderBarBinding.bind(headBarView);
                            id = ViewIds.labelLayout;
                            final ConstraintLayout labelLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                            if (labelLayout != null) {
                                id = ViewIds.labelTitle;
                                final TextView labelTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (labelTitle != null) {
                                    id = ViewIds.lineB;
                                    final ImageView lineB = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                    if (lineB != null) {
                                        // The name input is declared under the id name, not
                                        // nameInput.
                                        id = ViewIds.name;
                                        // The view must be a TextInputEditText. A plain EditText
                                        // under this id fails the cast.
                                        final TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                                        if (nameInput != null) {
                                            id = ViewIds.nameLayout;
                                            // nameLayout is found separately from nameInput. bind
                                            // does not check that the input sits inside this
                                            // layout.
                                            final TextInputLayout nameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
                                            if (nameLayout != null) {
                                                id = ViewIds.nameRemaining;
                                                final TextView nameRemaining = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (nameRemaining != null) {
                                                    id = ViewIds.nameTitle;
                                                    final TextView nameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (nameTitle != null) {
                                                        id = ViewIds.profileAvatar;
                                                        final ImageView profileAvatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                        if (profileAvatar != null) {
                                                            id = ViewIds.removeProfileBtn;
                                                            final ImageView removeProfileBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                            if (removeProfileBtn != null) {
                                                                id = ViewIds.saveAllBtn;
                                                                final MaterialButton saveAllBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                                                if (saveAllBtn != null) {
                                                                    id = ViewIds.uploadBtn;
                                                                    final MaterialButton uploadBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                                                    if (uploadBtn != null) {
                                                                        // Casting the root throws ClassCastException unless
                                                                        // the layout root is a ConstraintLayout.
                                                                        return new FaceRecProfileBinding((ConstraintLayout) rootView,
                                                                                allLabelTitle,
                                                                                avatarLayout,
                                                                                chipGroup,
                                                                                chipGroupLabeled,
                                                                                headBar,
                                                                                labelLayout,
                                                                                labelTitle,
                                                                                lineB,
                                                                                nameInput,
                                                                                nameLayout,
                                                                                nameRemaining,
                                                                                nameTitle,
                                                                                profileAvatar,
                                                                                removeProfileBtn,
                                                                                saveAllBtn,
                                                                                uploadBtn);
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

        // Only reached when a lookup returned null. For example, if everything through lineB is
        // found but name is absent, id equals ViewIds.name and the message names that resource.
        // getResourceName throws Resources.NotFoundException for an id unknown to these resources.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates the {@code fragment_face_rec_profile.xml} layout, attaches it to the specified parent if {@code attachToParent} is true,
     * and returns a new {@link FaceRecProfileBinding} instance.
     *
     * @param inflater The {@link LayoutInflater} to use for inflating the layout.
     * @param parent The parent {@link ViewGroup} to attach the layout to.
     * @param attachToParent Whether to attach the inflated layout to the parent.
     * @return A new instance of {@link FaceRecProfileBinding}.
     */
    public static FaceRecProfileBinding inflate(final LayoutInflater inflater,
                                                final ViewGroup parent,
                                                final boolean attachToParent) {
        // The layout is inflated with attach set to false so the returned view is always the
        // layout root. parent only supplies layout params.
        final View root = inflater.inflate(LayoutResources.fragment_face_rec_profile, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws NullPointerException.
            parent.addView(root);
        }
        // Binding after the optional addView lets one bind path serve both attached and detached
        // roots.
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
