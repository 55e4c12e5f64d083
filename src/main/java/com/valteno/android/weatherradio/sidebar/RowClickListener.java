package com.valteno.android.weatherradio.sidebar;

import android.view.View;

import com.go.abclocal.kgo.android.weather.R;

final class RowClickListener implements View.OnClickListener {
  final WDTSidebarListView listView;
  
  RowClickListener(WDTSidebarListView listView) {
    this.listView = listView;
  }
  
  @Override
  public final void onClick(View view) {
    // Highlight the selection.
    //
    view.setBackgroundResource(R.color.sidebar_row_background_selected_color);
    
    // The row's tag holds its position in the list.
    //
    Integer id = (Integer) view.getTag();
    // The tag was set to the row position by onViewReady.
    WDTSidebarListView.onRowClicked(listView, id);
  }
}
