/*
 * Binds the views of the layout_comprovanteboleto layout to typed fields: one ImageView and 25
 * TextViews, including recibo1ValorOriginalBoleto, which the other binding lacks. Each inflate
 * overload inflates the layout and passes its root to bind, which fetches every child by id in
 * field order and constructs the binding only when none is missing; otherwise it throws naming the
 * first missing id. Most ids carry a Boleto suffix, but imageView2, recibo1DescJuros,
 * recibo1DescJuros1, recibo1TextCallaNix, recibo1TxtComprovante and textViewEmail1 use the same
 * R.id constants as LayoutComprovanteBinding, so renaming one of those ids in a layout affects
 * lookups in both classes.
 */
package com.br.callanix.pax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.br.callanix.pax.R;

/**
 * Implements ViewBinding, so getRoot() gives generic code the top view; each public field is a
 * final reference to a child under that root.
 */
public final class LayoutComprovanteboletoBinding implements ViewBinding {
  /**
   * The view bind was called with, narrowed to LinearLayout; a root of any other class makes bind
   * throw ClassCastException before the constructor runs.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by R.id.imageView2, the same constant the other binding uses, and the only
   * non-TextView field here.
   */
  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView recibo1AutenticacaoBoleto;

  @NonNull
  public final TextView recibo1AutorizacaoBoleto;

  @NonNull
  public final TextView recibo1BandeiraBoleto;

  @NonNull
  public final TextView recibo1CartaoBoleto;

  @NonNull
  public final TextView recibo1Codbar1Boleto;

  @NonNull
  public final TextView recibo1Codbar2Boleto;

  @NonNull
  public final TextView recibo1DataHoraBoleto;

  /**
   * Unlike its neighbours this id has no Boleto suffix; it and recibo1DescJuros1 are two distinct
   * views.
   */
  @NonNull
  public final TextView recibo1DescJuros;

  @NonNull
  public final TextView recibo1DescJuros1;

  @NonNull
  public final TextView recibo1DocumentoBoleto;

  @NonNull
  public final TextView recibo1EmpresaBoleto;

  @NonNull
  public final TextView recibo1FormaPagtoBoleto;

  @NonNull
  public final TextView recibo1JurosCartaoBoleto;

  @NonNull
  public final TextView recibo1NsuBoleto;

  @NonNull
  public final TextView recibo1ParcelasBoleto;

  @NonNull
  public final TextView recibo1TaxaServicoBoleto;

  @NonNull
  public final TextView recibo1TextCallaNix;

  @NonNull
  public final TextView recibo1TextAutBoleto;

  @NonNull
  public final TextView recibo1TipoPagtoBoleto;

  @NonNull
  public final TextView recibo1TxtComprovante;

  @NonNull
  public final TextView recibo1ValorFaturaBoleto;

  /**
   * The one field with no counterpart in LayoutComprovanteBinding, so code that fills both layouts
   * must handle it separately.
   */
  @NonNull
  public final TextView recibo1ValorOriginalBoleto;

  @NonNull
  public final TextView recibo1ValorParcelasBoleto;

  @NonNull
  public final TextView recibo1ValorTotalBoleto;

  @NonNull
  public final TextView textViewEmail1;

  /**
   * Private, so instances come only from bind, which passes it 26 views that all passed a null
   * check; the order of parameters must match the order of arguments there, since most share the
   * TextView type and a swap would still compile.
   */
  private LayoutComprovanteboletoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView2, @NonNull TextView recibo1AutenticacaoBoleto,
      @NonNull TextView recibo1AutorizacaoBoleto, @NonNull TextView recibo1BandeiraBoleto,
      @NonNull TextView recibo1CartaoBoleto, @NonNull TextView recibo1Codbar1Boleto,
      @NonNull TextView recibo1Codbar2Boleto, @NonNull TextView recibo1DataHoraBoleto,
      @NonNull TextView recibo1DescJuros, @NonNull TextView recibo1DescJuros1,
      @NonNull TextView recibo1DocumentoBoleto, @NonNull TextView recibo1EmpresaBoleto,
      @NonNull TextView recibo1FormaPagtoBoleto, @NonNull TextView recibo1JurosCartaoBoleto,
      @NonNull TextView recibo1NsuBoleto, @NonNull TextView recibo1ParcelasBoleto,
      @NonNull TextView recibo1TaxaServicoBoleto, @NonNull TextView recibo1TextCallaNix,
      @NonNull TextView recibo1TextAutBoleto, @NonNull TextView recibo1TipoPagtoBoleto,
      @NonNull TextView recibo1TxtComprovante, @NonNull TextView recibo1ValorFaturaBoleto,
      @NonNull TextView recibo1ValorOriginalBoleto, @NonNull TextView recibo1ValorParcelasBoleto,
      @NonNull TextView recibo1ValorTotalBoleto, @NonNull TextView textViewEmail1) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.recibo1AutenticacaoBoleto = recibo1AutenticacaoBoleto;
    this.recibo1AutorizacaoBoleto = recibo1AutorizacaoBoleto;
    this.recibo1BandeiraBoleto = recibo1BandeiraBoleto;
    this.recibo1CartaoBoleto = recibo1CartaoBoleto;
    this.recibo1Codbar1Boleto = recibo1Codbar1Boleto;
    this.recibo1Codbar2Boleto = recibo1Codbar2Boleto;
    this.recibo1DataHoraBoleto = recibo1DataHoraBoleto;
    this.recibo1DescJuros = recibo1DescJuros;
    this.recibo1DescJuros1 = recibo1DescJuros1;
    this.recibo1DocumentoBoleto = recibo1DocumentoBoleto;
    this.recibo1EmpresaBoleto = recibo1EmpresaBoleto;
    this.recibo1FormaPagtoBoleto = recibo1FormaPagtoBoleto;
    this.recibo1JurosCartaoBoleto = recibo1JurosCartaoBoleto;
    this.recibo1NsuBoleto = recibo1NsuBoleto;
    this.recibo1ParcelasBoleto = recibo1ParcelasBoleto;
    this.recibo1TaxaServicoBoleto = recibo1TaxaServicoBoleto;
    this.recibo1TextCallaNix = recibo1TextCallaNix;
    this.recibo1TextAutBoleto = recibo1TextAutBoleto;
    this.recibo1TipoPagtoBoleto = recibo1TipoPagtoBoleto;
    this.recibo1TxtComprovante = recibo1TxtComprovante;
    this.recibo1ValorFaturaBoleto = recibo1ValorFaturaBoleto;
    this.recibo1ValorOriginalBoleto = recibo1ValorOriginalBoleto;
    this.recibo1ValorParcelasBoleto = recibo1ValorParcelasBoleto;
    this.recibo1ValorTotalBoleto = recibo1ValorTotalBoleto;
    this.textViewEmail1 = textViewEmail1;
  }

  /**
   * Returns the stored LinearLayout itself, the same object bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root is left detached and without
   * LayoutParams from any parent.
   */
  @NonNull
  public static LayoutComprovanteboletoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutComprovanteboletoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach: with attach set it would return parent rather than the
    // inflated root, and bind would search the wrong view; passing parent still lets LayoutParams
    // for the root be built from it.
    View root = inflater.inflate(R.layout.layout_comprovanteboleto, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException, so callers
    // must supply a parent whenever they ask for attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attaching, so if a child is missing the root has already been
    // added to parent when bind throws.
    return bind(root);
  }

  /**
   * Both inflate overloads end here; callers may also pass a view they inflated from
   * layout_comprovanteboleto themselves.
   */
  @NonNull
  public static LayoutComprovanteboletoBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    // Each step sets id before its lookup so a break carries the failing id out of the block; the
    // closing return is reached only if no break fired. For example, with recibo1NsuBoleto
    // missing, 14 lookups succeed, id becomes R.id.recibo1NsuBoleto, and later ids such as
    // recibo1ParcelasBoleto are never checked.
    missingId: {
      id = R.id.imageView2;
      // The generic return of findChildViewById is typed by this declaration, so a view found
      // under this id that is not an ImageView throws ClassCastException, not the missing-view
      // error.
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.recibo1AutenticacaoBoleto;
      TextView recibo1AutenticacaoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1AutenticacaoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1AutorizacaoBoleto;
      TextView recibo1AutorizacaoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1AutorizacaoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1BandeiraBoleto;
      TextView recibo1BandeiraBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1BandeiraBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1CartaoBoleto;
      TextView recibo1CartaoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1CartaoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1Codbar1Boleto;
      TextView recibo1Codbar1Boleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Codbar1Boleto == null) {
        break missingId;
      }

      id = R.id.recibo1Codbar2Boleto;
      TextView recibo1Codbar2Boleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Codbar2Boleto == null) {
        break missingId;
      }

      id = R.id.recibo1DataHoraBoleto;
      TextView recibo1DataHoraBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1DataHoraBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1DescJuros;
      TextView recibo1DescJuros = ViewBindings.findChildViewById(rootView, id);
      if (recibo1DescJuros == null) {
        break missingId;
      }

      id = R.id.recibo1DescJuros1;
      TextView recibo1DescJuros1 = ViewBindings.findChildViewById(rootView, id);
      if (recibo1DescJuros1 == null) {
        break missingId;
      }

      id = R.id.recibo1DocumentoBoleto;
      TextView recibo1DocumentoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1DocumentoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1EmpresaBoleto;
      TextView recibo1EmpresaBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1EmpresaBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1FormaPagtoBoleto;
      TextView recibo1FormaPagtoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1FormaPagtoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1JurosCartaoBoleto;
      TextView recibo1JurosCartaoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1JurosCartaoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1NsuBoleto;
      TextView recibo1NsuBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1NsuBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1ParcelasBoleto;
      TextView recibo1ParcelasBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ParcelasBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1TaxaServicoBoleto;
      TextView recibo1TaxaServicoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TaxaServicoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1TextCallaNix;
      TextView recibo1TextCallaNix = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TextCallaNix == null) {
        break missingId;
      }

      id = R.id.recibo1TextAutBoleto;
      TextView recibo1TextAutBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TextAutBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1TipoPagtoBoleto;
      TextView recibo1TipoPagtoBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TipoPagtoBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1TxtComprovante;
      TextView recibo1TxtComprovante = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TxtComprovante == null) {
        break missingId;
      }

      id = R.id.recibo1ValorFaturaBoleto;
      TextView recibo1ValorFaturaBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ValorFaturaBoleto == null) {
        break missingId;
      }

      // The only lookup with no counterpart in LayoutComprovanteBinding.bind, so this layout must
      // define recibo1ValorOriginalBoleto or every bind fails here.
      id = R.id.recibo1ValorOriginalBoleto;
      TextView recibo1ValorOriginalBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ValorOriginalBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1ValorParcelasBoleto;
      TextView recibo1ValorParcelasBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ValorParcelasBoleto == null) {
        break missingId;
      }

      id = R.id.recibo1ValorTotalBoleto;
      TextView recibo1ValorTotalBoleto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ValorTotalBoleto == null) {
        break missingId;
      }

      id = R.id.textViewEmail1;
      TextView textViewEmail1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmail1 == null) {
        break missingId;
      }

      // All 26 child lookups succeeded; the cast of rootView to LinearLayout happens only now,
      // after the children were found.
      return new LayoutComprovanteboletoBinding((LinearLayout) rootView, imageView2,
          recibo1AutenticacaoBoleto, recibo1AutorizacaoBoleto, recibo1BandeiraBoleto,
          recibo1CartaoBoleto, recibo1Codbar1Boleto, recibo1Codbar2Boleto, recibo1DataHoraBoleto,
          recibo1DescJuros, recibo1DescJuros1, recibo1DocumentoBoleto, recibo1EmpresaBoleto,
          recibo1FormaPagtoBoleto, recibo1JurosCartaoBoleto, recibo1NsuBoleto,
          recibo1ParcelasBoleto, recibo1TaxaServicoBoleto, recibo1TextCallaNix,
          recibo1TextAutBoleto, recibo1TipoPagtoBoleto, recibo1TxtComprovante,
          recibo1ValorFaturaBoleto, recibo1ValorOriginalBoleto, recibo1ValorParcelasBoleto,
          recibo1ValorTotalBoleto, textViewEmail1);
    }
    // Converts the integer id held at the break into its full resource name, so the message names
    // the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so a mismatch between the layout file and this class
    // shows up at bind time instead of later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
