/*
 * Adapts media list items to rows and filters them by keyword. Two lists are kept: mDatas holds
 * every item, and mDatasFiltered holds what the list shows. Positions always resolve against the
 * filtered list. getView inflates a row for each item type, marks a row selected when its media
 * equals mCurrentMedia, and lets the item fill its row through setTargetView and requestContents.
 * MediaNameFilter matches space-separated keywords against media names and artists, and
 * publishResults rebuilds the adapter from the matches. updateListItemSelectionStatus refreshes
 * one visible row using the parent saved from getView.
 */
package com.peldatia.android.dodolpop.medialist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.MediaController;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.peldatia.android.dodolpop.util.StringMatcher;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AbstractMediaAdapter extends ArrayAdapter<ListItem> implements Filterable {
    /**
     * The full item set; every filter pass searches this list, not the displayed one.
     */
    protected ArrayList<ListItem> mDatas;
    protected MediaController mMediaController;
    protected MediaPlayController mMediaPlayController;
    private Context mContext;
    private int mViewResourceId;

    protected Media mCurrentMedia;
    /**
     * The first parent passed to getView, used later to walk the rows currently on screen.
     */
    protected ViewGroup mParent;
    private MediaNameFilter mFilter;
    private ArrayList<ListItem> mDatasFiltered;

    public AbstractMediaAdapter(Context context, int textViewResourceId, ArrayList<ListItem> objects) {
        super(context, textViewResourceId, objects);

        mMediaController = MediaController.getInstance(context);
        mMediaPlayController = MediaPlayController.getInstance(context);

        this.mContext = context;
        this.mViewResourceId = textViewResourceId;

        mCurrentMedia = new Media();

        // ArrayAdapter keeps the passed list as its own, and publishResults clears it, so these
        // copies keep the full set and the shown set apart from it.
        mDatas = new ArrayList<ListItem>(objects);
        mDatasFiltered = new ArrayList<ListItem>(objects);
    }

    /**
     * Resolves against the filtered list, so after a search position 0 is the first match, not the
     * first item overall.
     */
    public ListItem getItemAtPosition(int position) {
        return mDatasFiltered.get(position);
    }

    @Override
    public Filter getFilter() {

        // Created on first request and then reused, so every caller shares one filter.
        if (mFilter == null) {
            return mFilter = new MediaNameFilter();
        } else {
            return mFilter;
        }
    }

    public void setSelectedMedia(Media media) {
        mCurrentMedia = media;
    }

    @Override
    public int getViewTypeCount() {
        // Count of different layouts
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem mediaItem = getItemAtPosition(position);
        // 9120 is the banner item type
        if (mediaItem.getListItemType() != Constants.LISTITEM_TYPE_MUSIC_MEDIA && mediaItem.getListItemType() == Constants.LISTITEM_TYPE_LIST_BANNER) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Guards against positions beyond the full list by returning the given view unchanged.
        if (position >= mDatas.size()) {
            Log.d("dodolpop", "Illegal range:");
            return view;
        }
        ListItem listItem = getItemAtPosition(position);
        // Music, video and user-music items are handled the same way: the recycled view is reused
        // or the adapter's row layout is inflated, the view is tagged with its item, and the item
        // is marked selected only when its media equals mCurrentMedia.
        if (listItem.getListItemType() == Constants.LISTITEM_TYPE_MUSIC_MEDIA) {
            Media theMedia = listItem.getMedia();

            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(mViewResourceId, null);
            }

            if (theMedia != null) {

                view.setTag(listItem);

                if (mCurrentMedia != null) {

                    if (theMedia.equals(mCurrentMedia)) {
                        listItem.setIsSelected(true);
                    } else {
                        listItem.setIsSelected(false);
                    }

                } else {
                    listItem.setIsSelected(false);
                }
            }

            // The item keeps the row as its target and then fills it, so any later requestContents
            // call updates this same view.
            listItem.setTargetView(view);
            listItem.requestContents();

        } else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_VIDEO_MEDIA) {

            Media theMedia = listItem.getMedia();

            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(mViewResourceId, null);
            }

            if (theMedia != null) {

                view.setTag(listItem);

                if (mCurrentMedia != null) {

                    if (theMedia.equals(mCurrentMedia)) {
                        listItem.setIsSelected(true);
                    } else {
                        listItem.setIsSelected(false);
                    }

                } else {
                    listItem.setIsSelected(false);
                }
            }

            listItem.setTargetView(view);
            listItem.requestContents();


        } else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_USER_MUSIC_MEDIA) {

            Media theMedia = listItem.getMedia();

            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(mViewResourceId, null);
            }

            if (theMedia != null) {

                view.setTag(listItem);

                if (mCurrentMedia != null) {

                    if (theMedia.equals(mCurrentMedia)) {
                        listItem.setIsSelected(true);
                    } else {
                        listItem.setIsSelected(false);
                    }

                } else {
                    listItem.setIsSelected(false);
                }
            }

            listItem.setTargetView(view);
            listItem.requestContents();

        } else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_LIST_PACKAGE) {

            Media theMedia = listItem.getMedia();

            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(mViewResourceId, null);
            }

            if (theMedia != null) {

                view.setTag(listItem);
            }
            listItem.setTargetView(view);
            listItem.requestContents();

        } else if (listItem.getListItemType() == Constants.LISTITEM_TYPE_LIST_BANNER) {

            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(R.layout.li_listbanner, null);
            }

            view.setTag(listItem);

            listItem.setTargetView(view);
            listItem.requestContents();
        }

        // Only the first parent is kept.
        if (mParent == null) {
            mParent = parent;
        }

        return view;
    }

    public ListItem getMediaByView(View view) {
        return (ListItem) view.getTag();
    }

    /**
     * Before any row has been built there is no parent, so the whole list is invalidated.
     * Otherwise only the first visible row whose media equals forMedia is updated and redrawn, and
     * the loop stops there.
     */
    public void updateListItemSelectionStatus(Media forMedia, boolean isSelected) {

        if (mParent == null) {

            notifyDataSetInvalidated();

        } else {
            for (int i = 0; i < mParent.getChildCount(); ++i) {
                View childView = mParent.getChildAt(i);

                if (childView.getTag() instanceof ListItem) {

                    ListItem taggedItem = (ListItem) childView.getTag();

                    if (taggedItem != null) {

                        Media taggedMedia = taggedItem.getMedia();
                        if (taggedMedia != null) {
                            if (taggedMedia.equals(forMedia)) {
                                taggedItem.setIsSelected(isSelected);
                                taggedItem.requestContents();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private class MediaNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterCharSeq) {
            // With a null or empty constraint these defaults stand, so the search returns zero
            // items.
            FilterResults filterResults = new FilterResults();
            ArrayList<ListItem> filteredDatas = new ArrayList<ListItem>();

            // default : media count = 0
            filterResults.values = filteredDatas;
            filterResults.count = 0;

            if (filterCharSeq != null && filterCharSeq.length() > 0) {

                // Splits on single spaces, so "a  b" also gives an empty keyword, which the length
                // checks below skip.
                String[] keyWords = filterCharSeq.toString().split(" ");

                if (keyWords != null) {

                    final Context context = getContext();

                    if (context != null) {
                        MediaController mediaController = MediaController.getInstance(getContext());

                        // at most 39 keywords are searched
                        for (int i = 0, keyWordCnt = keyWords.length; i < keyWordCnt && i < 39; ++i) {

                            String keyWord = keyWords[i];
                            if (keyWord != null && keyWord.length() > 0) {

                                keyWord = keyWord.trim();
                                if (keyWord.length() > 0) {

                                    keyWord = keyWord.toLowerCase(Locale.getDefault());

                                    for (int j = 0, datasCount = mDatas.size(); j < datasCount; ++j) {

                                        final ListItem listItem = mDatas.get(j);
                                        if (listItem != null) {

                                            final Media m = listItem.getMedia();

                                            // Items whose media info is partial are never matched.
                                            if (m != null && !mediaController.isPartialMediaInfo(m)) {

                                                // The name is tried first and the artist only if the
                                                // name misses. The contains check keeps an item
                                                // matched by several keywords to one entry: for
                                                // "love song", an item whose name holds both words
                                                // is added once, in the order of the first keyword
                                                // that hit it.
                                                if (isMatching(m.getMediaName(), keyWord)) {
                                                    if (!filteredDatas.contains(listItem)) {
                                                        filteredDatas.add(listItem);
                                                    }
                                                } else if (isMatching(m.getMediaArtist(), keyWord)) {

                                                    if (!filteredDatas.contains(listItem)) {
                                                        filteredDatas.add(listItem);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        filterResults.count = filteredDatas.size();
                        filterResults.values = filteredDatas;
                    }
                }
            }

            return filterResults;
        }

        /**
         * Returns false for a null or empty string or keyword. The string is lowercased here
         * because the keyword was lowercased before the call, and the comparison itself is left to
         * StringMatcher.match.
         */
        private boolean isMatching(String string, String keyWord) {
            boolean isMatch = false;

            if (string != null && string.length() > 0) {

                if (keyWord != null && keyWord.length() > 0) {
                    string = string.toLowerCase(Locale.getDefault());
                    isMatch = StringMatcher.match(string, keyWord);
                }
            }
            return isMatch;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The matches become the displayed list, and the adapter's own contents are cleared
            // and refilled with them one by one so ArrayAdapter shows the same items.
            mDatasFiltered = (ArrayList<ListItem>) results.values;
            notifyDataSetChanged();
            clear();

            for (int i = 0, l = mDatasFiltered.size(); i < l; i++) {
                add(mDatasFiltered.get(i));
            }

            notifyDataSetInvalidated();
        }

    }

}
