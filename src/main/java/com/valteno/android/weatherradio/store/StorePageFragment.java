/*
 * Shows one store page for a SKU: onCreate reads the SKU from the fragment arguments, onCreateView
 * inflates the page layout, and populateViews builds a StoreItem from the activity's config extras
 * and copies its text, images, visibilities and trial settings onto the views. Grid content is
 * drawn through GridTableFiller, which calls back into bindItem for each cell. bindItem stores
 * each cell's position as its view id so that onClick can look the entry up again. On the
 * more-apps page a cell click opens the app's Play Store listing, while on product pages it
 * overlays a full-size detail view that is removed again when tapped.
 */
package com.valteno.android.weatherradio.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.gui.GridTableFiller;
import com.valteno.android.common.gui.listAdapters.ViewBinder;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.core.WDTBaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.AppIntents;
import unnamed.ImageUtils;
import unnamed.ResourceUtils;
import unnamed.TimeUtils;

public final class StorePageFragment extends Fragment implements View.OnClickListener, ViewBinder {
	private String sku;
	/**
	 * Set by the host before the view is created; populateViews attaches it to the buy button and
	 * the trial footer button, which carry different tag prefixes.
	 */
	private View.OnClickListener buyClickListener;
	private Button productBuyButton;
	private TextView productInstalledText;
	private TextView productTitle;
	private ImageView productPhoto;
	private ImageView productIconView;
	private TextView productDescription;
	private LinearLayout footerButtonProgressBar;
	private View gridViewOuter;
	private TableLayout gridView;
	private View progressBarAndText;
	private Button footerButton;
	private TextView progressBarTitle;
	private ProgressBar progressBar;
	private TextView progressBarText;
	private View rootView;
	/**
	 * Rebuilt on every populateViews call; onClick reads its grid list, so the positions stored in
	 * cell ids refer to this instance.
	 */
	private StoreItem storeItem;

	public final void setBuyClickListener(View.OnClickListener listener) {
		this.buyClickListener = listener;
	}

	/**
	 * Needs rootView from onCreateView and a WDTBaseFragmentActivity host; each call creates a new
	 * StoreItem and looks up all views again.
	 */
	private void populateViews() {
		SafeJsonObject config = ((WDTBaseFragmentActivity) this.getActivity()).getExtras();
		this.storeItem = new StoreItem(this.sku, config);
		String title = this.storeItem.getTitle();
		String description = this.storeItem.getDescription();
		String status = this.storeItem.getStatus();
		// Anything other than INVISIBLE counts as shown, so a test item's default 0 (VISIBLE)
		// shows both the status text and the buy button.
		boolean installedViewHidden = this.storeItem.getInstalledVisibility() == View.INVISIBLE;
		boolean buyViewHidden = this.storeItem.getBuyVisibility() == View.INVISIBLE;
		int headerId = this.storeItem.getHeaderResId();
		int iconId = this.storeItem.getIconResId();
		this.productBuyButton = (Button) this.rootView.findViewById(R.id.productBuyButton);
		this.productInstalledText = (TextView) this.rootView.findViewById(R.id.productInstalledTextView);
		this.productTitle = (TextView) this.rootView.findViewById(R.id.productTitle);
		this.productPhoto = (ImageView) this.rootView.findViewById(R.id.productPhoto);
		this.productIconView = (ImageView) this.rootView.findViewById(R.id.productIcon);
		this.productDescription = (TextView) this.rootView.findViewById(R.id.productDescription);
		this.footerButtonProgressBar = (LinearLayout) this.rootView.findViewById(R.id.footerButtonProgressBarView);
		this.gridViewOuter = this.rootView.findViewById(R.id.gridViewOuter);
		this.gridView = (TableLayout) this.rootView.findViewById(R.id.gridView);
		this.progressBarAndText = this.rootView.findViewById(R.id.progressBarAndTextView);
		this.footerButton = (Button) this.rootView.findViewById(R.id.footerButton);
		this.progressBarTitle = (TextView) this.rootView.findViewById(R.id.progressBarTitle);
		this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
		this.progressBarText = (TextView) this.rootView.findViewById(R.id.progressBarText);

		this.productInstalledText.setText(status);
		if (installedViewHidden) {
			this.productInstalledText.setVisibility(View.INVISIBLE);
		} else {
			this.productInstalledText.setVisibility(View.VISIBLE);
		}
		if (buyViewHidden) {
			this.productBuyButton.setVisibility(View.INVISIBLE);
		} else {
			// The tag is "storePurchase:<sku>" built from the unprefixed SKU taken from the
			// arguments.
			Object tag = new StringBuilder().append(StoreItem.storePurchaseType).append(":").append(this.sku).toString();
			this.productBuyButton.setTag(tag);
			this.productBuyButton.setOnClickListener(this.buyClickListener);
			this.productBuyButton.setVisibility(View.VISIBLE);
		}
		// A non-null grid list replaces the header photo with the grid; INVISIBLE rather than GONE
		// keeps the hidden view's space in the layout.
		if(this.storeItem.getGridItems()!=null) {
			this.productPhoto.setVisibility(View.INVISIBLE);
			this.gridViewOuter.setVisibility(View.VISIBLE);
		} else {
			this.productPhoto.setVisibility(View.VISIBLE);
			this.gridViewOuter.setVisibility(View.INVISIBLE);
		}
		this.productTitle.setText(title);
		// A header id of 0 means no storeView entry matched, and the photo is then left unchanged;
		// otherwise the old bitmap is recycled before the rounded one is set.
		if (headerId != 0) {
			ImageUtils.recycleDrawable(this.productPhoto);
			this.productPhoto.setImageBitmap(ImageUtils.decodeRoundedResource(this.getResources(), headerId));
		}
		this.productIconView.setImageResource(iconId);
		this.productDescription.setText(description);

		// The foot shows the trial button of a product that has a trial, or the trial's progress once
		// it has started.
		SafeJsonObject trial = this.storeItem.getExtras();
		// Extras exist only for regular products that are neither bundled nor incompatible, and
		// StoreManager must also find a trial for this SKU.
		boolean hasTrial = trial != null && StoreManager.getInstance().findTrial(this.sku) != null;
		if (hasTrial && trial.optString("showTrialButton").equals("yes")) {
			this.footerButton.setText(trial.optString("buttonText"));
			this.footerButton.setTag(trial.optString("buttonTag"));
			this.footerButton.setOnClickListener(this.buyClickListener);
			this.footerButton.setVisibility(View.VISIBLE);
		} else {
			// GONE collapses the footer space, unlike the INVISIBLE used for the views above.
			this.footerButton.setVisibility(View.GONE);
		}
		if (hasTrial && trial.optString("showProgressBar").equals("yes")) {
			this.progressBarTitle.setText(trial.optString("progressBarTitle"));
			this.progressBarText.setText(trial.optString("progressBarText"));
			// The maximum is the trial period in whole days and the progress is the days left,
			// e.g. a 14-day period with 5 days left draws the bar at 5 of 14.
			this.progressBar.setMax((int) (AppConfig.getTrialPeriodMillis() / TimeUtils.millisPerDay));
			this.progressBar.setProgress(Integer.parseInt(trial.optString("progressBarProgress")));
			this.progressBarAndText.setVisibility(View.VISIBLE);
		} else {
			this.progressBarAndText.setVisibility(View.GONE);
		}

		ArrayList gridItems = this.storeItem.getGridItems();
		if(gridItems!=null) {
			int resId = R.layout.store_page_gridcell_product;
			// More-apps pages use the app cell layout, whose appIcon and appName views bindItem
			// fills; product pages use the product cell layout.
			if (this.storeItem.isMoreApps()) {
				resId = R.layout.store_page_gridcell_app;
			}
			new GridTableFiller(this.gridView, this).populate(resId, gridItems);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.rootView = inflater.inflate(R.layout.store_page_item, container, false);
		this.populateViews();
		return this.rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so populateViews already has the SKU; the arguments must be
		// set and hold a "sku" string.
		this.sku = this.getArguments().getString("sku");
	}

	@Override
	public final void bindItem(View conv, int position, Object item) {
		HashMap entry = (HashMap) item;
		// This is an exact match on "custom.moreapps", while StoreItem treats any SKU starting
		// with it as a more-apps page; in both branches the clickable view gets its position as
		// id.
		if (this.sku.equals("custom.moreapps")) {
			View appIcon = conv.findViewById(R.id.appIcon);
			if (appIcon != null) {
				appIcon.setBackgroundResource(((Integer) entry.get("resId")).intValue());
				appIcon.setOnClickListener(this);
				appIcon.setId(position);
			}
			TextView appName = (TextView) conv.findViewById(R.id.appName);
			if (appName != null) {
				appName.setText((String) entry.get("appName"));
			}
		} else {
			View productButton = conv.findViewById(R.id.productButton);
			if (productButton != null) {
				// Product grid entries come from the storeView config and are read by key:
				// imageName and title here, plus titleIcon and description in the detail overlay.
				productButton.setBackgroundResource(ResourceUtils.drawableId((String) entry.get("imageName")));
				productButton.setOnClickListener(this);
				productButton.setId(position);
			}
			TextView productTitle = (TextView) conv.findViewById(R.id.productTitle);
			if (productTitle != null) {
				productTitle.setText((String) entry.get("title"));
			}
		}
	}

	/**
	 * Rebuilds the page for another SKU; only valid after onCreateView has set rootView.
	 */
	public final void setSku(String sku) {
		this.sku = sku;
		this.populateViews();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onClick(View view) {
		if (this.sku.equals("custom.moreapps")) {
			int index = view.getId();
			// The view id is used directly as an index into the grid list, which relies on the ids
			// set in bindItem.
			HashMap entry = (HashMap) this.storeItem.getGridItems().get(index);
			String androidId = (String) entry.get("androidId");
			AppIntents.openPlayStore(this.getActivity(), androidId);
		} else {

			RelativeLayout layout;
			// Grid cells carry their index as view id; the detail overlay carries its layout id and closes on tap.
			switch (view.getId()) {
			case R.layout.store_product_detail:
				layout = (RelativeLayout) this.rootView;
				layout.removeView(view);
				break;
			default:
				LayoutInflater inflater = (LayoutInflater) this.rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int index = view.getId();
				HashMap item = (HashMap) this.storeItem.getGridItems().get(index);
				// Inflated without a parent and then added with MATCH_PARENT params on top of the
				// root RelativeLayout, so it covers the whole page, with this fragment as its
				// click listener.
				View detailView = inflater.inflate(R.layout.store_product_detail, null);
				detailView.setId(R.layout.store_product_detail);
				detailView.setOnClickListener(this);
				ImageView productDetailBgView = (ImageView) detailView.findViewById(R.id.detailImage);
				if (productDetailBgView != null) {
					productDetailBgView.setImageResource(ResourceUtils.drawableId((String) item.get("imageName")));
				}
				ImageView productDetailIconView = (ImageView) detailView.findViewById(R.id.productIcon);
				if (productDetailIconView != null) {
					productDetailIconView.setImageResource(ResourceUtils.drawableId((String) item.get("titleIcon")));
				}

				TextView productTitleView = (TextView) detailView.findViewById(R.id.productTitle);
				if (productTitleView != null) {
					productTitleView.setText((String) item.get("title"));
				}
				TextView productDescriptionView = (TextView) detailView.findViewById(R.id.productDescription);
				if (productDescriptionView != null) {
					productDescriptionView.setText((String) item.get("description"));
				}

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layout = (RelativeLayout) this.rootView;
				layout.addView(detailView, layoutParams);
			}
		}
	}
}
