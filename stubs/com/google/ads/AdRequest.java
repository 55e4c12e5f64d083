// Stands in for the old Google AdMob / DFP SDK (com.google.ads), which is not on Maven: a request
// for one ad.
package com.google.ads;

public final class AdRequest {
	public AdRequest() {
	}
}
