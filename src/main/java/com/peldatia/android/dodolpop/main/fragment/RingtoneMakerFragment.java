/*
 * Lists the device's playable local audio clips in a one-page pager and lets the user either pick
 * a clip to edit or record a new one from the microphone, which is then opened for editing. The
 * screen density picks a ViewHandler. The HDPI handler stacks an editor and a recorder inside the
 * layout. The LDPI handler only shows the list and edits in a separate activity. The fragment is
 * the listener for the list, the editor and audio focus. It keeps the recording state
 * (isRecording, isRecordingMode, audioRecorder, recordFilePath) and the current pager adapter,
 * which its callbacks and the handlers share.
 */
package com.peldatia.android.dodolpop.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.peldatia.android.dodolpop.EditSoundActivity;
import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.DataController;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.maker.EditorView;
import com.peldatia.android.dodolpop.maker.RecorderView;
import com.peldatia.android.dodolpop.maker.TouchHookingView;
import com.peldatia.android.dodolpop.medialist.AbstractMediaAdapter;
import com.peldatia.android.dodolpop.medialist.ListItem;
import com.peldatia.android.dodolpop.medialist.ListItemBuilder;
import com.peldatia.android.dodolpop.medialist.MediaListPagerAdapter;
import com.peldatia.android.dodolpop.model.Constants;
import com.peldatia.android.dodolpop.model.Media;
import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class RingtoneMakerFragment extends Fragment implements MediaListFragment.OnMediaSettledListener, EditorView.OnPlayEventListener, EditorView.EditorModeChangeListener, MediaPlayController.OnAudioLoseFocusListener, EditorView.EditorEventListener {
    /**
     * Each loadList builds exactly one page list and one content type, so this page count has to
     * stay in step with those sizes.
     */
    private final int NUMBER_OF_PAGES = 1;
    /**
     * True only between a successful MediaRecorder.start() and the next stopRecording; the pause,
     * settle and record-button paths check it before stopping.
     */
    private boolean isRecording;
    private ViewHandler mViewHandler;
    private Context mContext;
    private ImageLoader mImageLoader;
    private MediaRecorder audioRecorder;
    private String recordFilePath;
    private String recordFileName;
    private DataController dataController;
    /**
     * Set only by modeChange, as requested mode AND actual recording state, so it is true only
     * while a started recording is in progress.
     */
    private boolean isRecordingMode;
    private MediaListPagerAdapter songListAdapter;
    private LocaleHelper mLocaleHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context must be set here, before onCreateView, because the density check and both
        // handlers use mContext.
        mContext = activity;
        mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLocaleHelper = new LocaleHelper(getActivity());
        // The DB locale must be ready before the handler's inflateView calls loadList, which
        // queries media by getCurrentDbLocale().
        mLocaleHelper.tryInitializeDBLocale();
        // Only LDPI screens get the reduced handler; every other density uses the HDPI handler
        // with the embedded editor and recorder.
        if (Util.getScreenDPI(mContext) == Constants.DENSITY_LDPI) {
            //LDPI
            mViewHandler = new LDPIViewHandler();
        } else {
            //DEFAULT
            mViewHandler = new HDPIViewHandler();
        }
        return mViewHandler.inflateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mViewHandler is assigned only in onCreateView, hence the null checks here and in the
        // other callbacks; the list is rebuilt on every start.
        if (mViewHandler != null) mViewHandler.loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // An active recording is stopped on pause so the recorder is released; stopRecording also
        // switches the UI back to editor mode and hides the dim layer.
        if (isRecording) {
            stopRecording();
        }
        if (mViewHandler != null) mViewHandler.handlePause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the editor's target media; showing again rebuilds the list from the
        // database.
        if (hidden) {
            if (mViewHandler != null) mViewHandler.setTargetMedia(null);
        } else {
            if (mViewHandler != null) mViewHandler.loadList();
        }
    }

    /**
     * Density-specific UI operations the fragment calls without knowing which layout is active; it
     * also receives the recorder button's clicks.
     */
    private interface ViewHandler extends View.OnClickListener {
        public View inflateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState);

        public void showDimmedView();

        public void hideDimmedView();

        public void handlePause();

        public void setTargetMedia(Media media);

        public void loadList();

        public void showRecorderView();

        public void hideRecorderView();

        public void showEditorView();

        public void hideEditorView();

        public void startRecordingAnimation();

        public void stopRecordingAnimation();

        public void openEditMedia(Media media);
    }

    @Override
    public void onMediaSettled(Media prevMedia, Media media, int position) {
        // Picking a list item while in recording mode ends the recording without opening it and
        // returns to editor mode before the item is handed to the editor.
        if (isRecordingMode) {
            if (isRecording) {
                stopRecording();
            }
            modeChange(false);
        }
        if (mViewHandler != null) mViewHandler.setTargetMedia(media);
    }

    /**
     * Keeps only entries whose URI names an existing file with one of the listed extensions. For
     * example "/sdcard/a.MP3" becomes ".mp3" and is kept, while an ".ogg" file, a missing file, a
     * null media or an empty URI are dropped. The comparisons expect the extension with its
     * leading dot.
     */
    private ArrayList<Media> filteredSupportMediaList(ArrayList<Media> allLocalMediaList) {
        ArrayList<Media> supportedMediaList = new ArrayList<Media>();

        for (Media media : allLocalMediaList) {
            if (media != null) {
                String fullPath = media.getMediaUri();
                if (fullPath != null && fullPath.length() != 0) {
                    File file = new File(fullPath);
                    if (file.exists()) {
                        String extension = Util.getExtensionFromFilename(fullPath);
                        if (extension != null && extension.length() != 0) {
                            // Lowercasing makes the match case-insensitive, so ".M4A" passes as
                            // ".m4a".
                            extension = extension.toLowerCase();
                            if (extension.equals(".aac")) {
                                supportedMediaList.add(media);
                            } else if (extension.equals(".m4a")) {
                                supportedMediaList.add(media);
                            } else if (extension.equals(".3gpp")) {
                                supportedMediaList.add(media);
                            } else if (extension.equals(".3gp")) {
                                supportedMediaList.add(media);
                            } else if (extension.equals(".amr")) {
                                supportedMediaList.add(media);
                            } else if (extension.equals(".mp3")) {
                                supportedMediaList.add(media);
                            } else if (extension.equals(".wav")) {
                                supportedMediaList.add(media);
                            }
                        }
                    }
                }
            }
        }
        return supportedMediaList;
    }

    private class HDPIViewHandler implements ViewHandler {
        private EditorView editorView;
        private RecorderView recorderView;
        private TouchHookingView dimmedView;
        private View mBaseView;
        private ViewPager songListPager;

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
            // The editor and recorder are added to the same FrameLayout, so only one should be
            // visible at a time; the show/hide methods swap them and the recorder starts
            // invisible.
            mBaseView = inflater.inflate(R.layout.fragment_ringtone_maker, container, false);
            FrameLayout editingBaseLayout = (FrameLayout) mBaseView.findViewById(R.id.maker_editing_base_layout);

            editorView = new EditorView(mContext);
            editorView.setModeChangeListener(RingtoneMakerFragment.this);
            editorView.setPlayEventListener(RingtoneMakerFragment.this);
            editorView.setEditorEventListener(RingtoneMakerFragment.this);
            editingBaseLayout.addView(editorView);

            recorderView = new RecorderView(mContext);
            editingBaseLayout.addView(recorderView);
            recorderView.setVisibility(View.INVISIBLE);
            // This handler is the recorder's click listener; see onClick for the record toggle.
            recorderView.setButtonClickListener(this);

            // dataController must be assigned before the loadList call below, which queries it.
            dataController = DataController.getInstance(mContext);
            dimmedView = (TouchHookingView) mBaseView.findViewById(R.id.song_list_dimmed_screen);
            songListPager = (ViewPager) mBaseView.findViewById(R.id.song_list_pager);
            loadList();
            return mBaseView;

        }

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // Only a view tagged "TAG_RECORD_BTN" toggles. A tap while recording stops and then
            // opens the clip in the editor; otherwise a new recording starts.
            if (obj != null && "TAG_RECORD_BTN".equals(obj)) {
                if (isRecording) {
                    stopRecording();
                    loadRecordedAudio();
                } else {
                    startRecording();
                }
            }
        }

        @Override
        public void showDimmedView() {
            dimmedView.setVisibility(View.VISIBLE);
            // Touch is disabled while the dim layer is shown, so the list underneath can't be used
            // during recording. hideDimmedView re-enables touch before hiding it.
            dimmedView.setTouchDisable(true);
        }

        @Override
        public void hideDimmedView() {
            dimmedView.setTouchDisable(false);
            dimmedView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void handlePause() {
            editorView.handlePause();
        }

        @Override
        public void setTargetMedia(Media media) {
            editorView.setTargetMedia(media);
        }

        @Override
        public void loadList() {
            // One page holding the filtered clips, typed as sound clips. The fragment is the
            // adapter's listener, so a selection arrives at onMediaSettled.
            ArrayList<ArrayList<ListItem>> list1 = new ArrayList<>();

            ArrayList<Integer> contentsType = new ArrayList<>();

            ArrayList<Media> allLocalMediaList = dataController.findAllLocalMediaList(mLocaleHelper.getCurrentDbLocale());
            ArrayList<Media> supportedMediaList = filteredSupportMediaList(allLocalMediaList);

            list1.add(ListItemBuilder.convertUserMediasToListItem(
                    supportedMediaList, getActivity(), mImageLoader));
            contentsType.add(Constants.CONTENTS_SOUND_CLIP);

            songListAdapter = new MediaListPagerAdapter(getActivity(), Constants.PRODUCT_UNKNOWN,
                    contentsType, NUMBER_OF_PAGES, list1,
                    RingtoneMakerFragment.this);
            // Setting a new adapter rebuilds the pager, so any previous selection highlight is
            // lost; modeChange and onClose reach this adapter through songListAdapter.
            songListPager.setAdapter(songListAdapter);
        }

        @Override
        public void showRecorderView() {
            recorderView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideRecorderView() {
            recorderView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showEditorView() {
            editorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideEditorView() {
            editorView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void startRecordingAnimation() {
            recorderView.updateUI(true);
        }

        @Override
        public void stopRecordingAnimation() {
            recorderView.updateUI(false);
        }

        @Override
        public void openEditMedia(Media media) {
            editorView.setTargetMedia(media);
        }
    }

    private class LDPIViewHandler implements ViewHandler {
        private View mBaseView;
        private ViewPager songListPager;

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
            mBaseView = inflater.inflate(R.layout.fragment_ringtone_maker, container, false);

            // This handler creates no editor or recorder views, so the dim, recorder, editor and
            // animation calls do nothing here, and only the list is shown.
            dataController = DataController.getInstance(mContext);

            songListPager = (ViewPager) mBaseView.findViewById(R.id.song_list_pager);
            loadList();
            return mBaseView;
        }

        @Override
        public void onClick(View v) {

        }


        @Override
        public void showDimmedView() {
        }

        @Override
        public void hideDimmedView() {

        }

        @Override
        public void handlePause() {

        }

        @Override
        public void setTargetMedia(Media media) {
        }

        @Override
        public void loadList() {
            ArrayList<ArrayList<ListItem>> list = new ArrayList<ArrayList<ListItem>>();

            ArrayList<Integer> contentsType = new ArrayList<Integer>();

            ArrayList<Media> allLocalMediaList = dataController.findAllLocalMediaList(mLocaleHelper.getCurrentDbLocale());
            ArrayList<Media> supportedMediaList = filteredSupportMediaList(allLocalMediaList);
            list.add(ListItemBuilder.convertUserMediasToListItem(
                    supportedMediaList, getActivity(), mImageLoader));
            contentsType.add(Constants.CONTENTS_SOUND_CLIP);

            songListAdapter = new MediaListPagerAdapter(getActivity(), Constants.PRODUCT_UNKNOWN, contentsType, NUMBER_OF_PAGES, list, RingtoneMakerFragment.this);
            songListPager.setAdapter(songListAdapter);
        }

        @Override
        public void showRecorderView() {
        }

        @Override
        public void hideRecorderView() {
        }

        @Override
        public void showEditorView() {
        }

        @Override
        public void hideEditorView() {
        }

        @Override
        public void startRecordingAnimation() {

        }

        @Override
        public void stopRecordingAnimation() {

        }

        @Override
        public void openEditMedia(Media media) {
            // On LDPI the media is edited in EditSoundActivity, passed under the "Media" extra,
            // instead of in an embedded editor.
            Intent intent = new Intent(mContext, EditSoundActivity.class);
            intent.putExtra("Media", media);
            startActivity(intent);
        }
    }

    @Override
    public void modeChange(boolean isRecording) {
        if (isRecording) {
            if (mViewHandler != null) {
                mViewHandler.hideEditorView();
                mViewHandler.showRecorderView();
            }
            // Entering recording mode clears the list selection by giving the first (and only)
            // page adapter an empty Media. It then releases any playing media so playback and
            // recording don't overlap.
            ArrayList<AbstractMediaAdapter> list = songListAdapter.getAdapters();
            list.get(0).setSelectedMedia(new Media());
            list.get(0).notifyDataSetChanged();
            MediaPlayController playController = MediaPlayController.getInstance(mContext);
            if (playController.isPlaying()) {
                playController.releaseMedia();
            }
            // If startRecording fails, its catch block calls modeChange(false) re-entrantly, which
            // restores the editor view before this call finishes.
            startRecording();
        } else {
            if (mViewHandler != null) {
                mViewHandler.showEditorView();
                mViewHandler.hideRecorderView();
            }
        }
        // Example: modeChange(true) with a successful start gives true && true, so recording mode
        // is on. If start failed, the field is still false, so the result is false. stopRecording
        // clears the field before calling modeChange(false).
        isRecordingMode = isRecording && this.isRecording;
    }

    @Override
    public void onPlay(Media media) {
    }

    @Override
    public void onStop(Media media) {
    }

    @Override
    public void onClose() {
        // When the editor closes, the list selection is cleared the same way as on entering
        // recording mode.
        ArrayList<AbstractMediaAdapter> list = songListAdapter.getAdapters();
        list.get(0).setSelectedMedia(new Media());
        list.get(0).notifyDataSetChanged();
    }

    @Override
    public void onLoseFocus() {

    }

    private void startRecording() {
        // A leftover recorder is released first. If that release throws, no new recording is
        // started.
        if (audioRecorder != null) {
            try {
                audioRecorder.release();
                audioRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        audioRecorder = new MediaRecorder();
        FileManager fileManager = new FileManager(mContext);
        // The new clip is an ".amr" file at a unique path in the cache area, and that path is kept
        // for loadRecordedAudio.
        recordFileName = fileManager.generateFileName(".amr");
        recordFilePath = fileManager.makeFilePathUnique(FileManager.PathType.PathTypeCache, recordFileName);

        try {
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, start. Any step can throw, which lands in the catch below.
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            audioRecorder.setOutputFile(recordFilePath);
            audioRecorder.prepare();
            audioRecorder.start();
            // The flag is set only after start() returns, so a failed setup leaves isRecording
            // false.
            isRecording = true;
            if (mViewHandler != null) {
                mViewHandler.showDimmedView();
                if (isRecording) {
                    mViewHandler.startRecordingAnimation();
                } else {
                    mViewHandler.stopRecordingAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the half-configured recorder is released and the UI goes back to editor
            // mode; the cache path stays set but nothing was recorded.
            audioRecorder.release();
            audioRecorder = null;
            modeChange(false);
        }
    }

    private void stopRecording() {
        if (isRecording) {
            if (audioRecorder != null) {
                try {
                    // stop() can throw, for example when no audio data was captured. The path is
                    // then nulled, so loadRecordedAudio won't open an unusable file.
                    audioRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    recordFilePath = null;
                }
                // The recorder is released whether or not stop succeeded, so the microphone is
                // freed.
                audioRecorder.release();
                audioRecorder = null;
            }

            isRecording = false;
            // The flag is cleared before modeChange(false), so isRecordingMode comes out false.
            modeChange(false);
            if (mViewHandler != null) {
                mViewHandler.hideDimmedView();
                if (isRecording) {
                    mViewHandler.startRecordingAnimation();
                } else {
                    mViewHandler.stopRecordingAnimation();
                }
            }
            // Logged on every stop of an active recording, including those triggered by pause or
            // list selection.
            FlurryLogger.sendLog("RunRecordingAudio");
        }
    }

    private void loadRecordedAudio() {
        // A null path means stop failed, so nothing is opened or reloaded.
        if (recordFilePath == null) return;
        openRecordingSound();
        if (mViewHandler != null) mViewHandler.loadList();
    }

    private void openRecordingSound() {
        Media media = new Media();

        // The display name is the file name without its extension; for example ".../cache/x.amr"
        // becomes "x".
        media.setMediaName(Util.getFileNameWithoutExtension(Util.getFilenameFromUri(recordFilePath)));
        media.setMediaUri(recordFilePath);
        media.setMediaArtist("dodolpop");
        media.setMediaPrice(0);
        media.setProductType(Constants.PRODUCT_UNKNOWN);
        media.setContentsType(Constants.CONTENTS_SOUND_CLIP);

        // HDPI loads the clip into the embedded editor; LDPI starts EditSoundActivity with it.
        if (mViewHandler != null) mViewHandler.openEditMedia(media);

        try {
            // Any current playback is released before editing. Exceptions here are only logged, so
            // a failure still leaves the clip opened.
            MediaPlayController playController = MediaPlayController.getInstance(mContext);
            if (playController.isPlaying()) {
                playController.releaseMedia();
            }
            playController.addOnAudioLoseFocusListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSave() {
        // After the editor saves, a confirmation toast is shown and the list is rebuilt from the
        // database.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.edit_complete_save), Toast.LENGTH_SHORT).show();
        if (mViewHandler != null) mViewHandler.loadList();
    }
}
