/*
 * Wraps the activity_main layout so its LinearLayout root, its Button and its ImageView can be
 * reached as typed, non-null fields. Both inflate overloads build the view tree and hand it to
 * bind. bind looks each required child up by id and fails fast if one is absent. A caller may also
 * call bind directly on a tree it has already inflated.
 */
package com.br.callanix.pax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.br.callanix.pax.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAvancar;

  @NonNull
  public final ImageView imageView;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button buttonAvancar,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.buttonAvancar = buttonAvancar;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the root gets matching layout params, and leaves attaching to the next
    // step so it happens at most once and only when asked. With attachToParent true, parent must
    // be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonAvancar;
      Button buttonAvancar = ViewBindings.findChildViewById(rootView, id);
      if (buttonAvancar == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast requires the root view itself to be a LinearLayout; any other type throws
      // ClassCastException before a binding exists.
      return new ActivityMainBinding((LinearLayout) rootView, buttonAvancar, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
