/*
 * Loads a player's photo as a Drawable at a given PHOTO_SIZE and hands it to an ImageResult
 * callback; the work starts in the constructor. SMALL uses the icon image and NORMAL the hi-res
 * image, both loaded asynchronously through the Play Games ImageManager. Any other size, or a
 * player without that image, calls back with null before the constructor returns.
 */
package com.dorbebex.anative.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;

class ImageLoader {
    public interface ImageResult {
        public void onResult(Drawable image);
    }

    public ImageLoader(int size, Player player, Context ctx, final ImageResult res) {
        Uri image = null;
        switch (size) {
            case BaseGameLib.PHOTO_SIZE_SMALL:
                if (player.hasIconImage()) {
                    image = player.getIconImageUri();
                }
                break;
            case BaseGameLib.PHOTO_SIZE_NORMAL:
                if (player.hasHiResImage()) {
                    image = player.getHiResImageUri();
                }
                break;
            default:
                res.onResult(null);
                return;
        }
        if (image != null) {
            ImageManager imageManager = ImageManager.create(ctx);
            imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Uri uri, Drawable drawable,
                        boolean isRequestedDrawable) {
                    // The drawable is passed on as received; isRequestedDrawable is not checked.
                    res.onResult(drawable);
                }
            }, image);
        } else {
            res.onResult(null);
        }
    }
}
