/*
 * Checks the Tango bridge's sign-in, which completes when the Tango app's reply reaches the token
 * receiver service, and then its user and friend strings, text messages and closing. One
 * SessionFactory session is shared by every test and stays signed in, so the tests run in name
 * order and the later ones start sessions without sending a token. The test sets the profile and
 * address book on that session before startSession. Friend lists arrive only after the main looper
 * runs.
 */
package com.obdania.tango;

import static org.junit.Assert.*;

import android.os.Message;
import android.os.Messenger;

import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.Platform;
import com.cydefen.sdk.SessionFactory;
import com.obdania.GameTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

// Named in the order they run: the Tango session stays signed in once it is.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TangoWrapperTest extends GameTestBase
{
	/**
	 * Cast to the concrete session so tests can set its profile and address book and read back
	 * what was sent.
	 */
	private final SessionFactory.AppSession session = (SessionFactory.AppSession) SessionFactory.getSession();

	/** The Tango app's part: binds to the token receiver and sends it the reply. */
	private static void sendToken(String p_uri) throws Exception
	{
		// The bound receiver's messenger takes a message with what 1 and a "uri" string; a null
		// uri exercises the missing-key path.
		Messenger messenger = new Messenger(Robolectric.setupService(TangoTokenReceiverService.class).onBind(null));
		Message message = Message.obtain(null, 1);
		message.getData().putString("uri", p_uri);
		messenger.send(message);
		idle();
	}

	@Test
	public void tango1ErrorRepliesFailTheSession() throws Exception
	{
		TangoWrapper.initialise("app1", "tangoapp");
		// Each pair is an error code sent in the reply and the state expected: not installed gives
		// 6, no SDK support gives 7, and the other code gives 5. In error_text, "+" is decoded to
		// a space.
		int[][] cases = { { ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED.getValue(), 6 }, { ErrorCode.TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT.getValue(), 7 }, { 42, 5 } };
		for (int[] reply : cases)
		{
			TangoWrapper.startSession();
			assertEquals(0, TangoWrapper.getSessionState());
			sendToken("tangoapp://host?error_code=" + reply[0] + "&error_text=no+luck");
			assertEquals(reply[1], TangoWrapper.getSessionState());
			assertEquals("no luck", TangoWrapper.getSessionErrorMessage());
		}
		TangoWrapper.startSession();
		// A reply without a uri fails with state 5 and leaves the session unauthenticated.
		sendToken(null);
		assertEquals(5, TangoWrapper.getSessionState());
		assertEquals("No 'uri' key in the auth token response from Tango", TangoWrapper.getSessionErrorMessage());
		assertFalse(session.isAuthenticated());
	}

	@Test
	public void tango2ConnectsThenGivesDetailsAndFriends() throws Exception
	{
		session.setProfile(new JSONObject("{\"AccountId\":\"acc1\",\"FirstName\":\"Ann\",\"LastName\":\"Baker\",\"AppInstalled\":true,"
				+ "\"ProfilePhotoUrl\":\"http://img/ann.png\",\"SupportedPlatforms\":[\"ANDROID\"]}"));
		session.setAddressBook(new JSONArray());
		TangoWrapper.initialise("app1", "tangoapp");
		TangoWrapper.startSession();
		assertEquals(0, TangoWrapper.getSessionState());
		assertNull(TangoWrapper.getCurrentUserDetails());
		// A token reply signs in, and the first initialise argument ends up as serverUrl.
		sendToken("tangoapp://host?token=abc");
		assertEquals("app1", session.serverUrl);
		assertEquals(1, TangoWrapper.getSessionState());
		// The format is platforms|photo|id|first|last|installed; the string is handed out once,
		// then null.
		assertEquals("ANDROID|http://img/ann.png|acc1|Ann|Baker|1", TangoWrapper.getCurrentUserDetails());
		assertNull(TangoWrapper.getCurrentUserDetails());
		assertEquals("none", TangoWrapper.getFriendListString());

		session.setAddressBook(new JSONArray("[{\"AccountId\":\"acc2\",\"FirstName\":\"Bo\"},{}]"));
		TangoWrapper.closeSession();
		TangoWrapper.startSession();
		assertEquals(1, TangoWrapper.getSessionState());
		idle();
		// Missing friend fields take defaults: IOS::ANDROID platforms, DEFAULT_IMG_URL, id guest,
		// first name Friend, and 0 for installed. The string is returned once.
		assertEquals("IOS::ANDROID|" + TangoWrapper.DEFAULT_IMG_URL + "|acc2|Bo||0,IOS::ANDROID|" + TangoWrapper.DEFAULT_IMG_URL + "|guest|Friend||0",
				TangoWrapper.getFriendListString());
		assertNull(TangoWrapper.getFriendListString());

		// A null address book gives "error" and state 8.
		session.setAddressBook(null);
		TangoWrapper.closeSession();
		TangoWrapper.startSession();
		idle();
		assertEquals("error", TangoWrapper.getFriendListString());
		assertEquals(8, TangoWrapper.getSessionState());
	}

	@Test
	public void tango3SendTextMessageGivesRecipientsTextsAndActions() throws Exception
	{
		TangoWrapper.startSession();
		// Actions are split by |, and each is platform::text::button::url; the asserts show 0
		// mapped to PlatformAny and 2 to PlatformAndroid.
		assertTrue(TangoWrapper.sendTextMessage("Beat my score", "Bakery", "id1,id2", "http://img/t.png",
				"0::Cool demo::Try it out::cool-demo|2::Android demo::Play::android-demo"));
		assertEquals("[id1, id2]", session.messageRecipients.toString());
		assertEquals("Bakery", session.messageTitle);
		assertEquals("Beat my score", session.messageData);
		assertEquals(2, session.messageActions.size());
		assertEquals("Try it out", session.messageActions.get(Platform.PlatformAny).getButtonText());
		assertEquals("Cool demo", session.messageActions.get(Platform.PlatformAny).getText());
		assertEquals("android-demo", session.messageActions.get(Platform.PlatformAndroid).getUrlKey());
	}

	@Test
	public void tango4CloseSessionClearsAndIgnoresLateAnswers() throws Exception
	{
		TangoWrapper.startSession();
		assertEquals(1, TangoWrapper.getSessionState());
		TangoWrapper.closeSession();
		// Closing resets the state to -1 and clears details, friends and the error message, even
		// after idle lets any late answers arrive.
		idle();
		assertEquals(-1, TangoWrapper.getSessionState());
		assertNull(TangoWrapper.getCurrentUserDetails());
		assertNull(TangoWrapper.getFriendListString());
		assertNull(TangoWrapper.getSessionErrorMessage());
	}
}
