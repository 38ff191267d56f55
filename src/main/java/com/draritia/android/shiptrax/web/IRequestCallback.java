/*
 * Adds progress updates and progress-dialog cancellation to the basic request callback.
 */
package com.draritia.android.shiptrax.web;

public interface IRequestCallback extends IRequestCallbackSimple
	{
	void onProgress(String... values);

	void onCancelProgressDialog(int requestKey);
	}
