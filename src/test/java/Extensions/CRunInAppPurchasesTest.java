/*
 * Drives CRunInAppPurchases through Game event lines against the sandbox PurchasingManager and
 * compares the exact text each step prints. Every SDK answer waits in the stub's queue until a
 * frame line delivers it, so an action alone prints nothing and its event shows on the following
 * frame; only a few cases trigger their event at once. The stub keeps its state in statics, so
 * each test resets it first, and tests that sign out point the settings system property at a
 * temporary file that is cleared after each test.
 */
package Extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRunInAppPurchasesTest
{
	@TempDir
	Path dir;

	private Game game;

	@BeforeEach
	void start()
	{
		// PurchasingManager's owned, paid and waiting state is static and outlives a test; without
		// this a noads bought in one test would come back already entitled in the next.
		PurchasingManager.testReset();
		game = new Game();
		// This frame delivers the answers queued while the object was created; the next play call
		// drops what it printed.
		game.play("frame");
	}

	@AfterEach
	void restoreSettings()
	{
		System.clearProperty("purchasing.settings");
	}

	private void signOut() throws IOException
	{
		// After trimming, the user is empty, so the sandbox answers user id and purchase updates
		// requests as failed.
		Path settings = Files.writeString(dir.resolve("signed-out.properties"), "user =\n");
		System.setProperty("purchasing.settings", settings.toString());
	}

	@Test
	void userId() throws IOException
	{
		// The user id answer arrives on the frame as event 0; signed out, the same request ends in
		// event 1.
		assertEquals("event 0\nexpression 1: sandbox-user-1\n", game.play("action 0", "frame", "expression 1"));
		signOut();
		assertEquals("event 1\n", game.play("action 0", "frame"));
	}

	@Test
	void itemData()
	{
		// Action 1 lists skus, action 2 takes vip off again and action 4 sends the request;
		// nothing prints until a frame delivers the answer.
		assertEquals("", game.play("action 1 coins100", "action 1 vip", "action 1 noads", "action 1 gems500", "action 2 vip", "action 4"));
		assertEquals("event 2\n", game.play("frame"));
		assertEquals("2", game.value("expression 2"));
		assertEquals(Set.of("coins100", "noads"), Set.of(game.value("expression 6 0"), game.value("expression 6 1")));
		// The test does not rely on item order, so it finds which index holds coins100 and reads
		// that one.
		String coins = game.value("expression 6 0").equals("coins100") ? " 0" : " 1";
		assertEquals("expression 3: A bag of 100 coins\nexpression 4: consumable\nexpression 5: 0.99\n"
				+ "expression 7: https://example.com/icons/coins100.png\nexpression 8: 100 Coins\n",
				game.play("expression 3" + coins, "expression 4" + coins, "expression 5" + coins, "expression 7" + coins, "expression 8" + coins));
		assertEquals("expression 9: 1\nexpression 10: gems500\n", game.play("expression 9", "expression 10 0"));
		assertEquals("expression 6: \nexpression 10: \n", game.play("expression 6 2", "expression 10 1"));

		// With no skus listed, action 4 triggers event 3 at once, without a frame, and the earlier
		// item data is gone; action 3 empties a list that held coins100.
		assertEquals("event 3\nexpression 2: 0\nexpression 6: \n", game.play("action 4", "expression 2", "expression 6 0"));
		assertEquals("event 3\n", game.play("action 1 coins100", "action 3", "action 4"));
	}

	@Test
	void purchase()
	{
		// Unpaid, noads fails with event 5 and condition 7 false; gems500 is not in the catalogue
		// and gives condition 7 true.
		assertEquals("event 5\ncondition 6: false\ncondition 7: false\n", game.play("action 5 noads", "frame", "condition 6", "condition 7"));
		assertEquals("event 5\ncondition 6: false\ncondition 7: true\n", game.play("action 5 gems500", "frame", "condition 6", "condition 7"));

		PurchasingManager.testPayFollowingPurchases(true);
		assertEquals("", game.play("action 5 noads"));
		assertEquals("event 4\n", game.play("frame"));
		assertEquals("expression 11: noads\nexpression 12: entitled\n", game.play("expression 11", "expression 12"));
		assertNotEquals("", game.value("expression 13"));
		// Buying noads again answers already entitled: event 5, condition 6 true and no receipt,
		// so no token.
		assertEquals("event 5\ncondition 6: true\ncondition 7: false\nexpression 11: noads\nexpression 13: \n",
				game.play("action 5 noads", "frame", "condition 6", "condition 7", "expression 11", "expression 13"));

		assertEquals("event 4\n", game.play("action 5 vip", "frame"));
		assertEquals("subscription", game.value("expression 12"));
		Date start = new Date(Long.parseLong(game.value("expression 14")));
		// Date's getters give the weekday from 0, the month from 0 and the year minus 1900, in
		// local time, and the expected text is built from those same values.
		assertEquals(start.getDay() + "/" + start.getMonth() + "/" + start.getYear(), game.value("expression 15"));
		assertEquals(start.getMonth() + "/" + start.getDay() + "/" + start.getYear(), game.value("expression 16"));
		int[] parts = { start.getSeconds(), start.getMinutes(), start.getHours(), start.getDay(), start.getMonth(), start.getYear() };
		for (int i = 0; i < parts.length; i++) {
			assertEquals(String.valueOf(parts[i]), game.value("expression " + (17 + i)));
		}
		// The subscription has no end date, so expressions 24 and 25 give empty text and the other
		// end expressions 0.
		for (int end = 23; end <= 31; end++) {
			assertEquals(end == 24 || end == 25 ? "" : "0", game.value("expression " + end));
		}
	}

	@Test
	void purchaseHistory() throws IOException
	{
		PurchasingManager.testPayFollowingPurchases(true);
		// Owned receipts keep purchase order, so a page of two holds levelpack and noads and
		// condition 10 shows that another page follows.
		game.play("action 5 levelpack", "frame", "action 5 noads", "frame", "action 5 vip", "frame");

		assertEquals("event 8\ncondition 10: true\nexpression 32: 2\nexpression 33: levelpack\nexpression 34: entitled\nexpression 36: 0\n",
				game.play("action 6", "frame", "condition 10", "expression 32", "expression 33 0", "expression 34 0", "expression 36 0"));
		assertNotEquals("", game.value("expression 35 0"));
		assertEquals("noads", game.value("expression 33 1"));

		assertEquals("event 8\ncondition 10: false\nexpression 32: 1\nexpression 33: vip\nexpression 45: 0\n",
				game.play("action 7", "frame", "condition 10", "expression 32", "expression 33 0", "expression 45 0"));
		assertNotEquals("0", game.value("expression 36 0"));
		// With no page left, action 7 triggers event 9 at once.
		assertEquals("event 9\n", game.play("action 7"));

		PurchasingManager.testRevoke("noads");
		// After the revoke the page holds levelpack and vip, and noads is listed once as revoked.
		assertEquals("event 8\nexpression 32: 2\nexpression 54: 1\nexpression 55: noads\n",
				game.play("action 6", "frame", "expression 32", "expression 54", "expression 55 0"));

		signOut();
		assertEquals("event 9\n", game.play("action 6", "frame"));
	}

	@Test
	void destroyedObjectGetsNoLateAnswers()
	{
		assertEquals("", game.play("action 0", "action 5 noads", "destroy", "frame"));
	}

	// The observer is shared: an answer goes to the object that asked, whichever object's frame delivers it.
	@Test
	void answersGoToTheObjectThatAsked()
	{
		// Both objects share the static PurchasingManager queue, so the frame of either one
		// delivers every waiting answer.
		Game other = new Game();
		game.play("action 0");
		assertEquals("", other.play("frame"));
		assertEquals("sandbox-user-1", game.value("expression 1"));
	}
}
