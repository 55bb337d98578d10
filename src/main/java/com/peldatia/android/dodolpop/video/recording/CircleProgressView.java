package com.peldatia.android.dodolpop.video.recording;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar showing a rotating dial
 */
public class CircleProgressView extends View
{
    /**
     * Design of progress bar
     */
    private Paint mStyle = null;

    /**
     * Position of progress bar in screen's coordinate
     */
    private RectF mPosition = null;

    /**
     * Progress as a sweep angle
     */
    private float mProgress = 0.0f;

    /**
     * Start point of drawing as an angle
     */
    private int mStartPoint = -90;

    public CircleProgressView( Context aContext )
    {
        super( aContext );
        initialize( aContext );
    }

    public CircleProgressView( Context aContext, AttributeSet aAttrs )
    {
        super( aContext, aAttrs );
        initialize( aContext );
    }

    public CircleProgressView( Context aContext, AttributeSet aAttrs, int aDefStyle )
    {
        super( aContext, aAttrs, aDefStyle );
        initialize( aContext );
    }

    /**
     * Set the design
     *
     * @param aColor Line color
     * @param aThickness Line thickness
     */
    public void setStyle( int aColor, float aThickness )
    {
        // Each call allocates a new Paint. STROKE draws only the ring outline.
        mStyle = new Paint();
        mStyle.setColor( aColor );
        mStyle.setStrokeWidth( aThickness );
        mStyle.setStyle( Paint.Style.STROKE );
    }

    /**
     * Set the position
     *
     * @param aLeft Left
     * @param aTop Top
     * @param aRight Right
     * @param aBottom Bottom
     */
    public void setPosition( float aLeft, float aTop, float aRight, float aBottom )
    {
        mPosition = new RectF( aLeft, aTop, aRight, aBottom );
    }

    /**
     * Set the progress
     *
     * @param aProgress Progress in angle
     */
    public void setProgress( float aProgress )
    {
        // This does not trigger a redraw. The caller must cause one for the new angle to appear.
        mProgress = aProgress;
    }

    /**
     * Set the start point
     *
     * @param aStartPoint Start point in angle
     */
    public void setStartPoint( int aStartPoint )
    {
        mStartPoint = aStartPoint;
    }

    @Override
    protected void onDraw( Canvas aCanvas )
    {
        // Canvas angles start at 3 o'clock and grow clockwise, so the default of -90 starts at 12
        // o'clock. Passing false for useCenter draws an open arc with no wedge.
        aCanvas.drawArc( mPosition, mStartPoint, mProgress, false, mStyle );

        super.onDraw( aCanvas );
    }

    private void initialize( Context aContext )
    {
        // Until the caller sets a style and position, the view draws a transparent zero-width arc
        // in an empty rectangle.
        setStyle( Color.TRANSPARENT, 0.0f );
        setPosition( 0.0f, 0.0f, 0.0f, 0.0f );
    }
}
