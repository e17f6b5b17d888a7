package ad.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Logger;
import app.util.chrome.ConsoleLogChromeClient;

import com.spotxchange.internal.SPXContext;
import com.spotxchange.internal.runtime.SPXRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of SPXRuntime using a WebView.
 * <p>
 * Keeps a single instance of a WebView with JavaScript enabled, which can then be used to pass
 * messages between the SDK running in JavaScript and components of the native Android SDK.
 */
public class WebViewRuntime extends SPXRuntime {
  private static final String TAG = WebViewRuntime.class.getSimpleName();

  private final WebView webView;
  private String userAgent;
  /**
   * Written by onPageFinished on the main thread and read by awaitPageLoaded, paired with
   * notifyAll/wait on this instance.
   */
  private boolean pageLoaded;


  /**
   * Create an instance from a SPXContext
   *
   * @param spxContext The SPXContext from which to create a WebView
   */
  public WebViewRuntime(SPXContext spxContext) {
    this(new WebView(spxContext.g()));
  }

  /**
   * Create an instance from a WebView
   *
   * @param webView The WebView with which to create an instance
   */
  public WebViewRuntime(WebView webView) {
    this.webView = webView;
    pageLoaded = false;
    configureWebView(this.webView);
  }

  @Override
  public String getUserAgent() {
    return userAgent;
  }

  /**
   * Get the WebView instance that the Runtime is using.
   *
   * @return The WebView that the runtime has configured to run the JavaScript SDK
   */
  public WebView getWebView() {
    return webView;
  }

  /**
   * Add a webView client, which's onPageFinished will send a message to web view runtime.
   * Will also set up the WebViewClient to intercept URL loading.
   */
  private void configureWebView(WebView webView) {
    // setup chrome client
    webView.setWebChromeClient(new ConsoleLogChromeClient(TAG));

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBlockNetworkLoads(false);

    // setMediaPlaybackRequiresUserGesture exists from API 17 and setMixedContentMode from API 21,
    // hence the version guards.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    WebViewClient webViewClient = new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // Set under the lock before notifyAll so a woken awaitPageLoaded sees true and leaves its loop.
        synchronized (WebViewRuntime.this) {
          pageLoaded = true;
          WebViewRuntime.this.notifyAll();
        }
        // from here on out we don't use the proxy
        HashMap<String, Object> data = new HashMap<>();
        data.put("command", "disableProxy");
        Message2 message = new Message2("SdkMessage", data);
        sendMessage(message);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ArrayList<Observer> obs;
        // Copied under the lock so observers run without holding it, and the list may change while
        // URLs are opened.
        synchronized (mObservers) {
          obs = new ArrayList<>(mObservers);
        }
        for (Observer o : obs) {
          o.openUrl(url);
        }
        // Returning true keeps every navigation out of this WebView. The URL goes only to the
        // observers.
        return true;
      }
    };
    webView.setWebViewClient(webViewClient);
    webView.resumeTimers();
    webView.loadUrl("https://cdn.example/mobile/sdk/v4/native/WebViewRuntime.html", new HashMap<String, String>());
    // Set the javascript interface bridge on the WebView
    webView.addJavascriptInterface(new MessageBusBridge(), "SpotXMessageBus");
    webView.addJavascriptInterface(new LogBridge(), "SpotXLog");
    userAgent = webSettings.getUserAgentString();
  }

  @Override
  public void sendMessage(Message2 message) {
    // Native receivers get the message first on the caller's thread. The page gets it later, on
    // the main thread.
    super.sendMessage(message);
    String script;
    try {
      // The JSON text is inlined as a JavaScript object literal. A message that fails to serialize
      // reaches native receivers only.
      script = String.format(Locale.US, "window.MessageBus.sendJson(%s);",
              message.toJson().toString());
    } catch (JSONException ignored) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        getWebView().evaluateJavascript(script, new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String value) { //ignored
          }
        });
      }
    });
  }

  /**
   * {@inheritDoc}
   * <p>
   * The Runtime will also configure the JS MessageBus accordingly.
   */
  @Override
  public void addReceiver(String messageId, MessageReceiver receiver) {
    super.addReceiver(messageId, receiver);
    // JSONObject.quote turns the id into a valid string literal, so quotes or backslashes in it
    // cannot break the script.
    final String script = String.format(Locale.US, "window.MessageBus.addNativeReceiver(%s);",
            JSONObject.quote(messageId));
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        getWebView().evaluateJavascript(script, new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String value) { //ignored
          }
        });
      }
    });
  }

  /**
   * {@inheritDoc}
   * <p>
   * The Runtime will also configure the JS MessageBus accordingly.
   *
   * @return The handler id of the added receiver
   */
  @Override
  public Object addChannelReceiver(final String messageId, final String channelId, MessageReceiver receiver) {
    Object handlerId = super.addChannelReceiver(messageId, channelId, receiver);

    final String script = String.format(Locale.US, "window.MessageBus.addNativeReceiver(%s, %s, true);",
            JSONObject.quote(messageId), JSONObject.quote(channelId));
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        getWebView().evaluateJavascript(script, new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String value) { //ignored
          }
        });
      }
    });
    // The id comes from the base class and is returned before the script has run on the main
    // thread.
    return handlerId;
  }

  /**
   * Destroy the runtime, removing the WebView from it's parent.
   */
  @Override
  public void destroy() {
    // The client is removed first so loading about:blank neither fires onPageFinished nor forwards
    // URLs to observers.
    webView.setWebViewClient(null);
    webView.stopLoading();
    webView.loadUrl("about:blank");
    ViewGroup parent = (ViewGroup) webView.getParent();
    if (parent != null) {
      parent.removeView(webView);
    }
    webView.destroy();
  }

  /**
   * Pause until the page is finished loading.
   */
  public void awaitPageLoaded() {
    // The loop re-checks after every wakeup, and interrupts are swallowed, so this returns only
    // once the page has loaded. Never call it on the main thread: onPageFinished runs there and
    // could not set the flag.
    synchronized (this) {
      while (!pageLoaded) {
        try {
          this.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  private static String getTag() {
    return TAG;
  }

  private class LogBridge {
    @JavascriptInterface
    public void postMessage(String message) {
      Logger.debug(WebViewRuntime.getTag(), message);
    }
  }

  private class MessageBusBridge {
    @JavascriptInterface
    public void postMessageString(String messageString) {
      try {
        JSONObject jsonObj = new JSONObject(messageString);
        Message2 message = new Message2(jsonObj);
        WebViewRuntime.this.receiveMessage(message);
      } catch (JSONException ignored) {
      }
    }
  }
}
