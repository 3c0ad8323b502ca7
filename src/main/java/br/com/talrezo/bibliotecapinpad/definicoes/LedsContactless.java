/*
 * Turns a list of lit LED values into a fixed four-slot array, where slot i holds 1 << i if that
 * value was lit and 0 otherwise, so the slots follow the order blue, yellow, green, red.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

import java.util.Arrays;
import java.util.List;

public class LedsContactless {

    public static final int LED_AMARELO = 2;
    public static final int LED_AZUL = 1;
    public static final int LED_VERDE = 4;
    public static final int LED_VERMELHO = 8;

    private List<Integer> ledsAcesos;

    private static final int QTDE_LEDS = 4;

    public LedsContactless(Integer[] ledsAcesos) {
        this.ledsAcesos = Arrays.asList(ledsAcesos);
    }

    //Retorna, por posição, o valor de cada LED aceso (0 se apagado).
    public int[] checaLedsAcesos() {
        // Example: lit {8, 2} gives [0, 2, 0, 8]; any value other than 1, 2, 4 or 8 is ignored.
        int[] leds = new int[]{0,0,0,0};
        for(int i = 0; i < QTDE_LEDS; i++) {
            int led = 1 << i;
            if(ledsAcesos.contains(led)) {
                leds[i] = led;
            }
        }
        return leds;
    }
}
