// Replacement for uCrop: builds the request that UCropActivity carries out, and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_OPTIONS = "com.yalantis.ucrop.Options";

    static final String OPTION_ALLOWED_GESTURES = "com.yalantis.ucrop.AllowedGestures";
    static final String OPTION_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
    static final String OPTION_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";
    static final String OPTION_CIRCLE_DIMMED_LAYER = "com.yalantis.ucrop.CircleDimmedLayer";
    static final String OPTION_SHOW_CROP_FRAME = "com.yalantis.ucrop.ShowCropFrame";
    static final String OPTION_HIDE_BOTTOM_CONTROLS = "com.yalantis.ucrop.HideBottomControls";
    static final String OPTION_TOOLBAR_TITLE = "com.yalantis.ucrop.ToolbarTitle";

    private final Intent cropIntent = new Intent();
    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        // Nests a copy of the options under EXTRA_OPTIONS, where UCropActivity in this stub reads
        // them back; uCrop itself merges the option keys straight into the request's extras.
        cropOptionsBundle.putBundle(EXTRA_OPTIONS, new Bundle(options.optionBundle));
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropOptionsBundle.putInt(EXTRA_MAX_SIZE_X, width);
        cropOptionsBundle.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, UCropActivity.class);
        cropIntent.putExtras(cropOptionsBundle);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * The cropped image's uri from UCropActivity's result, or null when there is none.
     */
    @SuppressWarnings("deprecation")
    public static Uri getOutput(Intent result) {
        // A null result gives null in this stub, unlike uCrop, whose getOutput reads the extra
        // without a null check and so throws.
        if (result == null) {
            return null;
        }
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Settings for the crop screen, kept in a bundle that start() hands to UCropActivity.
     */
    public static class Options {
        private final Bundle optionBundle = new Bundle();

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            optionBundle.putIntArray(OPTION_ALLOWED_GESTURES, new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(OPTION_COMPRESSION_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            optionBundle.putInt(OPTION_COMPRESSION_QUALITY, quality);
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            optionBundle.putBoolean(OPTION_CIRCLE_DIMMED_LAYER, isCircle);
        }

        public void setShowCropFrame(boolean show) {
            optionBundle.putBoolean(OPTION_SHOW_CROP_FRAME, show);
        }

        public void setHideBottomControls(boolean hide) {
            optionBundle.putBoolean(OPTION_HIDE_BOTTOM_CONTROLS, hide);
        }

        public void setToolbarTitle(String title) {
            optionBundle.putString(OPTION_TOOLBAR_TITLE, title);
        }
    }
}
