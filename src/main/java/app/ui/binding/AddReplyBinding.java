/*
 * Holds typed references to every required view of the R.layout.fragment_add_reply tree, so
 * callers can reach those views without their own lookups. inflate builds the tree, attaches it to
 * a parent only if asked, and hands it to bind. bind looks each view up by id, wraps the headBar
 * include in its own HeaderBarBinding, and passes everything to the constructor. The constructor
 * only stores references, so fields are known to be non-null when the object comes from bind. A
 * missing view stops bind at the first gap, and the exception names that view's resource id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.visualizer.amplitude.AudioRecordView;
import com.belvivik.android.store.R;
import com.belvivik.android.store.account.VoiceProgressView;

/**
 * Instances are fixed holders: every field is public and final, and no method changes one after
 * construction.
 */
public final class AddReplyBinding {
  /**
   * Top of the tree; bind casts the view it receives to ConstraintLayout, so the layout root must
   * be of that type.
   */
  public final ConstraintLayout rootView;

  public final AudioRecordView audioRecordView;

  public final ImageView graph;

  /**
   * Unlike the other fields this is a nested binding, not a view; it is built from the included
   * header view by HeaderBarBinding.bind, and the header's own children are reached through it.
   */
  public final HeaderBarBinding headBar;

  public final ImageView iconAction;

  public final ImageView iconLeft;

  public final ImageView iconRight;

  public final LinearLayout nameBtnLayout;

  public final TextInputLayout nameLayout;

  public final MaterialButton nameNext;

  public final TextView nameRemaining;

  public final TextInputEditText nameVoice;

  public final LinearProgressIndicator progress;

  public final ConstraintLayout progressGroup;

  public final TextView progressLeft;

  public final TextView progressRight;

  public final RecyclerView recyclerView;

  public final ConstraintLayout step1;

  public final ConstraintLayout step2;

  public final ConstraintLayout step3;

  public final TextView subTitle;

  public final TextView title;

  public final LinearLayout toneBtnLayout;

  public final MaterialButton toneNext;

  public final TextView toneTitle;

  public final VoiceProgressView voiceProgress;

  /**
   * Assigns the given references without any check; only bind guarantees they are non-null, so a
   * direct caller must supply every view itself.
   */
  public AddReplyBinding(ConstraintLayout rootView,
      AudioRecordView audioRecordView, ImageView graph,
      HeaderBarBinding headBar, ImageView iconAction,
      ImageView iconLeft, ImageView iconRight,
      LinearLayout nameBtnLayout, TextInputLayout nameLayout,
      MaterialButton nameNext, TextView nameRemaining,
      TextInputEditText nameVoice, LinearProgressIndicator progress,
      ConstraintLayout progressGroup, TextView progressLeft,
      TextView progressRight, RecyclerView recyclerView,
      ConstraintLayout step1, ConstraintLayout step2,
      ConstraintLayout step3, TextView subTitle, TextView title,
      LinearLayout toneBtnLayout, MaterialButton toneNext,
      TextView toneTitle, VoiceProgressView voiceProgress) {
    this.rootView = rootView;
    this.audioRecordView = audioRecordView;
    this.graph = graph;
    this.headBar = headBar;
    this.iconAction = iconAction;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.nameBtnLayout = nameBtnLayout;
    this.nameLayout = nameLayout;
    this.nameNext = nameNext;
    this.nameRemaining = nameRemaining;
    this.nameVoice = nameVoice;
    this.progress = progress;
    this.progressGroup = progressGroup;
    this.progressLeft = progressLeft;
    this.progressRight = progressRight;
    this.recyclerView = recyclerView;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.subTitle = subTitle;
    this.title = title;
    this.toneBtnLayout = toneBtnLayout;
    this.toneNext = toneNext;
    this.toneTitle = toneTitle;
    this.voiceProgress = voiceProgress;
  }

  /**
   * Returns the same view the tree was built around, the one inflate created or bind received.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AddReplyBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root layout params generated for
    // parent while leaving it detached. The next step then attaches it by hand.
    View root = inflater.inflate(R.layout.fragment_add_reply, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a required view is missing the exception comes after
    // the root has already been added to parent.
    return bind(root);
  }

  /**
   * Does no inflating: rootView must already be a tree that holds every id below with a view of
   * the matching class. Otherwise bind throws NullPointerException for a missing id, or
   * ClassCastException for a wrong type.
   */
  public static AddReplyBinding bind(View rootView) {
    // Set before each lookup and left unchanged by break, so after the labeled block it holds the
    // id whose view was null.
    int id;
    // Any break jumps past the return to the error path below, which spares a nested if for each
    // of the many lookups.
    missingId: {
      id = R.id.audioRecordView;
      AudioRecordView audioRecordView = (AudioRecordView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (audioRecordView == null) {
        break missingId;
      }

      id = R.id.graph;
      ImageView graph = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      id = R.id.headBar;
      View headBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headBar == null) {
        break missingId;
      }
      // Built as soon as the header view is found, before any later id is checked.
      HeaderBarBinding binding_headBar = HeaderBarBinding.bind(headBar);

      id = R.id.iconAction;
      ImageView iconAction = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconAction == null) {
        break missingId;
      }

      id = R.id.iconLeft;
      ImageView iconLeft = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.iconRight;
      ImageView iconRight = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.nameBtnLayout;
      LinearLayout nameBtnLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameBtnLayout == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nameNext;
      MaterialButton nameNext = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameNext == null) {
        break missingId;
      }

      id = R.id.nameRemaining;
      TextView nameRemaining = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameRemaining == null) {
        break missingId;
      }

      id = R.id.nameVoice;
      TextInputEditText nameVoice = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameVoice == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = (LinearProgressIndicator) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressGroup;
      ConstraintLayout progressGroup = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressGroup == null) {
        break missingId;
      }

      id = R.id.progressLeft;
      TextView progressLeft = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressLeft == null) {
        break missingId;
      }

      id = R.id.progressRight;
      TextView progressRight = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressRight == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.step1;
      ConstraintLayout step1 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      ConstraintLayout step2 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step3;
      ConstraintLayout step3 = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.subTitle;
      TextView subTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toneBtnLayout;
      LinearLayout toneBtnLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toneBtnLayout == null) {
        break missingId;
      }

      id = R.id.toneNext;
      MaterialButton toneNext = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toneNext == null) {
        break missingId;
      }

      id = R.id.toneTitle;
      TextView toneTitle = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toneTitle == null) {
        break missingId;
      }

      // The layout id is voice_progress while the field is voiceProgress; renaming the id in the
      // layout means changing this line too.
      id = R.id.voice_progress;
      VoiceProgressView voiceProgress = (VoiceProgressView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (voiceProgress == null) {
        break missingId;
      }

      // The cast succeeds only if rootView is a ConstraintLayout; otherwise ClassCastException is
      // thrown, even though every lookup has passed.
      return new AddReplyBinding((ConstraintLayout) rootView, audioRecordView, graph,
          binding_headBar, iconAction, iconLeft, iconRight, nameBtnLayout, nameLayout, nameNext,
          nameRemaining, nameVoice, progress, progressGroup, progressLeft, progressRight,
          recyclerView, step1, step2, step3, subTitle, title, toneBtnLayout, toneNext, toneTitle,
          voiceProgress);
    }
    // Example: if graph is absent but audioRecordView is present, the break at graph leaves id =
    // R.id.graph, so the message ends with graph's full resource name. If both are absent, only
    // audioRecordView is reported, because checks stop at the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no throws clause. getResourceName itself throws
    // Resources.NotFoundException for an id that has no resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
