/*
 * Backs the alarm media picker's list with keyword search. It keeps the full item list and the
 * currently shown subset side by side. A lazily created Filter rebuilds the subset from the full
 * list on a worker thread and then publishes it on the UI thread. Row views come from a
 * ViewHandler picked once in the constructor from the screen density; getView binds each row and
 * then hands the view to its ListItem to fill. updateMediaList and the filter's snapshot lock the
 * same adapter monitor, so the filter never copies a list while it is being replaced.
 */
package com.peldatia.android.dodolpop.alarm.mediaselector;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.util.StringMatcher;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmMixedMediaAdapter extends ArrayAdapter<ListItem>
{ 
  /**
   * Full, unfiltered source list; performFiltering reads only this list, never the shown subset.
   */
  private ArrayList<ListItem> mListItems = null;
  /**
   * Items currently shown; getCount and getItemAtPosition read it, and publishResults replaces it.
   */
  private ArrayList<ListItem> mListItemFiltered = null;
  /**
   * Created on the first getFilter call and reused afterwards.
   */
  private MediaNameFilter     mFilter           = null;
  private ViewHandler         mViewHandler;

  /**
   * Strategy for inflating a row and binding it to its item; both implementations here inflate the
   * same layout.
   */
  private interface ViewHandler
  {
    public View getView( Context context, ListItem listItem, View convertView );
  }
   
  private class MediaNameFilter extends Filter
  {
    @Override
    protected FilterResults performFiltering( CharSequence constraint )
    {
      FilterResults result = new FilterResults();
      ArrayList<ListItem> resultList = new ArrayList<ListItem>();
      ArrayList<ListItem> items;
      // Copied under the adapter's lock, the same monitor updateMediaList holds, so filtering
      // works on a stable snapshot while the live list may change.
      synchronized( AlarmMixedMediaAdapter.this )
      {
        items = new ArrayList<ListItem>( mListItems );
      }
      result.values = resultList;
      result.count = 0;

      // A null or empty constraint yields an empty result, so clearing the search text shows no
      // rows rather than all rows.
      if( constraint == null || constraint.length() <= 0 )
      {
        // nothing to do
        return result;
      }

      // Splits on single spaces only, so "a  b" yields an empty middle token, which the loop below
      // skips.
      String[] keywords = constraint.toString().split( " " );

      if( keywords == null )
      {
        // nothing to do
        return result;
      }

      Context context = getContext();

      if( context == null )
      {
        // nothing to do
        return result;
      }

      MediaController mediaControl = MediaController.getInstance( getContext() );

      int i = 0;
      int j = 0;
      int lengthKeywords = keywords.length;
      int lengthListItem = 0;
      String keyword = null;
      ListItem listItem = null;
      Media m = null;

      // only the first 39 keywords are used
      if( lengthKeywords >= 39 )
      {
        lengthKeywords = 39;
      }

      // Each keyword is tested against every item, and the matches are unioned, so any one keyword
      // is enough. Results are ordered by keyword first, then by list position: "love rock" adds
      // every "love" match in list order, then the items matching only "rock".
      while( i < lengthKeywords )
      {
        keyword = keywords[i++];
        j = 0;

        if( keyword == null || keyword.length() <= 0 )
        {
          // invalid keyword, pass it
          continue;
        }

        // Trimming removes whitespace the space split leaves behind and can leave nothing, hence
        // the second emptiness check.
        keyword = keyword.trim();

        if( keyword.length() <= 0 )
        {
          // invalid keyword, pass it
          continue;
        }

        // The keyword is lowercased with the default locale, the same one isMatching applies to
        // the target, so matching ignores case.
        keyword = keyword.toLowerCase( Locale.getDefault() );

        lengthListItem = items.size();

        while( j < lengthListItem )
        {
          listItem = items.get( j++ );

          if( listItem == null )
          {
            // nothing to do
            continue;
          }

          m = listItem.getMedia();

          if( m == null )
          {
            // nothing to do
            continue;
          }

          if( mediaControl.isPartialMediaInfo( m ) )
          {
            continue;
          }

          // The name is tried first and the artist only when the name fails; the contains check
          // stops an item that matches several keywords from being added twice.
          if( isMatching( m.getMediaName(), keyword ) )
          {
            if( !resultList.contains( listItem ) )
            {
              resultList.add( listItem );
            }
          }

          else if( isMatching( m.getMediaArtist(), keyword ) )
          {
            if( !resultList.contains( listItem ) )
            {
              resultList.add( listItem );
            }
          }
        }
      }

      result.count = resultList.size();
      result.values = resultList;

      return result;
    }

    /**
     * Returns false when either side is null or empty; otherwise it lowercases the target and
     * compares it with the already lowercased keyword through StringMatcher.
     */
    private boolean isMatching( String target, String keyword )
    {
      boolean result = false;

      // these early escape should avoid runtime NPE.
      // in case of number of chars of keyword variable
      // is zero or null, this method should return false.
      if( target == null || target.length() <= 0 )
      {
        return result;
      }

      if( keyword == null || keyword.length() <= 0 )
      {
        return result;
      }

      target = target.toLowerCase( Locale.getDefault() );
      result = StringMatcher.match( target, keyword );

      return result;
    }

    /**
     * Runs on the UI thread. The base ArrayAdapter storage is cleared and refilled to mirror the
     * new subset, while getCount reads mListItemFiltered.
     */
    protected void publishResults( CharSequence constraint, FilterResults results )
    {
      mListItemFiltered = (ArrayList<ListItem>)results.values;
      notifyDataSetChanged();
      clear();
      int i = 0, l = mListItemFiltered.size();
      while( i < l )
      {
        add( mListItemFiltered.get( i++ ) );
      }
      // Invalidating after the refill makes attached list views rebuild from the new contents.
      notifyDataSetInvalidated();
    }
  }

  /**
   * Indexes the filtered list, so positions refer to the rows currently shown.
   */
  public ListItem getItemAtPosition( int position )
  {
    return mListItemFiltered.get( position );
  }

  public Filter getFilter()
  {
    if( mFilter == null )
    {
      mFilter = new MediaNameFilter();
    }
    return mFilter;
  }

  /**
   * Holder pattern: a new row is inflated and its child views are looked up once, then cached in
   * the view's tag. A recycled row reads the holder back from the tag and only swaps the bound
   * ListItem.
   */
  public class HDPIViewHandler implements ViewHandler
  {
    public static final int LAYOUT_LIST_ITEM      = R.layout.li_mixed_alarmselector;
    public static final int DRAWABLE_AUDIO_READY   = R.drawable.btn_list_play;
    public static final int DRAWABLE_AUDIO_PLAYING = R.drawable.btn_list_stop;

    private static final int BTN_PLAY_LAYOUT      = R.id.play_layout;
    private static final int BTN_PLAY_VIDEO       = R.id.btn_play_video;
    private static final int BTN_PLAY_AUDIO       = R.id.btn_play_audio;

    @Override
    public View getView( Context context, ListItem listItem, View convertView )
    {
      AlarmMediaViewHolder holder = null;

      if (convertView == null)
      {
        convertView = View.inflate( context, LAYOUT_LIST_ITEM, null );

        holder = new AlarmMediaViewHolder();
        holder.root = convertView;
        holder.playLayout = convertView.findViewById( BTN_PLAY_LAYOUT );
        holder.btnVideoPlay = (ImageView)convertView.findViewById( BTN_PLAY_VIDEO );
        holder.btnAudioPlay = (ImageView)convertView.findViewById( BTN_PLAY_AUDIO );
        holder.txtName = (TextView)convertView.findViewById( R.id.media_name );
        holder.txtArtist = (TextView)convertView.findViewById( R.id.media_artist );
        holder.imgSet = (ImageView)convertView.findViewById( R.id.img_set );
        holder.imgDownload = (ImageView) convertView.findViewById( R.id.txt_download );
        convertView.setTag( holder );
      }
      else
      {
        holder = (AlarmMediaViewHolder)convertView.getTag();
      }

      // Rebound on every call, so a recycled row's holder points at the item it now shows.
      holder.listitem = listItem;

      return convertView;
    }

    public class AlarmMediaViewHolder
    {
      public View root;
      public View playLayout;
      public ImageView btnAudioPlay;
      public ImageView btnVideoPlay;
      public TextView txtName;
      public TextView txtArtist;
      public ImageView imgSet;
      public ImageView imgDownload;
      public ListItem listitem;
    }
  }

  /**
   * Same inflation and binding as HDPIViewHandler; it is chosen only for low-density screens.
   */
  public class LDPIViewHandler implements ViewHandler
  {
    public static final int LAYOUT_LIST_ITEM      = R.layout.li_mixed_alarmselector;
    public static final int DRAWABLE_AUDIO_READY   = R.drawable.btn_list_play;
    public static final int DRAWABLE_AUDIO_PLAYING = R.drawable.btn_list_stop;

    private static final int BTN_PLAY_LAYOUT      = R.id.play_layout;
    private static final int BTN_PLAY_VIDEO       = R.id.btn_play_video;
    private static final int BTN_PLAY_AUDIO       = R.id.btn_play_audio;

    @Override
    public View getView( Context context, ListItem listItem, View convertView )
    {
      AlarmMediaViewHolder holder = null;

      if (convertView == null)
      {
        convertView = View.inflate( context, LAYOUT_LIST_ITEM, null );

        holder = new AlarmMediaViewHolder();
        holder.root = convertView;
        holder.playLayout = convertView.findViewById( BTN_PLAY_LAYOUT );
        holder.btnVideoPlay = (ImageView)convertView.findViewById( BTN_PLAY_VIDEO );
        holder.btnAudioPlay = (ImageView)convertView.findViewById( BTN_PLAY_AUDIO );
        holder.txtName = (TextView)convertView.findViewById( R.id.media_name );
        holder.txtArtist = (TextView)convertView.findViewById( R.id.media_artist );
        holder.imgSet = (ImageView)convertView.findViewById( R.id.img_set );
        holder.imgDownload = (ImageView) convertView.findViewById( R.id.txt_download );
        convertView.setTag( holder );
      }
      else
      {
        holder = (AlarmMediaViewHolder)convertView.getTag();
      }

      holder.listitem = listItem;

      return convertView;
    }

    public class AlarmMediaViewHolder
    {
      public View root;
      public View playLayout;
      public ImageView btnAudioPlay;
      public ImageView btnVideoPlay;
      public TextView txtName;
      public TextView txtArtist;
      public ImageView imgSet;
      public ImageView imgDownload;
      public ListItem listitem;
    }
  }

  /**
   * Both lists start as separate copies of listItems, so later changes to the caller's list do not
   * reach them; a null list gives two empty lists.
   */
  public AlarmMixedMediaAdapter( Context context, int textViewResourceId,
      ArrayList<ListItem> listItems, boolean isSearch )
  {
    super( context, textViewResourceId, listItems );

    // Only the LDPI density picks LDPIViewHandler; every other density gets the HDPI handler.
    if( Util.getScreenDPI( context ) == Constants.DENSITY_LDPI )
    {
      // defaults to LDPI screen.
      mViewHandler = new LDPIViewHandler();
    }
    else
    {
      // defaults to HDPI screen.
      mViewHandler = new HDPIViewHandler();
    }

    if( listItems != null )
    {
      mListItems = new ArrayList<ListItem>( listItems );
      mListItemFiltered = new ArrayList<ListItem>( listItems );
    }
    else
    {
      Log.e( "dodolpop", "arg listitem is null" );
      mListItems = new ArrayList<ListItem>();
      mListItemFiltered = new ArrayList<ListItem>();
    }
  }

  @Override
  public View getView( final int position, View convertView, ViewGroup parent )
  {
    Context context = getContext();

    // When the position is not below the full list's size or there is no context, the row is
    // returned as given, without binding.
    if( position < mListItems.size() && context != null )
    {
      ListItem listItem = getItemAtPosition( position );
      convertView = mViewHandler.getView( context, listItem, convertView );
      // The ListItem receives the row view and loads its own content into it; getView itself sets
      // no text or images.
      listItem.setTargetView( convertView );
      listItem.requestContents();
    }

    return convertView;
  }

  /**
   * The count follows the shown subset, not the base adapter's storage.
   */
  @Override
  public int getCount()
  {
    return mListItemFiltered.size();
  }

  /**
   * Replaces both lists with the same contents under the adapter's lock, so a filter snapshot sees
   * either the old list or the new one, never a half-filled one.
   */
  public synchronized void updateMediaList(ArrayList<ListItem> listitems) {
    mListItems.clear();
    mListItems.addAll( listitems );
    mListItemFiltered.clear();
    mListItemFiltered.addAll( listitems );    
  }
}
