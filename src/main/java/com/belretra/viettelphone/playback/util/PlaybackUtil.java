/*
 * Builds picture URLs under the configured base URL: the logo type asks for the original image,
 * and every other type, including unknown ones, asks for the custom rendition.
 */
package com.belretra.viettelphone.playback.util;

import app.core.common.AppConfig;

public class PlaybackUtil {

    public interface KeyBundle {

    }

    public  static  final  String REFRESH_DATA_ACTION = "REFRESH_DATA";

    public static final String LOGO_TYPE = "logo";
    public static final String POSTER_TYPE = "poster";

    public static final int DEFAULT_SIZE = 400;

    /**
     * For pictureId "42", type "poster" and 400x400, the result is base +
     * "api1/contents/pictures/42?type=custom&width=400&height=400". A null type throws inside the
     * try, so the method returns null.
     */
    public static String getSizedPictureUrl(String pictureId, String type, int width, int height) {
        String url = null;
        try   {

            if (type.equals(LOGO_TYPE)) {
                url = AppConfig.getBaseUrl() + "api1/contents/pictures/" + pictureId + "?type=original&width=" + width + "&height=" + height;
            }else {
                url = AppConfig.getBaseUrl() + "api1/contents/pictures/" + pictureId + "?type=custom&width="+ width + "&height="+ height;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }


    public static String getPictureUrl(String pictureId, String type) {
        String url = null;
        // Same as the sized version but without width and height; failures also yield null.
        try   {
            if (type.equals(LOGO_TYPE)) {
                url = AppConfig.getBaseUrl() + "api1/contents/pictures/" + pictureId + "?type=original";
            }
            else {
                url = AppConfig.getBaseUrl() + "api1/contents/pictures/" + pictureId + "?type=custom";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }


}
