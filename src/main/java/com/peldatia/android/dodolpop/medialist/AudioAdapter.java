/*
 * Binds audio items through the shared media adapter and stores a stream type, a duration hint and
 * a local-source flag for each instance. Only the first constructor sets mIsLocal, so the others
 * leave it false. The shortest constructor uses R.layout.li_audio as the row layout instead of
 * taking a layout id from the caller.
 */
package com.peldatia.android.dodolpop.medialist;

import android.app.Activity;
import android.content.Context;

import com.peldatia.android.dodolpop.R;

import java.util.ArrayList;

public class AudioAdapter extends AbstractMediaAdapter {

    protected boolean mIsLocal;
    protected Activity mActivity;
    public String mPlayingUri;
    private int mDurationHint;
    private int mStreamType;

    public AudioAdapter(Context context, int textViewResourceId, ArrayList<ListItem> objects, boolean isLocal, int streamType, int durationHint) {
        super(context, textViewResourceId, objects);
        this.mStreamType = streamType;
        this.mDurationHint = durationHint;
        this.mIsLocal = isLocal;
    }

    public AudioAdapter(Context context, int textViewResourceId, ArrayList<ListItem> objects, int streamType, int durationHint) {
        super(context, textViewResourceId, objects);
        this.mStreamType = streamType;
        this.mDurationHint = durationHint;

    }

    public AudioAdapter(Context context, ArrayList<ListItem> objects, int streamType, int durationHint) {
        super(context, R.layout.li_audio, objects);
        this.mStreamType = streamType;
        this.mDurationHint = durationHint;

    }

}
