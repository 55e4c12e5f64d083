/*
 * Shows current weather conditions: a large condition icon, the temperature and a description and,
 * in the layout without the live-radar block, rows for feels-like, pressure, humidity, wind,
 * dewpoint, visibility, observation time, sunrise and sunset. The style read from AppConfig at
 * construction picks colours, shadow use and icon sets from resources. setConditions fills the
 * views from a map of observation values plus a map from icon codes to icon names.
 * toggleTransition animates between expanded and collapsed states. Both re-run bindViews first,
 * and whether a view with id liveRadarOuterLayout exists decides whether detail rows or tab
 * buttons are bound.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import com.go.abclocal.kgo.android.weather.R;

import unnamed.AppConfig;
import unnamed.DisplayUtils;
import unnamed.ResourceUtils;

/**
 * View references are looked up again on every bindViews call, so they reflect the children
 * present at that moment rather than only those present at construction.
 */
public class WDTCurrentConditionView extends RelativeLayout {

	/**
	 * Stays null until setCallback is called.
	 */
	TabClickListener callback;

	private boolean shadowEnabled;
	private int textColor;
	private int titleColor;
	private int shadowColor;
	private int iconSet;							// which iconset to use for the main weather icon
	private int currentIconSet;					// which iconset to use for the secondary weather detail icons
	/**
	 * Compared in bindViews against the strings 1, 2 and 3.
	 */
	private String iconStyle;

	private boolean dataLoaded = false;
	/**
	 * Static, so one flag is shared by every instance: once any instance is laid out after loading
	 * data, it stays false for all of them.
	 */
	private static boolean layoutPending = true;

	private TextView currentTemp;
	private TextView currentText;
	private ImageView currentIcon;

	View column1;
	View column2;

	/**
	 * Starts true, and toggleTransition flips it before animating, so the first toggle runs the
	 * collapse animations.
	 */
	boolean expanded = true;
	private View liveRadarLayout;
	private ImageView wxLogo;
	/**
	 * Default listener; setClickListener replaces it, and loadStyle only attaches it when the
	 * live-radar block is found.
	 */
	View.OnClickListener clickListener = new ConditionViewClickListener(this);
	private View.OnClickListener tabClickListener = new ConditionViewTabClickListener(this);

	private TextView feelsLikeValue;
	private TextView pressureValue;
	private TextView humidityValue;
	private TextView windValue;
	private TextView dewpointValue;
	private TextView visibilityValue;
	private TextView observedAtValue;
	private TextView sunriseValue;
	private TextView sunsetValue;

	private TextView feelsLikeTitle ;
	private TextView pressureTitle ;
	private TextView humidityTitle ;
	private TextView windTitle ;
	private TextView dewpointTitle ;
	private TextView visibilityTitle;
	private TextView sunriseTitle;
	private TextView sunsetTitle;

	private ImageView feelsLikeIcon;
	private ImageView pressureIcon;
	private ImageView humidityIcon;
	private ImageView windIcon;
	private ImageView dewpointIcon;
	private ImageView visibilityIcon;
	private ImageView sunriseIcon;
	private ImageView sunsetIcon;

	public WDTCurrentConditionView(Context ctx) {
		super(ctx);
		loadStyle();
	}

	public WDTCurrentConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadStyle();
	}

	/**
	 * Lets callers choose which layout to inflate; the view itself only tells the two apart by
	 * looking for liveRadarOuterLayout.
	 */
	public static int getLayoutResource(boolean isLiveRadarEnabled) {
		return isLiveRadarEnabled ? R.layout.forecastdetails_currentinfo_with_liveradar : R.layout.forecastdetails_currentinfo;
	}

	/**
	 * Expects a space-separated value whose second part is H:MM in 24-hour form; without a space
	 * or colon the array indexing throws. For example, "x 13:05" gives "1:05 pm".
	 */
	private static String formatTime(String plain) {

		String[] chunks = plain.split(" ");
		String[] tchunks = chunks[1].split(":");

		int hour = Integer.parseInt(tchunks[0]);
		// Maps 0 and 12 to 12 and other hours to hour mod 12, so 0 gives 12 am, 12 gives 12 pm and
		// 23 gives 11 pm.
		int hour_out = (hour % 12 == 0) ? 12 : hour % 12;
		int minute = Integer.parseInt(tchunks[1]);
		// The suffix comes from the raw 24-hour value, not from hour_out.
		String mtag = (hour >= 12) ? "pm" : "am";

		// Minutes below 10 get a leading zero, so minute 5 prints as 05.
		return "" + hour_out + ":" + ((minute < 10) ? "0" : "") + minute + " " + mtag;
	}

	/**
	 * Runs from both constructors: it resolves the style key, binds views and, for the live-radar
	 * layout, makes the whole view clickable and sets the logo.
	 */
	private void loadStyle() {
		if (!isInEditMode()) {
			// A missing setting reads as 0, so iconStyle is
			// never null here and the fallback below never applies; an unknown style keeps the
			// style-1 defaults set in bindViews.
			iconStyle = "" + AppConfig.getInt("weatherIconStyle");
		}
		else {
			// In layout-editor previews, style 1 is used without reading AppConfig.
			iconStyle = "1";
		}

		iconStyle = (iconStyle != null) ? iconStyle : "2";

		// Must follow the iconStyle assignment, since bindViews switches on it.
		bindViews();

		// Only the live-radar layout receives the whole-view click listener and logo image here.
		if (liveRadarLayout != null) {
			if (clickListener != null) {
				setOnClickListener(clickListener);
			}
			if (wxLogo != null) {
				wxLogo.setImageResource(R.drawable.wxlogo);
			}
		}
	}

	/**
	 * First sets style-1 colours with shadow on and both icon sets at 1, then overrides them from
	 * the resources of the matching style. It then finds the child views for whichever layout is
	 * present.
	 */
	private void bindViews()
	{
		shadowEnabled = true;

		textColor = this.getResources().getColor(R.color.forecast_text_color_style1);
		titleColor = this.getResources().getColor(R.color.forecast_title_text_color_style1);
		shadowColor = this.getResources().getColor(R.color.forecast_text_shadow_color_style1);
		iconSet = 1;
		currentIconSet = 1;

		if (iconStyle.equals("1")) {
			textColor = this.getResources().getColor(R.color.forecast_text_color_style1);
			titleColor = this.getResources().getColor(R.color.forecast_title_text_color_style1);
			shadowColor = this.getResources().getColor(R.color.forecast_text_shadow_color_style1);
			shadowEnabled = this.getResources().getBoolean(R.bool.forecast_text_shadow_add_for_style1);
			iconSet = this.getResources().getInteger(R.integer.forecast_iconset_for_style1);
			currentIconSet = this.getResources().getInteger(R.integer.forecast_icon_for_currentcond_style1_use_iconset);
		} else if (iconStyle.equals("2")) {
			textColor = this.getResources().getColor(R.color.forecast_text_color_style2);
			titleColor = this.getResources().getColor(R.color.forecast_title_text_color_style2);
			shadowColor = this.getResources().getColor(R.color.forecast_text_shadow_color_style2);
			shadowEnabled = this.getResources().getBoolean(R.bool.forecast_text_shadow_add_for_style2);
			iconSet = this.getResources().getInteger(R.integer.forecast_iconset_for_style2);
			currentIconSet = this.getResources().getInteger(R.integer.forecast_icon_for_currentcond_style2_use_iconset);
		} else if (iconStyle.equals("3")) {
			textColor = this.getResources().getColor(R.color.forecast_text_color_style3);
			titleColor = this.getResources().getColor(R.color.forecast_title_text_color_style3);
			shadowColor = this.getResources().getColor(R.color.forecast_text_shadow_color_style3);
			shadowEnabled = this.getResources().getBoolean(R.bool.forecast_text_shadow_add_for_style3);
			iconSet = this.getResources().getInteger(R.integer.forecast_iconset_for_style3);
			currentIconSet = this.getResources().getInteger(R.integer.forecast_icon_for_currentcond_style3_use_iconset);
		}

		currentIcon = 	(ImageView) findViewById(R.id.currentWeatherIcon);
		currentTemp = 	(TextView) findViewById(R.id.currentWeatherTemp);
		currentText = 	(TextView) findViewById(R.id.currentWeatherText);

		column1 = findViewById(R.id.column1);
		column2 = findViewById(R.id.column2);

		liveRadarLayout = findViewById(R.id.liveRadarOuterLayout);

		// Detail rows are bound only when there is no live-radar block; otherwise these fields
		// keep any earlier values or stay null, and setConditions skips them.
		if (liveRadarLayout == null) {
			feelsLikeValue = (TextView) findViewById(R.id.weatherCondValueFeelsLike);
			pressureValue  = (TextView) findViewById(R.id.weatherCondValuePressure);
			humidityValue  = (TextView) findViewById(R.id.weatherCondValueHumidity);
			windValue      = (TextView) findViewById(R.id.weatherCondValueWind);
			dewpointValue  = (TextView) findViewById(R.id.weatherCondValueDewpoint);
			visibilityValue= (TextView) findViewById(R.id.weatherCondValueVisibility);
			observedAtValue= (TextView) findViewById(R.id.weatherCondValueObservedAt);
			sunriseValue   = (TextView) findViewById(R.id.weatherCondValueSunrise);
			sunsetValue    = (TextView) findViewById(R.id.weatherCondValueSunset);
			feelsLikeIcon  = (ImageView)findViewById(R.id.weatherCondValueFeelsLikeIcon);
			pressureIcon   = (ImageView)findViewById(R.id.weatherCondValuePressureIcon);
			humidityIcon   = (ImageView)findViewById(R.id.weatherCondValueHumidityIcon);
			windIcon       = (ImageView)findViewById(R.id.weatherCondValueWindIcon);
			dewpointIcon   = (ImageView)findViewById(R.id.weatherCondValueDewpointIcon);
			visibilityIcon = (ImageView)findViewById(R.id.weatherCondValueVisibilityIcon);
			sunriseIcon    = (ImageView)findViewById(R.id.weatherCondValueSunriseIcon);
			sunsetIcon     = (ImageView)findViewById(R.id.weatherCondValueSunsetIcon);

			feelsLikeTitle 	=(TextView)findViewById(R.id.weatherCondValueFeelsLikeTitle );
			pressureTitle  	=(TextView)findViewById(R.id.weatherCondValuePressureTitle  );
			humidityTitle  	=(TextView)findViewById(R.id.weatherCondValueHumidityTitle  );
			windTitle      	=(TextView)findViewById(R.id.weatherCondValueWindTitle      );
			dewpointTitle  	=(TextView)findViewById(R.id.weatherCondValueDewpointTitle  );
			visibilityTitle	=(TextView)findViewById(R.id.weatherCondValueVisibilityTitle);
			sunriseTitle	=(TextView)findViewById(R.id.weatherCondValueSunriseTitle) ;
			sunsetTitle		=(TextView)findViewById(R.id.weatherCondValueSunsetTitle)  ;
		}
		else {
			View buttonBar = findViewById(R.id.tabs);
			wxLogo = (ImageView) findViewById(R.id.wxLogo);

			// If the tabs bar exists, it must contain button1 to button3, or findViewById returns
			// null and the setOnClickListener call throws.
			if (buttonBar != null) {
				buttonBar.findViewById(R.id.button1).setOnClickListener(tabClickListener);
				buttonBar.findViewById(R.id.button2).setOnClickListener(tabClickListener);
				buttonBar.findViewById(R.id.button3).setOnClickListener(tabClickListener);
			}
		}
	}

	/**
	 * Must run after layout, since the pivots and offsets come from current view heights and
	 * widths; before layout they are 0 and the animations collapse toward the top-left.
	 */
	public final void toggleTransition()
	{
		expanded = !expanded;

		Animation transition1, transition2, transformIcon, transformTemp, descTextTransition;

		// Rebinds so that the animated views and liveRadarLayout are current.
		bindViews();

		// The 0.4 factor matches the collapsed icon scale used below.
		int iconHeight =  (int) (0.4F * (currentIcon.getHeight()));
		int iconWidth  =  (int) (0.4F * (currentIcon.getWidth()));

		int pivotY = 0;
		// Example: with a 200-pixel-wide icon and a 1080-pixel screen, iconWidth is 80 and pivotX
		// is 540 + 80 + 5 = 625, in pixels from the icon's left edge.
		int pivotX = (DisplayUtils.screenWidth()/2 + iconWidth) + 5;
		int descTextHeight = (liveRadarLayout != null) ? liveRadarLayout.getHeight() : 0;

		int tempPivotX =  DisplayUtils.screenWidth()/4 + 60;
		// Example: iconHeight 80, view height 600, no radar block and temperature height 100 give
		// 40 - 600 + 100 = -460, a pivot above the text view.
		int tempPivotY =  iconHeight / 2 - (getHeight() - descTextHeight ) + currentTemp.getHeight();

		// Negative upward shift. With a view height of 600, iconHeight 80 and text height 50, it
		// is -(600 - 40 - 50 + p), where p is 5 dp in pixels.
		int moveY = (int)-(getHeight() - descTextHeight - iconHeight / 2 - currentText.getHeight() + DisplayUtils.dpToPixels(5.0F, this.getContext()));

		// Expanding grows the icon from 0.4 and the temperature from 0.5 to full size, and slides
		// the text down from moveY to 0; collapsing runs the reverse.
		if (expanded){
			transition1 = AnimationUtils.loadAnimation(getContext(), R.anim.forecast_col1_transition_to_left);
			transition2 = AnimationUtils.loadAnimation(getContext(), R.anim.forecast_col2_transition_to_right);

			transformIcon = new ScaleAnimation(0.4F,1.0F, 0.4F, 1.0F, pivotX, pivotY);
			transformTemp = new ScaleAnimation(0.5F,1.0F, 0.5F, 1.0F, tempPivotX, tempPivotY);
			descTextTransition = new TranslateAnimation(0, 0, moveY, 0);
		}else {

			transition1 = AnimationUtils.loadAnimation(getContext(), R.anim.forecast_col1_transition_from_left );
			transition2 = AnimationUtils.loadAnimation(getContext(), R.anim.forecast_col2_transition_from_right);

			transformIcon = new ScaleAnimation(1.0F,0.4F, 1.0F, 0.4F, pivotX, pivotY);
			transformTemp = new ScaleAnimation(1.0F,0.5F, 1.0F, 0.5F, tempPivotX, tempPivotY);
			descTextTransition = new TranslateAnimation(0, 0, 0, moveY);
		}

		// Keeps the end state after each animation finishes, so collapsed views stay scaled and
		// moved until the next toggle.
		transformIcon.setFillAfter(true);
		transformTemp.setFillAfter(true);
		descTextTransition.setFillAfter(true);

		transition1.setDuration(900);
		transition2.setDuration(900);
		transformIcon.setDuration(900);
		transformTemp.setDuration(900);
		descTextTransition.setDuration(900);

		// Only the icon animation reports its progress, so a single listener covers all five 900
		// ms animations.
		transformIcon.setAnimationListener(new ConditionViewAnimationListener(this));

		// Clears any running or filled-after animation so the new one starts from the view's real
		// state.
		column1.clearAnimation();
		column2.clearAnimation();
		currentIcon.clearAnimation();
		currentTemp.clearAnimation();
		currentText.clearAnimation();

		column1.startAnimation(transition1);
		column2.startAnimation(transition2);
		currentIcon.startAnimation(transformIcon);
		currentTemp.startAnimation(transformTemp);
		currentText.startAnimation(descTextTransition);
	}

	/**
	 * Also attaches the listener at once, regardless of which layout is present.
	 */
	public final void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
		setOnClickListener(clickListener);
	}

	public final void setCallback(TabClickListener callback) {
		this.callback = callback;
	}

	/**
	 * A null item leaves every view and dataLoaded untouched.
	 */
	public final void setConditions(HashMap item, HashMap iconmap) {

		if (item != null) {

			// Rebinds so that the layout's current children and the style values are used.
			bindViews();

			// A missing description shows as an empty string.
			Object obWxDesc = (item.get("wx") == null) ? "" : item.get("wx"); // wxdesc
			// icon_code and temp_F must be present, since toString on a missing value throws.
			String iconCode = item.get("icon_code").toString();
			// Example: with iconSet 2 and iconmap mapping the code to "x", the name is
			// weathericons_set2_big_x.
			String iconName = "weathericons_set" + iconSet + "_big_" + iconmap.get(iconCode);

			// condition icon
			currentTemp.setText(item.get("temp_F").toString() + '\u00b0');
			currentText.setText(obWxDesc.toString());
			// The drawable is resolved by name through ResourceUtils.
			currentIcon.setImageResource(ResourceUtils.getResourceId(iconName, "drawable"));

			// In this branch, apparent_temp_F, sfc_pres_in, rh, wnd_dir and wnd_spd_mph must also
			// be present.
			if (liveRadarLayout == null) {

				feelsLikeValue.setText(item.get("apparent_temp_F").toString() + '\u00b0');
				pressureValue.setText(item.get("sfc_pres_in").toString() + " in");
				humidityValue.setText(item.get("rh").toString() + "%");
				windValue.setText(item.get("wnd_dir").toString() + " @ "
						+ item.get("wnd_spd_mph").toString() + " mph");

				// A missing dewpoint prints as just the degree sign.
				Object obDewpt = (item.get("dewp_F") == null) ? "" : item.get("dewp_F"); // dewpoint
				dewpointValue.setText(obDewpt.toString() + '\u00b0');

				// The value must be an Integer or the cast throws; a missing value counts as 0.
				// Integer division drops the remainder, so 15840 feet gives 3 miles and 5000 feet
				// gives 0 miles.
				int visibilityFeet = ((Integer) ((item.get("visibility_ft") == null) ? 0 : item.get("visibility_ft"))).intValue();
				int visibilityMiles = visibilityFeet / 5280;
				visibilityValue.setText(visibilityMiles + " miles");

				// detail icons from the current-conditions icon set
				feelsLikeIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set"+ currentIconSet + "_current_small_thermometer", "drawable"));
				pressureIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set"  + currentIconSet + "_current_small_gauge", "drawable"));
				humidityIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set"  + currentIconSet + "_current_small_rain_drops", "drawable"));
				windIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set"      + currentIconSet + "_current_small_wind", "drawable"));
				dewpointIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set"  + currentIconSet + "_current_small_thermometer", "drawable"));
				visibilityIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set" + currentIconSet + "_current_small_eye", "drawable"));
				sunriseIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set"    + currentIconSet + "_current_small_sunrise", "drawable"));
				sunsetIcon.setImageResource(ResourceUtils.getResourceId("weathericons_set"     + currentIconSet + "_current_small_sunset", "drawable"));

				// convert times to 12-hour format
				Object obObTime = item.get("ob_time");
				// Each time value is optional; when it is absent, the view keeps its previous
				// text.
				if (obObTime != null) {
					observedAtValue.setText("Observed At " + formatTime(obObTime.toString()));
				}
				Object obSunrise = item.get("sunrise");
				if (obSunrise != null) {
					sunriseValue.setText(formatTime(obSunrise.toString()));
				}
				Object obSunset = item.get("sunset");
				if (obSunset != null) {
					sunsetValue.setText(formatTime(obSunset.toString()));
				}
			}

			// Colours and shadow are applied on every call, after the text is set.
			currentTemp.setTextColor(textColor);
			currentText.setTextColor(textColor);

			// Shadow use depends on the selected style's resource flag.
			if (shadowEnabled) {
				currentTemp.setShadowLayer(1.0F, 1.0F, 1.0F, shadowColor);
				currentText.setShadowLayer(1.0F, 1.0F, 1.0F, shadowColor);
			} else {
				// A radius of 0 removes the shadow layer.
				currentTemp.setShadowLayer(0.0F, 0.0F, 0.0F, shadowColor);
				currentText.setShadowLayer(0.0F, 0.0F, 0.0F, shadowColor);
			}

			// Title and value colours apply only where the detail rows were bound.
			if (liveRadarLayout == null) {

				feelsLikeTitle.setTextColor(titleColor);
				humidityTitle.setTextColor(titleColor);
				pressureTitle.setTextColor(titleColor);
				windTitle.setTextColor(titleColor);
				dewpointTitle.setTextColor(titleColor);
				visibilityTitle.setTextColor(titleColor);
				sunriseTitle.setTextColor(titleColor);
				sunsetTitle.setTextColor(titleColor);

				feelsLikeValue.setTextColor(textColor);
				humidityValue.setTextColor(textColor);
				pressureValue.setTextColor(textColor);
				windValue.setTextColor(textColor);
				dewpointValue.setTextColor(textColor);
				visibilityValue.setTextColor(textColor);
				sunriseValue.setTextColor(textColor);
				sunsetValue.setTextColor(textColor);
				observedAtValue.setTextColor(textColor);
			}

			// Read only by onLayout.
			dataLoaded = true;
		}
	}

	/**
	 * Runs the normal layout first, then clears the shared pending flag once data has been loaded
	 * into this instance.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (layoutPending && dataLoaded) {
			layoutPending = false;
		}
	}

}
