/*
 * Prints a test page. When the printer status is 0, the printer is initialised, a bitmap rendered
 * with the PAX GL page library is printed, and start() runs the job. Any throwable is only logged,
 * and no status is returned to the caller.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.root.RalvelioSdk;

import com.pax.dal.IPrinter;
import com.pax.gl.page.IPage;
import com.pax.gl.page.PaxGLPage;

public class TestPrinterHelper extends BaseGeneralPrinterReceipt {

    public static void printTest(Context context) {
        try {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();

            int printerState = printer.getStatus();

            if (printerState == 0) {
                printer.init();

                printer.printBitmap(test(context));

                printer.start();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Renders a page into a bitmap 384 pixels wide, using the robotocondensed font resource. It
     * holds the logo on the left, the text "teste" on the right, and a line of newlines below
     * them.
     */
    private static Bitmap test(Context context) {
        // 1. Initialize an instance.
        PaxGLPage paxGLPage = PaxGLPage.getInstance(context);

        // 2. Create a presentation page.
        IPage page = paxGLPage.createPage();

        Typeface typeface = ResourcesCompat.getFont(context, R.font.robotocondensed);
        page.setTypefaceObj(typeface);

        // 3. Build here.
        IPage.ILine line2, line3;

        IPage.ILine.IUnit iUnit = page.createUnit();
        iUnit.setAlign(IPage.EAlign.CENTER);

        iUnit.setText("GLiPaxGlPage");

        line2 = page.addLine();

        line2
                .addUnit(BaseGeneralPrinterReceipt.loadLogoBitmap(context), IPage.EAlign.LEFT) // logo image, left aligned
                .addUnit("teste", 28, IPage.EAlign.RIGHT, 1); // text with font size 28, right aligned and weight is 1

        // The four newlines add blank space at the bottom of the rendered bitmap.
        line3 = page.addLine();
        line3.addUnit("\n\n\n\n", 20);

        // 4. Transform to a bitmap file.
        return paxGLPage.pageToBitmap(page, 384); // 384 is width.
    }

}
