/*
 * Builds the display model for one store page from a SKU: test SKUs get fixed placeholder text and
 * images, the more-apps SKU gets a grid of app entries from the activity config, and any other SKU
 * takes its title and description from StoreManager's product data and its icon, header and grid
 * from the matching storeView config entry. For a regular product the constructor also asks
 * StoreManager for bundle, compatibility and trial state. From that it records the buy and
 * installed visibilities, a status label, and trial button or progress settings in extras. All
 * work happens in the constructor, and the getters only return the stored fields for the store
 * page fragment to read.
 */
package com.valteno.android.weatherradio.store;

import android.view.View;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.store.StoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ResourceUtils;
import unnamed.Strings;
import unnamed.TimeUtils;

public final class StoreItem {
	private int iconResId = 0;
	private int headerResId = 0;
	private String sku;
	private String title;
	private String description;
	/**
	 * Grid cell maps, either the app entries built by setupMoreApps or the storeView entry's
	 * gridItems list; stays null when neither applies, and the page then shows the header photo
	 * instead of a grid.
	 */
	private ArrayList gridItems;
	/**
	 * Stays empty unless the product is bundled or incompatible.
	 */
	private String status = "";
	private int installedVisibility;
	private int buyVisibility;
	private SafeJsonObject extras;
	private boolean moreApps;
	private boolean test;

	public StoreItem(String sku, SafeJsonObject config) {
		// Test SKUs never reach setupMoreApps, so their two visibility fields keep the default 0,
		// which equals View.VISIBLE.
		this.test = sku.startsWith("android.test");
		if (this.test) {
			this.sku = sku;
			this.title = "This is a test...";
			this.description = String.format("test inapp purchase with sku = %s", sku);
			this.iconResId = R.drawable.store_map_marker_icon_dark;
			this.headerResId = R.drawable.store_photo_add_location;
		}
		if (!this.test) {
			// setupMoreApps runs for every non-test SKU and returns true only for the more-apps
			// page, so regular products continue inside this block.
			if (!setupMoreApps(sku, config)) {
				HashMap product = StoreManager.getInstance().findProduct(sku);
				if (product != null) {
					this.title = (String) product.get("title");
					this.description = (String) product.get("desc");
					StoreManager.getInstance();
					// Only the stored sku gets the package prefix; applyStoreView and the
					// StoreManager status checks below keep using the raw sku.
					this.sku = StoreManager.prefixPackageName(sku);
				}
				applyStoreView(sku);

				// The branches are checked in order, so a bundled product reads Purchased even if
				// it is also incompatible; only the last branch shows the buy button and builds
				// trial extras.
				if (StoreManager.getInstance().isInBundle(sku)) {
					this.status = "Purchased";
					this.installedVisibility = View.VISIBLE;
					this.buyVisibility = View.INVISIBLE;
				} else if (StoreManager.getInstance().isIncompatible(sku)) {
					this.status = "Unavailable";
					this.installedVisibility = View.VISIBLE;
					this.buyVisibility = View.INVISIBLE;
				} else {
					this.installedVisibility = View.INVISIBLE;
					this.buyVisibility = View.VISIBLE;

					boolean hasTrialEndDate = StoreManager.getInstance().hasTrialEndDate(sku);
					boolean isTrialExpired = StoreManager.getInstance().isTrialExpired(sku);
					// The trial button is offered only while no trial end date is stored, that is
					// before the trial has started.
					boolean showTrialButton = !hasTrialEndDate;
					String trialText = AppConfig.getTrialTimeLeft() + " free trial";
					String progressBarTitle = "";
					String progressBarText = "";
					int progressBarProgress = 0;
					if (hasTrialEndDate) {
						long endDate = StoreManager.getInstance().getTrialEndDate(sku);
						long today = TimeUtils.currentTimeMillis();
						// Example: with an end date five days after today, daysLeft is 5, giving
						// "5 Days Remaining" and a progress value of 5 that the page draws against
						// a maximum of trial-period days.
						int daysLeft = TimeUtils.daysBetween(today, endDate);
						progressBarTitle = trialText;
						progressBarText = String.format(Locale.getDefault(), "%d Days Remaining", daysLeft);
						progressBarProgress = daysLeft;
						if (isTrialExpired) {
							progressBarText = "Trial Expired";
						}
					}
					this.extras = new SafeJsonObject();
					// Flags are stored as "yes"/"no" and numbers as decimal strings; the page
					// compares the flags with "yes" and parses progressBarProgress with
					// Integer.parseInt.
					this.extras.put("showTrialButton", showTrialButton ? "yes" : "no");
					if (showTrialButton) {
						this.extras.put("buttonText", "Start " + trialText);
						this.extras.put("buttonTag", trialType + ":" + sku);
					}
					// Written first as "0" so the key always holds a number, then replaced by the
					// day count when the progress bar is shown.
					this.extras.put("progressBarProgress", "0");
					this.extras.put("showProgressBar", showTrialButton ? "no" : "yes");
					if (!showTrialButton) {
						this.extras.put("progressBarProgress", "" + progressBarProgress);
					}
					this.extras.put("progressBarText", progressBarText);
					this.extras.put("progressBarTitle", progressBarTitle);
				}
			}
		}
	}

	private void applyStoreView(String productSku) {
		// Scans every storeView entry without stopping, so when several entries list the SKU the
		// last one wins; with no match the icon and header stay 0 and gridItems stays null.
		ArrayList storeViewData = (ArrayList) AppConfig.getList("storeView");
		for (Object obj : storeViewData) {
			HashMap entry = (HashMap) obj;
			boolean foundId = false;
			ArrayList skuList = (ArrayList) entry.get("skus");
			for (Object itemSku : skuList) {
				if (((String) itemSku).equals(productSku)) foundId = true;
			}
			if (foundId) {
				String titleIconName = (String) entry.get("titleIconImageName");
				String headerImageName = (String) entry.get("headerImageName");
				int titleIconRes = ResourceUtils.drawableId(titleIconName);
				int headerImageRes = ResourceUtils.drawableId(headerImageName);
				this.iconResId = titleIconRes;
				this.headerResId = headerImageRes;
				this.gridItems = (ArrayList) entry.get("gridItems");
			}
		}
	}

	private boolean setupMoreApps(String sku, SafeJsonObject config) {
		// Both visibilities are set to INVISIBLE for every non-test SKU; the regular-product
		// branches then overwrite them, so only the more-apps page keeps both hidden.
		this.moreApps = sku.startsWith("custom.moreapps");
		this.installedVisibility = View.INVISIBLE;
		this.buyVisibility = View.INVISIBLE;
		if (this.moreApps) {
			this.sku = sku;
			this.title = "More Great Apps";
			this.description = config.optString("appListFooterText");
			if (Strings.isEmpty(this.description)) {
				this.description = "Try out some other great apps from Skyline Labs and our partners.";
			}
			this.gridItems = new ArrayList();
			JSONArray appList = config.getJSONArray("appList");
			for (int i = 0; i < appList.length(); i++) {
				JSONObject appInfo = (JSONObject) appList.opt(i);
				String androidId = appInfo.optString("androidId");
				if (Strings.isValid(androidId)) {
					HashMap entry = new HashMap();
					// The icon resource name comes from the Android id with dots replaced, e.g.
					// "com.example.radio" becomes "appicon_com_example_radio"; entries without a
					// valid id are skipped.
					entry.put("resId", ResourceUtils.drawableId(String.format("appicon_%s", androidId.replace(".", "_"))));
					entry.put("androidId", appInfo.optString("androidId"));
					entry.put("appName", appInfo.optString("name"));
					this.gridItems.add(entry);
				}
			}
		}
		return this.moreApps;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getStatus() {
		return this.status;
	}

	public final int getInstalledVisibility() {
		return this.installedVisibility;
	}

	public final int getBuyVisibility() {
		return this.buyVisibility;
	}

	public final int getIconResId() {
		return this.iconResId;
	}

	public final int getHeaderResId() {
		return this.headerResId;
	}

	public final ArrayList getGridItems() {
		return this.gridItems;
	}

	public final boolean isMoreApps() {
		return this.moreApps;
	}

	/**
	 * The trial button and trial progress of a regular product, or null for other pages.
	 */
	public final SafeJsonObject getExtras() {
		return this.extras;
	}

	/**
	 * Prefixes of the "type:sku" tags that the page puts on its buy and trial buttons.
	 */
	public static String customType = "custom";
	public static String storeType = "store";
	public static String pageType = "page";
	public static String storePurchaseType = "storePurchase";
	public static String trialType = "trial";
}
