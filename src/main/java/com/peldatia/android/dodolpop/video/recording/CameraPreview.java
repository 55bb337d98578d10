package com.peldatia.android.dodolpop.video.recording;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Class for a view being pasted on the screen during the video recording
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder mHolder = null;
    private Camera mCamera = null;

    /**
     * This may be null. In that case the preview size is left as the camera has it.
     */
    private CamcorderProfile mProfile = null;

    /**
     * The camera is opened and released by the caller. This view never releases it, since
     * surfaceDestroyed is empty.
     */
    public CameraPreview( Context aContext, Camera aCamera, CamcorderProfile aProfile )
    {
        super( aContext );

        // Substitute members
        mCamera = aCamera;
        mProfile = aProfile;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback( this );

        // Deprecated setting, kept for older Android versions
        mHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );

        Log.d( "camera", "Install a SurfaceHolder.Callback" );
        Log.d( "camera", "mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)" );
    }

    @Override
    public void surfaceCreated( SurfaceHolder aHolder )
    {
        /* (non-Javadoc)
         * The Surface has been created, now tell the camera where to draw the preview.
         */
        try
        {
            // setPreviewDisplay needs a created surface, which is why it is called here and not in
            // the constructor.
            mCamera.setPreviewDisplay( aHolder );       
            Log.d( "camera", "mCamera.setPreviewDisplay(holder)" );

            mCamera.startPreview();
            Log.d( "camera", "mCamera.startPreview()" );
        }
        catch ( IOException e )
        {
            Log.d( "dodolpop", "Error setting camera preview: " + e.getMessage() );
        }
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    /**
     * The preview is stopped first because the preview size cannot be changed while the preview is
     * running. It is restarted at the end.
     */
    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int w, int h )
    {
        Log.i( "camera", "surfaceChanged in" );

        // In case that there is no Surface
        if ( mHolder.getSurface() == null )
        {
            return;
        }

        // In case that preview is active, stop it
        try
        {
            Log.i( "camera", "try stopPreview()" );

            // On some devices stopping a preview that is not running throws, so failures here are
            // ignored.
            mCamera.stopPreview();
        }
        catch ( Exception e )
        {
            // Ignore if the Surface to be stopped is not created beforehand
        }

        // Set the preview display and the preview size matching the camcorder profile, then restart the preview
        try
        {   	
            mCamera.setPreviewDisplay( mHolder );
            Log.i( "camera", "mCamera.setPreviewDisplay(mHolder)" );

            if ( mProfile != null )
            {
                Camera.Parameters parameters = mCamera.getParameters();
                if ( parameters != null )
                {	
                	List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();

                	if(supportedSizes != null) {	                	
	                	if(supportedSizes.size() > 0) {
	                		// This is reached only with a non-empty list, so the helper always
	                		// finds a size.
	                		Camera.Size size = getSupportedOptimalPreviewSize( supportedSizes, mProfile );
		                	
		                	parameters.setPreviewSize(size.width, size.height);
		                	Log.i("camera", "parameters.setPreviewSize("  + size.width +  ", " + size.height + ")");

		                	try {
		                		// Unsupported parameter combinations throw here. The preview is
		                		// still restarted below with the previous settings.
		                		mCamera.setParameters(parameters);
		                		Log.i("camera", "mCamera.setParameters");
		                	} catch(Exception e1) {
		                		e1.printStackTrace();
		                	}
	                	} else {
	                		Log.e( "dodolpop", "Camera.supportedPreviewSize returns size 0 array" );
	                	}
                	} else {
                		Log.e( "dodolpop", "Camera.supportedPreviewSize not found" );
                	}
                }
                else
                {
                    Log.e( "dodolpop", "Camera.getParameters() is null" );
                }
            }
            else
            {
                Log.e( "dodolpop", "CamcorderProfile is null" );
            }

            // Start preview with new settings
            requestLayout();

            Log.i( "camera", "mCamera.startPreview()" );
            // This runs even when no preview size was applied, for example with a null profile or
            // no supported sizes.
            mCamera.startPreview();
        }
        catch ( Exception e )
        {
            Log.d( "dodolpop", "Error starting camera preview: " + e.getMessage() );
        }
    }
    
    /**
     * Pick the preview size whose aspect ratio is closest to the profile's,
     * preferring the closest width when ratios are equal
     */
    private Camera.Size getSupportedOptimalPreviewSize(List<Camera.Size> aSizes, CamcorderProfile aProfile) {
    	Camera.Size minSizeSupported = null;
    	Double minRatioDiff = Double.MAX_VALUE;
    	Integer minWidthDiff = Integer.MAX_VALUE;
    	
    	final Double targetRatio = 1.0;
    	// Example: a 1280x720 profile gives 1.778. A 1920x1080 preview has ratio diff 0 and width
    	// diff 640, and 1280x720 has diff 0 and width diff 0, so 1280x720 wins. A 640x480 preview
    	// has ratio diff about 0.444.
    	Double profileRatio = (double)aProfile.videoFrameWidth / (double)aProfile.videoFrameHeight;;
    	
    	Log.d("camera", "camcorder size : " + aProfile.videoFrameWidth + "x" + aProfile.videoFrameHeight);
    	
    	for(Camera.Size s : aSizes) {
    		Log.d("camera", "supported preview size : " + s.width + "x" + s.height);
    		Double ratioDiff = Double.MAX_VALUE;
    		Double ratio = Double.MAX_VALUE;
    		Integer widthDiff = 0;
    		Integer width = Integer.MAX_VALUE;
    		
    		ratio = (double)s.width / (double)s.height;
			ratioDiff = Math.abs(profileRatio - ratio);
			width = s.width;
			widthDiff = Math.abs(aProfile.videoFrameWidth - width); 
			
			// The comparison is strict, so when two sizes tie on both ratio and width, the first
			// in the list is kept.
			if(ratioDiff < minRatioDiff) {
				minSizeSupported = s;
				minRatioDiff = ratioDiff;
				minWidthDiff = widthDiff;
			} else if (ratioDiff.equals(minRatioDiff)) {
				if(widthDiff < minWidthDiff) {
					minSizeSupported = s;
					minWidthDiff = widthDiff;
				}
			}
    	}
    	
    	// The result is null only for an empty list, which the caller rules out.
    	Log.d( "camera", "selected preview size : " + minSizeSupported.width + "x" + minSizeSupported.height);
    	
    	return minSizeSupported;
    }
}
