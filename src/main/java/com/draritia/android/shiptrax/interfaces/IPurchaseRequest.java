/*
 * Declares one request that takes the SKU string to purchase.
 */
package com.draritia.android.shiptrax.interfaces;

public interface IPurchaseRequest {
	void tryPurchase(String sku);
}
