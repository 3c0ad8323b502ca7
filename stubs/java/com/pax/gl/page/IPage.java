/* Stand-in for the PAX GL page library (com.pax.gl.page, terminal A900): only what this project calls. */
package com.pax.gl.page;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public interface IPage {
    enum EAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    interface ILine {
        interface IUnit {
            void setAlign(EAlign align);

            void setText(String text);
        }

        ILine addUnit(Bitmap bitmap, EAlign align);

        ILine addUnit(String text, int fontSize, EAlign align, int weight);

        ILine addUnit(String text, int fontSize);
    }

    void setTypefaceObj(Typeface typeface);

    ILine addLine();

    ILine.IUnit createUnit();
}
