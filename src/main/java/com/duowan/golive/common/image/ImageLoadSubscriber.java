/*
 * Forwards the success or failure of a Fresco bitmap load to an ImageLoadCallback; the callback
 * field must be set before the subscriber is attached, because both handlers call it without a
 * null check.
 */
package com.duowan.golive.common.image;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

final class ImageLoadSubscriber extends BaseBitmapDataSubscriber {

    FrescoBindings.ImageLoadCallback callback;

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        callback.onSuccess(bitmap);
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        callback.onFailure();
    }
}
