/*
 * Callbacks a purchase flow reports to: a result with item and hash, a cancel, or a close.
 */
package com.dravorio.liner.platform;

public interface PurchaseListener {

	void onPurchaseResult(String item, String hash);

	void onCancel();

	void onClose();
}
