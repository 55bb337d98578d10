/*
 * Keeps the app's list of events in memory and in a local XML file, and picks the event to show.
 * The constructor loads the stored file synchronously through the same parsing path used by
 * file-read callbacks. requestNewEventInfos posts to the server, and handleResponse parses the
 * reply. It then carries each stored popup count over to the matching new event and writes the
 * merged list back to the file. getAvailableEvents reads the in-memory list, and updatePopupCount
 * edits counts in place until saveEventInfos persists them.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.util.Log;

import com.peldatia.android.dodolpop.control.xml.ParseFailedException;
import com.peldatia.android.dodolpop.control.xml.ResultCode;
import com.peldatia.android.dodolpop.control.xml.builder.EventListXmlBuilder;
import com.peldatia.android.dodolpop.control.xml.parser.EventListXmlParser;
import com.peldatia.android.dodolpop.model.EventInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EventController implements HttpHelper.OnHttpResponseListener , FileManager.OnFileEventListener{
	
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile EventController instance;
	private final static String EVENT_LIST_FILENAME = "eventlist.xml";
	
	private HttpHelper mHttpHelper;
	private Context mContext;
	private FileManager mFileManager;
	/**
	 * Replaced as a whole after each successful parse of the file or a server reply; only
	 * updatePopupCount changes entries in place.
	 */
	private ArrayList<EventInfo> mEventInfos;
	
	public static EventController getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized (EventController.class)
			{
				if(instance == null)
				{
					instance = new EventController(context);
				}
			}
		}
		return instance;
	}
	
	private EventController(Context context){
		mContext = context;
		mHttpHelper = new HttpHelper(mContext);
		mFileManager = new FileManager(mContext);
		mEventInfos = new ArrayList<EventInfo>();
		
		// The stored list is read before the constructor returns, so getAvailableEvents sees it.
		// Without a stored list mEventInfos stays the empty list created above.
		loadLocalEventInfos();
	}
	
	private void loadLocalEventInfos(){
		if(mFileManager.getPathInitializeSuccess() != 0){
			// Any file work here happens only when getPathInitializeSuccess returns nonzero.
			byte[] data = mFileManager.requestReadFileSync(FileManager.PathType.PathTypeData, EVENT_LIST_FILENAME);
			// The synchronous result is fed to the same callback an asynchronous read would use. A
			// null read is reported as FILE_EVENT_ERROR, so the list stays as it was.
			onCompleteFileReadEvent(data, FileManager.PathType.PathTypeData, EVENT_LIST_FILENAME, data != null
					? FileManager.FileEventResult.FILE_EVENT_READ_COMPLETE : FileManager.FileEventResult.FILE_EVENT_ERROR);
		}
	}
	
	private void saveEventInfosToLocal(ArrayList<EventInfo> eventInfos){
		if(mFileManager.getPathInitializeSuccess() != 0){
			EventListXmlBuilder eventListXmlBuilder = new EventListXmlBuilder();
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			
			// The builder receives the whole list under the single key "event".
			paramMap.put("event", eventInfos);
			try {
				String makeXml = eventListXmlBuilder.makeXml(paramMap);
				
				// A null XML is turned into an exception so it lands in the same catch as builder
				// errors, and nothing is written.
				if(makeXml == null){
					throw new IOException();
				}
				
				// The write is asynchronous; its outcome arrives in onCompleteFileWriteEvent,
				// which only logs it.
				mFileManager.requestWriteFile(makeXml.getBytes(), FileManager.PathType.PathTypeData, EVENT_LIST_FILENAME, this);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * save list of event information to local storage.
	 */
	public void saveEventInfos(){
		saveEventInfosToLocal(mEventInfos);
	}
	
	/**
	 * Events are matched by mEventUri, and only the first match is changed. An unknown URI changes
	 * nothing, and nothing is saved until saveEventInfos is called.
	 */
	public void updatePopupCount(EventInfo eventInfo){
		for(EventInfo indexEventInfo : mEventInfos){
			if(indexEventInfo.mEventUri.equals(eventInfo.mEventUri) == true){
				indexEventInfo.mPopupCount = eventInfo.mPopupCount;
				break;
			}
		}
	}
	
	/**
	 * get event information available now. Maximum 1 event.
	 * @return list of available event information.
	 */
	public ArrayList<EventInfo> getAvailableEvents(){
		ArrayList<EventInfo> availableEvents = new ArrayList<EventInfo>();
		EventInfo lastestEventInfo = null;
		
		// Without a network connection an empty list comes back, whatever events are stored.
		if(Util.isNetworkAvailable(mContext)){
			for(EventInfo eventInfo : mEventInfos){
				if(eventInfo.mPopupCount > 0){
					if(lastestEventInfo == null){
						lastestEventInfo = eventInfo;
					} else {
						// Events with a popup count of 0 or less are skipped. Among the rest the
						// latest mEventUpDate wins, and on equal times the earlier entry in the
						// list stays. Example: counts 2 and 1 with times 100 and 200 pick the
						// second event.
						if(lastestEventInfo.mEventUpDate.getTime() < eventInfo.mEventUpDate.getTime()){
							lastestEventInfo = eventInfo;
						}
					}
				}
			}
			
			if(lastestEventInfo != null){
				availableEvents.add(lastestEventInfo);
			}
			return availableEvents;
		}
		
		return availableEvents;
	}
	
	public void requestNewEventInfos(String lang){
		String strUrl = UrlBuilder.buildEventListUrl(lang);
		// The empty body is sent as form data at priority 0, and the reply comes back on the HTTP
		// worker thread.
		mHttpHelper.requestPostAsync(strUrl, "", this);
	}

	@Override
	public void handleResponse(String urlString, String resultString,
			Exception exception) {
		try
		{
			EventListXmlParser parser = new EventListXmlParser();
			parser.setXmlDoucment(resultString);
			parser.parse();
			
			// The exception argument is not consulted; only a parsed REQ_SUCCESS replaces the
			// list, and any other code leaves it unchanged.
			if(parser.resultCode == ResultCode.REQ_SUCCESS)
			{
				ArrayList<EventInfo> list = parser.eventInfos;
				// Merging before the replacement keeps the popup counts already spent on events
				// the server still lists.
				mEventInfos = updateEventInfos(mEventInfos, list);
				saveEventInfosToLocal(mEventInfos);
			}
		} catch (ParseFailedException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCompleteFileWriteEvent(FileManager.PathType pathType, String fileName,
			FileManager.FileEventResult eventResult) {
		Log.d("dodolpop", "evnetlist.xml write result:" + eventResult);
		
		if(eventResult != FileManager.FileEventResult.FILE_EVENT_WRITE_COMPLETE){
		}
	}

	@Override
	public void onCompleteFileReadEvent(byte[] data, FileManager.PathType pathType,
			String fileName, FileManager.FileEventResult eventResult) {
		Log.d("dodolpop", "evnetlist.xml read result:" + eventResult);		
		
		if(eventResult == FileManager.FileEventResult.FILE_EVENT_READ_COMPLETE){
			try
			{
				EventListXmlParser parser = new EventListXmlParser();
				parser.setXmlDoucment(new String(data));
				parser.parse();
				
				// If parse throws, this assignment is skipped and the previous list remains.
				mEventInfos = parser.eventInfos;

			} catch (ParseFailedException e){
				e.printStackTrace();
			}
		}			
	}
	
	/**
	 * copy popup count from old event information into matching new event information
	 * @param oldEventInfos old event information
	 * @param newEventInfos new event information
	 * @return array of new event information which has replaced popup count
	 */
	private ArrayList<EventInfo> updateEventInfos(ArrayList<EventInfo> oldEventInfos, ArrayList<EventInfo> newEventInfos){
		// The result follows the new list's order, and events present only in the old list are
		// dropped. The new objects themselves get the copied counts. Example: old {A:2, B:1} and
		// new {A:5, C:3} give {A:2, C:3}.
		ArrayList<EventInfo> retEventInfos = new ArrayList<EventInfo>();
		
		retEventInfos.addAll(newEventInfos);
		
		for(EventInfo newEventInfo : retEventInfos){
			for(EventInfo oldEventInfo : oldEventInfos){
				if(newEventInfo.mEventUri.equals(oldEventInfo.mEventUri)){
					newEventInfo.mPopupCount = oldEventInfo.mPopupCount;
				}
			}
		}
		return retEventInfos;
	}
}
