/*
 * Fills the general settings list, turning each SettingsItem in the given list into a row that
 * shows its title and subtitle. getView reuses recycled rows through a SettingsViewHolder stored
 * as the view's tag, so findViewById runs only when a row is first inflated. It also picks a
 * rounded group border from the row's position.
 */
package com.valteno.android.weatherradio.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;

// Adapter for the general settings list in WDTSettingsActivity.
//
final class SettingsAdapter extends ArrayAdapter {
  final WDTSettingsActivity activity;
  
  LayoutInflater inflater;
  int itemLayout;
  ArrayList items;

  public SettingsAdapter(WDTSettingsActivity activity, Context context, ArrayList items) {
    // The layout passed to super is never used for rows, because getView inflates itemLayout
    // itself.
    super(context, R.layout.listitem_settings);
    this.activity = activity;
    inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    itemLayout = R.layout.listitem_settings;
    this.items = items;
  }
  
  @Override
  public final int getCount() {
    // The count comes from items rather than from ArrayAdapter's own storage, which stays empty.
    return items.size();
  }
  
  @Override
  public final Object getItem(int position) {
    return (SettingsItem) items.get(position);
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    SettingsViewHolder viewHolder;
    
    if (convertView == null) {
      // The row is inflated with no parent, and the tag set below lets later calls with this view
      // skip the lookups.
      convertView = inflater.inflate(itemLayout, null);
      viewHolder = new SettingsViewHolder(this);
      viewHolder.label = (TextView) convertView.findViewById(R.id.label);
      viewHolder.detail = (TextView) convertView.findViewById(R.id.detail);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (SettingsViewHolder) convertView.getTag();
    }
    
    // Apply the proper group border drawable resource based on the list position of the item.
    //
    if (items.size() == 1) {
      // A lone item gets the closed single border. With three items, position 0 gets the top
      // border, position 2 the bottom one, and position 1 goes through no call here.
      convertView.setBackgroundResource(R.drawable.table_single_background);
    } else if (position == 0) {
      convertView.setBackgroundResource(R.drawable.table_single_top_background_with_separator);
    } else if (position == items.size() - 1) {
      convertView.setBackgroundResource(R.drawable.table_single_bottom_background_with_separator);
    }
    
    SettingsItem item = (SettingsItem) items.get(position);
    viewHolder.label.setText(item.title);
    viewHolder.detail.setText(item.subtitle);
    
    return convertView;
  }
}
