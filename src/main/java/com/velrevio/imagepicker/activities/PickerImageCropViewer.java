/*
 * Keeps the crop frame in bitmap pixels (cropX, cropY, cropWidth, cropHeight) and converts it to
 * screen pixels only when placing the frame view. The conversion uses the scale from displayScale,
 * computed as for a fit-centred image. Layout changes and drags both end in placeFrame, so the
 * frame follows resizes as well as touches. The bitmap is decoded once in onCreate and cut at the
 * stored rectangle when done is pressed. A missing or unreadable image ends the activity at once
 * with RESULT_CANCELED.
 */
package com.velrevio.imagepicker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrevio.imagepicker.AnimIds;
import com.velrevio.imagepicker.R;
import com.velrevio.imagepicker.util.BitmapFileUtil;

import java.io.File;

import static com.velrevio.imagepicker.PickerConstants.*;

/**
 * The crop step: shows the image at EXTRA_CROP_IMAGE_PATH (turned upright by its EXIF
 * orientation) under a frame the user drags, square when EXTRA_CROP_SQUARE is set, else the whole
 * image. The done button saves the framed part as a temp JPEG whose file Uri is the result.
 */
public class PickerImageCropViewer extends AppCompatActivity {

    /**
     * Longest side the image is decoded at, which bounds the memory used.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Options from the intent bundle, replaced by an empty bundle when absent.
     */
    private Bundle extras;
    private Bitmap bitmap;
    private ImageView imageView;
    private View frameView;

    // The frame in bitmap pixels.
    private float cropX;
    private float cropY;
    private int cropWidth;
    private int cropHeight;

    /**
     * Raw screen position of the previous touch event, so each move adds only the distance
     * travelled since then.
     */
    private float lastTouchX;
    private float lastTouchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_crop);

        extras = getIntent().getBundleExtra("extras_bundle");
        if (extras == null) {
            extras = new Bundle();
        }

        // Reuses the albums screen's toolbar set-up, so the same colour extras apply here.
        PickerAlbumsActivity.setupToolbar(this, (Toolbar) findViewById(R.id.tb_picker), extras);
        setTitle(R.string.picker_albums_title);

        bitmap = decodeUpright(extras.getString(EXTRA_CROP_IMAGE_PATH));
        // Null when no path was given or the file could not be decoded.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (extras.getBoolean(EXTRA_CROP_SQUARE)) {
            // A square frame takes the shorter side: a 2000 x 1500 bitmap gives a 1500 x 1500
            // frame.
            cropWidth = cropHeight = Math.min(bitmap.getWidth(), bitmap.getHeight());
        } else {
            cropWidth = bitmap.getWidth();
            cropHeight = bitmap.getHeight();
        }
        // Centres the frame: with that 2000 x 1500 bitmap and a 1500 square, cropX is 250 and
        // cropY is 0.
        cropX = (bitmap.getWidth() - cropWidth) / 2f;
        cropY = (bitmap.getHeight() - cropHeight) / 2f;

        imageView = (ImageView) findViewById(R.id.iv_picker_crop);
        imageView.setImageBitmap(bitmap);
        // Runs on every layout of the image view, so the frame is placed again whenever the view's
        // size changes.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Placed after this layout pass, since it changes the frame's layout.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        placeFrame();
                    }
                });
            }
        });

        frameView = findViewById(R.id.vw_picker_crop_frame);
        GradientDrawable frame = new GradientDrawable();
        // The stroke is 2 dp converted to pixels, and the frame colour defaults to white.
        frame.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), extras.getInt(EXTRA_CROP_FRAME_COLOR, Color.WHITE));
        frameView.setBackground(frame);
        // Only drags that start on the frame view move the crop.
        frameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dragFrame(event);
            }
        });

        Button doneButton = (Button) findViewById(R.id.bt_picker_crop_done);
        if (extras.containsKey(EXTRA_BUTTON_SENT_TEXT)) {
            doneButton.setText(extras.getString(EXTRA_BUTTON_SENT_TEXT));
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
    }

    /**
     * Decodes at a power-of-two sample size, then rotates by the EXIF orientation. Returns null
     * for a null path or an undecodable file.
     */
    private static Bitmap decodeUpright(String path) {
        if (path == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits MAX_SIDE: a 5000 px side gives 5000,
        // then 2500, then 1250, stopping at 4. If the bounds cannot be read, the sizes are -1, the
        // loop is skipped, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        // Only the three rotation values are handled. Any other orientation, mirrored ones
        // included, returns the bitmap as decoded.
        int degrees;
        switch (BitmapFileUtil.getExifOrientation(path)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotation creates a new, filtered bitmap. At 90 and 270 degrees width and height swap,
        // and the frame sizes in onCreate are computed from this rotated bitmap.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    /**
     * Screen pixels per bitmap pixel of the fit-centered image, 0 before layout.
     */
    private float displayScale() {
        // Uses the smaller of the two axis ratios: a 1000 x 1500 view with a 2000 x 1500 bitmap
        // gives min(0.5, 1.0) = 0.5.
        return Math.min(imageView.getWidth() / (float) bitmap.getWidth(), imageView.getHeight() / (float) bitmap.getHeight());
    }

    private void placeFrame() {
        float scale = displayScale();
        // Skipped before layout, while the view still has zero size.
        if (scale > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
            int width = Math.round(cropWidth * scale);
            int height = Math.round(cropHeight * scale);
            // The left edge is the letterbox margin plus the frame's bitmap x in screen pixels.
            // With view width 1000, scale 0.5 and a 2000 px wide bitmap, the margin is 0 and cropX
            // 250 puts the frame 125 px in.
            int left = Math.round((imageView.getWidth() - bitmap.getWidth() * scale) / 2 + cropX * scale);
            int top = Math.round((imageView.getHeight() - bitmap.getHeight() * scale) / 2 + cropY * scale);
            // Params are set only when a value differs, so an unchanged frame requests no new
            // layout.
            if (params.width != width || params.height != height || params.leftMargin != left || params.topMargin != top) {
                params.width = width;
                params.height = height;
                params.leftMargin = left;
                params.topMargin = top;
                frameView.setLayoutParams(params);
            }
        }
    }

    private boolean dragFrame(MotionEvent event) {
        float scale = displayScale();
        // Returns false before layout, leaving the touch unconsumed.
        if (scale <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                // Consuming DOWN is what makes the view receive the MOVE events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Converts the finger's movement to bitmap pixels and clamps it so the frame stays
                // inside the bitmap. At scale 0.5, a 20 px drag moves the frame 40 bitmap pixels,
                // and cropX stays between 0 and the bitmap width minus cropWidth.
                cropX = Math.max(0, Math.min(bitmap.getWidth() - cropWidth, cropX + (event.getRawX() - lastTouchX) / scale));
                cropY = Math.max(0, Math.min(bitmap.getHeight() - cropHeight, cropY + (event.getRawY() - lastTouchY) / scale));
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                placeFrame();
                return true;
            default:
                return true;
        }
    }

    private void cropAndFinish() {
        // Rounding cannot push the rectangle past an edge, because cropX is at most the bitmap
        // width minus cropWidth, which is an integer.
        Bitmap cropped = Bitmap.createBitmap(bitmap, Math.round(cropX), Math.round(cropY), cropWidth, cropHeight);
        File file = BitmapFileUtil.saveToTempFile(cropped);
        // A null file ends the step with RESULT_CANCELED and no data.
        if (file != null) {
            Intent data = new Intent();
            data.setData(Uri.fromFile(file));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same exit transition as the albums screen. The null check covers finish running
        // before onCreate assigns extras.
        overridePendingTransition(AnimIds.stay, extras != null ? extras.getInt(EXTRA_OUT_ANIMATION) : 0);
    }
}
