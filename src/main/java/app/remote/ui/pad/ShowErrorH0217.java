/*
 * Posted by ProgramLookupReceiver for a non-OK reply without resultDetail, or for one that fails
 * JSON parsing; it shows the H0217 toast using the owning fragment.
 */
package app.remote.ui.pad;

import app.core.common.application.MainApplication;

import com.belretra.viettelphone.onme.R;

public class ShowErrorH0217 implements Runnable {

    public final ProgramLookupReceiver receiver;

    public ShowErrorH0217(ProgramLookupReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        MainApplication.makeToast(receiver.owner.getActivity(),
                "H0217",
                receiver.owner.getString(R.string.error_h0217), true).show();
    }
}
