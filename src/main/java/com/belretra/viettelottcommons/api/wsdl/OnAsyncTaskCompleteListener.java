/*
 * Receives an async task's typed result, or the exception that ended it.
 */
package com.belretra.viettelottcommons.api.wsdl;

public interface OnAsyncTaskCompleteListener<T> {
	public void onTaskSucceeded(T result);
	public void onTaskFailed(Exception e);
}
