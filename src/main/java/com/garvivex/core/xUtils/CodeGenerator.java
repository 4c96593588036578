/*
 * Renders text as a QR code or Code 128 barcode bitmap off the main thread and hands it to a
 * listener. The setters fill in color and data before execute(). doInBackground encodes the
 * trimmed data with ZXing into a BitMatrix and paints it pixel by pixel. onPostExecute then passes
 * the result to the callback, which is null on empty input or on any encoding error.
 */
package com.garvivex.core.xUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * All three AsyncTask type parameters are Object; only the result is used, and it is a Bitmap or
 * null.
 */
public class CodeGenerator extends AsyncTask<Object,Object,Object> {


    private CodeFormat format;
    private int color;
    private String data;
    private QrCodeListener callback;

    public CodeGenerator(CodeFormat format, QrCodeListener callback) {
        this.format = format;
        this.callback = callback;
        // With these defaults the modules are black and the data is empty, so the task delivers
        // null unless setData is called.
        color = Color.BLACK;
        data = "";
    }

    public CodeGenerator setColor(int color) {
        this.color = color;

        return this;
    }

    public CodeGenerator setData(String data) {
        this.data = data;

        return this;
    }

    @Override
    protected Object doInBackground(Object... voids) {

        // Null or empty data skips encoding, and the callback receives null.
        if (data != null && !data.isEmpty()) {

            try {

                MultiFormatWriter writer = new MultiFormatWriter();
                BitMatrix bitMatrix;

                // A null format throws inside the switch and is caught below, giving null. A QR
                // code is 512x512, and any other format falls through to a 1024x256 Code 128
                // barcode.
                switch (format) {
                    case QRCODE:
                        bitMatrix = writer.encode(data.trim(), BarcodeFormat.QR_CODE, 512, 512);
                        break;

                    case BARCODE:
                    default:
                        bitMatrix = writer.encode(data.trim(), BarcodeFormat.CODE_128, 1024, 256);
                        break;
                }

                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                if (bitmap != null) {
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Set modules take the chosen color and unset ones are white. RGB_565
                            // has no alpha channel, so any alpha in color is dropped.
                            int _bool = bitMatrix.get(x, y) ? color : Color.WHITE;

                            bitmap.setPixel(x, y,_bool);
                        }
                    }
                }


                return  bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(@Nullable Object o) {
        // This runs on the main thread, and the listener must accept a null bitmap.
        callback.completed((Bitmap)o);
    }

    public interface QrCodeListener {
        void completed(Bitmap bitmap);
    }

    public enum CodeFormat {
        BARCODE, QRCODE
    }
}
