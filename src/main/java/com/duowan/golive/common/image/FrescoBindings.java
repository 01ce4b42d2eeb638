/*
 * Data-binding adapters that load images into a SimpleDraweeView, either from a URL string or from
 * a drawable resource ID turned into a res-scheme URI.
 */
package com.duowan.golive.common.image;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class FrescoBindings {
    @BindingAdapter("imageUri")
    public static void setImageUri(SimpleDraweeView view, String url) {
        // A null or empty URL leaves the image the view already shows.
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        }
    }

    @BindingAdapter("imageResource")
    public static void setImageResource(SimpleDraweeView view, int resId) {
        view.setImageURI(resourceToUri(view.getContext(), resId));
    }

    public static Uri resourceToUri(Context context, int resId) {
        // The resource ID forms the path of the URI.
        return Uri.parse("res://desperado/" + resId);
    }


    public interface ImageLoadCallback {

        public void onFailure();

        public void onSuccess(Bitmap bitmap);
    }
}
