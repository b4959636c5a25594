package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Stand-in for Google Play Games services (not available here): loads the images the service names.
 * Its image Uris ("classpath:/path") name resources on the classpath; the drawable (null if
 * unreadable) arrives on the main thread.
 */
public final class ImageManager {
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context context;

	private ImageManager(Context context) {
		this.context = context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		Bitmap b = null;
		// Reads and decodes in the caller's thread, unlike the service, which loads in the
		// background.
		try (InputStream in = ImageManager.class.getResourceAsStream(uri.getPath())) {
			b = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
		}
		final Drawable d = b == null ? null : new BitmapDrawable(context.getResources(), b);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onImageLoaded(uri, d, true);
			}
		});
	}
}
