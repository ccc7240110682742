/*
 * Checks the Facebook bridge's session states, user and friend strings, request dialogs and story
 * publishing. The test drives the Session class by setting its player, friends and offline switch,
 * and reads Session.posted to see what was sent. The tests run in name order because the first one
 * needs a process with no session yet. The story tests clear Session.posted before counting.
 * Answers arrive through the main looper, so a step that expects one calls idle before reading
 * state.
 */
package com.obdania.facebook;

import static org.junit.Assert.*;

import com.facebook.Session;
import com.obdania.GameTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Named in the order they run: the first needs a process with no session yet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacebookWrapperTest extends GameTestBase
{
	/**
	 * The player's picture url, id, names and installed flag reappear in getCurrentUserDetails.
	 */
	private static final String ANN = "{\"id\":\"p1\",\"name\":\"Ann Baker\",\"first_name\":\"Ann\",\"last_name\":\"Baker\",\"installed\":true,"
			+ "\"picture\":{\"data\":{\"url\":\"http://img/ann.png\"}}}";

	/**
	 * With a player set, startSession succeeds, and the state becomes 1 after the looper runs.
	 */
	private static void logIn() throws Exception
	{
		Session.player = new JSONObject(ANN);
		FacebookWrapper.initialise("app1", "fbapp1");
		FacebookWrapper.startSession();
		idle();
		assertEquals(1, FacebookWrapper.getSessionState());
	}

	@Test
	public void fb1NoSessionThenFailedThenGoodLogIn() throws Exception
	{
		// Before any session the state is -1: activity results are not taken, stories are dropped
		// and no friends are selected.
		assertEquals(-1, FacebookWrapper.getSessionState());
		assertFalse(FacebookWrapper.onActivityResult(1, 0, null));
		assertFalse(FacebookWrapper.isHasPublishStoryPermission());
		FacebookWrapper.sendStory("{}");
		assertEquals("<No friends selected>", FacebookWrapper.getSelectedUsers());

		// With no player, login stays pending at 0 and the activity result is taken. After idle it
		// fails with state 5 and the session's error message.
		Session.player = null;
		FacebookWrapper.startSession();
		assertEquals(0, FacebookWrapper.getSessionState());
		assertTrue(FacebookWrapper.onActivityResult(1, 0, null));
		idle();
		assertEquals(5, FacebookWrapper.getSessionState());
		assertEquals("nobody to log in", FacebookWrapper.getSessionErrorMessage());
		FacebookWrapper.closeSession();
		logIn();
		// Once logged in, the activity result is no longer taken and nothing has been posted.
		assertFalse(FacebookWrapper.onActivityResult(1, 0, null));
		assertTrue(Session.posted.isEmpty());
		FacebookWrapper.closeSession();
		// Closing gives state 2 and clears the user details.
		assertEquals(2, FacebookWrapper.getSessionState());
		assertNull(FacebookWrapper.getCurrentUserDetails());
	}

	@Test
	public void fb2DetailsAndFriendsAfterLogIn() throws Exception
	{
		Session.friends = new JSONArray("[{\"id\":\"f1\",\"name\":\"Bo Cook\"},{\"id\":\"f2\",\"first_name\":\"Cy\",\"last_name\":\"Fry\",\"installed\":false}]");
		logIn();
		// The format is |picture|id|first|last|installed with an empty first field; installed true
		// becomes 1.
		assertEquals("|http://img/ann.png|p1|Ann|Baker|1", FacebookWrapper.getCurrentUserDetails());
		// Friends are joined by commas. A missing picture takes DEFAULT_IMG_URL. A friend with
		// only a name gets it in the first-name slot and an empty last name. A missing installed
		// flag gives -1 and false gives 0.
		assertEquals("|" + FacebookWrapper.DEFAULT_IMG_URL + "|f1|Bo Cook||-1,|" + FacebookWrapper.DEFAULT_IMG_URL + "|f2|Cy|Fry|0",
				FacebookWrapper.getFriendListString());
		Session.friends = new JSONArray();
		logIn();
		// An empty friend list gives "none"; requesting friends after closing gives "error".
		assertEquals("none", FacebookWrapper.getFriendListString());
		FacebookWrapper.closeSession();
		FacebookWrapper.requestFriends();
		idle();
		assertEquals("error", FacebookWrapper.getFriendListString());
	}

	@Test
	public void fb3RequestDialogSendsOrCancels() throws Exception
	{
		logIn();
		FacebookWrapper.sendRequestDialog("Cakes", "Bake with me", "lvl5", "id1,id2");
		// The state is -1 while the dialog is pending. After idle it is 1 when sent, and 0 for
		// empty recipients and data or after the session is closed.
		assertEquals(-1, FacebookWrapper.getRequestState());
		idle();
		assertEquals(1, FacebookWrapper.getRequestState());
		assertTrue(Session.posted.values().toString().contains("to=id1,id2"));
		FacebookWrapper.sendRequestDialog("Cakes", "Bake with me", "", "");
		idle();
		assertEquals(0, FacebookWrapper.getRequestState());
		// A text message uses the same request state and posts its recipients and message.
		assertTrue(FacebookWrapper.sendTextMessage("Beat me", "Bakery", "id3", "http://img/t.png", ""));
		assertEquals(-1, FacebookWrapper.getRequestState());
		idle();
		assertEquals(1, FacebookWrapper.getRequestState());
		assertTrue(Session.posted.values().toString().contains("to=id3"));
		assertTrue(Session.posted.values().toString().contains("message=Beat me"));
		FacebookWrapper.closeSession();
		FacebookWrapper.sendRequestDialog("Cakes", "Bake with me", "", "id1");
		idle();
		assertEquals(0, FacebookWrapper.getRequestState());
	}

	@Test
	public void fb4StoriesWaitForPublishPermissionThenGoInOrder() throws Exception
	{
		Session.posted.clear();
		logIn();
		// Stories post nothing until publish permission is granted, yet the permission flag turns
		// true as soon as a story is queued.
		assertFalse(FacebookWrapper.isHasPublishStoryPermission());
		FacebookWrapper.sendStory("{\"object_namespace\":\"cake\",\"action_namespace\":\"bake\",\"object\":{\"title\":\"Lemon\"},\"action\":{\"cake\":\"Lemon\",\"n\":2}}");
		FacebookWrapper.sendStory("{malformed");
		FacebookWrapper.sendStory("{\"object_namespace\":\"tart\",\"action_namespace\":\"eat\",\"object\":{}}");
		FacebookWrapper.sendStory("{\"object_namespace\":\"pie\",\"action_namespace\":\"eat\",\"object\":{},\"action\":{}}");
		assertTrue(Session.posted.isEmpty());
		assertTrue(FacebookWrapper.isHasPublishStoryPermission());
		idle();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// Posts follow queue order. The malformed story and the tart story, which has no action,
		// post nothing. Each remaining story posts its object and then its action, which keeps
		// cake but not the numeric n.
		String[] posted = Session.posted.values().toArray(new String[0]);
		assertEquals(4, posted.length);
		assertTrue(posted[0].startsWith("me/objects/cake as objectCreate Bundle[{object={\"title\":\"Lemon\"}}]"));
		assertEquals("me/bake Bundle[{cake=Lemon}]", posted[1]);
		assertTrue(posted[2].startsWith("me/objects/pie as objectCreate"));
		assertTrue(posted[3].startsWith("me/eat"));
	}

	@Test
	public void fb5PublishingGoesOnAfterFailedPermissionRequestAndFailedPost() throws Exception
	{
		String story = "{\"object_namespace\":\"cake\",\"action_namespace\":\"bake\",\"object\":{},\"action\":{}}";
		Session.posted.clear();
		logIn();
		// An offline permission request fails with "no network" and the flag goes back to false.
		// The story is kept, though: the next online story brings the count to 4, two posts per
		// story.
		Session.offline = true;
		FacebookWrapper.sendStory(story);
		idle();
		assertEquals("no network", FacebookWrapper.getSessionErrorMessage());
		assertFalse(FacebookWrapper.isHasPublishStoryPermission());
		Session.offline = false;
		FacebookWrapper.sendStory(story);
		idle();
		assertEquals(4, Session.posted.size());

		// An offline post made while permission is held adds nothing, yet the next story still
		// posts its two, for 6 in all.
		Session.offline = true;
		FacebookWrapper.sendStory(story);
		idle();
		Session.offline = false;
		FacebookWrapper.sendStory(story);
		idle();
		assertEquals(6, Session.posted.size());
	}
}
