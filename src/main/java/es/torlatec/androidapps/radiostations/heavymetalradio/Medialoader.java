/*
 * Base for loaders that put the media of one attachment into image views. The attachment is fixed
 * at construction. Subclasses decide how the full media and the thumbnail are loaded, and whether
 * the attachment counts as an image.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import es.torlatec.androidapps.radiostations.heavymetalradio.Fragments.AttachmentFragment;
import es.torlatec.androidapps.radiostations.heavymetalradio.Models.Attachment;

/**
 * Loads the media of one attachment into image views.
 */
public abstract class Medialoader {

    private final Attachment attachment;

    public Medialoader(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * Gets the hosting fragment, the target view, a progress view and a callback through which a
     * finished load is reported.
     */
    public abstract void loadMedia(AttachmentFragment fragment, ImageView imageView, View progressBar,
                                   SuccessCallback loadedCallback);

    public abstract void loadThumbnail(Context context, ImageView thumbnail, SuccessCallback loadedCallback);

    public abstract boolean isImage();

    public interface SuccessCallback {
        void onSuccess();
    }
}
