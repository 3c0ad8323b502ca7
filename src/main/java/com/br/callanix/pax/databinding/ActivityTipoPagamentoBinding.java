/*
 * Binds the activity_tipo_pagamento layout, giving typed access to its LinearLayout root, four
 * buttons and one text view. inflate creates the tree and delegates to bind. bind looks up each
 * child by id in a fixed order and returns a binding only when all five are present; otherwise it
 * throws with the resource name of the missing id.
 */
package com.br.callanix.pax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.br.callanix.pax.R;

public final class ActivityTipoPagamentoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCreditoAvancar;

  @NonNull
  public final Button buttonDebitoAvancar;

  @NonNull
  public final Button buttonDinheiroAvancar;

  @NonNull
  public final Button buttonPixAvancar;

  @NonNull
  public final TextView textView;

  private ActivityTipoPagamentoBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonCreditoAvancar, @NonNull Button buttonDebitoAvancar,
      @NonNull Button buttonDinheiroAvancar, @NonNull Button buttonPixAvancar,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.buttonCreditoAvancar = buttonCreditoAvancar;
    this.buttonDebitoAvancar = buttonDebitoAvancar;
    this.buttonDinheiroAvancar = buttonDinheiroAvancar;
    this.buttonPixAvancar = buttonPixAvancar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTipoPagamentoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, leaving the caller to place getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTipoPagamentoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only lends layout params here; the following addView is the sole attach, and it needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tipo_pagamento, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTipoPagamentoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // With buttonDebitoAvancar and textView both absent, the break fires at buttonDebitoAvancar,
      // so only that id appears in the message.
      id = R.id.buttonCreditoAvancar;
      Button buttonCreditoAvancar = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreditoAvancar == null) {
        break missingId;
      }

      id = R.id.buttonDebitoAvancar;
      Button buttonDebitoAvancar = ViewBindings.findChildViewById(rootView, id);
      if (buttonDebitoAvancar == null) {
        break missingId;
      }

      id = R.id.buttonDinheiroAvancar;
      Button buttonDinheiroAvancar = ViewBindings.findChildViewById(rootView, id);
      if (buttonDinheiroAvancar == null) {
        break missingId;
      }

      id = R.id.buttonPixAvancar;
      Button buttonPixAvancar = ViewBindings.findChildViewById(rootView, id);
      if (buttonPixAvancar == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout; otherwise ClassCastException is thrown rather than
      // the missing-view error.
      return new ActivityTipoPagamentoBinding((LinearLayout) rootView, buttonCreditoAvancar,
          buttonDebitoAvancar, buttonDinheiroAvancar, buttonPixAvancar, textView);
    }
    // id names the lookup that failed, and getResourceName resolves it to a readable resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
