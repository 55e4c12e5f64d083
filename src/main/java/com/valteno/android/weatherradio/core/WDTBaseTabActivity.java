package com.valteno.android.weatherradio.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;

import java.util.HashMap;

/**
 * Fragment activity whose screens are tabs: each tab of tabHost shows one fragment in the
 * R.id.realtabcontent container, and the subclass hears of every tab change.
 */
public abstract class WDTBaseTabActivity extends WDTBaseFragmentActivity {
    /**
     * Set up by the subclass from its layout.
     */
    protected TabHost tabHost;

    /**
     * The config item this screen was opened with.
     */
    public final SafeJsonObject getItemData() {
        return getExtras();
    }

    /**
     * Called after a tab's fragment has been shown; tag is the tab's tag.
     */
    public abstract void onTabSwitched(Fragment newFragment, String tag);

    /**
     * Keeps one fragment a tab: the fragment is added under the tab's tag the first time its tab is
     * chosen, and detached and attached again as tabs change.
     */
    public static final class WDTTabManager implements TabHost.OnTabChangeListener {
        private final WDTBaseTabActivity activity;
        private final TabHost tabHost;
        /**
         * Tab tag to FragmentInfo.
         */
        private final HashMap tabs = new HashMap();
        /**
         * The tab shown now; null until the first tab is chosen.
         */
        private FragmentInfo lastTab;

        public WDTTabManager(WDTBaseTabActivity activity, TabHost tabHost) {
            this.activity = activity;
            this.tabHost = tabHost;
            // Set before any addTab, so the automatic choice of the first tab reaches
            // onTabChanged.
            this.tabHost.setOnTabChangedListener(this);
        }

        public final void addTab(TabHost.TabSpec tabSpec, Class fragmentClass) {
            // The fragments live in their own container, so the tab host only gets empty views.
            tabSpec.setContent(new EmptyTabContent(this.activity));
            String tag = tabSpec.getTag();
            FragmentInfo info = new FragmentInfo(tag, fragmentClass);

            // A fragment kept from a saved state is detached until its tab is chosen.
            FragmentManager fm = this.activity.getSupportFragmentManager();
            info.fragment = fm.findFragmentByTag(tag);
            // Otherwise a restored fragment would stay attached and show over whichever tab is
            // current.
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }
            // Must be stored before tabHost.addTab, because that call can run onTabChanged, which
            // looks the tag up here.
            this.tabs.put(tag, info);
            // The first tab added becomes the current one, which calls onTabChanged.
            this.tabHost.addTab(tabSpec);
        }

        @Override
        public final void onTabChanged(String tabId) {
            FragmentInfo newTab = (FragmentInfo) this.tabs.get(tabId);
            // An unknown tag, or a reselect of the current tab, leaves things as they are.
            if (newTab == null || newTab == this.lastTab) {
                return;
            }
            FragmentManager fm = this.activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (this.lastTab != null && this.lastTab.fragment != null) {
                // The old tab's fragment is detached, not removed, so it keeps its state for when
                // its tab returns.
                ft.detach(this.lastTab.fragment);
            }
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(this.activity, newTab.fragmentClass.getName(), newTab.arguments);
                // The tag is the tab's tag, which the fragment reads back with getTag().
                ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }
            // Set before the commit, so a repeat callback for this tab returns early.
            this.lastTab = newTab;
            ft.commit();
            // Runs the transaction now, so onTabSwitched sees the fragment already added or
            // attached rather than only scheduled.
            fm.executePendingTransactions();
            this.activity.onTabSwitched(newTab.fragment, newTab.tag);
        }
    }

    /**
     * Gives the tab host a zero-size view for each tab.
     */
    static final class EmptyTabContent implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabContent(Context context) {
            this.context = context;
        }

        @Override
        public final View createTabContent(String tag) {
            // Zero-size, so the tab host's own content area takes no room from
            // R.id.realtabcontent.
            View v = new View(this.context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
