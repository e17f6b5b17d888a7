/*
 * Handles the box's content-info reply for catch-up viewing. It splits productId into a start time
 * and a channel id, saves time_offset on the owning RcuFragment, and asks ApiClient for that
 * channel's schedules with a ScheduleCallback that plays the result. A reply that is not OK shows
 * an H0213 or H0217 toast, and each handled reply ends by disposing IETP.
 */
package app.remote.ui.pad;

import app.remote.ApiClient;
import app.support.ServerClock;
import app.datetime.Logger;

import com.belretra.viettelottcommons.IETP.IETP;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramLookupReceiver implements IETP.IetpDataReceiver {
    public final RcuFragment owner;

    public ProgramLookupReceiver(RcuFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void receivedData(String jsonData) {
        Logger.log(RcuFragment.SIMPLE_TAG, "jsonData:" + jsonData);
        try {
            // The JSON text is parsed again for each field it reads; a missing key throws
            // JSONException, which the handler below shows as H0217.
            if ("OK".equals(new JSONObject(jsonData).getString("resultMsg"))) {
                final String productId = new JSONObject(jsonData).getString("productId");
                // Saved on the fragment because PlayCatchupRunnable later reads it as the start
                // offset.
                owner.timeOffset = new JSONObject(jsonData).getString("time_offset");

                // the product id holds the start time and the channel id, joined by "_"
                String[] parts = productId.split("_");
                // A product id without "_" throws ArrayIndexOutOfBoundsException on parts[1], which
                // is not caught here.
                String startTimeString = parts[0];
                String channelId = parts[1];

                // The start time is read as yyyyMMddHHmmss in Vietnam time, whatever the device's
                // own zone is.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
                // TimeZone.getTimeZone returns GMT for an unknown ID, so a zero raw offset means
                // the named zone is unavailable and a fixed GMT+07 is used instead.
                if (timeZone.getRawOffset() == 0)
                    timeZone = TimeZone.getTimeZone("GMT+07");
                simpleDateFormat.setTimeZone(timeZone);

                long startTime = simpleDateFormat.parse(startTimeString).getTime();
                // Normally the window is a single instant, with the start equal to the end.
                long endTime = startTime;
                if (startTime == -1) {
                    // 604800000 ms is seven days and 172800000 ms is two days, so the window runs
                    // from seven days before today's start to the last millisecond of tomorrow.
                    startTime = (ServerClock.getInstance().getStartOfDayMillis() - 604800000L); // 최근 일주일
                    endTime = (ServerClock.getInstance().getStartOfDayMillis() + 172800000L) - 1; // 다음날 23:59
                }
                ApiClient.getInstance().getSchedules(channelId, startTime, endTime, 1000, new ScheduleCallback(this));
            } else {
                // Having resultDetail selects H0213; a reply without it selects H0217.
                if (new JSONObject(jsonData).has("resultDetail")) {
                    owner.getActivity().runOnUiThread(new ShowErrorH0213(this));
                } else {
                    owner.getActivity().runOnUiThread(new ShowErrorH0217(this));
                }
                owner.hideLoading();
                // Returns early, so IETP is disposed here on this path.
                owner.disposeIetpInBackground();
                return;
            }
        } catch (JSONException e) {
            Logger.log(RcuFragment.SIMPLE_TAG, "", e);
            owner.getActivity().runOnUiThread(new ShowErrorH0217(this));
            owner.hideLoading();
        } catch (
                ParseException e) {
            // A start time that can't be parsed shows no toast; only the loading indicator is
            // hidden.
            Logger.log(RcuFragment.SIMPLE_TAG, "", e);
            owner.hideLoading();
        }
        owner.disposeIetpInBackground();
    }

    @Override
    public void receivedOnError(int errorCode) {
        // showErrorPopup also hides the loading indicator, on the UI thread.
        owner.showErrorPopup(errorCode);
        owner.disposeIetpInBackground();
    }

}
