/*
 * Binds the activity_pagar_com_pix layout, exposing its ConstraintLayout root, one button, one
 * card, two dividers and ten text views as typed, non-null fields. Both inflate overloads end in
 * bind, which is also the entry point for a tree that is already inflated. bind resolves each id
 * under the root in one fixed sequence and builds the binding only after all fourteen children are
 * found. The first missing child aborts with an exception naming its resource, so no partial
 * binding escapes.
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

public final class ActivityPagarComPixBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonPagarComPix;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividerTaxa;

  @NonNull
  public final TextView pixTextViewCampo1;

  @NonNull
  public final TextView pixTextViewCampo2;

  @NonNull
  public final TextView pixTextViewCampo3;

  @NonNull
  public final TextView pixTextViewCampo4;

  @NonNull
  public final TextView pixTextViewTaxa;

  @NonNull
  public final TextView pixTextViewTotal;

  @NonNull
  public final TextView pixTextViewValor;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textViewTaxa;

  @NonNull
  public final TextView textViewTotal;

  /**
   * The constructor is private so instances come only from bind, which guarantees every argument
   * was found; the constructor itself only stores references and checks nothing.
   */
  private ActivityPagarComPixBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonPagarComPix, @NonNull CardView cardView, @NonNull View divider,
      @NonNull View dividerTaxa, @NonNull TextView pixTextViewCampo1,
      @NonNull TextView pixTextViewCampo2, @NonNull TextView pixTextViewCampo3,
      @NonNull TextView pixTextViewCampo4, @NonNull TextView pixTextViewTaxa,
      @NonNull TextView pixTextViewTotal, @NonNull TextView pixTextViewValor,
      @NonNull TextView textView5, @NonNull TextView textViewTaxa, @NonNull TextView textViewTotal) {
    this.rootView = rootView;
    this.buttonPagarComPix = buttonPagarComPix;
    this.cardView = cardView;
    this.divider = divider;
    this.dividerTaxa = dividerTaxa;
    this.pixTextViewCampo1 = pixTextViewCampo1;
    this.pixTextViewCampo2 = pixTextViewCampo2;
    this.pixTextViewCampo3 = pixTextViewCampo3;
    this.pixTextViewCampo4 = pixTextViewCampo4;
    this.pixTextViewTaxa = pixTextViewTaxa;
    this.pixTextViewTotal = pixTextViewTotal;
    this.pixTextViewValor = pixTextViewValor;
    this.textView5 = textView5;
    this.textViewTaxa = textViewTaxa;
    this.textViewTotal = textViewTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPagarComPixBinding inflate(@NonNull LayoutInflater inflater) {
    // Use this form for trees that are not placed in a container at creation; the caller is left
    // to attach getRoot wherever it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPagarComPixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given, so parent supplies only layout
    // params and the addView below attaches at most once; attachToParent true with a null parent
    // fails there.
    View root = inflater.inflate(R.layout.activity_pagar_com_pix, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPagarComPixBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of these fourteen lookups decides the reported id: if pixTextViewTaxa and
      // textViewTotal were both absent, id would still hold pixTextViewTaxa when the break fires.
      id = R.id.buttonPagarComPix;
      Button buttonPagarComPix = ViewBindings.findChildViewById(rootView, id);
      if (buttonPagarComPix == null) {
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

      id = R.id.dividerTaxa;
      View dividerTaxa = ViewBindings.findChildViewById(rootView, id);
      if (dividerTaxa == null) {
        break missingId;
      }

      // The pix-prefixed and plain text views have separate ids, such as pixTextViewTaxa and
      // textViewTaxa; each must exist on its own, and neither stands in for the other.
      id = R.id.pixTextViewCampo1;
      TextView pixTextViewCampo1 = ViewBindings.findChildViewById(rootView, id);
      if (pixTextViewCampo1 == null) {
        break missingId;
      }

      id = R.id.pixTextViewCampo2;
      TextView pixTextViewCampo2 = ViewBindings.findChildViewById(rootView, id);
      if (pixTextViewCampo2 == null) {
        break missingId;
      }

      id = R.id.pixTextViewCampo3;
      TextView pixTextViewCampo3 = ViewBindings.findChildViewById(rootView, id);
      if (pixTextViewCampo3 == null) {
        break missingId;
      }

      id = R.id.pixTextViewCampo4;
      TextView pixTextViewCampo4 = ViewBindings.findChildViewById(rootView, id);
      if (pixTextViewCampo4 == null) {
        break missingId;
      }

      id = R.id.pixTextViewTaxa;
      TextView pixTextViewTaxa = ViewBindings.findChildViewById(rootView, id);
      if (pixTextViewTaxa == null) {
        break missingId;
      }

      id = R.id.pixTextViewTotal;
      TextView pixTextViewTotal = ViewBindings.findChildViewById(rootView, id);
      if (pixTextViewTotal == null) {
        break missingId;
      }

      id = R.id.pixTextViewValor;
      TextView pixTextViewValor = ViewBindings.findChildViewById(rootView, id);
      if (pixTextViewValor == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textViewTaxa;
      TextView textViewTaxa = ViewBindings.findChildViewById(rootView, id);
      if (textViewTaxa == null) {
        break missingId;
      }

      id = R.id.textViewTotal;
      TextView textViewTotal = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotal == null) {
        break missingId;
      }

      // The cast succeeds only for a ConstraintLayout root; any other root type throws
      // ClassCastException even after every child was found.
      return new ActivityPagarComPixBinding((ConstraintLayout) rootView, buttonPagarComPix,
          cardView, divider, dividerTaxa, pixTextViewCampo1, pixTextViewCampo2, pixTextViewCampo3,
          pixTextViewCampo4, pixTextViewTaxa, pixTextViewTotal, pixTextViewValor, textView5,
          textViewTaxa, textViewTotal);
    }
    // id still holds the value assigned just before the failing lookup, so the message names
    // exactly one missing view, not all of them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
