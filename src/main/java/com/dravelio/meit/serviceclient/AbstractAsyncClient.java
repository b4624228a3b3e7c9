/*
 * Base for clients that run a blocking service call on an AsyncTask. Each task implements
 * callBackgroundMethod, and the AsyncResult given to it gets the outcome back on the main thread.
 * The exception is held in a field from doInBackground until onPostExecute. So success or failure
 * is told by that field, not by whether the result is null.
 */
package com.dravelio.meit.serviceclient;

import android.os.AsyncTask;

/**
 * Base of the asynchronous clients. Subclasses set client to the blocking client their tasks call.
 */
public abstract class AbstractAsyncClient {
    protected AbstractServiceClient client;

    /**
     * Runs callBackgroundMethod off the main thread and hands its outcome to the AsyncResult on
     * the main thread: setSuccessResult then onSuccess, or setFailureResult then onFailure with
     * the exception thrown.
     */
    public abstract static class InternalAsyncTask<Result> extends AsyncTask<Void, Void, Result> {
        private AsyncResult<Result> asyncResult;
        private Exception failure;

        /**
         * The task registers itself with the AsyncResult, which can then reach it by getTask.
         */
        public InternalAsyncTask(AsyncResult<Result> asyncResult) {
            this.asyncResult = asyncResult;
            // Registering in the constructor gives the result its task before execute is called;
            // ShowProgressAsyncResult shows its dialog at this point.
            asyncResult.setTask(this);
        }

        public abstract Result callBackgroundMethod() throws Exception;

        @Override
        protected Result doInBackground(Void... params) {
            try {
                return callBackgroundMethod();
            } catch (Exception e) {
                failure = e;
                // The null only fills the Result slot; onPostExecute checks failure instead, so a
                // call that returns null normally still counts as success.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            if (failure == null) {
                // Stored before the callback, so the result's value is already set when onSuccess
                // runs.
                asyncResult.setSuccessResult(result);
                asyncResult.onSuccess(result);
            } else {
                asyncResult.setFailureResult(failure);
                asyncResult.onFailure(failure);
            }
        }
    }
}
