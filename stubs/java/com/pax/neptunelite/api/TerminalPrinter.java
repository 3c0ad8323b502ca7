/* Stand-in for the PAX NeptuneLite device API (terminal A900): the thermal printer. It is always ready (status 0).
 * What is printed between init() and start() comes out on start(): each line goes to standard output and is appended
 * to the text file named by the system property pax.printer.file (default target/printer.txt); images print as a line
 * "[imagem WxH]". lastPrintout() gives the text of the last start(). */
package com.pax.neptunelite.api;

import android.graphics.Bitmap;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class TerminalPrinter implements IPrinter {
    private static String lastPrintout = "";
    private final StringBuilder page = new StringBuilder();

    public static synchronized String lastPrintout() {
        return lastPrintout;
    }

    @Override
    public synchronized void init() {
        page.setLength(0);
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int start() {
        String printout;
        synchronized (this) {
            printout = page.toString();
            page.setLength(0);
        }
        synchronized (TerminalPrinter.class) {
            lastPrintout = printout;
            File file = new File(System.getProperty("pax.printer.file", "target/printer.txt"));
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                for (String line : printout.split("\n")) {
                    System.out.println(line);
                    out.write(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void step(int pixels) {
    }

    @Override
    public void setGray(int level) {
    }

    @Override
    public void invert(boolean invert) {
    }

    @Override
    public synchronized void printStr(String text, String charset) {
        page.append(text);
    }

    @Override
    public synchronized void printBitmap(Bitmap bitmap) {
        page.append("[imagem ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
    }

    @Override
    public void fontSet(EFontTypeAscii asciiFont, EFontTypeExtCode extCodeFont) {
    }
}
