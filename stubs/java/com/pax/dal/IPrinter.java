/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    void init() throws PrinterDevException;

    int getStatus() throws PrinterDevException;

    int start() throws PrinterDevException;

    void step(int pixels) throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    void invert(boolean invert) throws PrinterDevException;

    void printStr(String text, String charset) throws PrinterDevException;

    void printBitmap(Bitmap bitmap) throws PrinterDevException;

    void fontSet(EFontTypeAscii asciiFont, EFontTypeExtCode extCodeFont) throws PrinterDevException;
}
