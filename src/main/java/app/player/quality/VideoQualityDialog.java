/*
 * A full-screen dialog that lists video renditions and three fixed language names in two
 * single-choice grids, handing item clicks to listeners supplied by the caller. Renditions and
 * listeners must be set before the dialog is created. onCreateDialog builds both grids with one
 * column in portrait and three otherwise. It checks the rendition whose index equals
 * PlayBackFragment.getTrialStartCount() and the language at position
 * PlayBackFragment.getTrialPauseCount(). onStart stretches the window to fill its parent, and
 * setRenditions keeps only the first entry when AppConfig.autoPlay is on.
 */
package app.player.quality;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.common.AppConfig;
import app.player.quality.StreamSet.Rendition;
import app.ui.adapter.ObjectArrayAdapter;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

public class VideoQualityDialog extends DialogFragment {

    public static final String CLASS_NAME = VideoQualityDialog.class.getName();
    public final String TAG = VideoQualityDialog.class.getSimpleName();

    /**
     * Set in onAttach; the cast there throws if the host activity is not a FragmentActivity.
     */
    public FragmentActivity activity = null;
    public AdapterView.OnItemClickListener qualityClickListener;
    public Rendition[] renditions = null;
    public AdapterView.OnItemClickListener languageClickListener;
    /**
     * Filled in onCreateDialog; LanguageAdapter reads names from this array by position rather
     * than from its own items.
     */
    public String[] languages = new String[3];

    public VideoQualityDialog(){
    }

    public void setQualityClickListener(AdapterView.OnItemClickListener listener) {
        this.qualityClickListener = listener;
    }

    public void setLanguageClickListener(AdapterView.OnItemClickListener listener) {
        this.languageClickListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video_quality);

        languages[0] = "Vietnamese";
        languages[1] = "English";
        languages[2] = "Korean";
        // Transparent window background, so only the layout's own drawing shows behind the grids.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = dialog.getWindow();
        View decor = window.getDecorView();

        /*Quality*/
        GridView gridView = decor.findViewById(R.id.ratioList);

        // Portrait gives a single column, any other orientation gives three.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(3);
        }

        ImageView imageViewCloseQuality = decor.findViewById(R.id.imv_close);
        imageViewCloseQuality.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoQualityDialog.this.dismiss();
            }
        });

        ObjectArrayAdapter adapter = new QualityAdapter(getActivity().getLayoutInflater());
        gridView.setAdapter(adapter);
        adapter.setItems(renditions);
        gridView.setOnItemClickListener(qualityClickListener);

        // Starts at 0 and the loop keeps the last match, so if no index matches the first entry
        // stays checked; renditions must be set first or the loop throws.
        int selectedPosition = 0;
        for (int i = 0; i < renditions.length; i++) {
            if (renditions[i].getIndex() == PlayBackFragment.getTrialStartCount()) {
                selectedPosition = i;
            }
        }

        gridView.setSelection(selectedPosition);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Single-choice mode has to be set before setItemChecked, so that exactly one quality row
        // shows as checked.
        gridView.setItemChecked(selectedPosition,true);

        final GridView languageGridView = decor.findViewById(R.id.languageList);
        View languageLayout = decor.findViewById(R.id.layoutLanguage);
        // The language section is shown only when AppConfig.hasPinLock is true, though its grid is
        // built either way.
        if (AppConfig.hasPinLock) {
            languageLayout.setVisibility(View.VISIBLE);
        } else {
            languageLayout.setVisibility(View.GONE);
        }

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            languageGridView.setNumColumns(1);
        } else {
            languageGridView.setNumColumns(3);
        }

        final ObjectArrayAdapter adapterLanguage = new LanguageAdapter(getActivity().getLayoutInflater());
        languageGridView.setAdapter(adapterLanguage);
        adapterLanguage.setItems(languages);
        languageGridView.setOnItemClickListener(languageClickListener);

        // Used directly as a grid position, so 0, 1 and 2 map to the three names filled above.
        int language = PlayBackFragment.getTrialPauseCount();

        // Scrolls the language grid to the top, independent of which language ends up checked.
        languageGridView.setSelection(0);
        languageGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        languageGridView.setItemChecked(language,true);

        return dialog;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            // Applied on each start; getDialog() is null when the fragment is not shown as a
            // dialog, so the check avoids touching a window that does not exist.
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
    }

    public void setRenditions(Rendition[] renditions) {
        // With autoPlay only renditions[0] is kept, so three renditions become one, and an empty
        // array throws here.
        if (AppConfig.autoPlay) {
            this.renditions = new Rendition[] { renditions[0] };
        } else {
            this.renditions = renditions;
        }
    }

    /**
     * Shows the localized auto text, with three leading spaces, for the entry whose label equals
     * the AS_Mode sentinel, and the aspect-ratio label with two leading spaces for every other
     * entry.
     */
    public class QualityAdapter extends ObjectArrayAdapter<Rendition> {

        public QualityAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_list_dialog, parent, false);
            }
            // The text view id comes from com.facebook.R, so item_list_dialog must contain that
            // id.
            TextView textView = convertView.findViewById(com.facebook.R.id.text);
            Rendition item = getItem(position);

            String rendition = item.getDisplayLabel();
            // A rendition with a null spec gets a null label here, and equals on it throws.
            if (rendition.equals("AS_Mode")) {
                rendition = getResources().getString(R.string.auto);
                rendition = "   " + rendition;
                textView.setText(rendition);
            } else {
                textView.setText("  " + item.getDisplayLabel());
            }
            return convertView;
        }
    }

    /**
     * Ignores its own item list and reads the name from the dialog's languages array at the same
     * position.
     */
    public class LanguageAdapter extends ObjectArrayAdapter<String> {

        public LanguageAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_list_dialog, parent, false);
            }
            TextView textView = convertView.findViewById(com.facebook.R.id.text);
            String language = languages[position];
            textView.setText("  " + language);
            return convertView;
        }
    }
}
