package com.github.barteksc.pdfviewer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.github.barteksc.pdfviewer.util.FitPolicy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PDFViewTest {

    /** The document's pages are drawn one under another at the view's width, each reported to the draw listener. */
    @Test
    public void drawsEveryPageOfTheDocumentItIsGiven() {
        PDFView view = new PDFView(RuntimeEnvironment.getApplication());
        List<String> drawn = new ArrayList<>();
        view.fromBytes(pdf(3)).pageFitPolicy(FitPolicy.WIDTH).fitEachPage(true)
                .onDraw((canvas, pageWidth, pageHeight, page) -> drawn.add(page + ":" + pageWidth + "x" + pageHeight))
                .load();
        // pages of 100x150 points shown 200 pixels wide: 300 pixels high each
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 900);
        Bitmap screen = Bitmap.createBitmap(200, 900, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));

        assertEquals("[0:200.0x300.0, 1:200.0x300.0, 2:200.0x300.0]", drawn.toString());
        // each page fills a red square at its bottom left corner, 20 to 70 pixels from the page's bottom
        assertEquals(Color.RED, screen.getPixel(30, 2 * 300 + 260));
        assertEquals(Color.WHITE, screen.getPixel(150, 2 * 300 + 100));
    }

    /** A PDF of the given number of pages of 100x150 points, each with a red 25-point square. */
    private static byte[] pdf(int pages) {
        String content = "1 0 0 rg 5 5 25 25 re f";
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 150] /Contents 3 0 R >>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
