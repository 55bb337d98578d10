/*
 * Lets several clients change the music stream volume in stacked order and undo their changes. The
 * first push onto an empty stack saves the current system volume. Restoring the top client applies
 * the volume of the new top, or the saved system volume when the stack becomes empty. Restoring a
 * lower client only removes its entry. For example: system at 7, A pushes 3, then B pushes 10.
 * Restoring B sets 3, and restoring A then sets 7.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * @className : MusicVolumeBackupStack
 * @description : 음악볼륨을 컨트롤하기 위한 스택 </br>
 *                여러 클라이언트의 음악볼륨 변경 요청을 스택형태로 관리하기위한 클래스 </br>
 */
public class MusicVolumeBackupStack {

	/**
	 * Marks a missing backup; real stream volumes are zero or more.
	 */
	private final static int UNDEFINED_VOLUME = -1;

	/**
	 * Written only by a push onto an empty stack.
	 */
	private int mSystemVolumeBackup = UNDEFINED_VOLUME;
	private ArrayList<MusicVolumeClientInfo> mClients = null;

	/**
	 * @className : MusicVolumeClientInfo
	 * @description :	음악볼륨을 스택 데이터 형태로 통제하기 위한 스택 정보
	 */
	private class MusicVolumeClientInfo {

		/**
		 * Matched with equals in restoreVolume.
		 */
		private Object clientReference = null;
		private int clientVolume = UNDEFINED_VOLUME;

		public MusicVolumeClientInfo(Object client, int volume) {
			this.clientReference = client;
			this.clientVolume = volume;
		}

		public Object getClientReference() {
			return this.clientReference;
		}

		public int getClientVolume() {
			return this.clientVolume;
		}
	}

	/**
	 * 	Constructor
	 */
	public MusicVolumeBackupStack() {

		this.mClients = new ArrayList<MusicVolumeClientInfo>();
	}

	/**
	 * 스택에 요청한 클라이언트의 레퍼런스를 추가한다 </br>
	 * 음악볼륨을 변경하고, 스택이 비어있었다면 기존의 음악크기를 저장한다 </br>
	 */
	public synchronized void pushAndChangeVolume(Context context, Object client, int newVolume) {
		// client must be non-null, because toString is called on it before anything else.
		Log.v("dodolpop", "musicStack : pushAndChangeVolume " + client.toString());
		if (this.mClients.size() == 0) {
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (audio != null) {
				this.mSystemVolumeBackup = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Flag 0 changes the volume without showing any system volume UI.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
				Log.v("dodolpop", "MusicVolumeBackupStack " + this.mSystemVolumeBackup + "->" + newVolume);

			}
			else {
				// With no backup, the restore that empties the stack fails with "undefined volume"
				// and returns false.
				this.mSystemVolumeBackup = UNDEFINED_VOLUME;
				Log.v("dodolpop", "cannot get the AudioManager");
			}

			MusicVolumeClientInfo clientInfo = new MusicVolumeClientInfo(client, newVolume);
			this.mClients.add(clientInfo);
		}
		else {
			AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (audio != null) {
				audio.setStreamVolume(AudioManager.STREAM_MUSIC,  newVolume, 0);
				Log.v("dodolpop", "MusicVolumeBackupStack ->" + newVolume);
			}
			else {
				Log.v("dodolpop", "cannot get the AudioManager");
			}

			// Duplicate clients get separate entries, each remembering its own volume.
			MusicVolumeClientInfo clientInfo = new MusicVolumeClientInfo(client, newVolume);
			this.mClients.add(clientInfo);
		}
	}

	/**
	 * 요청한 클라이언트를 스택에서 삭제한다 </br>
	 * 스택의 가장상위 인지 확인한다 </br>
	 * 가장상위였다면 바로 아래 아이템의 볼륨으로, 남은 아이템이 없으면 백업해둔 볼륨으로 복원한다 </br>
	 */
	public synchronized boolean restoreVolume(Context context, Object client) {
		boolean bRet = false;
		MusicVolumeClientInfo clientInfo = null;

		Log.v("dodolpop", "musicStack : restoreVolume " + client.toString());

		// ----- ClientRemoverInfo 를 획득한다
		for (int index = 0; index < this.mClients.size(); index++) {
			MusicVolumeClientInfo clientInfoSelector = this.mClients.get(index);
			if (clientInfoSelector.getClientReference().equals(client)) {
				clientInfo = clientInfoSelector;
				break;
			}
		}

		try {
			// ----- ClientInfo를 찾지 못한 경우 예외처리 한다
			if (clientInfo == null) throw new Exception("client not found in stack");
			if (this.mClients == null) {
				this.mClients = new ArrayList<MusicVolumeClientInfo>();
				throw new Exception("mClients is null");
			}

			// ----- 스택의 가장상위의 아이템을 제거하면 하위의 볼륨크기 상태로 변경시킨다
			int index = this.mClients.indexOf(clientInfo);
			// Only removing the top entry changes the volume.
			if (index == this.mClients.size() - 1) {
				this.mClients.remove(clientInfo);

				// ----- 바로이전요청의 음량크기상태를 대입한다
				if (this.mClients.size() > 0) {
					// The new top's stored volume is reapplied. With pushes of 3 and then 10,
					// removing the top restores 3.
					MusicVolumeClientInfo newTop = this.mClients.get(this.mClients.size() - 1);
					if (newTop != null) {
						AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
						if (audio != null) {
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, newTop.getClientVolume(), 0);
							Log.v("dodolpop", "MusicVolumeBackupStack ->" + newTop.getClientVolume());
						}
						else {
							throw new Exception("audioManager is null");
						}
					}
					else {
						throw new Exception("newTop is null");
					}
				}
				// ----- 백업해둔 기존볼륨크기 대입한다
				else {
					AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					if (audio != null) {
						// The backup sentinel blocks restoring a volume that was never saved.
						if (this.mSystemVolumeBackup != -1) {
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, this.mSystemVolumeBackup, 0);
							Log.v("dodolpop", "MusicVolumeBackupStack ->" + this.mSystemVolumeBackup);
						}
						else {
							throw new Exception("undefined volume");
						}
					}
					else {
						throw new Exception("audioManager is null");
					}

				}

			} else if (index >= 0) {
				// A lower entry is removed silently, and the current volume stays as the top
				// client set it.
				this.mClients.remove(clientInfo);
			} else {
				throw new Exception("invalid clientInfo index");
			}

			// True only when every step succeeded.
			bRet = true;

		} catch (Exception e) {
			// On failure after the top entry was removed, the entry stays removed while the method
			// returns false.
			Log.v("dodolpop", e.getMessage());
		}

		return bRet;
	}

	/**
	 * 볼륨변경 요청 사이즈 반환
	 * @return
	 */
	public int getStackSize() {
		int clientsCount = 0;
		// A null list is replaced with an empty one, and 0 is reported.
		if (this.mClients != null) {
			clientsCount = this.mClients.size();
		}
		else {
			Log.v("dodolpop", "mClient is null");
			this.mClients = new ArrayList<MusicVolumeClientInfo>();
		}

		return clientsCount;
	}

}
