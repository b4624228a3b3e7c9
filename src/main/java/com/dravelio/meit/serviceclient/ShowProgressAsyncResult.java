/*
 * Wraps AsyncResult's callbacks with a progress dialog. setTask opens the dialog, and onSuccess
 * and onFailure close it, then forward to the two abstract methods that subclasses implement.
 * InternalAsyncTask calls setTask from its constructor, so the dialog shows from the moment the
 * task is built.
 */
package com.dravelio.meit.serviceclient;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * An AsyncResult that shows a progress dialog over the activity while its call runs. The dialog
 * appears when a task takes the call on, so a result no call is made for shows nothing. It is
 * hidden before onOperationSuccess or onOperationFailure is called.
 */
public abstract class ShowProgressAsyncResult<T> extends AsyncResult<T> {
    private Activity activity;
    private ProgressDialog progressDialog;

    public ShowProgressAsyncResult(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setTask(AbstractAsyncClient.InternalAsyncTask<T> task) {
        super.setTask(task);
        // No title or message; the true argument makes it indeterminate, with no progress count.
        progressDialog = ProgressDialog.show(activity, null, null, true);
    }

    @Override
    public void onSuccess(T result) {
        progressDialog.dismiss();
        onOperationSuccess(result);
    }

    @Override
    public void onFailure(Exception exception) {
        progressDialog.dismiss();
        onOperationFailure(exception);
    }

    public abstract void onOperationSuccess(T result);

    public abstract void onOperationFailure(Exception exception);
}
