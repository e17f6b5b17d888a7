/*
 * Picasso transformation that crops a bitmap to its centred square and paints it as an
 * anti-aliased circle on a new bitmap of the same config.
 */
package app.datetime;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleTransform implements com.squareup.picasso.Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 300x200 source, size is 200, x is 50 and y is 0, so the middle 200x200 square is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can hand back the source itself when nothing is cropped. Recycling it in
        // that case would destroy the pixels the shader still reads.
        if (squaredBitmap != source) {
            source.recycle();
        }
        Bitmap dest = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return dest;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache the transformed result.
        return "circle";
    }
}
