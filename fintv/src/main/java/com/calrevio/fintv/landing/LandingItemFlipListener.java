/*
 * Callback for each automatic flip, carrying the remaining count and the data tag.
 */
package com.calrevio.fintv.landing;

public interface LandingItemFlipListener 
{
	void onItemViewFlipped(int position, int tag);
	
}
