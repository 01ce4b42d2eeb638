/*
 * Provides bitmap helpers: scaling to a target size, resizing to a height given in dp while
 * keeping the aspect ratio, saving to and loading from app-private files, checking that such a
 * file exists, and downloading over HTTP. Resize, save and download catch their failures and log
 * them, so they yield null or simply do nothing. loadBitmap lets IOException reach the caller.
 */
package com.duowan.golive.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    //生成缩放图片
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // compute the scaling factors
        float scaleWidth = ((float) newWidth) / width;
        // Example: scaling a 200x100 bitmap to 100x50 gives factors 0.5 and 0.5. Width and height
        // are stretched independently.
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // resize the Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int newHeight, Context context) {
        Bitmap result = null;
        try {
            Bitmap.Config config;
            // Some bitmaps report a null config, so ARGB_8888 is used for the mutable copy in that
            // case.
            if (bitmap.getConfig() == null) {
                config = Bitmap.Config.ARGB_8888;
            } else {
                config = bitmap.getConfig();
            }
            Bitmap out = bitmap.copy(config, true);
            // The newHeight argument is in dp and is turned into pixels here.
            newHeight = dpToPx(context, newHeight);
            // The width follows the source aspect ratio. Example: a 400x200 copy with a height of
            // 100 px gives a width of 200.
            int newWidth = (int) (out.getWidth() * 1.0 / out.getHeight() * (newHeight * 1.0));

            result = scaleBitmap(out, newWidth, newHeight);
        } catch (Exception e) {
            Log.i("getResizedBitmap", e.toString());

        }
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        float densityRatio = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncation rounds positive results to the nearest pixel. Example: 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * densityRatio + 0.5f);
    }

    public static void saveBitmap(Bitmap bitmap, String fileName, Context context) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // MODE_PRIVATE replaces any existing file of the same name.
            try (FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                output.write(baos.toByteArray());
            }
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap loadBitmap(String fileName, Context context) throws IOException {
        try (FileInputStream fis = context.openFileInput(fileName)) {
            // decodeStream yields null when the file content is not a decodable image.
            return BitmapFactory.decodeStream(fis);
        }
    }

    public static boolean hasFile(String fileName, Context context) {
        File streamPath = context.getFileStreamPath(fileName);
        return streamPath.exists();
    }

    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            // The stream is closed before disconnect runs in finally. An IOException makes the
            // method return null.
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
}
