/*
 * Hides the play button once the player is playing, whatever message arrives; a message only
 * triggers the check, and its contents are never read.
 */
package com.peldatia.android.dodolpop.video.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.peldatia.android.dodolpop.R;

/**
 * Handler which hides the play button while the player is playing
 */
public class PlayButtonHandler extends Handler
{
    private MediaPlayer player      = null;
    private ImageButton playButton  = null;
    
    public PlayButtonHandler( MediaPlayer aPlayer, ImageButton aPlayButton )
    {
        // Substitute members
        player = aPlayer;
        playButton = aPlayButton;
    }
    
    public void handleMessage( Message aMessage )
    {
        super.handleMessage( aMessage );
        
        try
        {
            // isPlaying throws IllegalStateException on a player in an invalid state, such as
            // after release; the catch below stops that from escaping the handler, and the button
            // is left unchanged.
            if ( ( player != null ) && ( player.isPlaying() ) )
            {
                // Hide the play button and reset its image
                playButton.setVisibility( View.INVISIBLE );
                playButton.setImageResource( R.drawable.btn_player_play );
            }
        }
        catch ( IllegalStateException e )
        {
            e.printStackTrace();;
        }
    }

}
