/*
 * Hosts an EditorView for editing one Media passed in the launching intent under KEY_MEDIA, and
 * closes at once when no Media is given. The activity registers itself as the view's mode, play
 * and editor listener, but of those callbacks only onSave does anything: it finishes the screen.
 * The save button asks the view to save through editorView.onSave, and the back button simply
 * finishes. onPause forwards to editorView.handlePause so the editor can react to leaving the
 * foreground.
 */
package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.peldatia.android.dodolpop.control.MediaPlayController;
import com.peldatia.android.dodolpop.maker.EditorView;
import com.peldatia.android.dodolpop.model.Media;

/**
 * 사운드를 편집하는 액티비티
 */
public class EditSoundActivity extends Activity implements EditorView.EditorModeChangeListener,
        EditorView.OnPlayEventListener, EditorView.EditorEventListener, View.OnClickListener,
        MediaPlayController.OnAudioLoseFocusListener {

	public static final String KEY_MEDIA = "Media";

	private EditorView editorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sound);

        // EditorView is created only when the container layout exists, so the later target and
        // pause calls check editorView for null first.
        FrameLayout layout = ((FrameLayout)findViewById(R.id.maker_editing_base_layout));
        if(layout != null) {
            editorView = new EditorView(this);
            editorView.setModeChangeListener(this);
            editorView.setPlayEventListener(this);
            editorView.setEditorEventListener(this);

            layout.addView(editorView);
        }

		Intent intent = getIntent();
		if (intent == null) {
            Log.e("dodolpop", "No Media Selected!");
			finish();
		} else {
			// The extra must be a Parcelable Media. A missing extra finishes the activity before
			// any button listener is attached.
			Media targetMedia = intent.getParcelableExtra(KEY_MEDIA);
			if (targetMedia == null) {
				// 타겟 없이 에디터 화면에 들어왔을 때
				Log.e("dodolpop", "No Media Selected!");
				finish();
			} else {
                if(editorView != null) {
                    editorView.setTargetMedia(targetMedia);
                }

                //이전으로 버튼
                View prevButton = findViewById(R.id.btn_previous);
                if(prevButton != null) {
                    prevButton.setOnClickListener(this);
                }

                //저장 버튼
                View saveButton = findViewById(R.id.editsound_save);
                if(saveButton != null) {
                    saveButton.setOnClickListener(this);
                }
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

        // Skipped when the container layout was missing and no editor was created.
        if(editorView != null) {
            editorView.handlePause();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void modeChange(boolean isRecording) {

	}

	@Override
	public void onPlay(Media media) {

	}

	@Override
	public void onStop(Media media) {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onSave() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v != null) {
			switch(v.getId()) {
			case R.id.btn_previous: //뒤로가기 버튼을 눌렀을 때
				finish();
				break;

			case R.id.editsound_save: //저장 버튼을 눌렀을 때
				// This only asks the editor to save. The activity itself finishes later, in the
				// onSave callback, not here.
				editorView.onSave();
                break;
			}
		}
	}

	@Override
	public void onLoseFocus() {

	}

}
