/*
 * Binds the contact-us screen layout to typed view references, so callers reach its back and send
 * buttons, text field, four image slots, list and labels without doing their own lookups. inflate
 * creates the layout detached from the parent, adds it only on request, then hands the root to
 * bind. bind finds every required child by id and passes them all to the constructor, whose fields
 * never change afterwards. getRoot returns the root that bind received, which is the view to put
 * on screen.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for fragment_contact_us.xml. */
public final class ContactUsBinding {
    /**
     * Root of the bound layout; bind fills it by casting the view it was given, so it is the same
     * object the caller passed in or inflate produced.
     */
    public final ConstraintLayout root;

    public final ImageButton backButton;

    public final MaterialButton sendButton;

    public final TextView deviceTypeTv;

    public final EditText contentEt;

    public final ImageView imageFirst;

    public final ImageView imageSecond;

    public final ImageView imageThird;

    public final ImageView imageFourth;

    public final RecyclerView selectRv;

    public final View statusBarPlaceholder;

    public final TextView versionTv;

    public final TextView secondaryTv;

    public final TextView warrantyTv;

    /**
     * Stores the views exactly as given, with no null checks; bind is the path that guarantees
     * each argument was found, so calling this directly leaves any null in place.
     */
    public ContactUsBinding(ConstraintLayout root, ImageButton backButton,
            MaterialButton sendButton, TextView deviceTypeTv, EditText contentEt,
            ImageView imageFirst, ImageView imageSecond, ImageView imageThird,
            ImageView imageFourth, RecyclerView selectRv, View statusBarPlaceholder,
            TextView versionTv, TextView secondaryTv, TextView warrantyTv) {
        this.root = root;
        this.backButton = backButton;
        this.sendButton = sendButton;
        this.deviceTypeTv = deviceTypeTv;
        this.contentEt = contentEt;
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
        this.imageThird = imageThird;
        this.imageFourth = imageFourth;
        this.selectRv = selectRv;
        this.statusBarPlaceholder = statusBarPlaceholder;
        this.versionTv = versionTv;
        this.secondaryTv = secondaryTv;
        this.warrantyTv = warrantyTv;
    }

    /**
     * Looks up thirteen children in a fixed order and stops at the first one that is absent; id is
     * overwritten before each lookup, so at the throw it still holds the id that failed.
     */
    public static ContactUsBinding bind(View view) {
        int id;
        // Breaking out of this labelled block skips the return and falls through to the throw; the
        // block can only end normally by returning.
        missingId:
        {
            id = ViewIds.backIv;
            // ViewBindings.findChildViewById searches the children of view and returns null when
            // none has the id; the type argument only casts the result, so a child of another
            // class fails at this assignment with ClassCastException instead of producing null.
            ImageButton backButton = ViewBindings.<ImageButton>findChildViewById(view, id);
            if (backButton == null) {
                break missingId;
            }

            id = ViewIds.btn_send;
            MaterialButton sendButton = ViewBindings.<MaterialButton>findChildViewById(view, id);
            if (sendButton == null) {
                break missingId;
            }

            id = ViewIds.deviceTypeSp;
            // The view under deviceTypeSp is taken as a TextView, so whatever class the layout
            // declares there must be a TextView or a subclass of it.
            TextView deviceTypeTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (deviceTypeTv == null) {
                break missingId;
            }

            id = ViewIds.et_content;
            EditText contentEt = ViewBindings.<EditText>findChildViewById(view, id);
            if (contentEt == null) {
                break missingId;
            }

            id = ViewIds.iv1;
            ImageView imageFirst = ViewBindings.<ImageView>findChildViewById(view, id);
            if (imageFirst == null) {
                break missingId;
            }

            id = ViewIds.iv2;
            ImageView imageSecond = ViewBindings.<ImageView>findChildViewById(view, id);
            if (imageSecond == null) {
                break missingId;
            }

            id = ViewIds.iv3;
            ImageView imageThird = ViewBindings.<ImageView>findChildViewById(view, id);
            if (imageThird == null) {
                break missingId;
            }

            id = ViewIds.iv4;
            ImageView imageFourth = ViewBindings.<ImageView>findChildViewById(view, id);
            if (imageFourth == null) {
                break missingId;
            }

            id = ViewIds.selectRv;
            RecyclerView selectRv = ViewBindings.<RecyclerView>findChildViewById(view, id);
            if (selectRv == null) {
                break missingId;
            }

            id = ViewIds.status_bar_placeholder;
            // No type argument is given, so any view class with this id is accepted and kept as a
            // plain View.
            View statusBarPlaceholder = ViewBindings.findChildViewById(view, id);
            if (statusBarPlaceholder == null) {
                break missingId;
            }

            id = ViewIds.tv;
            TextView versionTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (versionTv == null) {
                break missingId;
            }

            id = ViewIds.tv1;
            TextView secondaryTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (secondaryTv == null) {
                break missingId;
            }

            id = ViewIds.warrantyTv;
            TextView warrantyTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (warrantyTv == null) {
                break missingId;
            }

            // The cast requires the passed view itself to be a ConstraintLayout; any other root
            // throws ClassCastException here, even after every child was found.
            return new ContactUsBinding((ConstraintLayout) view, backButton, sendButton, deviceTypeTv,
                    contentEt, imageFirst, imageSecond, imageThird, imageFourth, selectRv,
                    statusBarPlaceholder, versionTv, secondaryTv, warrantyTv);
        }
        // Worked case: if iv3 is absent, the lookups from backIv through iv2 succeed, the block is
        // left with id equal to ViewIds.iv3, and the message ends with the full resource name that
        // getResourceName returns for that id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Passing false lets parent supply layout parameters without attaching the view; the view is
     * added by hand only when attachToParent is true, and in that case parent must be non-null.
     */
    public static ContactUsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.fragment_contact_us, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
