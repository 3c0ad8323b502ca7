/*
 * Feeds keys one at a time into an EditText carrying the mask's listener, then checks the text for
 * inserted separators, dropped non-digits and deletion.
 */
package br.com.jalnevel.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskTest {

    /**
     * Appending one character per call makes the listener run after each key, as typing would,
     * rather than once for the whole string.
     */
    private static EditText digita(String mask, String teclas) {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(Mask.Companion.mask(mask, campo));
        for (char c : teclas.toCharArray()) {
            campo.append(String.valueOf(c));
        }
        return campo;
    }

    @Test
    public void mascaraInsereSeparadoresEAceitaSoDigitos() {
        // Twelve digits are offered to an eleven-slot mask, so the final digit finds no slot and
        // is dropped.
        EditText cpf = digita("###.###.###-##", "529982247250");
        assertEquals("529.982.247-25", cpf.getText().toString());
        // apagando: o separador que ficaria no fim sai junto
        cpf.getText().delete(cpf.length() - 1, cpf.length());
        cpf.getText().delete(cpf.length() - 1, cpf.length());
        assertEquals("529.982.247", cpf.getText().toString());

        assertEquals("1234", digita("####", "12a345").getText().toString());
    }
}
