/*
 * IntentService that loads the board list on its worker thread and reports to the caller through
 * the Messenger passed as EXTRA_MESSENGER. It sends START first, then SUCCESS if
 * app.reddit.allBoards is non-empty afterwards, otherwise FAIL. listBoard is only called when the
 * list is empty, so an already filled list yields SUCCESS at once.
 */
package com.dalvonix.reddit.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.util.AWStatus;

public class BoardService extends IntentService {
	public static final String EXTRA_MESSENGER = "com.dalvonix.reddit.service.BadditService.EXTRA_MESSENGER";
	
	
	DalvonixApp app;
	
	
	public BoardService() {
		super("badditService");
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		app = (DalvonixApp) getApplication();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// Null extras throw NullPointerException here; a missing messenger throws one inside send.
		Messenger messenger = (Messenger) extras.get(EXTRA_MESSENGER);	
		
		send(messenger, AWStatus.START);
		if(app.reddit.allBoards.isEmpty()){
			app.reddit.listBoard();
		}	
		
		if(app.reddit.allBoards.isEmpty()){
			send(messenger, AWStatus.FAIL);
		}else{
			send(messenger, AWStatus.SUCCESS);
		}
		


	}
	
	void send(Messenger messenger, AWStatus what) {
	    Message msg = Message.obtain();
	    Bundle data = new Bundle();
	    data.putSerializable("status",what);	
	    msg.setData(data);
	    try {
	      messenger.send(msg);
	    }
	    catch (RemoteException e1) {
	      // A RemoteException means the receiving side is gone; the status is logged and dropped.
	      Log.w(getClass().getName(), "Exception sending message", e1);
	    }
	  }

}
