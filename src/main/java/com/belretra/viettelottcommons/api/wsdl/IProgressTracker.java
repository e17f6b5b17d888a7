/*
 * Lets work show a progress indicator and hide it when done.
 */
package com.belretra.viettelottcommons.api.wsdl;

public interface IProgressTracker {

	public void showProgress();
	
	public void hideProgress();
	
}
