/*
 * Store screen with one pager page and one dot for each available sku. loadSkus builds the static
 * skus list from the "storeView" configuration and the StoreManager catalogue. onCreate sizes the
 * static fragments and dots arrays from that list, and StorePagerAdapter fills the fragments
 * lazily. Dot taps, page swipes and item tags all go through selectPage or selectDot, which keep
 * currentPage and the highlighted dot in step. PurchaseHandler and the item listener call
 * refreshProducts to reload the skus and push them into the existing pages.
 */
package com.valteno.android.weatherradio.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.core.WDTBaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.Strings;

public class WDTStoreActivity extends WDTBaseFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared with the pager adapter and the listeners; index i of skus, fragments and pagerDots
     * always refers to the same page.
     */
    static ArrayList skus;
    static Fragment[] fragments;

    ViewPager pager;
    StorePagerAdapter pagerAdapter;
    ImageView[] pagerDots;
    LinearLayout pagerBar;

    View.OnClickListener detailListener;
    View.OnClickListener dotListener;

    /**
     * Index of the page whose dot is highlighted; -1 means no dot is highlighted.
     */
    int currentPage = 0;

    private PurchaseHandler purchaseHandler;
    private static Button restoreButton;
    private static int lastPage = -1;

    private boolean noSidebar = false;

    /**
     * The listeners are created once here and shared by every product page and dot.
     */
    public WDTStoreActivity() {
        detailListener = new StoreItemClickListener(this);
        dotListener = new DotClickListener(this);
    }

    static Fragment createProductFragment(WDTStoreActivity activity, String sku) {
        StorePageFragment f = new StorePageFragment();

        Bundle args = new Bundle();
        args.putString("sku", sku);
        f.setArguments(args);

        // The buy control of each page reports to detailListener, the StoreItemClickListener.
        f.setBuyClickListener(activity.detailListener);

        return f;
    }

    /**
     * Reloads the skus, then gives each page already created the sku at its index, so the pages
     * reflect the current catalogue.
     */
    static void refreshProducts(WDTStoreActivity activity) {
        activity.loadSkus();

        for (int i = 0; i < skus.size(); i++) {
            if (fragments[i] != null) {
                StorePageFragment f = (StorePageFragment) fragments[i];
                f.setSku((String) skus.get(i));
            }
        }

        // The current page is set once more; a negative currentPage skips this step.
        if (activity.currentPage >= 0) {
            StorePageFragment f = (StorePageFragment) fragments[activity.currentPage];
            f.setSku((String) skus.get(activity.currentPage));
        }
    }

    private void selectDot(int position) {
        // Clears the old dot's highlight first; with currentPage at -1 there is none to clear.
        if (currentPage >= 0) {
            pagerDots[currentPage].setImageResource(R.drawable.store_pager_radiobutton);
        }
        currentPage = position;
        pagerDots[currentPage].setImageResource(R.drawable.store_pager_radiobutton_selected);
    }

    final void selectPage(int pageToSelect) {
        // Requests for lastPage are ignored. onCreate falls back to lastPage when no sku matches,
        // so in that case its final selectPage call does nothing.
        if (pageToSelect == lastPage) {
            return;
        }

        selectDot(pageToSelect);
        pager.setCurrentItem(pageToSelect);
    }

    final void loadSkus() {
        skus = new ArrayList();

        // Each entry of "storeView" is a map whose "skus" list forms one group.
        ArrayList ad = AppConfig.getList("storeView");

        if (ad != null) {
            Iterator i = ad.iterator();

            while (i.hasNext()) {
                HashMap itemData = (HashMap) i.next();

                boolean displaySku = true;

                // Show the last sku of the group only if every sku in it is known to the store
                ArrayList spList = (ArrayList) itemData.get("skus");
                // An empty group leaves sku null while displaySku stays true.
                String sku = null;

                int j = 0;
                int size = spList.size();
                while (j < size) {
                    sku = (String) spList.get(j);

                    if (StoreManager.getInstance().findProduct(sku) == null) {
                        displaySku = false;
                    }

                    j++;
                }

                if (displaySku) {
                    skus.add(sku);
                }
            }
        }

        // With no products the right button is hidden, though onCreate sets it visible again after
        // this runs.
        if (skus.size() == 0) {
            (findViewById(R.id.sidebarContentRightButton)).setVisibility(View.INVISIBLE);
        }

        // The extra apps page is added only when some entry in "appList" has a valid androidId.
        JSONArray ar = getExtras().optJSONArray("appList");
        boolean hasExtras = false;

        if (ar != null) {
            int i = 0;

            while (!hasExtras && i < ar.length()) {
                try {
                    // i advances inside the call, so an entry that throws is skipped and the loop
                    // still ends.
                    JSONObject ap = ar.getJSONObject(i++);

                    if (Strings.isValid(ap.optString("androidId"))) {
                        hasExtras = true;
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (hasExtras) {
            // This page always comes last, after every sku group.
            skus.add("custom.moreapps");
        }
    }

    @Override
    public final void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
        // Unused
    }

    @Override
    public final void onPageSelected(int pageIndex) {
        // Keeps the dots in step when the user swipes.
        selectDot(pageIndex);
    }

    @Override
    public final void onPageScrollStateChanged(int pageState) {
        // Unused
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Without the sidebar, closing uses the store-specific close animation.
        if (noSidebar)
            overridePendingTransition(R.anim.activity_store_no_animation, R.anim.activity_store_close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String initialSku;
        super.onCreate(savedInstanceState);
        int i;


        // Missing extras mean the sidebar layout and no initial sku.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            noSidebar = extras.getBoolean("nosidebar");
            initialSku = extras.getString("initialSku");
        }
        else {
            initialSku = "";
        }

        if (!noSidebar)
            setContentView(R.layout.activity_store);
        else
            setContentView(R.layout.activity_store_nosidebar);

        purchaseHandler = new PurchaseHandler(this);
        // Purchase completions are delivered to purchaseHandler, which refreshes the products.
        StoreManager.getInstance().setCompletedHandler(this, purchaseHandler);

        restoreButton = (Button) findViewById(R.id.sidebarContentRightButton);
        restoreButton.setText("RESTORE");
        restoreButton.setVisibility(View.VISIBLE);
        restoreButton.setOnClickListener(new RestoreClickListener(this));

        ((TextView) (findViewById(R.id.sidebarContentTitle))).setText(this.getResources().getString(R.string.storeTitle));

        loadSkus();

        int pageIndex = 0;
        boolean foundSku = false;
        // pageIndex is incremented after a match too, hence the minus one below. A match at index
        // 2 ends the loop at 3 and gives currentPage 2.
        while (!foundSku && pageIndex < skus.size()) {
            String testSku = (String) skus.get(pageIndex);

            if (testSku.equals(initialSku)) {
                foundSku = true;
            }

            pageIndex++;
        }

        if (!foundSku) {
            currentPage = lastPage;
        }
        else {
            currentPage = pageIndex - 1;
        }

        // Sized to the sku list here; each entry stays null until the adapter first asks for that
        // page.
        fragments = new Fragment[skus.size()];

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new StorePagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        pagerDots = new ImageView[skus.size()];

        pagerBar = (LinearLayout) findViewById(R.id.pagerBar);
        pagerBar.removeAllViews();

        for (i = 0; i < skus.size(); i++) {
            pagerDots[i] = new ImageView(this);
            LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pagerDots[i].setLayoutParams(dotLayoutParams);
            pagerDots[i].setPadding(10, 8, 10, 8);

            // The preselected dot starts highlighted; the others use the default dot drawable.
            if (i == currentPage) {
                pagerDots[i].setImageResource(R.drawable.store_pager_radiobutton_selected);
            }
            else {
                pagerDots[i].setImageResource(R.drawable.store_pager_radiobutton_xml);
            }

            pagerDots[i].setClickable(true);
            // DotClickListener reads this index tag back to pick the page.
            pagerDots[i].setTag(i);
            pagerDots[i].setOnClickListener(dotListener);

            pagerBar.addView(pagerDots[i]);
        }

        selectPage(currentPage);
    }
}
