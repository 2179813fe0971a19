package pl.renlabex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.renlabex.api.auth.HashAuth;
import pl.renlabex.api.auth.SIDAuth;
import pl.renlabex.api.core.JSONResponseWrapper;
import pl.renlabex.api.core.RenlabexAuthenticationException;
import pl.renlabex.api.core.RenlabexClient;
import pl.renlabex.api.core.RenlabexClientException;
import pl.renlabex.api.service.Albums;
import pl.renlabex.api.service.Pw;
import pl.renlabex.api.service.Site;
import pl.renlabex.api.service.Users;
import site.PhotoSite;

public class ClientTest {

	private PhotoSite site;

	/** hands on the whole answer, as the site's own "data" may be no object */
	private static final JSONResponseWrapper RAW = new JSONResponseWrapper() {
		@Override
		public String wrap(String response) {
			return response;
		}
	};

	@Before
	public void startSite() throws Exception {
		site = PhotoSite.start();
		RenlabexClient.setDefaultAuthMethod(null);
	}

	@After
	public void stopSite() {
		site.stop();
	}

	private Profile signIn(String login, String password) throws Exception {
		String hash = Profile.authenticate(login, password);
		RenlabexClient.setDefaultAuthMethod(new HashAuth(hash));
		return Profile.getByLogin(login);
	}

	@Test
	public void signsInWithAHashOrASessionAndOut() throws Exception {
		Profile ala = signIn("ala", "kot123");
		Albums.add("Z hashem", ala.getId(), 1, "pub");

		String sid = Profile.login("ala@example.com", "kot123");
		RenlabexClient.setDefaultAuthMethod(new SIDAuth(sid));
		Albums.add("Z sesją", ala.getId(), 1, "pub");
		assertEquals(4, ala.getAlbums().size());

		Site.logout();
		try {
			Albums.add("Po wylogowaniu", ala.getId(), 1, "pub");
			fail("the session is over");
		} catch (RenlabexClientException e) {
			assertEquals(2, e.getErrorCode());
		}
	}

	@Test
	public void wrongPasswordCarriesTheSiteCodeAndReason() {
		try {
			Profile.authenticate("ala", "zle");
			fail("wrong password");
		} catch (RenlabexAuthenticationException e) {
			assertEquals(2, e.getErrorCode());
			assertEquals("Niepoprawny login lub hasło", e.getMessage());
		}
		try {
			Profile.login("ala", "zle");
			fail("wrong password");
		} catch (RenlabexAuthenticationException e) {
			assertEquals(2, e.getErrorCode());
		}
	}

	@Test
	public void readsProfiles() throws Exception {
		Profile ala = Profile.getById(1);
		assertEquals("ala", ala.getLogin());
		assertEquals(Profile.GenderTypes.FEMALE, ala.getGender());
		assertEquals(4.5f, ala.getRatingsAvarage(), 0f);
		assertEquals("http://www.renlabex.pl/av/1_48.jpg", ala.getAvatarURI("48"));
		assertEquals(2, Profile.getByLogin("bartek").getId());
		assertEquals("Lubię góry i koty.", new JSONObject(Users.aboutGet(1)).getString("about"));
		assertEquals("bartek", new JSONObject(Users.search("ART")).getJSONArray("users").getJSONObject(0).getString("login"));
	}

	@Test
	public void errorAnswerCarriesTheSiteCodeAndReason() {
		try {
			Profile.getByLogin("nikt");
			fail("no such user");
		} catch (RenlabexClientException e) {
			assertEquals(4, e.getErrorCode());
			assertEquals("Nie ma użytkownika nikt", e.getMessage());
		}
	}

	@Test(expected = RenlabexClientException.class)
	public void answerWithNoStatusIsRefused() throws Exception {
		new JSONResponseWrapper().wrap("{\"data\":{}}");
	}

	@Test
	public void requestWrapsWithTheGivenWrapper() throws Exception {
		RenlabexClient api = new RenlabexClient();
		api.addParam("id", 1);
		String raw = api.request("users", "details_get", RAW);
		assertEquals("ok", new JSONObject(raw).getString("status"));
	}

	@Test
	public void listsAlbumsAndTheirPhotos() throws Exception {
		Profile ala = signIn("ala", "kot123");
		ArrayList<Album> albums = ala.getAlbums();
		assertEquals(2, albums.size());
		assertEquals(2, ala.getAlbumsCount());

		int nr = new JSONObject(Albums.add("Nowy", ala.getId(), 1, "prv")).getInt("album_nr");
		assertEquals(3, nr);
		assertEquals(3, ala.getAlbums().size());

		Album wakacje = ala.getAlbumById(1);
		wakacje.setOwnerId(ala.getId());
		Photo[] photos = wakacje.getPhotos();
		assertEquals(1, photos.length);
		assertEquals("Morskie Oko", photos[0].getTitle());
		assertEquals(800, photos[0].getWidth());
		assertEquals(1, new JSONObject(Albums.photosGet("1", 1, 1)).getJSONArray("fotki").length());

		RenlabexClient api = new RenlabexClient();
		api.addParam("album_nr", 1);
		api.addRawData(Files.readAllBytes(Paths.get("stubs/fotka.jpg")));
		assertEquals("ok", new JSONObject(api.request("upload", "put", RAW)).getString("status"));
		assertEquals(2, wakacje.getPhotos().length);
	}

	@Test
	public void addsReadsAndDeletesEntries() throws Exception {
		Profile ala = Profile.getById(1);
		Entry[] entries = ala.getEntries(1);
		assertEquals(1, entries.length);
		assertEquals(2, entries[0].getUserId());
		assertEquals("bartek", entries[0].getLogin());

		Profile bartek = signIn("bartek", "pies456");
		ala.addEntry(bartek, "Cześć!");
		entries = ala.getEntries(1);
		assertEquals(2, ala.getCommentsCount());
		assertEquals("Cześć!", entries[1].getContent());

		ala.delEntry(entries[1]);
		Users.commentsDel(entries[0]);
		assertEquals(null, ala.getEntries(1));
		try {
			ala.delEntry(entries[0]);
			fail("the entry is gone");
		} catch (RenlabexClientException e) {
			assertEquals(7, e.getErrorCode());
		}
	}

	@Test
	public void filtersFriends() throws Exception {
		Profile ala = Profile.getById(1);
		assertEquals("bartek", ala.getFriends(Users.FRIENDS_REAL, 10, 1).get(0).getLogin());
		assertEquals("celina", ala.getFriends(Users.FRIENDS_VIRTUAL, 10, 1).get(0).getLogin());
		assertEquals(1, ala.getFriends(Users.FRIENDS_ALL, 1, 2).size());
		assertEquals(2, new JSONObject(Users.friendsGet(1, 1)).getJSONArray("friends").length());
		assertTrue(Profile.getById(2).getFriends(Users.FRIENDS_VIRTUAL, 10, 1).isEmpty());
	}

	@Test
	public void sendsAndReadsPrivateMessages() throws Exception {
		signIn("ala", "kot123");
		Pw.messageSend(2, "Jedziemy w góry?");
		try {
			Pw.messageSend(99, "Halo");
			fail("no such user");
		} catch (RenlabexClientException e) {
			assertEquals(4, e.getErrorCode());
		}
		assertEquals(1, new JSONObject(Pw.boxGet(Pw.BOX_OUT, 1)).getJSONArray("messages").length());
		assertEquals(0, new JSONObject(Pw.boxGet(Pw.BOX_IN, 1)).getJSONArray("messages").length());

		signIn("bartek", "pies456");
		Pw.messageSend(1, "Jasne");
		assertEquals("Jedziemy w góry?", new JSONObject(Pw.boxGet(Pw.BOX_IN, 1)).getJSONArray("messages")
				.getJSONObject(0).getString("tresc"));
		assertEquals(2, new JSONObject(Pw.boxGet(Pw.BOX_ALL, 1)).getJSONArray("messages").length());
		assertEquals(2, new JSONObject(Pw.talkGet(1, 1)).getJSONArray("messages").length());
	}

	@Test
	public void votesRankPhotoOwners() throws Exception {
		signIn("bartek", "pies456");
		assertEquals(10, new JSONObject(Users.photoVoteAdd(1, 101, 5)).getInt("votes"));

		JSONObject ranking = new JSONObject(Site.rankingGet("k", 2, 1, 10));
		assertEquals("celina", ranking.getJSONArray("ranking").getJSONObject(0).getString("login"));
		assertEquals(10, ranking.getJSONArray("ranking").getJSONObject(1).getInt("votes"));
		assertEquals(1, new JSONObject(Site.rankingGet("k", 2, 2, 1)).getJSONArray("ranking").length());
		assertEquals("bartek", new JSONObject(Site.rankingGet("m", 0, 1, 10)).getJSONArray("ranking")
				.getJSONObject(0).getString("login"));
	}

	@Test
	public void readsPresentsAndFindsUsersNearby() throws Exception {
		JSONObject presents = new JSONObject(Users.presentsGet(1, 2, 1));
		assertEquals(2, presents.getInt("count"));
		assertEquals("celina", presents.getJSONArray("presents").getJSONObject(0).getString("from_login"));

		signIn("ala", "kot123");
		JSONArray near = new JSONObject(Users.nearbymeGet(52.23f, 21.01f)).getJSONArray("users");
		assertEquals(1, near.length());
		assertEquals("bartek", near.getJSONObject(0).getString("login"));
	}
}
