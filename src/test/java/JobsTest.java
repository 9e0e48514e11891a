/*
 * Drives the Solitaire MIDlet as a user would, through the Phone helper's key taps, soft-key
 * commands and reflective field reads, one test per job. Each test begins at the main menu,
 * because @Before starts the MIDlet on an empty record store, dismisses the splash with FIRE and
 * waits for the List. Game tests open a board through deal(), then read the canvas's private
 * stacks, hand and score by field name. Tests that edit stacks do it inside lay_out, so the game
 * loop is stopped while the cards change.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** One test a job, through the MIDlet as MicroEmulator runs it. */
public class JobsTest {
	/**
	 * Set by each start; later read reflectively for the settings images and for the canvas field
	 * after exit.
	 */
	private Solitaire midlet;

	@Before
	public void startAtMainMenu() {
		midlet = Phone.start();
		Phone.tap(Phone.FIRE);
		// waitFor polls for up to five seconds, so later steps never run against the splash.
		Phone.waitFor(() -> Phone.current() instanceof List);
	}

	private List menu() {
		// Throws ClassCastException if the current screen is not a List, which makes a wrong
		// screen fail the test at once.
		return (List) Phone.current();
	}

	/** Selects an item of the current list with the arrow keys. */
	private void select(int item) {
		// Each tap is expected to move the selection by one, so the loops stop exactly on the
		// item.
		while (menu().getSelectedIndex() < item)
			Phone.tap(Phone.DOWN);
		while (menu().getSelectedIndex() > item)
			Phone.tap(Phone.UP);
	}

	private void choose(int item) {
		select(item);
		Phone.tap(Phone.FIRE);
	}

	private GCanvas deal() {
		// Item 0 is "Deal", as the menu test checks.
		choose(0);
		Phone.waitFor(() -> Phone.current() instanceof GCanvas);
		return (GCanvas) Phone.current();
	}

	@Test
	public void startShowsSplashThenMainMenu() {
		// Starts again so the splash can be seen; the MIDlet started by @Before is already past
		// it.
		midlet = Phone.start();
		assertTrue(Phone.current() instanceof Splash);
		Phone.tap(Phone.LEFT);
		Phone.waitFor(() -> Phone.current() instanceof List);
		List menu = menu();
		assertEquals("Solitaire", menu.getTitle());
		String[] items = {"Deal", "Manual", "Settings", "Exit"};
		assertEquals(items.length, menu.size());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], menu.getString(i));
	}

	@Test
	public void dealDealsAgainAndBackLeadsToMenu() {
		GCanvas canvas = deal();
		// Field names must match GCanvas's fields, since Phone.get looks them up by name through
		// the class and its superclasses.
		CardStack[] columns = Phone.get(canvas, "bottom_stacks");
		CardStack[] foundations = Phone.get(canvas, "top_stacks");
		// Column i holds i + 1 cards with only the top one face up, e.g. column 6 has 7 cards, 6
		// hidden.
		for (int i = 0; i < 7; i++) {
			assertEquals(i + 1, columns[i].size());
			for (int j = 0; j < i; j++)
				assertTrue(((Card) columns[i].elementAt(j)).hidden);
			assertFalse(((Card) columns[i].lastElement()).hidden);
		}
		for (int i = 0; i < 4; i++)
			assertTrue(foundations[i].empty());
		Deck deck = Phone.get(canvas, "deck");
		// 52 cards minus the 1 + 2 + ... + 7 = 28 in the columns leaves 24.
		assertEquals(24, deck.size());
		CardStack first_column = columns[0];

		Phone.command(Command.SCREEN);
		// columns still points to the old array, so this shows its slots are filled with new
		// stacks, while the deck field gets a new Deck.
		assertNotSame(first_column, columns[0]);
		assertNotSame(deck, Phone.get(canvas, "deck"));
		assertEquals(24, ((Deck) Phone.get(canvas, "deck")).size());

		Phone.command(Command.BACK);
		assertEquals("Solitaire", menu().getTitle());
	}

	/** Stops the game loop while the test lays out cards, and restarts it. */
	private void lay_out(GCanvas canvas, Runnable layout) {
		// The sleep gives the loop time to stop before the stacks are edited.
		canvas.stop();
		Phone.sleep(100);
		layout.run();
		canvas.start();
	}

	/** Puts a face-up card on the stack. */
	private static void put_on(GCanvas canvas, CardStack stack, int type, int value) {
		// A new Card starts face down, so showCard is needed for it to be playable.
		Card card = new Card(Phone.get(canvas, "img_cards"), type, value);
		card.showCard();
		stack.push(card);
	}

	@Test
	public void fireTakesATopCardAndDropsItOnAFittingColumn() {
		GCanvas canvas = deal();
		CardStack[] columns = Phone.get(canvas, "bottom_stacks");
		lay_out(canvas, () -> {
			columns[1].removeAllElements();
			put_on(canvas, columns[1], Card.TYPE_SPADES, 9);
			columns[2].removeAllElements();
			put_on(canvas, columns[2], Card.TYPE_HEARTS, 10);
		});
		Card nine = (Card) columns[1].peek();

		// Offsets of 6 and 10 land inside the top card; point stops once the cursor is within 2
		// pixels.
		Phone.point(canvas, columns[1].pos_x + 6, columns[1].pos_y + 10);
		Phone.tap(Phone.FIRE);
		assertTrue(columns[1].empty());
		// A picked-up card sits in the canvas's hand array, not on any stack.
		assertSame(nine, ((Card[]) Phone.get(canvas, "hand"))[0]);

		Phone.point(canvas, columns[2].pos_x + 6, columns[2].pos_y + 10);
		Phone.tap(Phone.FIRE);
		// The black 9 fits on the red 10, so the drop empties the hand.
		assertNull(Phone.get(canvas, "hand"));
		assertEquals(2, columns[2].size());
		assertSame(nine, columns[2].peek());
		// A new deal empties the hand.
		Phone.tap(Phone.FIRE);
		assertNotNull(Phone.get(canvas, "hand"));
		Phone.command(Command.SCREEN);
		assertNull(Phone.get(canvas, "hand"));
	}

	@Test
	public void gameKeyMovesCardsUpAndFullFoundationsWin() {
		GCanvas canvas = deal();
		CardStack[] columns = Phone.get(canvas, "bottom_stacks");
		lay_out(canvas, () -> {
			for (int i = 0; i < 7; i++)
				columns[i].removeAllElements();
			((Deck) Phone.get(canvas, "deck")).removeAllElements();
			// Each of the first four columns holds one suit, king at the bottom, ace on top.
			for (int type = 0; type < 4; type++)
				for (int value = 13; value >= 1; value--)
					put_on(canvas, columns[type], type, value);
		});
		// GAME_A is the '1' key; one press is expected to move every card up.
		Phone.tap(Phone.GAME_A);
		CardStack[] foundations = Phone.get(canvas, "top_stacks");
		for (int i = 0; i < 4; i++)
			assertEquals(13, foundations[i].size());
		// 52 cards at 10 points each give 520.
		assertEquals(520, canvas.score);
		assertTrue(canvas.game_won);
	}

	@Test
	public void manualEntryOpensAndBackLeadsToMenu() {
		choose(1);
		assertEquals("Manual", menu().getTitle());
		// Item 1 of the Manual list opens the "Playing the game" entry.
		choose(1);
		Form entry = (Form) Phone.current();
		assertEquals("Playing the game", entry.getTitle());
		assertTrue(((StringItem) entry.get(0)).getText().startsWith("Being an implementation"));
		Phone.command(Command.BACK);
		assertEquals("Manual", menu().getTitle());
		Phone.command(Command.BACK);
		assertEquals("Solitaire", menu().getTitle());
	}

	@Test
	public void settingToggleIsStoredAndShown() {
		choose(2);
		assertEquals("Settings:", menu().getTitle());
		// The record store starts empty, so the clock setting shows the off image.
		assertSame(Phone.get(midlet, "img_setting_off"), menu().getImage(2));
		List before = menu();
		choose(2);
		// The toggle replaces the List with a new one, so the test waits for a different object
		// rather than a new title.
		Phone.waitFor(() -> Phone.current() != before);
		assertSame(Phone.get(midlet, "img_setting_on"), menu().getImage(2));
		assertEquals("1", Settings.getSetting("setting_show_clock", "0"));
		// Forcing a reload from the record store shows that the value was written there, not only
		// held in memory.
		Phone.set(Settings.class, null, "settings_loaded", false);
		Settings.load_settings();
		assertEquals("1", Settings.getSetting("setting_show_clock", "0"));
	}

	@Test
	public void styleScreenStoresTheChosenCardBack() {
		choose(2);
		choose(0);
		Phone.waitFor(() -> Phone.current() instanceof DeckSelect);
		DeckSelect select = (DeckSelect) Phone.current();
		// Five RIGHT taps stop at style 4, so 4 is the highest style.
		for (int i = 0; i < 5; i++)
			Phone.tap(Phone.RIGHT);
		assertEquals(4, select.get_selected_style());
		Phone.tap(Phone.LEFT);
		assertEquals(3, select.get_selected_style());
		Phone.command(Command.BACK);
		assertEquals("Settings:", menu().getTitle());
		assertEquals("3", Settings.getSetting("setting_deck_style", "0"));
		Phone.command(Command.BACK);
		CardStack[] columns = Phone.get(deal(), "bottom_stacks");
		// The bottom card of column 6 is face down, and a face-down card's frame is 56 plus the
		// chosen style.
		assertEquals(56 + 3, ((Card) columns[6].elementAt(0)).getFrame());
	}

	@Test
	public void speedScreenStoresTheDelayANewGameRunsAt() {
		Settings.setSetting("setting_frame_delay", "15");
		choose(2);
		choose(1);
		Phone.waitFor(() -> Phone.current() instanceof SpeedSelect);
		SpeedSelect select = (SpeedSelect) Phone.current();
		// Each LEFT lowers the delay by 5: 15 → 10, then 10 → 5 → 5, since 5 is the lowest.
		Phone.tap(Phone.LEFT);
		assertEquals(10, select.get_selected_speed());
		Phone.tap(Phone.LEFT);
		Phone.tap(Phone.LEFT);
		assertEquals(5, select.get_selected_speed());
		Phone.tap(Phone.RIGHT);
		assertEquals(10, select.get_selected_speed());
		Phone.command(Command.BACK);
		assertEquals("10", Settings.getSetting("setting_frame_delay", "30"));
		Phone.command(Command.BACK);
		assertEquals(10, deal().frameDelay);
	}

	@Test
	public void exitHandsBackToTheLauncher() {
		select(3);
		// Exit is given with the OK command instead of FIRE.
		Phone.command(Command.OK);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Solitaire));
		assertNull(Phone.get(midlet, "canvas"));
	}
}
