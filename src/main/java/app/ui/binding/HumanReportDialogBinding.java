/*
 * Binds a dialog layout with a title, a message and three text views used as cancel, no and yes
 * buttons, so dialog code can set text and click handlers without lookups. inflate produces the
 * root, and bind checks that all five children exist before building the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belvivik.android.store.LayoutResources;
import com.belvivik.android.store.ViewIds;

/** View binding for dialog_human_report.xml. */
public final class HumanReportDialogBinding {
    public final ConstraintLayout root;

    public final TextView cancelBtn;

    public final TextView messageTv;

    public final TextView noBtn;

    public final TextView titleTv;

    public final TextView yesBtn;

    /**
     * Keeps the given views without checking them; only bind guarantees that none of them is null.
     */
    public HumanReportDialogBinding(ConstraintLayout root, TextView cancelBtn, TextView messageTv,
            TextView noBtn, TextView titleTv, TextView yesBtn) {
        this.root = root;
        this.cancelBtn = cancelBtn;
        this.messageTv = messageTv;
        this.noBtn = noBtn;
        this.titleTv = titleTv;
        this.yesBtn = yesBtn;
    }

    /**
     * Looks up five children in the order cancel_btn, message_tv, no_btn, title_tv, yes_btn; id is
     * overwritten before each lookup so the failing id survives the break.
     */
    public static HumanReportDialogBinding bind(View view) {
        int id;
        missingId:
        {
            id = ViewIds.cancel_btn;
            TextView cancelBtn = ViewBindings.<TextView>findChildViewById(view, id);
            if (cancelBtn == null) {
                break missingId;
            }

            id = ViewIds.message_tv;
            TextView messageTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (messageTv == null) {
                break missingId;
            }

            id = ViewIds.no_btn;
            TextView noBtn = ViewBindings.<TextView>findChildViewById(view, id);
            if (noBtn == null) {
                break missingId;
            }

            id = ViewIds.title_tv;
            TextView titleTv = ViewBindings.<TextView>findChildViewById(view, id);
            if (titleTv == null) {
                break missingId;
            }

            id = ViewIds.yes_btn;
            TextView yesBtn = ViewBindings.<TextView>findChildViewById(view, id);
            if (yesBtn == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout; a root of any other class throws
            // ClassCastException here.
            return new HumanReportDialogBinding((ConstraintLayout) view, cancelBtn, messageTv, noBtn,
                    titleTv, yesBtn);
        }
        // For example, a layout lacking no_btn fails after cancel_btn and message_tv were found,
        // and the message carries the full resource name of ViewIds.no_btn.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * The inflater is never allowed to attach; addView is called only when attachToParent is true,
     * which needs a non-null parent.
     */
    public static HumanReportDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.dialog_human_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
