/*
 * Checks the game's rules by calling clickPoint directly on columns, foundations and decks that
 * hold known cards, with a fresh GCanvas supplying the card image and keeping the score. A click
 * with a null hand takes cards and returns them, or returns null when nothing is taken. A click
 * with a hand returns null when the cards are placed, or returns the same array when they are
 * refused. @Before starts the MIDlet first, so its settings and statics are fresh before the
 * canvas is built.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the game rests on, through the stacks with known cards and a GCanvas as current. */
public class RulesTest {
	private GCanvas canvas;
	private Image img;

	@Before
	public void newCanvas() {
		Phone.start();
		// A canvas built here is not shown; the tests use it for its stacks, score and card image.
		canvas = new GCanvas();
		img = Phone.get(canvas, "img_cards");
	}

	private Card shown(int type, int value) {
		Card card = new Card(img, type, value);
		card.showCard();
		return card;
	}

	/**
	 * Cards are pushed in order, so the last argument ends up on top; a click at (10, 60) hits the
	 * top card of these short stacks.
	 */
	private CardStack column(Card... cards) {
		CardStack stack = new CardStack(canvas, null, 10, 50);
		for (int i = 0; i < cards.length; i++)
			stack.push(cards[i]);
		return stack;
	}

	private Deck deck(Card... cards) {
		// Clicks at (15, 15) turn cards over; clicks at (40, 15) take the top turned card.
		Deck deck = new Deck(canvas, img, 10, 10);
		for (int i = 0; i < cards.length; i++)
			deck.push(cards[i]);
		return deck;
	}

	private static Card[] hand(Card... cards) {
		// Varargs give a new array, so assertSame can tell a refused hand from any other result.
		return cards;
	}

	@Test
	public void columnTakesAlternateColourOneLowerAndOnlyAKingWhenEmpty() {
		CardStack stack = column(shown(Card.TYPE_HEARTS, 10));
		Card[] same_colour = hand(shown(Card.TYPE_DIAMONDS, 9));
		// A diamond is red like the heart, so the 9 is refused and its array comes back.
		assertSame(same_colour, stack.clickPoint(10, 60, same_colour));
		Card[] not_one_lower = hand(shown(Card.TYPE_SPADES, 8));
		assertSame(not_one_lower, stack.clickPoint(10, 60, not_one_lower));
		assertNull(stack.clickPoint(10, 60, hand(shown(Card.TYPE_SPADES, 9))));
		assertEquals(2, stack.size());

		CardStack empty = column();
		Card[] queen = hand(shown(Card.TYPE_SPADES, 12));
		// An empty column refuses the queen but takes the king-and-queen group, giving size 2.
		assertSame(queen, empty.clickPoint(10, 60, queen));
		assertNull(empty.clickPoint(10, 60, hand(shown(Card.TYPE_SPADES, 13), shown(Card.TYPE_HEARTS, 12))));
		assertEquals(2, empty.size());

		Card[] black_five = hand(shown(Card.TYPE_SPADES, 5));
		// The heart 6 was never shown, so even a black five is refused.
		assertSame(black_five, column(new Card(img, Card.TYPE_HEARTS, 6)).clickPoint(10, 60, black_five));
	}

	@Test
	public void foundationTakesAnAceThenTheSameSuitOneHigherAndNoGroups() {
		CollectionStack foundation = new CollectionStack(canvas, null, 130, 10);
		Card[] two = hand(shown(Card.TYPE_HEARTS, 2));
		// A two is refused until an ace is there; the ace is then taken.
		assertSame(two, foundation.clickPoint(130, 10, two));
		assertNull(foundation.clickPoint(130, 10, hand(shown(Card.TYPE_HEARTS, 1))));
		Card[] other_suit = hand(shown(Card.TYPE_DIAMONDS, 2));
		assertSame(other_suit, foundation.clickPoint(130, 10, other_suit));
		Card[] group = hand(shown(Card.TYPE_HEARTS, 2), shown(Card.TYPE_SPADES, 1));
		// A group is refused even when its first card would fit, so only the single heart 2 is
		// placed, for 2 × 10 = 20 points.
		assertSame(group, foundation.clickPoint(130, 10, group));
		assertNull(foundation.clickPoint(130, 10, two));
		assertEquals(2, foundation.size());
		assertEquals(20, canvas.score);
	}

	@Test
	public void hiddenTopCardIsTurnedBeforeAnythingIsTakenAndGroupsGoBack() {
		Card hidden = new Card(img, Card.TYPE_SPADES, 5);
		CardStack stack = column(new Card(img, Card.TYPE_CLUBS, 2), hidden);
		// A click on a face-down top card only turns it and scores 5.
		assertNull(stack.clickPoint(10, 60, null));
		assertFalse(hidden.hidden);
		assertEquals(2, stack.size());
		assertEquals(5, canvas.score);

		Card four = shown(Card.TYPE_HEARTS, 4);
		stack.push(four);
		// A click on the hidden bottom card takes nothing.
		assertNull(stack.clickPoint(10, 52, null));
		Card[] taken = stack.clickPoint(10, 60, null);
		assertArrayEquals(hand(hidden, four), taken);
		assertEquals(1, stack.size());
		// The group goes back with no rule check and no score.
		assertNull(stack.clickPoint(10, 60, taken));
		assertEquals(3, stack.size());
		assertEquals(5, canvas.score);

		// Once placed elsewhere, a card comes back only under the rules.
		CardStack dealt = ((CardStack[]) Phone.get(canvas, "bottom_stacks"))[0];
		dealt.push(shown(Card.TYPE_SPADES, 5));
		dealt.push(shown(Card.TYPE_HEARTS, 4));
		CollectionStack foundation = ((CollectionStack[]) Phone.get(canvas, "top_stacks"))[0];
		foundation.push(shown(Card.TYPE_HEARTS, 3));
		// The heart 4 goes onto the heart 3 foundation, and the diamond 4 from the deck then fits
		// on the black 5.
		assertNull(foundation.clickPoint(130, 10, dealt.clickPoint(10, 70, null)));
		Deck deck = deck(shown(Card.TYPE_DIAMONDS, 4));
		deck.clickPoint(15, 15, null);
		assertNull(dealt.clickPoint(10, 70, deck.clickPoint(40, 15, null)));
		Card[] back = foundation.clickPoint(130, 10, null);
		// The dealt column now shows the diamond 4, so the heart 4 from the foundation is refused.
		assertSame(back, dealt.clickPoint(10, 70, back));
	}

	@Test
	public void deckTurnsOneCardAndTheSecondRestackCosts100() {
		Card a = new Card(img, Card.TYPE_CLUBS, 3), b = new Card(img, Card.TYPE_CLUBS, 4);
		Card c = new Card(img, Card.TYPE_CLUBS, 5);
		Deck deck = deck(a, b, c);
		canvas.score = 300;
		// The top card c is turned first, leaving 2 in the deck.
		deck.clickPoint(15, 15, null);
		assertEquals(2, deck.size());
		assertFalse(c.hidden);
		for (int restack = 1; restack <= 2; restack++) {
			deck.clickPoint(15, 15, null);
			deck.clickPoint(15, 15, null);
			assertTrue(deck.empty());
			deck.clickPoint(15, 15, null);
			assertEquals(3, deck.size());
			// Turning the last card empties the deck; the next click restacks all 3. The first
			// restack is free and the second costs 100: 300 → 200.
			assertEquals(restack == 1 ? 300 : 200, canvas.score);
			deck.clickPoint(15, 15, null);
		}
		assertSame(c, deck.clickPoint(40, 15, null)[0]);
		assertEquals(GCanvas.MOVE_FROM_DECK, canvas.last_move);

		// The last two cards restack; with no card left, the empty deck costs nothing.
		Deck two = deck(new Card(img, Card.TYPE_CLUBS, 6), new Card(img, Card.TYPE_CLUBS, 7));
		for (int click = 0; click < 3; click++)
			two.clickPoint(15, 15, null);
		assertEquals(2, two.size());
		// An empty deck with no turned cards restacks nothing and costs nothing.
		Deck none = deck();
		none.clickPoint(15, 15, null);
		none.clickPoint(15, 15, null);
		assertEquals(200, canvas.score);
	}

	@Test
	public void deckTurnsThreeCardsWithDrawThree() {
		Settings.setSetting("setting_draw_three", "1");
		Card[] cards = new Card[4];
		for (int i = 0; i < cards.length; i++)
			cards[i] = new Card(img, Card.TYPE_DIAMONDS, i + 1);
		Deck deck = deck(cards);
		// With draw three, one click turns cards[3], cards[2] and cards[1], leaving cards[0];
		// cards[1] is turned last, so it is on top.
		deck.clickPoint(15, 15, null);
		assertEquals(1, deck.size());
		assertSame(cards[1], deck.clickPoint(40, 15, null)[0]);
	}

	@Test
	public void scoresForDeckAndFoundationCardsAndNeverBelowZero() {
		Deck deck = deck(shown(Card.TYPE_HEARTS, 9));
		deck.clickPoint(15, 15, null);
		// A deck card placed on a column scores 5.
		assertNull(column(shown(Card.TYPE_SPADES, 10)).clickPoint(10, 60, deck.clickPoint(40, 15, null)));
		assertEquals(5, canvas.score);

		CollectionStack foundation = new CollectionStack(canvas, null, 130, 10);
		foundation.push(shown(Card.TYPE_CLUBS, 1));
		foundation.push(shown(Card.TYPE_CLUBS, 2));
		assertNull(column(shown(Card.TYPE_HEARTS, 3)).clickPoint(10, 60, foundation.clickPoint(130, 10, null)));
		// Moving a card back down from a foundation costs 15: 5 → -10.
		assertEquals(-10, canvas.score);
		Phone.call(GCanvas.class, canvas, "update_game");
		// update_game raises a negative score to 0.
		assertEquals(0, canvas.score);
	}

	@Test
	public void deckCardOnAFoundationLeavesNoMarkForTheNextMove() {
		Deck deck = deck(shown(Card.TYPE_HEARTS, 1));
		deck.clickPoint(15, 15, null);
		CollectionStack foundation = new CollectionStack(canvas, null, 130, 10);
		assertNull(foundation.clickPoint(130, 10, deck.clickPoint(40, 15, null)));
		// The ace from the deck scores 10, not 10 + 5.
		assertEquals(10, canvas.score);
		CardStack ten = column(shown(Card.TYPE_HEARTS, 10));
		CardStack nine = new CardStack(canvas, null, 30, 50);
		nine.push(shown(Card.TYPE_SPADES, 9));
		assertNull(ten.clickPoint(10, 60, nine.clickPoint(30, 60, null)));
		// The column-to-column move scores nothing, so no deck bonus carries over.
		assertEquals(10, canvas.score);
	}

	@Test
	public void timedGameCostsTwoPointsEveryTwentySecondsAndTimeReads() throws Exception {
		Phone.set(GCanvas.class, canvas, "setting_timed_game", true);
		// A ticker 20 s old makes the next update charge 2 points; the second call finds the
		// ticker renewed and charges nothing.
		Phone.set(GCanvas.class, canvas, "score_ticker", System.currentTimeMillis() - 20000);
		canvas.score = 10;
		Phone.call(GCanvas.class, canvas, "update_game");
		assertEquals(8, canvas.score);
		Phone.call(GCanvas.class, canvas, "update_game");
		assertEquals(8, canvas.score);
		// A new game after stop() starts its clock at 0.
		Phone.set(GCanvas.class, canvas, "startTime", System.currentTimeMillis() - 65000);
		canvas.stop();
		canvas.new_game();
		assertTrue(System.currentTimeMillis() - (long) Phone.get(canvas, "startTime") < 2000);

		Method format = GCanvas.class.getDeclaredMethod("formatTime", int.class);
		format.setAccessible(true);
		// 3725 s is 1 h, 2 min and 5 s.
		assertEquals("01:02:05", format.invoke(canvas, 3725));
	}
}
