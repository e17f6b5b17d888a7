/*
 * Posted by ProgramLookupReceiver when a non-OK reply carries resultDetail; it shows the H0213
 * toast using the owning RcuFragment's activity and strings.
 */
package app.remote.ui.pad;

import app.core.common.application.MainApplication;

import com.belretra.viettelphone.onme.R;

public class ShowErrorH0213 implements Runnable {

    public final ProgramLookupReceiver receiver;

    public ShowErrorH0213(ProgramLookupReceiver receiver) {
        this.receiver = receiver;
    }


    @Override
    public void run() {
        MainApplication.makeToast(receiver.owner.getActivity(),
                "H0213",
                receiver.owner.getString(R.string.error_h0213), true).show();
    }
}
