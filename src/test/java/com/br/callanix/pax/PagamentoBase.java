package com.br.callanix.pax;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import br.com.jalnevel.utils.BarcodeFunctions;
import br.com.jalnevel.utils.DadosGlobais;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.pax.neptunelite.api.TerminalPrinter;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextView;

/** The app's session (SessaoApp) plus what the payment screens need: bills of stubs/backend-data.json, the typed
 *  line, the latest dialog's text and the text of the printed receipt. */
@Config(shadows = PagamentoBase.TextoDesenhado.class)
abstract class PagamentoBase extends SessaoApp {
    /** EDP R$ 154,32 and an EDP bill the backend holds as paid. */
    static final String CONTA_EDP = "83620000001543201382026120500012345678901234";
    static final String CONTA_PAGA = "83680000000981001382026110500012345678901234";

    /** The receipt goes to the printer as a bitmap of its layout: this keeps the text each TextView draws. */
    @Implements(TextView.class)
    public static class TextoDesenhado extends ShadowTextView {
        /**
         * Static, so it outlives each shadow instance; imprimir clears it before each print.
         */
        static final List<String> textos = new ArrayList<>();
        @RealObject TextView real;

        @Filter
        protected void onDraw(Canvas canvas) {
            // Recorded in draw order, so the joined text follows the layout of the receipt.
            textos.add(real.getText().toString());
        }
    }

    /** Prints the receipt (button "Imprimir") and gives the text drawn into the printed bitmap. */
    static String imprimir(ImpressaoFinal tela) {
        // Cleared first so only the text of this print is returned.
        TextoDesenhado.textos.clear();
        tela.findViewById(R.id.buttonImpressaoFinal).performClick();
        assertTrue("nada impresso", TerminalPrinter.lastPrintout().contains("WWW.RECIBOS.EXAMPLE"));
        // Joined with line breaks, so a contains() check can match a whole printed line.
        return String.join("\n", TextoDesenhado.textos);
    }

    static String linha(String codigoDeBarras) {
        // The payment screens receive the line from this conversion in barCode, not the 44-digit
        // bar code.
        return BarcodeFunctions.Companion.validaCodBar(codigoDeBarras);
    }

    /** Text of the latest dialog (SweetAlert content or AlertDialog message). */
    static String mensagem() {
        Dialog d = dialogo();
        if (d instanceof SweetAlertDialog) {
            return ((SweetAlertDialog) d).getContentText();
        }
        // A dialog with no standard message view gives "", not a null.
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Opens a payment screen with the Intent gotoWindowPagar builds, the payment type chosen before. */
    static <T extends AppCompatActivity> T abrir(Class<T> tela, String tipoPagamento, String codigoDeBarras) {
        // The session type must agree with the Intent extra; the screens read both.
        DadosGlobais.Companion.init(RuntimeEnvironment.getApplication()).gravarDadoShared("tipoPagamento", tipoPagamento);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tela)
                .putExtra("barCode", linha(codigoDeBarras)).putExtra("tipoPagamento", tipoPagamento);
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Types the 48-digit line in the four blocks of "Digitar código" and continues. */
    static void digitarLinha(EscolherComoPagar tela, String linha) {
        tela.findViewById(R.id.btnDigitarCodBar).performClick();
        Dialog d = dialogo();
        // Four blocks of 12 digits make the 48: block i takes characters 12·i to 12·i+11, e.g.
        // block 2 is 24–35. A shorter line makes substring throw.
        int[] blocos = {R.id.digitarCodbar1, R.id.digitarCodbar2, R.id.digitarCodbar3, R.id.digitarCodbar4};
        for (int i = 0; i < 4; i++) {
            ((EditText) d.findViewById(blocos[i])).setText(linha.substring(i * 12, i * 12 + 12));
        }
        d.findViewById(R.id.digitarCodbarDialogContinuar).performClick();
    }
}
