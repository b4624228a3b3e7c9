/*
 * Defines a callback for progress messages. Utils.notifyProgress lets callers report progress
 * without null checks: it skips a null handler and prints any exception the handler throws instead
 * of rethrowing it.
 */
package com.dravelio.meit.serviceclient;

public interface ProgressHandler {
    public void notifyProgress(String message,Object associatedObject, int progress);
    public static class Utils {
        public static void notifyProgress(ProgressHandler handler,String message, Object associatedObject, int progress) {
            if (handler != null) {
                try {
                    handler.notifyProgress(message, associatedObject, progress);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }
}
