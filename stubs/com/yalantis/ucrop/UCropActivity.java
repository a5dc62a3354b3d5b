// Replacement for uCrop's crop screen: with no UI, it cuts the centre of the source image to the
// requested aspect ratio, scales it to the max size and writes it to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    private static final String TAG = "UCropActivity";
    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
            Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            if (source == null || destination == null) {
                throw new IOException("source or destination uri missing");
            }
            Bitmap bitmap = decode(source);
            bitmap = cropCentre(bitmap, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f));
            bitmap = scaleDown(bitmap, intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            write(bitmap, destination, intent.getBundleExtra(UCrop.EXTRA_OPTIONS));
            // The success result carries only the output uri, without the crop aspect ratio, image
            // size and offset extras that uCrop also returns.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "crop failed", e);
            // Failure comes back as RESULT_CANCELED with the error as a string, whereas uCrop
            // returns UCrop.RESULT_ERROR with the Throwable itself under EXTRA_ERROR.
            setResult(RESULT_CANCELED, new Intent().putExtra(UCrop.EXTRA_ERROR, e.toString()));
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            return bitmap;
        }
    }

    /**
     * Keeps the largest centred part of the image with the ratio x:y; ratios that are not both
     * positive leave the image whole.
     */
    private static Bitmap cropCentre(Bitmap bitmap, float x, float y) {
        if (x <= 0 || y <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = x / y;
        int cropWidth = width;
        int cropHeight = height;
        if ((float) width / height > ratio) {
            cropWidth = Math.max(1, Math.round(height * ratio));
        } else {
            cropHeight = Math.max(1, Math.round(width / ratio));
        }
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
    }

    /**
     * Shrinks the image, keeping its ratio, until it fits within the positive limits; it is never
     * enlarged.
     */
    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        if (scale >= 1f) {
            return bitmap;
        }
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    private void write(Bitmap bitmap, Uri destination, Bundle options) throws IOException {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = DEFAULT_COMPRESS_QUALITY;
        // Only the compression format and quality are read; the gesture, crop frame, circle layer,
        // bottom controls and toolbar title options that UCrop.Options stores have no effect
        // without a screen.
        if (options != null) {
            String formatName = options.getString(UCrop.OPTION_COMPRESSION_FORMAT);
            if (formatName != null) {
                format = Bitmap.CompressFormat.valueOf(formatName);
            }
            quality = options.getInt(UCrop.OPTION_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY);
        }
        // a file destination (the app's own cache file) is written directly
        try (OutputStream out = "file".equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath())
                : getContentResolver().openOutputStream(destination)) {
            if (out == null) {
                throw new IOException("cannot open " + destination);
            }
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
    }
}
