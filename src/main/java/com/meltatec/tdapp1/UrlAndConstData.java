/*
 * Holds app-wide constants: share text and store link, social app ids, a test token, the login,
 * the project id, the server URL and a sender id. SERVER_URL and SENDER_ID are not final, so they
 * can be reassigned at runtime.
 */
package com.meltatec.tdapp1;

public class UrlAndConstData {
    public static final String SHARE_TEXT = "Понравилось приложение Ромашка!";
    public static final String SHARE_URL = "http://play.google.com/store/apps/details?id=com.meltatec.tdapp13";
    public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String VK_APP_ID = "YOUR_VK_APP_ID";

    public static final String TEST_FLIGHT_APP_TOKEN = "YOUR_TESTFLIGHT_APP_TOKEN";

    /**
     * Passed to Utils.WorkWithPic when RestaurantActivity fetches images.
     */
    public static final String LOGIN = "demo_login";

        public static final String PROJECT_ID = "5";
    public static String SERVER_URL = "http://pms.example/api/v1/devices";
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";


}
