/*
 * Binds the views of the layout_comprovante layout to typed fields so callers reach its one
 * ImageView and 26 TextViews without their own findViewById calls. Control runs from either
 * inflate overload into bind, which looks up every child by id and only then calls the private
 * constructor, so a binding object exists only when all 27 child views were found. The fields are
 * final and set once, the object holds no other state, and each inflate or bind call builds a new
 * instance around the views it is given.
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
 * Implements ViewBinding so code that handles any binding can reach this layout through getRoot();
 * every public field refers to a view inside that root.
 */
public final class LayoutComprovanteBinding implements ViewBinding {
  /**
   * Holds the view bind received; bind casts it to LinearLayout, so a layout whose top-level view
   * is another class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only ImageView held here; every other public field is a TextView.
   */
  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView recibo1Autenticacao;

  @NonNull
  public final TextView recibo1Autorizacao;

  @NonNull
  public final TextView recibo1Bandeira;

  @NonNull
  public final TextView recibo1Cartao;

  @NonNull
  public final TextView recibo1CesanMatricula;

  @NonNull
  public final TextView recibo1CesanParcelamento;

  @NonNull
  public final TextView recibo1Codbar1;

  @NonNull
  public final TextView recibo1Codbar2;

  @NonNull
  public final TextView recibo1DataHora;

  /**
   * recibo1DescJuros and recibo1DescJuros1 are two separate views looked up by two different ids,
   * not one view under two names.
   */
  @NonNull
  public final TextView recibo1DescJuros;

  @NonNull
  public final TextView recibo1DescJuros1;

  @NonNull
  public final TextView recibo1Documento;

  @NonNull
  public final TextView recibo1Empresa;

  @NonNull
  public final TextView recibo1FormaPagto;

  @NonNull
  public final TextView recibo1JurosCartao;

  @NonNull
  public final TextView recibo1Nsu;

  @NonNull
  public final TextView recibo1Parcelas;

  @NonNull
  public final TextView recibo1TaxaServico;

  @NonNull
  public final TextView recibo1TextCallaNix;

  @NonNull
  public final TextView recibo1TextAut;

  @NonNull
  public final TextView recibo1TipoPagto;

  @NonNull
  public final TextView recibo1TxtComprovante;

  @NonNull
  public final TextView recibo1ValorFatura;

  @NonNull
  public final TextView recibo1ValorParcelas;

  @NonNull
  public final TextView recibo1ValorTotal;

  @NonNull
  public final TextView textViewEmail1;

  /**
   * Private and called only from bind after every lookup succeeded, so none of its arguments is
   * null; each is stored unchanged in the field of the same name.
   */
  private LayoutComprovanteBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView2,
      @NonNull TextView recibo1Autenticacao, @NonNull TextView recibo1Autorizacao,
      @NonNull TextView recibo1Bandeira, @NonNull TextView recibo1Cartao,
      @NonNull TextView recibo1CesanMatricula, @NonNull TextView recibo1CesanParcelamento,
      @NonNull TextView recibo1Codbar1, @NonNull TextView recibo1Codbar2,
      @NonNull TextView recibo1DataHora, @NonNull TextView recibo1DescJuros,
      @NonNull TextView recibo1DescJuros1, @NonNull TextView recibo1Documento,
      @NonNull TextView recibo1Empresa, @NonNull TextView recibo1FormaPagto,
      @NonNull TextView recibo1JurosCartao, @NonNull TextView recibo1Nsu,
      @NonNull TextView recibo1Parcelas, @NonNull TextView recibo1TaxaServico,
      @NonNull TextView recibo1TextCallaNix, @NonNull TextView recibo1TextAut,
      @NonNull TextView recibo1TipoPagto, @NonNull TextView recibo1TxtComprovante,
      @NonNull TextView recibo1ValorFatura, @NonNull TextView recibo1ValorParcelas,
      @NonNull TextView recibo1ValorTotal, @NonNull TextView textViewEmail1) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.recibo1Autenticacao = recibo1Autenticacao;
    this.recibo1Autorizacao = recibo1Autorizacao;
    this.recibo1Bandeira = recibo1Bandeira;
    this.recibo1Cartao = recibo1Cartao;
    this.recibo1CesanMatricula = recibo1CesanMatricula;
    this.recibo1CesanParcelamento = recibo1CesanParcelamento;
    this.recibo1Codbar1 = recibo1Codbar1;
    this.recibo1Codbar2 = recibo1Codbar2;
    this.recibo1DataHora = recibo1DataHora;
    this.recibo1DescJuros = recibo1DescJuros;
    this.recibo1DescJuros1 = recibo1DescJuros1;
    this.recibo1Documento = recibo1Documento;
    this.recibo1Empresa = recibo1Empresa;
    this.recibo1FormaPagto = recibo1FormaPagto;
    this.recibo1JurosCartao = recibo1JurosCartao;
    this.recibo1Nsu = recibo1Nsu;
    this.recibo1Parcelas = recibo1Parcelas;
    this.recibo1TaxaServico = recibo1TaxaServico;
    this.recibo1TextCallaNix = recibo1TextCallaNix;
    this.recibo1TextAut = recibo1TextAut;
    this.recibo1TipoPagto = recibo1TipoPagto;
    this.recibo1TxtComprovante = recibo1TxtComprovante;
    this.recibo1ValorFatura = recibo1ValorFatura;
    this.recibo1ValorParcelas = recibo1ValorParcelas;
    this.recibo1ValorTotal = recibo1ValorTotal;
    this.textViewEmail1 = textViewEmail1;
  }

  /**
   * Returns the very view passed to bind, not a new inflation, so it is the view to place in a
   * hierarchy to show the layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a parent, and nothing is
   * attached; the caller must add getRoot() somewhere itself.
   */
  @NonNull
  public static LayoutComprovanteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutComprovanteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams for the root from parent
    // without adding it; asking inflate to attach would make it return parent instead of the
    // inflated root, and bind would then be handed the wrong view.
    View root = inflater.inflate(R.layout.layout_comprovante, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it;
    // attaching happens before bind, so a failing bind still leaves the view added.
    if (attachToParent) {
      parent.addView(root);
    }
    // An inflated layout that lacks any required child ends here with the exception bind throws.
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout, and is also where both inflate overloads
   * end.
   */
  @NonNull
  public static LayoutComprovanteBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    // The block exits in two ways: the return at its end once all lookups succeed, or a break that
    // jumps past it with id still holding the id that failed. For example, if recibo1Bandeira is
    // absent, the first three lookups pass, id is set to R.id.recibo1Bandeira, the check breaks,
    // and the message names that id; no later id is looked up.
    missingId: {
      id = R.id.imageView2;
      // findChildViewById returns null when no view below rootView has this id; its generic result
      // takes the declared type, so a view of another class with this id throws ClassCastException
      // instead of breaking.
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.recibo1Autenticacao;
      TextView recibo1Autenticacao = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Autenticacao == null) {
        break missingId;
      }

      id = R.id.recibo1Autorizacao;
      TextView recibo1Autorizacao = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Autorizacao == null) {
        break missingId;
      }

      id = R.id.recibo1Bandeira;
      TextView recibo1Bandeira = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Bandeira == null) {
        break missingId;
      }

      id = R.id.recibo1Cartao;
      TextView recibo1Cartao = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Cartao == null) {
        break missingId;
      }

      id = R.id.recibo1CesanMatricula;
      TextView recibo1CesanMatricula = ViewBindings.findChildViewById(rootView, id);
      if (recibo1CesanMatricula == null) {
        break missingId;
      }

      id = R.id.recibo1CesanParcelamento;
      TextView recibo1CesanParcelamento = ViewBindings.findChildViewById(rootView, id);
      if (recibo1CesanParcelamento == null) {
        break missingId;
      }

      id = R.id.recibo1Codbar1;
      TextView recibo1Codbar1 = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Codbar1 == null) {
        break missingId;
      }

      id = R.id.recibo1Codbar2;
      TextView recibo1Codbar2 = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Codbar2 == null) {
        break missingId;
      }

      id = R.id.recibo1DataHora;
      TextView recibo1DataHora = ViewBindings.findChildViewById(rootView, id);
      if (recibo1DataHora == null) {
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

      id = R.id.recibo1Documento;
      TextView recibo1Documento = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Documento == null) {
        break missingId;
      }

      id = R.id.recibo1Empresa;
      TextView recibo1Empresa = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Empresa == null) {
        break missingId;
      }

      id = R.id.recibo1FormaPagto;
      TextView recibo1FormaPagto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1FormaPagto == null) {
        break missingId;
      }

      id = R.id.recibo1JurosCartao;
      TextView recibo1JurosCartao = ViewBindings.findChildViewById(rootView, id);
      if (recibo1JurosCartao == null) {
        break missingId;
      }

      id = R.id.recibo1Nsu;
      TextView recibo1Nsu = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Nsu == null) {
        break missingId;
      }

      id = R.id.recibo1Parcelas;
      TextView recibo1Parcelas = ViewBindings.findChildViewById(rootView, id);
      if (recibo1Parcelas == null) {
        break missingId;
      }

      id = R.id.recibo1TaxaServico;
      TextView recibo1TaxaServico = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TaxaServico == null) {
        break missingId;
      }

      id = R.id.recibo1TextCallaNix;
      TextView recibo1TextCallaNix = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TextCallaNix == null) {
        break missingId;
      }

      id = R.id.recibo1TextAut;
      TextView recibo1TextAut = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TextAut == null) {
        break missingId;
      }

      id = R.id.recibo1TipoPagto;
      TextView recibo1TipoPagto = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TipoPagto == null) {
        break missingId;
      }

      id = R.id.recibo1TxtComprovante;
      TextView recibo1TxtComprovante = ViewBindings.findChildViewById(rootView, id);
      if (recibo1TxtComprovante == null) {
        break missingId;
      }

      id = R.id.recibo1ValorFatura;
      TextView recibo1ValorFatura = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ValorFatura == null) {
        break missingId;
      }

      id = R.id.recibo1ValorParcelas;
      TextView recibo1ValorParcelas = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ValorParcelas == null) {
        break missingId;
      }

      id = R.id.recibo1ValorTotal;
      TextView recibo1ValorTotal = ViewBindings.findChildViewById(rootView, id);
      if (recibo1ValorTotal == null) {
        break missingId;
      }

      id = R.id.textViewEmail1;
      TextView textViewEmail1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmail1 == null) {
        break missingId;
      }

      // Reached only when all 27 lookups returned views; the cast to LinearLayout is the only
      // check made on rootView itself.
      return new LayoutComprovanteBinding((LinearLayout) rootView, imageView2, recibo1Autenticacao,
          recibo1Autorizacao, recibo1Bandeira, recibo1Cartao, recibo1CesanMatricula,
          recibo1CesanParcelamento, recibo1Codbar1, recibo1Codbar2, recibo1DataHora,
          recibo1DescJuros, recibo1DescJuros1, recibo1Documento, recibo1Empresa, recibo1FormaPagto,
          recibo1JurosCartao, recibo1Nsu, recibo1Parcelas, recibo1TaxaServico,
          recibo1TextCallaNix, recibo1TextAut, recibo1TipoPagto, recibo1TxtComprovante,
          recibo1ValorFatura, recibo1ValorParcelas, recibo1ValorTotal, textViewEmail1);
    }
    // getResourceName turns the failing integer id into its package:type/entry name, so the
    // message shows a readable resource name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as an unchecked NullPointerException, so callers need no throws clause but see a
    // crash if the layout and this class disagree.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
