package com.valteno.android.weatherradio.cellJournalist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;

import unnamed.AtomEntry;
import unnamed.UrlImageLoader;

/**
 * Fills the feed grid with one cell per feed entry, each showing a rounded thumbnail and the entry
 * title. The count and the items are read from the activity's items field, not from the list given
 * to the superclass. So when ItemsUpdateRunnable swaps that field and calls notifyDataSetChanged,
 * the grid shows the new list.
 */
final class JournalistAdapter extends ArrayAdapter {
	
	final WDTCellJournalistActivity activity;
	LayoutInflater inflater;
	int layoutId;

	/**
	 * One loader serves every row, so the rounded-corner setting made in the constructor applies
	 * to all thumbnails.
	 */
	private final UrlImageLoader imageLoader = new UrlImageLoader();
	
	public JournalistAdapter(WDTCellJournalistActivity activity, Context context, ArrayList items) {
		super(context, R.layout.listitem_celljournalist, items);
		
		this.activity = activity;
		this.inflater = (LayoutInflater)this.getContext( ).getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.layoutId = R.layout.listitem_celljournalist;
		this.imageLoader.roundCorners();
	}
	
	private AtomEntry getEntry(int position) {
		return ((AtomEntry)activity.items.get(position));
	}
	
    @Override
    public final int getCount( ) {
        return activity.items.size();
    }

    @Override
    public final Object getItem( int position ) {
        return getEntry(position);
    }

	@Override
	public final View getView( int position, View convertView, ViewGroup parent ) {
    	
		// A recycled row is reused instead of being inflated again; the image and title set below
		// overwrite the previous entry's values.
		if ( convertView == null )
        	convertView = inflater.inflate( layoutId, parent, false );
		
        final AtomEntry item = getEntry( position );
        final ImageView imageView = (ImageView)convertView.findViewById( R.id.imageView );
 		final TextView titleTextView = (TextView)convertView.findViewById( R.id.title );
        // The entry's summary is used as the thumbnail URL.
        final String thumbUrl = item.getSummary();
        this.imageLoader.load( thumbUrl, imageView );
		titleTextView.setText( item.getTitle() );

		return convertView;
	}
}
