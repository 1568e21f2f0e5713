package es.torlatec.androidapps.radiostations.heavymetalradio.Fragments;

import androidx.fragment.app.Fragment;

/**
 * The page an attachment's media is shown in; Medialoader.loadMedia receives it.
 */
public class AttachmentFragment extends Fragment {
}
