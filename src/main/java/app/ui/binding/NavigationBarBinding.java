/*
 * Holds the views of a navigation bar: a title, an action title, three image buttons and a status
 * bar placeholder. It is built only through bind from a view already inflated; in the shown code
 * the motion and temperature-humidity settings bindings call it on the view they find under
 * navigation_bar. Lookups run in a fixed order and the first missing child is reported by name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvivik.android.store.R;

import androidx.viewbinding.ViewBindings;

public final class NavigationBarBinding {
    public final ImageButton btnLeft;
    public final ImageButton btnRight;
    public final ImageButton btnRightSecond;
    public final TextView hbActionTitle;
    public final TextView navigationBarTitleTv;
    public final ConstraintLayout root;
    public final View statusBarPlaceholder;

    /**
     * Arguments follow bind's lookup order, not field order; two TextView and three ImageButton
     * parameters can be swapped without a compile error.
     */
    public NavigationBarBinding(ConstraintLayout root, TextView hbActionTitle, ImageButton btnLeft, ImageButton btnRight, ImageButton btnRightSecond, TextView navigationBarTitleTv, View statusBarPlaceholder) {
        this.root = root;
        this.hbActionTitle = hbActionTitle;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.btnRightSecond = btnRightSecond;
        this.navigationBarTitleTv = navigationBarTitleTv;
        this.statusBarPlaceholder = statusBarPlaceholder;
    }

    /**
     * IDs differ from field names: btnLeft, btnRight, btnRightSecond and navigationBarTitleTv come
     * from navigation_bar_btn_left, navigation_bar_btn_right, navigation_bar_btn_right_second and
     * navigation_bar_tv_title.
     */
    public static NavigationBarBinding bind(View rootView) {
        int id = R.id.hbActionTitle;
        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textView != null) {
            id = R.id.navigation_bar_btn_left;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (imageButton != null) {
                id = R.id.navigation_bar_btn_right;
                ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                if (imageButton2 != null) {
                    id = R.id.navigation_bar_btn_right_second;
                    ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                    if (imageButton3 != null) {
                        id = R.id.navigation_bar_tv_title;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (textView2 != null) {
                            id = R.id.status_bar_placeholder;
                            View statusBarPlaceholder = ViewBindings.findChildViewById(rootView, id);
                            if (statusBarPlaceholder != null) {
                                // rootView must be a ConstraintLayout or this cast fails.
                                return new NavigationBarBinding((ConstraintLayout) rootView, textView, imageButton, imageButton2, imageButton3, textView2, statusBarPlaceholder);
                            }
                        }
                    }
                }
            }
        }
        // id still holds the ID whose lookup failed, for example status_bar_placeholder if only
        // that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
