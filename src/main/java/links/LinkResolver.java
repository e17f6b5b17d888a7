package links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.bolts.AppLinks;

/**
 * The address an app link (as Facebook's app links send them) opened the app with: the target
 * URL in the intent's app-link data, or null when the intent carries no app link.
 */
public class LinkResolver {

    public static final String KEY_TARGET_URL = "target_url";

    public static Uri getTargetUri(Context context, Intent intent) {
        Bundle appLinkData = intent == null ? null : AppLinks.getAppLinkData(intent);
        if (appLinkData == null) return null;
        String target = appLinkData.getString(KEY_TARGET_URL);
        return target == null ? null : Uri.parse(target);
    }
}
