/*
 * Presents a rectangle of a camera NV21 frame to ZXing as luminance bytes, read straight from the
 * Y plane at the start of the frame without conversion. The constructor checks that the crop fits
 * and can mirror it in place. getRow and getMatrix then copy rows out from the offset (y + top) *
 * dataWidth + left.
 */
package ru.zaltevio.mydss.sdk.v2.camera;

import com.google.zxing.LuminanceSource;

/**
 * Яркостный канал кадра YUV (NV21) камеры для ZXing: первые width*height байт кадра — это Y.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final byte[] yuvData;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                                    int width, int height, boolean reverseHorizontal) {
        super(width, height);
        // Only the far edges are checked: a 100-wide crop at left 600 in a 640-wide frame fails
        // because 700 > 640.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        if (reverseHorizontal) {
            // Mirrors each crop row inside the caller's array, so the frame buffer itself is
            // changed. rowStart begins at top * dataWidth + left, for example 2 * 640 + 10 = 1290.
            for (int y = 0, rowStart = top * dataWidth + left; y < height; y++, rowStart += dataWidth) {
                // Swaps bytes from both ends toward the middle: a row a b c d becomes d c b a, and
                // an odd middle byte stays where it is.
                for (int x1 = rowStart, x2 = rowStart + width - 1; x1 < x2; x1++, x2--) {
                    byte t = yuvData[x1];
                    yuvData[x1] = yuvData[x2];
                    yuvData[x2] = t;
                }
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // The caller's buffer is reused when it is large enough; otherwise a new one is allocated
        // and returned.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(yuvData, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        // Always a fresh array of exactly width * height bytes, rows packed without the frame's
        // stride.
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuvData, (y + top) * dataWidth + left, matrix, y * width, width);
        }
        return matrix;
    }
}
