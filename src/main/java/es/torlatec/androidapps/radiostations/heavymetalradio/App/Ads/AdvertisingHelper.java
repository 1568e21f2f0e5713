package es.torlatec.androidapps.radiostations.heavymetalradio.App.Ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the intents that promote the app by email, Twitter and Facebook.
 */
public class AdvertisingHelper {

    /**
     * Opens an email app on a new message to "to", with address in its recipients.
     */
    public static void sendPromotonialEmailIntent(Activity activity, String to, String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    public static void sendPromotionalTweetIntent(Activity activity, String text) {
        Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void sendPromotonialFacebookIntent(Activity activity, String link) {
        Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
