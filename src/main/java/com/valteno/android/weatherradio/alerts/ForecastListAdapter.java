/*
 * Feeds an ExpandableListView with one group per map in the activity's dailyItems, and under group
 * i the hourly maps in hourlyGroups at index i. Rows read the activity's fields each time they are
 * bound, so a change to those lists needs notifyDataSetChanged before the list redraws. Both row
 * types reuse recycled views through a ForecastViewHolder kept in the view tag. Text is filled
 * from string keys in each HashMap, and icons are chosen by building drawable resource names.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ImageUtils;
import unnamed.ResourceUtils;

/** Class to handle the daily and hourly forecast lists on the WDTCurrentConditionsMapActivity **/

public final class ForecastListAdapter extends BaseExpandableListAdapter {

    LayoutInflater inflater;
    /**
     * These colours are read once: even groups use headerColor1, odd groups headerColor2, and an
     * expanded group with children uses headerColorSelected.
     */
    int headerColor1 = 0;
    int headerColor2 = 0;
    int headerColorSelected = 0;
    final WDTCurrentConditionsMapActivity activity;

    public ForecastListAdapter(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
        this.inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.headerColor1 = activity.getResources().getColor(R.color.forecast_header_color_1);
        this.headerColor2 = activity.getResources().getColor(R.color.forecast_header_color_2);
        this.headerColorSelected = activity.getResources().getColor(R.color.forecast_header_selected);
    }

    /**
     * Returns the hourly map at childPosition in that group's list; an index outside either list
     * throws IndexOutOfBoundsException.
     */
    public final Object getChild(int groupPosition, int childPosition) {
        ArrayList hourlyItems = (ArrayList) this.activity.hourlyGroups.get(groupPosition);
        return hourlyItems.get(childPosition);
    }

    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ForecastViewHolder holder;
        // A new row is inflated and its subviews are looked up once; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listitem_forecast_hourly, parent, false);
            holder = new ForecastViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.forecastTitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.wxIcon);
            holder.pop = (TextView) convertView.findViewById(R.id.popPct);
            holder.maxTemp = (TextView) convertView.findViewById(R.id.maxTemp);
            holder.windIcon = (ImageView) convertView.findViewById(R.id.wxWindDirIcon);
            holder.windSpeed = (TextView) convertView.findViewById(R.id.windSpeed);
            convertView.setTag(holder);
        } else {
            holder = (ForecastViewHolder) convertView.getTag();
        }
        HashMap hourlyItem = (HashMap) ((ArrayList) this.activity.hourlyGroups.get(groupPosition)).get(childPosition);
        String iconCode = hourlyItem.get("icon_code").toString();
        // Every ":00" is removed from the time, so "3:00 PM" becomes "3 PM" and "15:00" becomes
        // "15".
        holder.title.setText(hourlyItem.get("time_valid").toString().replace(":00", ""));
        // Each key read here must be present; a missing key gives null, and toString then throws
        // NullPointerException.
        holder.maxTemp.setText(hourlyItem.get("temp_F").toString() + WDTCurrentConditionsMapActivity.degreeSymbol);
        holder.pop.setText(hourlyItem.get("pop_pct").toString() + "%");
        holder.windSpeed.setText(hourlyItem.get("wnd_spd_mph").toString() + " mph");
        // The wind arrow is found through a string resource whose name ends in the activity's
        // iconStyle; for example, style 2 looks up forecast_hourly_row_winddir_icon_style2.
        String windIconName = ResourceUtils.getStringByName("forecast_hourly_row_winddir_icon_style" + this.activity.iconStyle);
        int windIconId = ResourceUtils.getResourceId(windIconName, "drawable");
        // wnd_dir_deg must parse as a float, so "225" rotates the arrow by 225; non-numeric text
        // throws NumberFormatException.
        float windDegrees = Float.parseFloat(hourlyItem.get("wnd_dir_deg").toString());
        ImageUtils.rotateImage(holder.windIcon, windIconId, windDegrees);
        // The name joins the set number with the style mapped from icon_code. For example,
        // hourlyIconSetRes 2 and a mapping to "x" give weathericons_set2_small_x, and an unmapped
        // code puts "null" into the name.
        String iconName = "weathericons_set" + this.activity.hourlyIconSetRes + "_small_" + this.activity.styleIcons.get(iconCode);
        int iconId = ResourceUtils.getResourceId(iconName, "drawable");
        holder.icon.setImageResource(iconId);
        convertView.setBackgroundResource(R.color.hourly_forecast_color);
        return convertView;
    }

    public final int getChildrenCount(int groupPosition) {
        // Days past the end of hourlyGroups have no children; 7 days and 2 hourly lists give
        // children only under groups 0 and 1.
        if (groupPosition >= this.activity.hourlyGroups.size()) {
            return 0;
        }
        return ((ArrayList) this.activity.hourlyGroups.get(groupPosition)).size();
    }

    public final Object getGroup(int groupPosition) {
        return activity.dailyItems.get(groupPosition);
    }

    public final int getGroupCount() {
        return activity.dailyItems.size();
    }

    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ForecastViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listitem_forecast_daily, parent, false);
            holder = new ForecastViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.forecastTitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.wxIcon);
            holder.pop = (TextView) convertView.findViewById(R.id.popPct);
            holder.maxTemp = (TextView) convertView.findViewById(R.id.maxTemp);
            holder.minTemp = (TextView) convertView.findViewById(R.id.minTemp);
            holder.tempSlash = (TextView) convertView.findViewById(R.id.tempSlash);
            convertView.setTag(holder);
        } else {
            holder = (ForecastViewHolder) convertView.getTag();
        }
        // Daily maps use different keys from hourly ones: dayOfWeek, max_temp_F, min_temp_F and
        // pop.
        HashMap dailyItem = (HashMap) activity.dailyItems.get(groupPosition);
        String iconCode = dailyItem.get("icon_code").toString();
        holder.title.setText(dailyItem.get("dayOfWeek").toString());
        holder.maxTemp.setText(dailyItem.get("max_temp_F").toString() + WDTCurrentConditionsMapActivity.degreeSymbol);
        holder.minTemp.setText(dailyItem.get("min_temp_F").toString() + WDTCurrentConditionsMapActivity.degreeSymbol);
        holder.pop.setText(dailyItem.get("pop").toString() + "%");
        String iconName = "weathericons_set" + activity.iconSetRes + "_small_" + activity.styleIcons.get(iconCode);
        int iconId = ResourceUtils.getResourceId(iconName, "drawable");
        holder.icon.setImageResource(iconId);
        // The text colour is reapplied on every bind, so a recycled row picks up the activity's
        // current textColor.
        holder.title.setTextColor(activity.textColor);
        holder.maxTemp.setTextColor(activity.textColor);
        holder.minTemp.setTextColor(activity.textColor);
        holder.pop.setTextColor(activity.textColor);
        holder.tempSlash.setTextColor(activity.textColor);
        // The selected colour needs both an expanded group and at least one child; otherwise rows
        // alternate, so positions 0, 1, 2 get colours 1, 2, 1.
        if ((activity.forecastList.isGroupExpanded(groupPosition)) && (activity.adapter.getChildrenCount(groupPosition) > 0)) {
            convertView.setBackgroundColor(this.headerColorSelected);
        } else {
            if (groupPosition % 2 == 0) {
                convertView.setBackgroundColor(this.headerColor1);
            } else {
                convertView.setBackgroundColor(this.headerColor2);
            }
        }
        return convertView;
    }

    public final boolean hasStableIds() {
        return true;
    }

    /**
     * Returning true lets child taps reach the list's OnChildClickListener.
     */
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
