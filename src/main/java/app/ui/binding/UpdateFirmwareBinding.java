/*
 * Binds the update-firmware screen layout, whose views fall into three step containers plus
 * loading, failure, message and web content areas. bind resolves twenty-one required children in a
 * fixed order. Every field is a direct view reference, with no nested binding. If any child is
 * missing, bind throws naming the first absent id; otherwise it returns an instance whose fields
 * are all non-null. inflate inflates the layout and delegates to bind, and getRoot returns the
 * bound root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;
import com.belvivik.android.store.widget.LoadingView;

public final class UpdateFirmwareBinding {
    public final ConstraintLayout root;
    
    public final ImageView avatarImage;
    
    public final LottieAnimationView chimeAnimation;
    
    public final ImageView closeButton;
    
    public final ImageView failImage;
    
    public final LinearLayout loadingLayout;
    
    /**
     * A LoadingView from the app's own widget package. If the view with this id is of another
     * type, the typed assignment in bind throws ClassCastException rather than the missing-view
     * error.
     */
    public final LoadingView loadingView;
    
    public final TextView messageStep2Text;
    
    public final TextView messageStep3Text;
    
    /**
     * Typed as plain View, so any view kind with this id is accepted; the same holds for
     * statusBarPlaceholder.
     */
    public final View messageView;
    
    public final View statusBarPlaceholder;
    
    /**
     * step1Layout to step3Layout are three separate ConstraintLayouts, each found by its own id
     * under root.
     */
    public final ConstraintLayout step1Layout;
    
    public final ConstraintLayout step2Layout;
    
    public final ConstraintLayout step3Layout;
    
    public final TextView firstText;
    
    public final TextView secondText;
    
    public final TextView title;
    
    public final TextView titleStep2Text;
    
    public final TextView titleStep3Text;
    
    public final MaterialButton updateButton;
    
    /**
     * A separate button from updateButton, with its own id, looked up right after it.
     */
    public final MaterialButton updateButtonStep2;
    
    public final WebView webView;

    /**
     * Takes twenty-two references, seven of them TextViews and three of them step
     * ConstraintLayouts. Swapping two arguments of the same type compiles but binds the wrong
     * views, so argument order must match the field order.
     */
    public UpdateFirmwareBinding(ConstraintLayout root, ImageView avatarImage,
            LottieAnimationView chimeAnimation, ImageView closeButton,
            ImageView failImage, LinearLayout loadingLayout,
            LoadingView loadingView, TextView messageStep2Text,
            TextView messageStep3Text, View messageView, View statusBarPlaceholder,
            ConstraintLayout step1Layout, ConstraintLayout step2Layout,
            ConstraintLayout step3Layout, TextView firstText, TextView secondText,
            TextView title, TextView titleStep2Text, TextView titleStep3Text,
            MaterialButton updateButton, MaterialButton updateButtonStep2,
            WebView webView) {
        this.root = root;
        this.avatarImage = avatarImage;
        this.chimeAnimation = chimeAnimation;
        this.closeButton = closeButton;
        this.failImage = failImage;
        this.loadingLayout = loadingLayout;
        this.loadingView = loadingView;
        this.messageStep2Text = messageStep2Text;
        this.messageStep3Text = messageStep3Text;
        this.messageView = messageView;
        this.statusBarPlaceholder = statusBarPlaceholder;
        this.step1Layout = step1Layout;
        this.step2Layout = step2Layout;
        this.step3Layout = step3Layout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.title = title;
        this.titleStep2Text = titleStep2Text;
        this.titleStep3Text = titleStep3Text;
        this.updateButton = updateButton;
        this.updateButtonStep2 = updateButtonStep2;
        this.webView = webView;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static UpdateFirmwareBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, with parent used only for layout params; if attachToParent
        // is true, parent must be non-null for addView.
        View root = inflater.inflate(LayoutResources.fragment_update_firmware_b0210, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UpdateFirmwareBinding bind(View rootView) {
        // Reassigned before each of the twenty-one lookups, so it names the view being sought
        // whenever control breaks out of the block.
        int id;
        // A labeled block rather than nested ifs: every failed lookup jumps to the same exception
        // code after the block.
        missingId: {
            id = ViewIds.avaIV;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = ViewIds.chimeLoading;
            LottieAnimationView chimeAnimation = ViewBindings.findChildViewById(rootView, id);
            if (chimeAnimation == null) {
                break missingId;
            }

            id = ViewIds.close_btn;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = ViewIds.failIV;
            ImageView failImage = ViewBindings.findChildViewById(rootView, id);
            if (failImage == null) {
                break missingId;
            }

            id = ViewIds.loadingLayout;
            LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = ViewIds.loadingView;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = ViewIds.messageStep2TV;
            TextView messageStep2Text = ViewBindings.findChildViewById(rootView, id);
            if (messageStep2Text == null) {
                break missingId;
            }

            id = ViewIds.messageStep3TV;
            TextView messageStep3Text = ViewBindings.findChildViewById(rootView, id);
            if (messageStep3Text == null) {
                break missingId;
            }

            id = ViewIds.messageView;
            View messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }

            id = ViewIds.status_bar_placeholder;
            View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (statusBarPlaceholder == null) {
                break missingId;
            }

            // The three step containers are checked one after another. A missing step2 is reported
            // even if step3 is also missing, because the first failure ends the search.
            id = ViewIds.step1;
            ConstraintLayout step1Layout = ViewBindings.findChildViewById(rootView, id);
            if (step1Layout == null) {
                break missingId;
            }

            id = ViewIds.step2;
            ConstraintLayout step2Layout = ViewBindings.findChildViewById(rootView, id);
            if (step2Layout == null) {
                break missingId;
            }

            id = ViewIds.step3;
            ConstraintLayout step3Layout = ViewBindings.findChildViewById(rootView, id);
            if (step3Layout == null) {
                break missingId;
            }

            id = ViewIds.text1;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = ViewIds.text2;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = ViewIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = ViewIds.titleStep2TV;
            TextView titleStep2Text = ViewBindings.findChildViewById(rootView, id);
            if (titleStep2Text == null) {
                break missingId;
            }

            id = ViewIds.titleStep3TV;
            TextView titleStep3Text = ViewBindings.findChildViewById(rootView, id);
            if (titleStep3Text == null) {
                break missingId;
            }

            id = ViewIds.updateBtn;
            MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
            if (updateButton == null) {
                break missingId;
            }

            id = ViewIds.updateBtnStep2;
            MaterialButton updateButtonStep2 = ViewBindings.findChildViewById(rootView, id);
            if (updateButtonStep2 == null) {
                break missingId;
            }

            // Looked up last, so a missing WebView is reported only after all twenty earlier views
            // were found.
            id = ViewIds.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast requires the layout's root to be
            // a ConstraintLayout, or it throws ClassCastException.
            return new UpdateFirmwareBinding((ConstraintLayout) rootView, avatarImage,
                    chimeAnimation, closeButton, failImage, loadingLayout,
                    loadingView, messageStep2Text, messageStep3Text, messageView,
                    statusBarPlaceholder, step1Layout, step2Layout, step3Layout,
                    firstText, secondText, title, titleStep2Text, titleStep3Text,
                    updateButton, updateButtonStep2, webView);
        }
        // For example, if status_bar_placeholder is missing, nine lookups have succeeded and id
        // equals ViewIds.status_bar_placeholder. The message then ends with that id's
        // package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
