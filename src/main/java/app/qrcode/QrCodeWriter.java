/*
 * Encodes text as a QR code and scales the result into an output at least as large as the
 * requested size. Method a checks the contents, the format, the dimensions and the hint values,
 * then passes the contents, error-correction level and hints to qd.c_2.n. It hands that result and
 * the margin to renderBitmap, which centers the code and turns each set cell into a square block.
 */
package app.qrcode;

import ed.c_2;
import ed.g_2;
import ed.h_2;

import hd.b_2;

import java.util.Map;

import qd.f_2;

public final class QrCodeWriter implements g_2 {
    /**
     * The scale is the largest whole factor at which the code, plus quietZone cells on every side,
     * fits both axes, and the leftover space is split evenly as padding. For qrWidth 21, quietZone
     * 4 and a 200x200 request: 21+8=29, multiple=min(200/29, 200/29)=6, and
     * leftPadding=(200-126)/2=37.
     */
    private static b_2 renderBitmap(f_2 qrCode, int width, int height, int quietZone) {
        qd.b_2 input = qrCode.a();
        if (input == null) {
            throw new IllegalStateException();
        } else {
            int qrWidth = input.e();
            int qrHeight = input.d();
            int qrWidthWithQuiet = qrWidth + (quietZone << 1);
            int qrHeightWithQuiet = qrHeight + (quietZone << 1);
            // A request smaller than the code plus its margin is raised to that size, so in the
            // example above a width of 0 becomes 29 with multiple 1.
            int outputWidth = Math.max(width, qrWidthWithQuiet);
            int outputHeight = Math.max(height, qrHeightWithQuiet);
            int multiple = Math.min(outputWidth / qrWidthWithQuiet, outputHeight / qrHeightWithQuiet);
            int leftPadding = (outputWidth - qrWidth * multiple) / 2;
            int topPadding = (outputHeight - qrHeight * multiple) / 2;
            b_2 output = new b_2(outputWidth, outputHeight);
            int inputY = 0;

            for(int outputY = topPadding; inputY < qrHeight; outputY += multiple) {
                int inputX = 0;

                for(int outputX = leftPadding; inputX < qrWidth; outputX += multiple) {
                    if (input.b(inputX, inputY) == 1) {
                        output.m(outputX, outputY, multiple, multiple);
                    }

                    ++inputX;
                }

                ++inputY;
            }

            return output;
        }
    }

    @Override
    public b_2 a(String contents, ed.a_2 format, int width, int height, Map hints) throws h_2 {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != ed.a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + String.valueOf(format));
        } else if (width >= 0 && height >= 0) {
            // The defaults are level L and a four-cell margin. Hint values are read through
            // toString, so valueOf or parseInt throws on text it cannot parse.
            pd.a_2 errorCorrectionLevel = pd.a_2.L;
            int quietZone = 4;
            if (hints != null) {
                if (hints.containsKey(c_2.ERROR_CORRECTION)) {
                    errorCorrectionLevel = pd.a_2.valueOf(hints.get(c_2.ERROR_CORRECTION).toString());
                }

                if (hints.containsKey(c_2.MARGIN)) {
                    quietZone = Integer.parseInt(hints.get(c_2.MARGIN).toString());
                }
            }

            f_2 code = qd.c_2.n(contents, errorCorrectionLevel, hints);
            return renderBitmap(code, width, height, quietZone);
        } else {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
    }
}
