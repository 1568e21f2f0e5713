/*
 * Base type for attachments: it is Serializable, and each subclass supplies its own description
 * text.
 */
package es.torlatec.androidapps.radiostations.heavymetalradio.Models;

import java.io.Serializable;

public abstract class Attachment implements Serializable {

    public abstract String getDescription();

}
