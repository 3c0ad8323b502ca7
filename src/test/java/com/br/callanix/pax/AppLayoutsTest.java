package com.br.callanix.pax;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;
import com.br.callanix.pax.databinding.*;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every app layout inflates under the app theme and holds the views (ids and types) its binding class binds. */
@RunWith(RobolectricTestRunner.class)
public class AppLayoutsTest {

    /**
     * Needs no network and no stub servers, so a broken layout fails here, apart from the payment
     * flows.
     */
    @Test
    public void everyBindingInflatesItsLayout() {
        // The setup() activity supplies the theme, so attributes the layouts take from it resolve
        // during inflation.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each layout with a binding class belongs here; one left out is never inflated by this
        // test.
        List<Function<LayoutInflater, ViewBinding>> bindings = Arrays.asList(
                ActivityMainBinding::inflate, ActivityTipoPagamentoBinding::inflate,
                ActivityDigitarCpfBinding::inflate, ActivityEscolherComoPagarBinding::inflate,
                ActivityLerCodigoDeBarrasBinding::inflate, ActivityCodigoDeBarrasLidoBinding::inflate,
                ActivityPagarComDinheiroBinding::inflate, ActivityPagarComPixBinding::inflate,
                ActivityImpressaoFinalBinding::inflate, ActivityListFaturasCesanBinding::inflate,
                ActivityBoletoCdBinding::inflate, ActivityPixBoletoBinding::inflate,
                BottomSheetParcelasBinding::inflate, LayoutComprovanteBinding::inflate,
                LayoutComprovanteboletoBinding::inflate);
        for (Function<LayoutInflater, ViewBinding> inflate : bindings) {
            inflate.apply(inflater); // bind() throws on a missing id or a view of another type
        }
        // layouts without a binding class that the code casts as a whole
        assertTrue(inflater.inflate(R.layout.layout_comprovantecash, null) instanceof LinearLayout);
        assertTrue(inflater.inflate(R.layout.parcelaspinner, null) instanceof TextView);
    }
}
