/*
 * Binds the activity_pix_boleto layout under a RelativeLayout root, exposing a button, two card
 * views, a divider and nine text views as typed, non-null fields. Control always flows from
 * inflate to bind: the one-argument inflate supplies no parent, and the three-argument one
 * inflates and optionally attaches. bind resolves every child before it constructs the binding. A
 * missing child stops bind at the first failed lookup with an exception naming that id.
 */
package com.br.callanix.pax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.br.callanix.pax.R;

public final class ActivityPixBoletoBinding implements ViewBinding {
  /**
   * The field is typed RelativeLayout because bind casts the root to that type; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonBoletoPagarPix;

  @NonNull
  public final CardView cardBoletoPix;

  @NonNull
  public final TextView cardBoletoText1Pix;

  @NonNull
  public final TextView cardBoletoText2Pix;

  @NonNull
  public final CardView cardViewBoletoParcelasPix;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView textResumoBoletoParcela;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textViewBoletoTaxaPix;

  @NonNull
  public final TextView textViewBoletoValorPix;

  @NonNull
  public final TextView textViewBoletoVencimentoPix;

  /**
   * The constructor is reached only from bind after all thirteen lookups succeed, so every stored
   * reference is non-null; the fields are final and never reassigned.
   */
  private ActivityPixBoletoBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonBoletoPagarPix, @NonNull CardView cardBoletoPix,
      @NonNull TextView cardBoletoText1Pix, @NonNull TextView cardBoletoText2Pix,
      @NonNull CardView cardViewBoletoParcelasPix, @NonNull View divider2,
      @NonNull TextView textResumoBoletoParcela, @NonNull TextView textView,
      @NonNull TextView textView10, @NonNull TextView textView9,
      @NonNull TextView textViewBoletoTaxaPix, @NonNull TextView textViewBoletoValorPix,
      @NonNull TextView textViewBoletoVencimentoPix) {
    this.rootView = rootView;
    this.buttonBoletoPagarPix = buttonBoletoPagarPix;
    this.cardBoletoPix = cardBoletoPix;
    this.cardBoletoText1Pix = cardBoletoText1Pix;
    this.cardBoletoText2Pix = cardBoletoText2Pix;
    this.cardViewBoletoParcelasPix = cardViewBoletoParcelasPix;
    this.divider2 = divider2;
    this.textResumoBoletoParcela = textResumoBoletoParcela;
    this.textView = textView;
    this.textView10 = textView10;
    this.textView9 = textView9;
    this.textViewBoletoTaxaPix = textViewBoletoTaxaPix;
    this.textViewBoletoValorPix = textViewBoletoValorPix;
    this.textViewBoletoVencimentoPix = textViewBoletoVencimentoPix;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPixBoletoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPixBoletoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and happens only in the next step; a true attachToParent with a
    // null parent ends in a NullPointerException from addView.
    View root = inflater.inflate(R.layout.activity_pix_boleto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPixBoletoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Order matters for error reporting, because the first absent id in this sequence is the one
      // named; for example, a missing cardBoletoPix is reported even if textView9 is missing too.
      id = R.id.buttonBoletoPagarPix;
      Button buttonBoletoPagarPix = ViewBindings.findChildViewById(rootView, id);
      if (buttonBoletoPagarPix == null) {
        break missingId;
      }

      id = R.id.cardBoletoPix;
      CardView cardBoletoPix = ViewBindings.findChildViewById(rootView, id);
      if (cardBoletoPix == null) {
        break missingId;
      }

      id = R.id.cardBoletoText1Pix;
      TextView cardBoletoText1Pix = ViewBindings.findChildViewById(rootView, id);
      if (cardBoletoText1Pix == null) {
        break missingId;
      }

      id = R.id.cardBoletoText2Pix;
      TextView cardBoletoText2Pix = ViewBindings.findChildViewById(rootView, id);
      if (cardBoletoText2Pix == null) {
        break missingId;
      }

      // cardBoletoPix and cardViewBoletoParcelasPix are both CardView; the declared local type
      // lets the generic result of findChildViewById be assigned without a cast.
      id = R.id.cardViewBoletoParcelasPix;
      CardView cardViewBoletoParcelasPix = ViewBindings.findChildViewById(rootView, id);
      if (cardViewBoletoParcelasPix == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.textResumoBoletoParcela;
      TextView textResumoBoletoParcela = ViewBindings.findChildViewById(rootView, id);
      if (textResumoBoletoParcela == null) {
        break missingId;
      }

      // textView, textView10 and textView9 are distinct ids looked up like the rest; the lookup
      // order here puts textView10 before textView9, and that order decides which one is reported
      // when views are missing.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.textViewBoletoTaxaPix;
      TextView textViewBoletoTaxaPix = ViewBindings.findChildViewById(rootView, id);
      if (textViewBoletoTaxaPix == null) {
        break missingId;
      }

      id = R.id.textViewBoletoValorPix;
      TextView textViewBoletoValorPix = ViewBindings.findChildViewById(rootView, id);
      if (textViewBoletoValorPix == null) {
        break missingId;
      }

      id = R.id.textViewBoletoVencimentoPix;
      TextView textViewBoletoVencimentoPix = ViewBindings.findChildViewById(rootView, id);
      if (textViewBoletoVencimentoPix == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after all lookups
      // succeeded, instead of the missing-view exception.
      return new ActivityPixBoletoBinding((RelativeLayout) rootView, buttonBoletoPagarPix,
          cardBoletoPix, cardBoletoText1Pix, cardBoletoText2Pix, cardViewBoletoParcelasPix, divider2,
          textResumoBoletoParcela, textView, textView10, textView9, textViewBoletoTaxaPix,
          textViewBoletoValorPix, textViewBoletoVencimentoPix);
    }
    // This point is reached only via break; getResourceName gives id in package:type/entry form,
    // which is appended to the fixed prefix of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
