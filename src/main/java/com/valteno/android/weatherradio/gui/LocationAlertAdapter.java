/*
 * Feeds a list of alert strings into rows that each show a title, a detail line, an icon and a
 * play button. getView splits each string on the separator and reuses row views through an
 * AlertViewHolder kept in the view tag. It draws the play button from the shared selectedPosition
 * and playState, which callers change through setSelectedPosition, setPlayState and resetPlayState
 * before the list redraws. Row and play-button ids are set to the row index so the two click
 * listeners passed to the constructor can tell which alert was touched.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.gui.playButton.PlayState;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioListPlayButton;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.DisplayUtils;

public final class LocationAlertAdapter extends ArrayAdapter
{
    /**
     * A value of -1 marks no selected row, so every row shows the paused button; resetPlayState
     * returns to this.
     */
    private int selectedPosition = -1;
    private PlayState playState = PlayState.PLAY;
    /**
     * The constructor replaces this with the caller's list, the same list the ArrayAdapter
     * superclass holds, so getCount and getItem read it directly.
     */
    private ArrayList alerts = new ArrayList();
    /**
     * String.split reads this as a regular expression; with ':' the text 'Flood Watch:Until noon'
     * gives title 'Flood Watch' and detail 'Until noon'.
     */
    private String separator = ":";
    private boolean showIcon = true;
    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

    private int layoutResId;

	View.OnClickListener playClickListener;
    View.OnClickListener itemClickListener;
    
    
    public LocationAlertAdapter(final Context context, final ArrayList list, View.OnClickListener playClickListener, View.OnClickListener itemClickListener)    
    {
        super(context, R.layout.listitem_locationalerts, list);
        this.alerts = list;
        this.showIcon = true; 
        this.layoutResId = R.layout.listitem_locationalerts;
        this.playClickListener = playClickListener;
        this.itemClickListener = itemClickListener;
    }

    private String getItemText(int pos)
    {
        return (String)alerts.get(pos);
    }

    public final void resetPlayState()
    {
        this.selectedPosition = -1;
        this.playState = PlayState.PLAY;
    }

    public final void setSelectedPosition(int pos)
    {
        this.selectedPosition = pos;
    }

    public final void setPlayState(PlayState stc)
    {
        this.playState = stc;
    }

    public final void setSeparator(String sep)
    {
        this.separator = sep;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        AlertViewHolder holder;
        
        // A null view means there is no row to recycle: inflate one, look up its children once,
        // and store them in the tag for later reuse.
        if(view == null)
        {
            view = this.inflater.inflate(this.layoutResId, null);
            holder = new AlertViewHolder();
            holder.playButton = (WDTAudioListPlayButton)view.findViewById(R.id.wdtPlayButton);
            holder.titleView = (TextView)view.findViewById(R.id.alertLabel);
            holder.detailView = (TextView)view.findViewById(R.id.alertDetail);
            holder.iconView = (ImageView)view.findViewById(R.id.imageView1);
            
            view.setTag(holder);

        }
        else
        {
            holder = (AlertViewHolder)view.getTag();
        }
        
        //Text
        String alertText = this.getItemText(position);
        
        //Set the label
        String[] lines = alertText.split(this.separator);
        // Each item needs at least one separator, since the detail comes from the second piece.
        holder.titleView.setText(lines[0]);
        holder.detailView.setText(lines[1]);
        

        //Hide the icon if need be
        if(!this.showIcon)
        {
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        //Play button
        holder.playButton.setId(position);
        holder.playButton.setOnPlayClickListener(this.playClickListener);
        
        //Update the state.
        if(position == this.selectedPosition)
        {
            if(this.playState == PlayState.PAUSE)
            {
                holder.playButton.showPlaying();    
            }
            else
            {
                holder.playButton.startProcessing();
            }
        }
        else
        {
            holder.playButton.showPaused();
        }
        
        //Hide the play button unless paid features and voice audio are available
        boolean paidFeatures = !AppConfig.getBoolean("blockPaidFeatures");
        // With paid features blocked, the && short-circuits, so StoreManager is not consulted and
        // the button is hidden with zero width.
        boolean audioEnabled = paidFeatures && StoreManager.getInstance().isVoiceAudioEnabled();
        
        if(!paidFeatures || !audioEnabled)
        {
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.playButton.getLayoutParams().width = 0;
        }
        else
        {   
            //Give some spacing.
            View ll = view.findViewById(R.id.linearLayout1);
            ViewGroup.LayoutParams params = ll.getLayoutParams();            
            int marginDp = 8;
            // The text block's left margin is the button width plus 8 dp; if dpToPixels gives 16
            // for 8 dp, a 40 px button yields 56 px. The cast needs linearLayout1 to sit inside a
            // RelativeLayout.
            int marginPx = (int) (holder.playButton.getLayoutParams().width + DisplayUtils.dpToPixels(marginDp, view.getContext()));
            ((RelativeLayout.LayoutParams)params).leftMargin = marginPx;
        }
        
        //Item click
        view.setId(position);
        view.setOnClickListener(this.itemClickListener);
        
        return view;
    }
    

    

    @Override
    public final int getCount()
    {        
        return this.alerts.size();
    }

    @Override
    public final Object getItem(int position)
    {        
        return this.getItemText(position);
    }


}
