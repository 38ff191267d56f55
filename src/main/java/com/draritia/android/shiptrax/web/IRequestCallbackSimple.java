/*
 * Receives a request's start, result or error, each tagged with its request key.
 */
package com.draritia.android.shiptrax.web;

public interface IRequestCallbackSimple
	{
	void onStart(int requestKey);

	void onComplete(int requestKey, String data);

	void onError(int requestKey, String error);
	}
