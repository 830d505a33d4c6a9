// Stand-in for the ad SDK's AdView (com.google.android.gms.ads), which is not rebuilt here:
// a plain view that holds the ad's place. No ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * The real AdView reads its ad size and unit from these attributes, but here they only reach
	 * View.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
