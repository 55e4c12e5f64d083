/*
 * Places each child at a fixed pixel offset given by its layout_x and layout_y attributes, shifted
 * by this view's padding, instead of arranging children relative to each other. onMeasure sizes
 * the children first, then takes the furthest right and bottom edges among non-GONE children.
 * onLayout then places each child at its offset with its measured size. Both passes cast child
 * params to the nested LayoutParams, which the check and generate overrides guarantee.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.go.abclocal.kgo.android.weather.R;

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
        // LayoutParams here is the nested class; params of any other type fail this check and are
        // converted by generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams(){
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }
	
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        // Converted params keep the source width and height but start at offset 0,0.
        return new LayoutParams(p);
    }

    //must override default implementation
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        final int count = getChildCount();

        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);            
            
            // GONE children take no space and are not laid out; INVISIBLE ones still are.
            if (child.getVisibility() != View.GONE)
            {
                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                final int childLeft = getPaddingLeft() + lp.xPosition;
                final int childTop = getPaddingTop() + lp.yPosition;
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
                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                // Example: children at x 10 with width 50 and at x 30 with width 100 give maxWidth
                // 130; left and right padding of 4 each then make 138.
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

        // resolveSize returns the spec size for EXACTLY, the smaller of the spec size and the
        // wanted size for AT_MOST, and the wanted size for UNSPECIFIED.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    public static class LayoutParams
            extends ViewGroup.LayoutParams {
        public int xPosition;
        public int yPosition;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.xPosition = 0;
            this.yPosition = 0;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Reads the offsets from XML, converting dimension values to whole pixels; the
            // TypedArray must be recycled after use.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WDTAbsoluteLayout_Layout);
            // A missing attribute gives 0.
            this.xPosition = array.getDimensionPixelOffset(R.styleable.WDTAbsoluteLayout_Layout_layout_x, 0);
            this.yPosition = array.getDimensionPixelOffset(R.styleable.WDTAbsoluteLayout_Layout_layout_y, 0);
            array.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }
    }
}
