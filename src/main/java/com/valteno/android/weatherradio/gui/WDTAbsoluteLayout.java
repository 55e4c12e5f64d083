package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each visible child at a fixed offset from the top-left padding corner; children never
 * push each other around.
 */
public class WDTAbsoluteLayout extends ViewGroup
{
	public WDTAbsoluteLayout(Context context)
	{
		super(context);
	}

	public WDTAbsoluteLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WDTAbsoluteLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
    /**
     * Different from other views; we have to verify our own params.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) 
    {
        // Rejecting other params types makes addView convert them through generateLayoutParams, so
        // the casts in onLayout and onMeasure always see this class.
        return p instanceof WDTAbsoluteLayout$LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams(){
        return new WDTAbsoluteLayout$LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new WDTAbsoluteLayout$LayoutParams(getContext(), attrs);
    }
	
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        return new WDTAbsoluteLayout$LayoutParams(p);
    }

    //must override default implementation
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        final int count = getChildCount();

        // GONE children are skipped, while INVISIBLE ones still take their place.
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);            
            
            if (child.getVisibility() != View.GONE)
            {
                final WDTAbsoluteLayout$LayoutParams lp =
                        (WDTAbsoluteLayout$LayoutParams) child.getLayoutParams();

                // Offsets are measured from inside the padding, so padding 10 and xPosition 20
                // puts the child's left edge at 30.
                final int childLeft = getPaddingLeft() + lp.xPosition;
                final int childTop = getPaddingTop() + lp.yPosition;
                // Children keep their measured size; nothing clips or shrinks them to fit this
                // layout's bounds.
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
     }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int maxWidth = 0;
        int maxHeight = 0;

        final int count = getChildCount();

        // Children must be measured before the loop reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE)
            {
                final WDTAbsoluteLayout$LayoutParams lp =
                        (WDTAbsoluteLayout$LayoutParams) child.getLayoutParams();

                // The wanted size is the furthest right and bottom edge of any child; a child at x
                // 40 with width 100 needs 140 before padding.
                int childRight = lp.xPosition + child.getMeasuredWidth();
                int childBottom = lp.yPosition + child.getMeasuredHeight();
                
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
           }
        }

        // Account for padding
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSize caps the wanted size under an AT_MOST spec and takes the given size under
        // EXACTLY.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }
}
