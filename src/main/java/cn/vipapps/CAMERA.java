/*
 * Only one pick or capture can be pending at a time. openGallery and openCamera store the callback
 * in a static field and start the intent on ACTIVITY.context. ACTIVITY.onActivityResult forwards
 * every result to result(), which acts only on these two request codes. result clears the stored
 * callback before decoding, so a second result arriving for the same request is ignored.
 */
package cn.vipapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import cn.vipapps.android.ACTIVITY;

import java.io.InputStream;

/**
 * Starts the gallery's pick or the camera's capture for a result on the current activity; the
 * activity hands the result back to result(), which delivers the Bitmap.
 */
public class CAMERA {
    public static final int REQUEST_GALLERY = 0xCA01;
    public static final int REQUEST_CAMERA = 0xCA02;
    /**
     * A new open call replaces any unanswered callback, which then never runs.
     */
    static CALLBACK<Bitmap> pending;

    public static void openGallery(CALLBACK<Bitmap> callback) {
        pending = callback;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ACTIVITY.context.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void openCamera(CALLBACK<Bitmap> callback) {
        pending = callback;
        ACTIVITY.context.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void result(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pending == null || (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA)) {
            return;
        }
        CALLBACK<Bitmap> callback = pending;
        pending = null;
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                if (requestCode == REQUEST_CAMERA) {
                    // A capture started without an output uri returns only a thumbnail Bitmap in
                    // the "data" extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    InputStream in = activity.getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        // A cancel, missing data or a failed decode all give isError true with a null Bitmap.
        callback.run(bitmap == null, bitmap);
    }
}
