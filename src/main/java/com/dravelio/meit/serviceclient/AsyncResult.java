/*
 * Carries the outcome of one background call, which is either a success value or a failure
 * exception, along with an optional progress handler, task link and caller tag. setSuccessResult
 * and setFailureResult keep the result, the failed flag and the exception consistent by clearing
 * whichever side does not apply. Subclasses supply onSuccess and onFailure to react to each
 * outcome.
 */
package com.dravelio.meit.serviceclient;

public abstract class AsyncResult<Result> {
    private Result result;
    private boolean callFailed;
    private Exception failureException;
    private AbstractAsyncClient.InternalAsyncTask<Result> task;
    private ProgressHandler progressHandler;
    private Object tag;

    public AsyncResult(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    /**
     * Same as passing a null progress handler.
     */
    public AsyncResult(){
        this(null);
    }

    public void setSuccessResult(Result result) {
        setResult(result);
        callFailed = false;
        setFailureException(null);
    }

    /**
     * The result is forced to null, so a failure never leaves an earlier success value readable
     * through getResult.
     */
    public void setFailureResult(Exception failureException) {
        setResult(null);
        callFailed = true;
        setFailureException(failureException);
    }

    /**
     * Stays false until setFailureResult runs, because the flag defaults to false.
     */
    public boolean isFailed() {
        return callFailed;
    }

    public ProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public void setFailureException(Exception failureException) {
        this.failureException = failureException;
    }

    public Exception getFailureException() {
        return failureException;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public abstract void onSuccess(Result result);

    public abstract void onFailure(Exception exception);

    public AbstractAsyncClient.InternalAsyncTask<Result> getTask() {
        return task;
    }

    public void setTask(AbstractAsyncClient.InternalAsyncTask<Result> task) {
        this.task = task;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }


}
