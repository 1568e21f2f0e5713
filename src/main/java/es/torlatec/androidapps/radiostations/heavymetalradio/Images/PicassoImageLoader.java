/*
 * Loads a media attachment's picture into image views through Picasso's shared instance, either at
 * full size or as a small thumbnail. Both loads cast the attachment held by the Medialoader base
 * to MediaAttachment. Both report completion through ImageCallback, which passes only success on
 * to the caller's SuccessCallback.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Images;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.AttachmentFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Medialoader;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.Attachment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.MediaAttachment;
import es.torlatec.androidapps.radiostations.heavymetalradio.R;

public class PicassoImageLoader extends Medialoader {

    public PicassoImageLoader(Attachment attachment) {
        super(attachment);
    }

    public PicassoImageLoader(MediaAttachment mediaAttachment) {
        super(mediaAttachment);
    }

    @Override
    public void loadMedia(AttachmentFragment fragment, ImageView imageView, View progressBar,
                          SuccessCallback loadedCallback) {
        // The cast throws ClassCastException if this loader was built from an Attachment that is
        // not a MediaAttachment.
        Picasso.get().load(((MediaAttachment) getAttachment()).getUrl()).into(imageView, new PicassoImageLoader.ImageCallback(loadedCallback));
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnail, SuccessCallback loadedCallback) {
        MediaAttachment mediaAttachment = (MediaAttachment) getAttachment();
        // Uses the thumbnail URL when it is not null, and otherwise falls back to the full media
        // URL.
        String url = mediaAttachment.getThumbnailUrl() != null
                ? mediaAttachment.getThumbnailUrl() : mediaAttachment.getUrl();
        // Scales the image to fit inside 100 by 100 pixels while keeping its aspect ratio
        // (centerInside needs the resize before it). The splash screen drawable is shown until the
        // image arrives.
        Picasso.get().load(url)
                .resize(100, 100)
                .placeholder(R.drawable.splashscreen)
                .centerInside()
                .into(thumbnail, new PicassoImageLoader.ImageCallback(loadedCallback));
    }

    @Override
    public boolean isImage() {
        return true;
    }

    /**
     * Adapts Picasso's Callback to SuccessCallback. A failed load ends in onError and never
     * reaches the wrapped callback.
     */
    private static class ImageCallback implements Callback {

        private final SuccessCallback callback;

        public ImageCallback(SuccessCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            callback.onSuccess();
        }

        @Override
        public void onError(Exception e) {

        }
    }
}
