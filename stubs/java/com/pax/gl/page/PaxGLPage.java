/* Stand-in for the PAX GL page library (com.pax.gl.page, terminal A900): only what this project calls. */
package com.pax.gl.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/** Lays each line's texts and images out top to bottom on a white bitmap of the width asked. */
public class PaxGLPage {
    private static PaxGLPage instance;

    public static synchronized PaxGLPage getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLPage();
        }
        return instance;
    }

    public IPage createPage() {
        return new Page();
    }

    public Bitmap pageToBitmap(IPage page, int width) {
        Page p = (Page) page;
        int height = 1;
        for (Line line : p.lines) {
            height += line.height();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(p.typeface);
        int top = 0;
        // Units are drawn left to right from x 0 with no wrapping, and alignment and weight are
        // never applied in this stub, whereas the PAX library positions each unit by them.
        for (Line line : p.lines) {
            int x = 0;
            for (Object unit : line.units) {
                if (unit instanceof Bitmap) {
                    canvas.drawBitmap((Bitmap) unit, x, top, paint);
                    x += ((Bitmap) unit).getWidth();
                } else {
                    Text text = (Text) unit;
                    paint.setTextSize(text.size);
                    canvas.drawText(text.text, x, top + text.size, paint);
                    x += (int) paint.measureText(text.text);
                }
            }
            top += line.height();
        }
        return bitmap;
    }

    private static class Text implements IPage.ILine.IUnit {
        String text = "";
        int size = 24;

        @Override
        public void setAlign(IPage.EAlign align) {
        }

        @Override
        public void setText(String text) {
            this.text = text;
        }
    }

    private static class Line implements IPage.ILine {
        final List<Object> units = new ArrayList<>();

        int height() {
            int height = 0;
            for (Object unit : units) {
                height = Math.max(height, unit instanceof Bitmap ? ((Bitmap) unit).getHeight() : ((Text) unit).size + 4);
            }
            return height;
        }

        @Override
        public IPage.ILine addUnit(Bitmap bitmap, IPage.EAlign align) {
            units.add(bitmap);
            return this;
        }

        @Override
        public IPage.ILine addUnit(String text, int fontSize, IPage.EAlign align, int weight) {
            return addUnit(text, fontSize);
        }

        @Override
        public IPage.ILine addUnit(String text, int fontSize) {
            Text unit = new Text();
            unit.setText(text);
            unit.size = fontSize;
            units.add(unit);
            return this;
        }
    }

    private static class Page implements IPage {
        final List<Line> lines = new ArrayList<>();
        Typeface typeface;

        @Override
        public void setTypefaceObj(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public IPage.ILine addLine() {
            Line line = new Line();
            lines.add(line);
            return line;
        }

        @Override
        public IPage.ILine.IUnit createUnit() {
            return new Text();
        }
    }
}
