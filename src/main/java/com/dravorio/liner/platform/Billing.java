package com.dravorio.liner.platform;

/**
 * In-app purchases the screens start on the host's store. Each answer reaches the current
 * screen's onPurchaseResult: "success" "1" with the "sku" and the "value" (the payload) when paid,
 * "success" "0" otherwise.
 */
public interface Billing {

	/**
	 * payload comes back as "value" with a paid answer, e.g. the pack index for a level pack.
	 */
	void purchase(String sku, String payload);

	/**
	 * Buys LinerGame.removeAdsSku; a paid answer carries "value" "remove_ads".
	 */
	void purchaseRemoveAds();

	/**
	 * Answers once, as a paid purchase, for every product the store says is already owned.
	 */
	void restorePurchases();
}
