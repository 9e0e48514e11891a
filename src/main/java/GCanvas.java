/*
 * Runs a solitaire game on a MIDP game canvas. The constructor reads display and timing
 * preferences from Settings, loads the card, title and cursor images, and deals the first game
 * through new_game. start launches a thread whose run loop calls update_game to poll the keys and
 * then draw to repaint, about every frameDelay milliseconds, holding the canvas monitor that
 * new_game also takes. Keys either move a cursor or pan the board, and a click passes the cards
 * held in hand through each bottom stack, top stack or the deck whose havePoint accepts the
 * click's board coordinates. The game is won once all four top stacks hold 13 cards each.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class GCanvas extends GameCanvas implements Runnable {
	
	public static final int MOVE_NONE = 0;
	public static final int MOVE_FROM_TOP = 1;
	public static final int MOVE_FROM_DECK = 2;
	
	/**
	 * Target milliseconds per frame; the constructor replaces it with setting_frame_delay (default
	 * 30), and run waits out whatever part of it the frame did not use.
	 */
	public int frameDelay = 30;
	
	/**
	 * Board size in pixels; on an axis where the screen is larger than this, new_game centres the
	 * board and the cursor moves instead of the board.
	 */
	public static final int gb_length_x = 152;
	public static final int gb_length_y = 210;
	
	private Image img_cards;
	private Image img_title;
	
	public boolean game_won;
	public static GCanvas current;
	
	public int score = 0;
	public int last_move;
	
	/**
	 * Set by a click or an automatic move and cleared on key release, so a held key acts once
	 * rather than on every frame.
	 */
	private boolean click_locked;
	
	/**
	 * Screen position of the board's top-left corner; it goes negative when the board is panned
	 * left or up.
	 */
	private int loc_x;
	private int loc_y;
	private int screen_x;
	private int screen_y;
	
	private int cursor_x;
	private int cursor_y;
	
	private long gameDuration;
	private long startTime;
	
	/**
	 * Time of the last timed-game penalty, compared against the clock on every frame.
	 */
	private long score_ticker;
	
	private Sprite img_cursor;
	
	private final Graphics graphics;
	
	private volatile Thread animationThread = null;
	
	private Random random;
	
	private Card random_card;
	
	private Card[] all_cards;

	private Deck deck;
	private CardStack[] bottom_stacks;
	private CollectionStack[] top_stacks;
	
	/**
	 * Cards carried by the cursor, null when nothing is held; each clickPoint call receives it and
	 * returns the new value.
	 */
	private Card[] hand;
	
	private boolean setting_fullscreen;
	private boolean setting_mousemove_x;
	private boolean setting_mousemove_y;
	private boolean setting_show_clock;
	private boolean setting_show_duration;
	private boolean setting_timed_game;		// Lose 2 points every 20 seconds
	private boolean setting_show_score;
	
	public GCanvas() {
		// Passing false keeps key events flowing to keyReleased, which is what clears
		// click_locked.
		super(false);
		
		all_cards = new Card[52];
		bottom_stacks = new CardStack[7];
		top_stacks = new CollectionStack[4];
		
		// One Graphics is fetched here and reused every frame; draw ends with flushGraphics to
		// show it.
		graphics = this.getGraphics();
		
		current = this;
		
		// Integer.parseInt throws NumberFormatException if the stored value is not a number.
		frameDelay = Integer.parseInt(Settings.getSetting("setting_frame_delay", "30"));
		setting_fullscreen = Integer.parseInt(Settings.getSetting("setting_fullscreen", "0")) == 1;
		// Full-screen mode is switched on before the size is read, so screen_x and screen_y match
		// the mode in use.
		if (setting_fullscreen)
			setFullScreenMode(true);
		// NOTE: getHeight and getWidth refer to the DIMENSIONS OF THE REGION YOU CAN DRAW ON
		screen_x = getWidth();
		screen_y = getHeight();
		random = new Random();
		// If an image fails to load, the exception is printed and construction continues with the
		// remaining fields unset.
		try {
			img_cards = Image.createImage("/cards.png");
			img_title = Image.createImage("/title.png");
			img_cursor = new Sprite(Image.createImage("/cursor.png"), 11, 19);
			cursor_x = screen_x/2;
			cursor_y = screen_y/2;
			// Used only by the win animation, which repaints this single card with random faces.
			random_card = new Card(img_cards, Card.TYPE_HEARTS, 1);
			random_card.showCard();
			img_cursor.setPosition(cursor_x, cursor_y);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setting_timed_game = Integer.parseInt(Settings.getSetting("setting_timed_game", "0")) == 1;
		setting_show_score = Integer.parseInt(Settings.getSetting("setting_show_score", "1")) == 1;
		setting_show_clock = Integer.parseInt(Settings.getSetting("setting_show_clock", "0")) == 1;
		setting_show_duration = Integer.parseInt(Settings.getSetting("setting_show_duration", "1")) == 1;
		
		new_game();
	}
	
	public synchronized void new_game() {
		game_won = false;
		
		score = 0;
		
		// Cards held from the last game are not part of the new deck.
		hand = null;
		
		deck = null;
		deck = new Deck(this, img_cards, 10, 10);
		
		// A new game's clock starts at 0, even after stop() has kept the last game's elapsed time.
		gameDuration = 0;
		// With gameDuration at 0 this is simply the current time.
		startTime = System.currentTimeMillis() - gameDuration;
		
		// Rounds down to a whole second, e.g. 12345678 becomes 12345000, so the duration display
		// rolls over on the same instants as the wall-clock display.
		startTime = startTime/1000 * 1000;
		
		score_ticker = startTime;
		
		// Example: a 176-pixel-wide screen gives loc_x = (176 - 152) / 2 = 12.
		if (gb_length_x < screen_x) {
			// Centralise X
			loc_x = (screen_x - gb_length_x)/2;
			setting_mousemove_x = true;
		}
		if (gb_length_y < screen_y) {
			// Centralise Y
			loc_y = (screen_y - gb_length_y)/2;
			setting_mousemove_y = true;
		}
		else {
			// Leaves 20 pixels above the board, where draw places the title image.
			loc_y = 10 + 10;
		}
		int k = 0;

		for (int i = 0; i < 4; i ++) {	// Suits
			for (int j = 0; j < 13; j ++) {	// Rank
				// Index runs suit by suit, e.g. suit 2 and j = 4 give k = 30 with value 5.
				k = (i*13) + j;
				all_cards[k] = new Card(img_cards, i, j+1);
				deck.addElement(all_cards[k]);
			}
		}
		deck.shuffle();
		
		for (int i = 0; i < bottom_stacks.length; i ++) {
			bottom_stacks[i] = null;
			// Stack i sits at board x = 10 + 20i, y = 50, so stack 6 is at x = 130.
			bottom_stacks[i] = new CardStack(this, new Card(img_cards), 10 + (i*20), 50);
			
			// cards on the stack is face down, except for the last one
			// so:
			// stack 1 has 1 card
			// stack 2 has 2 cards
			// stack 3 has 3 cards ...
			// total it to 28 cards
			for (int j = 0; j <= i; j++) {
				bottom_stacks[i].addElement(deck.popRandom());
			}
			bottom_stacks[i].showTopCard();
		}
		for (int i = 0; i < top_stacks.length; i ++) {
			top_stacks[i] = null;
			// Top stacks line up over the bottom stacks in reverse order: top 0 over bottom 6 at x
			// = 130, top 3 over bottom 3 at x = 70.
			top_stacks[i] = new CollectionStack(this, new Card(img_cards), bottom_stacks[bottom_stacks.length-1-i].pos_x, 10);
		}
	}
	
	public synchronized void start() {
		// An earlier thread stops on its next loop check, because it no longer equals
		// animationThread.
		animationThread = new Thread(this);
		animationThread.start();
	}
	
	public synchronized void stop() {
		// Clearing animationThread fails run's loop condition, so the thread exits after its
		// current frame.
		gameDuration = System.currentTimeMillis() - startTime;
		animationThread = null;
	}
	
	public void run() {
        Thread thisThread = Thread.currentThread();
        try {
            while (thisThread == animationThread) {
                // A local that shadows the field; it times only this frame.
                long startTime = System.currentTimeMillis();

                if (isShown()) {
                    // Holds the monitor, so new_game never runs while a frame reads the stacks.
                    synchronized (this) {
                        update_game();
                        draw();
                    }
                }
                
                long timeTaken = System.currentTimeMillis() - startTime;
                // Example: frameDelay 30 and a 12 ms frame give a wait of 18 ms; wait releases the
                // monitor meanwhile so new_game can run.
                if (timeTaken < frameDelay) {
	                synchronized (this) {
	                	wait(frameDelay - timeTaken);
	                }
                } else {
                	Thread.yield();
                }
            }
        } catch (InterruptedException ie) {}
    }
	
	private void update_game() {
		// After a win no input is handled; draw keeps running the win animation.
		if (game_won) {
			return;
		}
		int keyState = this.getKeyStates();
        
        if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
			clickPoint();
		}
        // Any of the four game keys triggers the automatic move to the top stacks.
        if ((keyState & GameCanvas.GAME_D_PRESSED) != 0 ||
        	(keyState & GameCanvas.GAME_A_PRESSED) != 0 ||
        	(keyState & GameCanvas.GAME_B_PRESSED) != 0 ||
        	(keyState & GameCanvas.GAME_C_PRESSED) != 0) {
        	move_cards_up();
        }
        if (setting_mousemove_x) {
        	// Move cursor around in window.
			if ((keyState & LEFT_PRESSED) != 0) cursor_x -= 2;
			if ((keyState & RIGHT_PRESSED) != 0) cursor_x += 2;
			if (cursor_x > loc_x+gb_length_x)
				cursor_x = loc_x+gb_length_x;
			if (cursor_x < loc_x)
				cursor_x = loc_x;
			img_cursor.setPosition(cursor_x, cursor_y);
        }
        else {
        	// Move gameboard around in window.
	        if ((keyState & LEFT_PRESSED) != 0) loc_x += 2;
	        if ((keyState & RIGHT_PRESSED) != 0) loc_x -= 2;
	        if (loc_x > screen_x/2)
				loc_x = screen_x/2;
	        if (loc_x < (-gb_length_x + screen_x/2))
				loc_x = (-gb_length_x + screen_x/2);
        }
        if (setting_mousemove_y) {
        	// Move cursor around in window.
			if ((keyState & UP_PRESSED) != 0) cursor_y -= 2;
			if ((keyState & DOWN_PRESSED) != 0) cursor_y += 2;
			if (cursor_y < loc_y)
				cursor_y = loc_y;
			if (cursor_y > loc_y+gb_length_y)
				cursor_y = loc_y+gb_length_y;
			img_cursor.setPosition(cursor_x, cursor_y);
        }
        else {
			if ((keyState & UP_PRESSED) != 0) loc_y += 2;
			if ((keyState & DOWN_PRESSED) != 0) loc_y -= 2;
			if (loc_y > screen_y/2)
				loc_y = screen_y/2;
			if (loc_y < (-gb_length_y + screen_y/2))
				loc_y = (-gb_length_y + screen_y/2);
        }
        
        if (setting_timed_game) {
        	// Every 20 seconds since the last penalty, 2 points are taken and the ticker restarts
        	// from now.
        	if ((System.currentTimeMillis() - score_ticker) / 1000 >= 20) {
        		score_ticker = System.currentTimeMillis();
        		score = score - 2;
        	}
        }
        if (score < 0)
        	score = 0;
	}
	
	private void clickPoint() {
		if (!click_locked) {
			// Cursor position relative to the board, e.g. loc_x 12 and cursor_x 50 give 38; in pan
			// mode the cursor stays fixed and the board moves under it.
			int x = Math.abs(loc_x - cursor_x);
			int y = Math.abs(loc_y - cursor_y);
			// Every stack that contains the point receives the click in turn, with hand passed
			// from one to the next; top stacks and then the deck follow.
			for (int i = 0; i < bottom_stacks.length; i ++) {
				if (bottom_stacks[i].havePoint(x, y)) {
					hand = bottom_stacks[i].clickPoint(x, y, hand);
				}
			}
			for (int i = 0; i < top_stacks.length; i ++) {
				if (top_stacks[i].havePoint(x, y)) {
					hand = top_stacks[i].clickPoint(x, y, hand);
				}
			}
			if (deck.havePoint(x, y)) {
				hand = deck.clickPoint(x, y, hand);
			}
			click_locked = true;
			check_win_conditions();
		}
	}
	
	protected void keyReleased(int keyCode) {
		if (click_locked)
			click_locked = false;
	}

	protected void check_win_conditions() {
		// Four stacks of 13 account for all 52 cards.
		if (top_stacks[0].size() == 13 &&
			top_stacks[1].size() == 13 &&
			top_stacks[2].size() == 13 &&
			top_stacks[3].size() == 13) {
			game_won = true;
		}
	}
	
	/**
	 * Runs only with an empty hand. It repeats passes over the bottom stacks until a pass moves
	 * nothing, because one move can expose a card that fits.
	 */
	private void move_cards_up() {
		if (!click_locked) {
			if (hand == null) {
				click_locked = true;
				boolean did_a_move = true;
				int pt_adder = 0;
				while (did_a_move == true) {
					did_a_move = false;
					for (int i = 0; i < bottom_stacks.length; i ++) {
						if (!bottom_stacks[i].empty()) {
							Card c = (Card) bottom_stacks[i].peek();
							if (!c.hidden) {
								for (int j = 0; j < top_stacks.length; j ++) {
									// An ace (value 1) goes to the first empty top stack; break
									// ensures each card moves only once.
									if (c.value == 1 && top_stacks[j].empty()) {
										top_stacks[j].push(bottom_stacks[i].pop());
										// update score
										pt_adder += 10;
										did_a_move = true;
										break;
									}
									if (!top_stacks[j].empty()) {
										Card d = (Card) top_stacks[j].peek();
										if (!d.hidden) {
											if (d.type == c.type) {
												// Same suit and one rank higher, e.g. a 4 of hearts
												// onto the 3 of hearts.
												if (d.value == c.value - 1) {
													top_stacks[j].push(bottom_stacks[i].pop());
													// update score
													pt_adder += 10;
													did_a_move = true;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// Points are added once, after all passes, e.g. three cards moved give 30.
				score += pt_adder;
				check_win_conditions();
			}
		}
	}
	
	/**
	 * Resets card_previously_taken on all seven bottom stacks, all four top stacks and the deck.
	 */
	protected void clear_undo() {
		for (int i = 0; i < bottom_stacks.length; i ++) {
			bottom_stacks[i].card_previously_taken = null;
		}
		for (int i = 0; i < top_stacks.length; i ++) {
			top_stacks[i].card_previously_taken = null;
		}
		deck.card_previously_taken = null;
	}
	
	/**
	 * Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05"; hours are
	 * not capped.
	 */
	private String formatTime(int seconds) {
		String durstr = "";
		int hours = seconds / 3600;
		int minutes = (seconds - (hours*3600)) / 60;
		int secs = seconds - (hours*3600) - (minutes*60);
		
		if (hours < 10) durstr += '0';
		durstr += hours;
		durstr += ":";
		if (minutes < 10) durstr += '0';
		durstr += minutes;
		durstr += ":";
		if (secs < 10) durstr += '0';
		durstr += secs;
		return durstr;
	}
	
	private void draw() {
		if (game_won) {
			// The screen is not cleared while won, so each frame adds one random card (suit 0–3,
			// rank 1–13) behind the message box and the cards pile up.
			random_card.setCard(Math.abs(random.nextInt() % 4), Math.abs(random.nextInt() % 13) + 1);
			
			// Subtracting 6 and 14 lets a card land partly off the left or top edge.
			random_card.setPosition(Math.abs(random.nextInt() % screen_x) - 6, Math.abs(random.nextInt() % screen_y) - 14);
			random_card.paint(graphics);
			graphics.setColor(255, 255, 255);
			graphics.fillRoundRect(10, 50, screen_x-20, screen_y-100, 15, 15);
			graphics.setColor(0, 0, 0);
			graphics.drawRoundRect(10, 50, screen_x-20, screen_y-100, 15, 15);
			graphics.drawString("Game Won", screen_x/2, screen_y/2 - Font.getDefaultFont().getHeight()/2, Graphics.TOP | Graphics.HCENTER);
			if (setting_show_score)
				graphics.drawString("(" + score + " points)", screen_x/2, screen_y/2 + Font.getDefaultFont().getHeight()/2, Graphics.TOP | Graphics.HCENTER);
		}
		else {
			graphics.setColor(255,255,255);
			graphics.fillRect(0, 0, screen_x, screen_y);
			graphics.setColor(0, 128, 0);
			graphics.fillRect(loc_x, loc_y, gb_length_x, gb_length_y);
			graphics.setColor(0, 0, 0);
			graphics.drawRect(loc_x, loc_y, gb_length_x, gb_length_y);
			
			deck.paint(graphics, loc_x, loc_y);
	        
	        for (int i = 0; i < bottom_stacks.length; i ++) {
	        	bottom_stacks[i].paint(graphics, loc_x, loc_y);
	        }
	        
	        for (int i = 0; i < top_stacks.length; i ++) {
	        	top_stacks[i].paint(graphics, loc_x, loc_y);
	        }
	        
	        // Centred on the board and drawn just above its top edge.
	        graphics.drawImage(img_title, loc_x + (gb_length_x / 2), loc_y - 1, Graphics.BOTTOM | Graphics.HCENTER);
	        
	        // Keeps the text 1 pixel inside the board's side edges.
	        final int offset = 1;
	        
	        if (setting_show_clock || setting_show_duration || setting_show_score) {
	        	// We will need the game duration.
	        	long curtime = System.currentTimeMillis();
				
				if (setting_show_duration) {
					int durationSeconds = (int) (curtime - startTime)/1000;
					graphics.drawString(formatTime(durationSeconds), loc_x + gb_length_x - offset, loc_y + gb_length_y, Graphics.BOTTOM | Graphics.RIGHT);
				}
	        	
				if (setting_show_clock) {
					// currentTimeMillis counts from the UTC epoch, so seconds modulo 86400 give
					// the UTC time of day.
					graphics.drawString(formatTime((int) (curtime/1000 % 86400)), loc_x + offset, loc_y + gb_length_y, Graphics.BOTTOM | Graphics.LEFT);
					// When the clock is shown, the score sits 14 pixels above it.
					if (setting_show_score)
						graphics.drawString("Score: " + score, loc_x + offset, loc_y + gb_length_y - 14, Graphics.BOTTOM | Graphics.LEFT);
				}
				else if (setting_show_score)
					graphics.drawString("Score: " + score, loc_x + offset, loc_y + gb_length_y, Graphics.BOTTOM | Graphics.LEFT);
	        }
			
			img_cursor.paint(graphics);
			
			if (hand != null) {
				for (int i = 0; i < hand.length; i ++) {
					// Held cards fan out 5 pixels right and down per card, starting at 6 and 16
					// pixels from the cursor.
					hand[i].setPosition(cursor_x + 6 + (5*i), cursor_y + 16 + (5*i));
					hand[i].paint(graphics);
				}
			}
		}
		flushGraphics();
	}
}
