package com.facebook;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Stand-in for the Facebook SDK 3.x class RequestAsyncTask. The responses are already computed
 * when it is made, so get() returns at once on any thread.
 */
public class RequestAsyncTask {

	private final List<Response> responses;

	RequestAsyncTask(List<Response> responses) {
		this.responses = responses;
	}

	public List<Response> get() throws InterruptedException, ExecutionException {
		return responses;
	}
}
