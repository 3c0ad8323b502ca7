/*
 * Binds the bottom_sheet_parcelas layout, whose LinearLayout root contains a ListView. bind treats
 * the root itself as bottomSheetBoletoLayout and searches only for the list by id, so the one
 * possible missing-view failure concerns listViewBoletoParcelas.
 */
package com.br.callanix.pax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.br.callanix.pax.R;

public final class BottomSheetParcelasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView and getRoot, not a separate child view.
   */
  @NonNull
  public final LinearLayout bottomSheetBoletoLayout;

  @NonNull
  public final ListView listViewBoletoParcelas;

  private BottomSheetParcelasBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetBoletoLayout, @NonNull ListView listViewBoletoParcelas) {
    this.rootView = rootView;
    this.bottomSheetBoletoLayout = bottomSheetBoletoLayout;
    this.listViewBoletoParcelas = listViewBoletoParcelas;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetParcelasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetParcelasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches at most once, via the addView below; attachToParent true with a null parent throws
    // there.
    View root = inflater.inflate(R.layout.bottom_sheet_parcelas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetParcelasBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when the list exists.
      LinearLayout bottomSheetBoletoLayout = (LinearLayout) rootView;

      id = R.id.listViewBoletoParcelas;
      ListView listViewBoletoParcelas = ViewBindings.findChildViewById(rootView, id);
      if (listViewBoletoParcelas == null) {
        break missingId;
      }

      return new BottomSheetParcelasBinding((LinearLayout) rootView, bottomSheetBoletoLayout,
          listViewBoletoParcelas);
    }
    // With one lookup, the only id that can reach here is listViewBoletoParcelas, named in the
    // message by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
