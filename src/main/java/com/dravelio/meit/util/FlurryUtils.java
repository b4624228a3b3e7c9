/*
 * Holds analytics event names and builds per-step event ids. For example, testName "a", order 3
 * and type "q" give step part "step_3_t_q", so getEventIdForStep returns "test_a_step_3_t_q".
 */
package com.dravelio.meit.util;

public class FlurryUtils {

    public static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    public static String FLURRY_EVENT_VISIT_WEBSITE = "VISIT_EMOTIONAL_WEBSITE";
    public static String FLURRY_EVENT_SHARE_IN_FB = "SHARE_IN_FB";

    public static String FLURRY_ERROR_HANDLED = "ERROR_HANDLED";

    public static String getEventIdForStep(String type, int order, String testName) {

        String strStep = String.format("step_%s_t_%s", Integer.toString(order), type);
        return String.format("test_%s_%s", testName, strStep);
    }


}
