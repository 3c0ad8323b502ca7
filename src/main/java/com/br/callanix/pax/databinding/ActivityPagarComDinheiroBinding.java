/*
 * Binds the activity_pagar_com_dinheiro layout: a ConstraintLayout root holding a card, a divider,
 * a button and six text views, all exposed as typed, non-null fields. The one-argument inflate
 * delegates to the three-argument one with no parent, which inflates, optionally attaches and then
 * calls bind. bind resolves every child id in a fixed order and either returns a complete binding
 * or throws, so a caller never receives a binding with a null field.
 */
package com.br.callanix.pax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.br.callanix.pax.R;

public final class ActivityPagarComDinheiroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonPagarComDinheiro;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final View divider;

  /**
   * This is not a child lookup: bind fills it with the root view itself, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textViewCampo1;

  @NonNull
  public final TextView textViewCampo2;

  @NonNull
  public final TextView textViewCampo3;

  @NonNull
  public final TextView textViewCampo4;

  @NonNull
  public final TextView textViewValor;

  private ActivityPagarComDinheiroBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonPagarComDinheiro, @NonNull CardView cardView, @NonNull View divider,
      @NonNull ConstraintLayout linearLayout, @NonNull TextView textView5,
      @NonNull TextView textViewCampo1, @NonNull TextView textViewCampo2,
      @NonNull TextView textViewCampo3, @NonNull TextView textViewCampo4,
      @NonNull TextView textViewValor) {
    this.rootView = rootView;
    this.buttonPagarComDinheiro = buttonPagarComDinheiro;
    this.cardView = cardView;
    this.divider = divider;
    this.linearLayout = linearLayout;
    this.textView5 = textView5;
    this.textViewCampo1 = textViewCampo1;
    this.textViewCampo2 = textViewCampo2;
    this.textViewCampo3 = textViewCampo3;
    this.textViewCampo4 = textViewCampo4;
    this.textViewValor = textViewValor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPagarComDinheiroBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-generated layout params and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPagarComDinheiroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the addView below is the only place the view joins parent;
    // with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_pagar_com_dinheiro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPagarComDinheiroBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the reported id is the first
      // of them here; for example, with both cardView and divider absent, the message names
      // cardView.
      id = R.id.buttonPagarComDinheiro;
      Button buttonPagarComDinheiro = ViewBindings.findChildViewById(rootView, id);
      if (buttonPagarComDinheiro == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is reused here rather than searched for, so the cast, not a null check, is what
      // can fail: a root that is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textViewCampo1;
      TextView textViewCampo1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCampo1 == null) {
        break missingId;
      }

      id = R.id.textViewCampo2;
      TextView textViewCampo2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCampo2 == null) {
        break missingId;
      }

      id = R.id.textViewCampo3;
      TextView textViewCampo3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCampo3 == null) {
        break missingId;
      }

      id = R.id.textViewCampo4;
      TextView textViewCampo4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCampo4 == null) {
        break missingId;
      }

      id = R.id.textViewValor;
      TextView textViewValor = ViewBindings.findChildViewById(rootView, id);
      if (textViewValor == null) {
        break missingId;
      }

      return new ActivityPagarComDinheiroBinding((ConstraintLayout) rootView,
          buttonPagarComDinheiro, cardView, divider, linearLayout, textView5, textViewCampo1,
          textViewCampo2, textViewCampo3, textViewCampo4, textViewValor);
    }
    // This point is reached only through a break, so id holds the failing lookup; getResourceName
    // turns it into the package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
