// Stand-in for android-gif-drawable (GIF images), used by core/XImage: shows the first frame of
// the image, decoded by BitmapFactory, as a plain bitmap drawable. Data that does not decode
// throws IOException, as the caller expects.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decoded(BitmapFactory.decodeResource(res, id), "resource " + id));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        super((Resources) null, decoded(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), "bytes"));
    }

    private static Bitmap decoded(Bitmap bitmap, String source) throws IOException {
        if (bitmap == null) {
            throw new IOException("Not a decodable image: " + source);
        }
        return bitmap;
    }
}
