/*
 * Runs one Open Measurement (OMID) ad session over the runtime's WebView and talks to the
 * JavaScript side on the "OmidRouteMessage" channel. initialize sets up OMID and registers a
 * receiver. Incoming "start" and "end" messages then create or finish the single AdSession on the
 * main thread and reply with "didStart" or "didEnd". adSession and handlerId hold the active
 * session and the id of the handler that owns it, so only that handler's "end" closes it.
 */
package ad.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import app.util.Logger;
import com.iab.omid.library.fyber.Omid;
import com.iab.omid.library.fyber.adsession.AdSession;
import com.iab.omid.library.fyber.adsession.AdSessionConfiguration;
import com.iab.omid.library.fyber.adsession.AdSessionContext;
import com.iab.omid.library.fyber.adsession.CreativeType;
import com.iab.omid.library.fyber.adsession.ImpressionType;
import com.iab.omid.library.fyber.adsession.Owner;
import com.iab.omid.library.fyber.adsession.Partner;

import com.spotxchange.internal.runtime.SPXRuntime;

import java.util.HashMap;

public class OmidController {
  /**
   * Id of the JavaScript handler that owns adSession; null while no session is active.
   */
  private Object handlerId;
  private final Activity activity;
  private final WebViewRuntime runtime;
  private static String TAG = "b.k.c.c.c";
  private AdSession adSession;
  private AdSessionConfiguration adSessionConfig;
  private Partner partner;

  public OmidController(WebViewRuntime runtime, Activity activity) {
    this.runtime = runtime;
    this.activity = activity;
  }

  /**
   * Ends the session under its own handler id; with no active session endSession returns at once.
   */
  public void endActiveSession() {
    endSession(handlerId);
  }

  private void startSession(Object newHandlerId) {
    // A new start first tries to end the current session through endSession, which also sends its
    // didEnd.
    if (adSession != null) {
      endSession(handlerId);
    }

    try {
      WebView webView = runtime.getWebView();
      AdSessionContext context = AdSessionContext.createHtmlAdSessionContext(partner, webView, null, null);

      adSession = AdSession.createAdSession(adSessionConfig, context);
      adSession.registerAdView(webView);
      adSession.start();
      // Set only after start succeeds, so a failed start leaves the previous id in place.
      handlerId = newHandlerId;
    } catch (IllegalArgumentException e) {
      Logger.debug(TAG, "Unable to start OMID session");
      // Finishes whatever session the field holds, clears it and returns without sending didStart.
      if (adSession != null) {
        adSession.finish();
        adSession = null;
      }
      return;
    }

    HashMap<String, Object> message = new HashMap<>();
    message.put("event", "didStart");
    message.put("handlerId", handlerId);

    Message2 routeMessage = new Message2("OmidRouteMessage", message);
    runtime.sendMessage(routeMessage);
  }

  public void initialize() {
    // Partner and adSessionConfig are assigned before the receiver is added, so no start message
    // can reach startSession before they exist.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Omid.activate(OmidController.this.activity.getApplicationContext());

        OmidController.this.partner = Partner.createPartner("ExamplePartner", "4.8.1");
        OmidController.this.adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.DEFINED_BY_JAVASCRIPT, ImpressionType.DEFINED_BY_JAVASCRIPT, Owner.JAVASCRIPT, Owner.JAVASCRIPT, false);
        OmidController.this.runtime.addReceiver("OmidRouteMessage", new SPXRuntime.MessageReceiver() {
          @Override
          public void a(final Message2 message) {
            // Posting again keeps handleMessage and the session fields on the main thread,
            // whatever thread delivers the message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                dispatchMessage(OmidController.this, message);
              }
            });
          }
        });
      }
    });
  }

  static void dispatchMessage(OmidController controller, Message2 message) {
    controller.handleMessage(message);
  }

  /**
   * Forwards the vendor list to the JavaScript side; no active session is needed.
   */
  public void setVendorWhitelist(String[] whitelist) {
    HashMap<String, Object> message = new HashMap<>();
    message.put("event", "setVendorWhitelist");
    message.put("vendors", whitelist);

    Message2 routeMessage = new Message2("OmidRouteMessage", message);
    runtime.sendMessage(routeMessage);
  }

  private void handleMessage(Message2 message) {
    String eventName = message.getString("event");
    Object newHandlerId = message.get("handlerId");

    // Events other than start and end are ignored.
    if (eventName.equals("start")) {
      startSession(newHandlerId);
    } else if (eventName.equals("end")) {
      endSession(newHandlerId);
    }
  }

  private void endSession(Object endingHandlerId) {
    // Ignores a missing id, an id that does not own the current session, or no session at all.
    if (endingHandlerId == null || !endingHandlerId.equals(handlerId) || adSession == null) {
      return;
    }

    adSession.finish();

    HashMap<String, Object> message = new HashMap<>();
    message.put("event", "didEnd");
    message.put("handlerId", handlerId);

    Message2 routeMessage = new Message2("OmidRouteMessage", message);
    runtime.sendMessage(routeMessage);

    // Cleared only after the didEnd message has copied handlerId.
    adSession = null;
    handlerId = null;
  }
}
