// Stands in for the FreeWheel ad SDK (tv.freewheel.ad), which is not on Maven. No ad server is
// asked: a submitted request answers at once, each non-temporal slot gets a plain ad view (a
// coloured box that says "Advertisement" and the slot's ad unit), and the request-complete event
// goes to the context's listeners on the main thread.
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public final class AdManager implements IAdManager {
	private static AdManager instance;

	private final Context context;
	private String serverUrl;
	private int networkId;

	private AdManager(Context context) {
		this.context = context;
	}

	public static synchronized IAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void setServer(String serverUrl) {
		// Only stored in this stub, and no ad server is asked, whereas the FreeWheel SDK sends
		// each submitted request to the server set here.
		this.serverUrl = serverUrl;
	}

	@Override
	public void setNetwork(int networkId) {
		this.networkId = networkId;
	}

	@Override
	public IAdContext newContext() {
		return new AdContext(this);
	}

	private static final class Constants implements IConstants {
		@Override
		public String EVENT_REQUEST_COMPLETE() {
			return "requestComplete";
		}
	}

	private static final class Event implements IEvent {
		private final String type;
		private final HashMap data = new HashMap();

		Event(String type, boolean success) {
			this.type = type;
			data.put("success", Boolean.valueOf(success));
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public HashMap getData() {
			return data;
		}
	}

	private static final class Slot implements ISlot {
		final String adUnit;
		FrameLayout base;

		Slot(String adUnit) {
			this.adUnit = adUnit;
		}

		void build(Context context) {
			base = new FrameLayout(context);
			base.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
			TextView label = new TextView(context);
			label.setText("Advertisement: " + adUnit);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.CENTER);
			base.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			base.setVisibility(ViewGroup.INVISIBLE);
		}

		@Override
		public ViewGroup getBase() {
			return base;
		}

		@Override
		public void play() {
			base.setVisibility(ViewGroup.VISIBLE);
		}
	}

	private static final class AdContext implements IAdContext {
		private final AdManager manager;
		private final IConstants constants = new Constants();
		private final LinkedHashMap slots = new LinkedHashMap();
		private final HashMap listeners = new HashMap();
		private Activity activity;
		private String profile;
		private String siteSection;

		AdContext(AdManager manager) {
			this.manager = manager;
		}

		@Override
		public IConstants getConstants() {
			return constants;
		}

		@Override
		public void setProfile(String profile, String defaultTemporalSlotProfile,
				String defaultVideoPlayerSlotProfile, String defaultSiteSectionSlotProfile) {
			this.profile = profile;
		}

		@Override
		public void setSiteSection(String customId, int pageViewRandom, int networkId, int idType,
				int fallbackId) {
			this.siteSection = customId;
		}

		@Override
		public void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height,
				String slotProfile, boolean acceptCompanion, String acceptPrimaryContentType,
				String acceptContentType) {
			slots.put(customId, new Slot(adUnit));
		}

		@Override
		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void addEventListener(String eventType, IEventListener listener) {
			ArrayList list = (ArrayList) listeners.get(eventType);
			if (list == null) {
				list = new ArrayList();
				listeners.put(eventType, list);
			}
			list.add(listener);
		}

		@Override
		public void submitRequest(double timeoutSeconds) {
			// The timeout is ignored: the request completes on the next main-thread turn, and its
			// event always reports success. The FreeWheel SDK instead waits for the ad server's
			// answer, up to this timeout.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Context viewContext = activity != null ? activity : manager.context;
					for (Object slot : slots.values()) {
						((Slot) slot).build(viewContext);
					}
					String type = constants.EVENT_REQUEST_COMPLETE();
					ArrayList list = (ArrayList) listeners.get(type);
					if (list != null) {
						IEvent event = new Event(type, true);
						for (Object listener : new ArrayList(list)) {
							((IEventListener) listener).run(event);
						}
					}
				}
			});
		}

		@Override
		public ISlot getSlotByCustomId(String customId) {
			return (ISlot) slots.get(customId);
		}
	}
}
