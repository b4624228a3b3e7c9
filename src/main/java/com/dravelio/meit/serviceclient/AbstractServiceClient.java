/*
 * Holds an optional ProgressHandler for subclasses through a protected field that starts as null.
 */
package com.dravelio.meit.serviceclient;

public class AbstractServiceClient {
    protected ProgressHandler handler = null;

    public ProgressHandler getHandler() {
        return handler;
    }

    public void setHandler(ProgressHandler handler) {
        this.handler = handler;
    }
}
