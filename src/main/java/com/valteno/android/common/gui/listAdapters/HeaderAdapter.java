/*
 * Builds the header rows for CompositeListAdapter from its own list of HeaderItems. Each row shows
 * the item's title and a check button whose image follows the checked flag. Clicks go to the
 * owner's shared listener, with the HeaderItem as the button tag.
 */
package com.valteno.android.common.gui.listAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;

/**
 * Adapter for the checkable section headers of {@link CompositeListAdapter}.
 */
final class HeaderAdapter extends ArrayAdapter {
    /** Main container holding this adapter. */
    final CompositeListAdapter owner;

    /**
     * Constructor for this adapter.
     * 
     * @param compositeListAdapter
     *            the main adapter holding this adapter.
     * @param context
     *            application context.
     */
    public HeaderAdapter(CompositeListAdapter compositeListAdapter,
            Context context) {
        // Must come first: the inflater field initializer runs right after this call and before
        // the assignments below, and it needs the context that super sets.
        super(context, R.layout.listheader_sectioned_alert_settings);
        this.owner= compositeListAdapter;
        this.context = context;
    }

    /** Inflater to inflate master view. */
    LayoutInflater inflater = (LayoutInflater) this.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /** Default layout ID for this adapter. */
    int layoutId = R.layout.listheader_sectioned_alert_settings;

    /** The main store of items. */
    public ArrayList items = new ArrayList();

    /** Application context. */
    Context context;

    /**
     * Headers go into items instead of ArrayAdapter's own store, so getCount and getItem read
     * items too. Anything but a HeaderItem fails the cast.
     */
    @Override
    public final void add(final Object object) {
        HeaderItem a = (HeaderItem) object;
        this.items.add(a);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return (HeaderItem) this.items.get(position);
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View theView = convertView;
        HeaderViewHolder holder;

        // A row is inflated only when no recycled view is offered. The holder kept in its tag
        // spares later findViewById lookups.
        if (theView == null) {
            theView = this.inflater.inflate(this.layoutId, null);

            // Use a view holder for efficiency.
            holder = new HeaderViewHolder(this);
            holder.titleView = (TextView) theView
                    .findViewById(R.id.sectionedlist_header_title);
            holder.checkButton = (ImageButton) theView
                    .findViewById(R.id.imageButton1);
            theView.setTag(holder);
        } else {
            // ListView recycles views by view type, and CompositeListAdapter gives every header
            // type 0, so a recycled view here is a header row.
            holder = (HeaderViewHolder) theView.getTag();
        }

        HeaderItem theItem = (HeaderItem) this.items.get(position);

        // A checked header shows check_none_button, an unchecked one check_all_button.
        if (theItem.checked) {
            holder.checkButton.setImageDrawable(this.context.getResources()
                    .getDrawable(R.drawable.check_none_button));
        } else {
            holder.checkButton.setImageDrawable(this.context.getResources()
                    .getDrawable(R.drawable.check_all_button));
        }
        
        holder.titleView.setText(theItem.title);
        // The tag lets the shared listener tell which HeaderItem was tapped. It is reset on every
        // bind because rows are recycled.
        holder.checkButton.setTag(theItem);
        holder.checkButton.setOnClickListener(this.owner.clickListener);

        return theView;
    }
}
