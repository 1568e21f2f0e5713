/*
 * Marks one menu entry as current by giving it a bold title and putting plain titles on all the
 * others.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtilities {

    private final Menu menu;

    public MenuUtilities(Context context, Menu menu) {
        this.menu = menu;
    }

    /**
     * Shows the item at index in bold and every other item plain.
     */
    public void changeBoldMenuItemByRadioId(int index) {
        // Every item is rewritten, not only the new one, so the bold left by an earlier call is
        // cleared. An index outside the menu leaves all items plain: index 5 on a 3-item menu
        // bolds nothing.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // toString drops any spans, so this is the bare title even if the item was bold
            // before.
            String title = item.getTitle().toString();
            if (i == index) {
                SpannableString bold = new SpannableString(title);
                // The span covers the whole title, from 0 to its length.
                bold.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(bold);
            } else {
                item.setTitle(title);
            }
        }
    }
}
