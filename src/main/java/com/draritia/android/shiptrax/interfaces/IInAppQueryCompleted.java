/*
 * Declares three callbacks: a success flag, a success flag with a payload string, and a user id
 * paired with a receipt string.
 */
package com.draritia.android.shiptrax.interfaces;

public interface IInAppQueryCompleted {
	void queryStatus(boolean success);
	void returnStatus(boolean success, String payload);
	void registerEliteAccount(String userId, String receipt);
}
