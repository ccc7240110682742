package com.obdania.tango;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.cydefen.sdk.SessionFactory;

/**
 * Bound service that receives Tango's auth token reply through a Messenger and passes it on to the
 * SDK session.
 */
public class TangoTokenReceiverService extends Service {
	 
    private static final int MSG_ACCEPT_TOKEN = 1;
    
    private String _token = null;
     
    // Messenger that clients use to send messages to the IncomingHandler
    final Messenger _messenger = new Messenger(new IncomingHandler());
 
    // When binding to the Service, return the binder of the messenger
    @Override
    public IBinder onBind(Intent intent) {
        return _messenger.getBinder();
    }
 
    /**
     * Handles messages carrying the auth token response from Tango
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                 
                // When we send our message, handle it here.
                case MSG_ACCEPT_TOKEN:
                    // Extract the response URI from the message data;
                    // build an error URI if it is missing
                    Bundle bundle = msg.getData();                    
                    String token = bundle.getString("uri");
                    if(token == null) {
                    	// If the "uri" key is missing, an error URI on CALLBACK_SCHEME is built
                    	// instead, so acceptURI still gets a URI and the session receives a reply.
                    	token = new Uri.Builder()
                    	.scheme(TangoWrapper.CALLBACK_SCHEME)
                    	.authority("host")
                    	.appendQueryParameter("error_code", "11")
                    	.appendQueryParameter("error_text", "No 'uri' key in the auth token response from Tango")
                    	.build().toString();
                    }
                     
                    // Pass the URI to the Tango session so the SDK
                    // can continue the authentication
                    SessionFactory.getSession().acceptURI(token);
 
                    break;                     
                default:
                    // Message codes other than MSG_ACCEPT_TOKEN go to the base Handler.
                    super.handleMessage(msg);
            }
        }               
     }    
}
