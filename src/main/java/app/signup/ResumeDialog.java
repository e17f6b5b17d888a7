/*
 * Builds a title-less dialog from the fields set by setContent. It shows the title, the stopped
 * position and, when a URL is given, a poster loaded with Picasso. The continue and start-over
 * buttons share one handler that forwards the clicked view, or only dismisses when no listener is
 * set. The close button always dismisses first and then calls the close listener if there is one.
 */
package app.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.viettelottcommons.resource.ProgramVodInfo;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

/**
 * Offers to continue a VOD from where it stopped or to start it over. The continue and start-over
 * buttons (btnContinue, btnStartOver) go to the button listener; the close button goes to the close
 * listener and closes the dialog.
 */
public class ResumeDialog extends DialogFragment {

    public static final String TAG = ResumeDialog.class.getSimpleName();

    public String title;
    public int checkPoint;
    public int runtime;
    public String photoUrl;
    public ProgramVodInfo vodInfo;
    public View.OnClickListener buttonListener;
    public View.OnClickListener closeListener;

    /** checkPoint and runtime are in seconds. */
    public void setContent(String title, int checkPoint, int runtime, String photoUrl, ProgramVodInfo vodInfo) {
        this.title = title;
        this.checkPoint = checkPoint;
        this.runtime = runtime;
        this.photoUrl = photoUrl;
        this.vodInfo = vodInfo;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_resume);

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        // formatElapsedTime turns seconds into M:SS, or H:MM:SS from one hour up; for example, a
        // checkPoint of 754 gives 12:34.
        String position = DateUtils.formatElapsedTime(checkPoint);
        // A zero or negative runtime leaves only the position. For example, 754 and 3600 give
        // 12:34 / 1:00:00, while 754 and 0 give just 12:34.
        if (runtime > 0) {
            position += " / " + DateUtils.formatElapsedTime(runtime);
        }
        ((TextView) dialog.findViewById(R.id.message)).setText(getString(R.string.resumeviewing_popdesc1)
                + " (" + position + ")\n" + getString(R.string.resumeviewing_popdesc2));
        // A null or empty URL skips loading, so the poster view keeps whatever the layout gives
        // it.
        if (photoUrl != null && photoUrl.length() != 0) {
            Picasso.with(getActivity()).load(photoUrl).into((ImageView) dialog.findViewById(R.id.poster));
        }

        // Shared by btnContinue and btnStartOver; the listener tells them apart by the view it
        // receives and must dismiss the dialog itself.
        View.OnClickListener onButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        };
        dialog.findViewById(R.id.btnContinue).setOnClickListener(onButton);
        dialog.findViewById(R.id.btnStartOver).setOnClickListener(onButton);
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the close listener, unlike the other buttons, so closing
                // never depends on a listener being set.
                dismissAllowingStateLoss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        return dialog;
    }
}
