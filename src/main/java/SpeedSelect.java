/*
 * Shows a live preview of game speed: a green board with seven dealt stacks and a cursor sprite
 * that wanders between five points, redrawn every frameDelay milliseconds. The left and right keys
 * change frameDelay in steps of 5, and a meter shows the value against max_delay. start launches
 * the drawing thread and stop ends it. The owner then reads the chosen value through
 * get_selected_speed. frameDelay starts from the stored setting_frame_delay.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class SpeedSelect extends GameCanvas implements Runnable {
	/**
	 * Upper bound for frameDelay, and the value at which the speed meter is full.
	 */
	public static final int max_delay = 150;
	public int frameDelay = 30;
	public int gb_length_y;
	public static final int gb_length_x = 152;
	/**
	 * Set after a left or right step and cleared in keyReleased, so a held key changes the delay
	 * only once per press.
	 */
	private boolean click_locked;

	private int loc_x, loc_y, screen_x, screen_y;
	private int cursor_x, cursor_y;
	private int sel_coord;
	private int[][] coordinates;
	private Sprite img_cursor;
	private Image img_cards, img_title;
	private Random random;
	private final Graphics graphics;
	private volatile Thread animationThread = null;

	private Deck deck;
	private Card all_cards[] = new Card[52];
	private CardStack bottom_stacks[] = new CardStack[7];

	public SpeedSelect() {
		// Passing false keeps key events delivered, which keyReleased needs to clear click_locked.
		super(false);
		graphics = getGraphics();
		screen_x = getWidth();
		screen_y = getHeight();
		random = new Random();

		try {
			img_cards = Image.createImage("/cards.png");
			img_title = Image.createImage("/title.png");
			img_cursor = new Sprite(Image.createImage("/cursor.png"),
						11, 19);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Centres the 152 px board on wider screens; otherwise loc_x stays 0.
		if (gb_length_x < screen_x) {
			loc_x = (screen_x - gb_length_x) / 2;
		}
		loc_y = 20;
		// The board runs from y 20 to 5 px above the screen's bottom edge.
		gb_length_y = screen_y - loc_y - 5;

		// Four waypoints are inset near the board corners, with the lower pair 50 px above the
		// bottom edge, and the fifth is the board centre.
		coordinates = new int[][] {
			{loc_x + 5, loc_y + 5},	// NW
			{loc_x + gb_length_x - 15, loc_y + 5},	// NE
			{loc_x + 5, loc_y + gb_length_y - 50},	// SW
			{loc_x + gb_length_x - 15, loc_y + gb_length_y - 50},	// SE
			{loc_x + (gb_length_x / 2), loc_y + gb_length_y / 2}	// Center
		};
		// Must run before the cursor is placed, because the cursor starts on a waypoint and then
		// moves 2 px at a time.
		verify_coordinates();

		// Randomly choose a starting point.
		sel_coord = Math.abs(random.nextInt() % coordinates.length);
		// The remainder lies in -4..4, so Math.abs gives an index from 0 to 4.
		img_cursor.setPosition(coordinates[sel_coord][0],
				coordinates[sel_coord][1]);

		// Choose a waypoint, which must be different from current coordinate.
		randomize_waypoint();

		// Setup the board.
		deck = new Deck(null, img_cards, 10, 10);
		// Builds 52 cards, with suits 0 to 3 and values 1 to 13, and stores card (suit*13)+value-1
		// in all_cards.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 13; j++) {
				all_cards[(i * 13) + j] = new Card(img_cards,
						i, j + 1);
				deck.addElement(all_cards[(i * 13) + j]);
			}
		}
		deck.shuffle();

		// Stack i receives i+1 random cards, 28 in total, and only its top card is shown.
		for (int i = 0; i < bottom_stacks.length; i++) {
			bottom_stacks[i] = null;

			bottom_stacks[i] = new CardStack(null, new Card(img_cards),
					10 + (i * 20), 7);
			for (int j = 0; j <= i; j++)
				bottom_stacks[i].addElement(deck.popRandom());
			bottom_stacks[i].showTopCard();
		}

		// Starts from the stored delay, defaulting to 30 ms; a non-numeric stored value makes
		// parseInt throw.
		frameDelay = Integer.parseInt(Settings
				.getSetting("setting_frame_delay", "30"));
	}

	/**
	 * Each call replaces animationThread, so an older loop sees the change and exits at its next
	 * check.
	 */
	public synchronized void start() {
		animationThread = new Thread(this);
		animationThread.start();
	}

	private void randomize_waypoint() {
		// Picks again until the index differs from the current one, so the cursor always has
		// somewhere to go; this requires at least two coordinates.
		int old_coord = sel_coord;

		do {
			sel_coord = Math.abs(random.nextInt() % coordinates.length);
		} while (old_coord == sel_coord);
	}

	private void verify_coordinates() {
		// Example: a cursor that starts at x 11 reaches a target of 21 in five 2 px steps, but
		// with a target of 20 it would jump between 19 and 21 and never trigger a new waypoint.
		for (int i = 0; i < coordinates.length; i++) {
			// Coordinates must be odd, or the cursor won't match anyway.
			if ((coordinates[i][0] % 2) == 0) coordinates[i][0]++;
			if ((coordinates[i][1] % 2) == 0) coordinates[i][1]++;
		}		
	}

	public int get_selected_speed() {
		return frameDelay;
	}

	/**
	 * Ends the loop in run at its next check, without interrupting a wait that is in progress.
	 */
	public synchronized void stop() {
		animationThread = null;
	}

	public void run() {
		long beforeTime, timeDiff, sleepTime;
		beforeTime = 0;
		sleepTime = 0;

		Thread currentThread = Thread.currentThread();
		try {
			// animationThread is volatile, so a stop from another thread is seen here.
			while(currentThread == animationThread) {
				beforeTime = System.currentTimeMillis();

				// While another screen is shown, the loop keeps its timing but skips updating and
				// drawing.
				if (isShown()) {
					// Update and draw graphics.
					update_game();
					draw();
				}

				timeDiff = System.currentTimeMillis() - beforeTime;
				// Sleeps only for what is left of the frame; with a delay of 30 and 12 ms of work,
				// it waits 18 ms, and it just yields when the work took the whole delay or more.
				sleepTime = frameDelay - timeDiff;
				if (sleepTime > 0) {
					synchronized(this) {
						wait(sleepTime);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (java.lang.InterruptedException e) {
		}
	}

	// This method handles the main game logic.
	private void update_game() {
		int keyStates;

		// getKeyStates reports keys pressed since the last call, so a press between frames is not
		// lost.
		if (!click_locked) {
			keyStates = getKeyStates();
			if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
				// From the default of 30, the delay stays within 5 to 150 in steps of 5.
				if (frameDelay > 5)
					frameDelay -= 5;
				click_locked = true;
			}
			if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
				if (frameDelay < max_delay)
					frameDelay += 5;
				click_locked = true;
			}
		}

		// Arriving exactly at the waypoint picks the next one; the odd coordinates from
		// verify_coordinates make an exact arrival possible.
		if ((img_cursor.getX() == coordinates[sel_coord][0])
				&& (img_cursor.getY() == coordinates[sel_coord][1])) {
			randomize_waypoint();
		}
		// Each axis steps 2 px towards the target, so the cursor moves diagonally until one axis
		// lines up.
		if (img_cursor.getX() < coordinates[sel_coord][0]) {
			img_cursor.move(2, 0);
		}
		if (img_cursor.getX() > coordinates[sel_coord][0]) {
			img_cursor.move(-2, 0);
		}
		if (img_cursor.getY() < coordinates[sel_coord][1]) {
			img_cursor.move(0, 2);
		}
		if (img_cursor.getY() > coordinates[sel_coord][1]) {
			img_cursor.move(0, -2);
		}
	}

	/**
	 * Any key release unlocks, not only left or right.
	 */
	protected void keyReleased(int keyCode) {
		if (click_locked) click_locked = false;
	}

	private void draw() {
		// Setup background.
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, screen_x, screen_y);

		// Draw game board.
		graphics.setColor(0, 128, 0);
		graphics.fillRect(loc_x, loc_y, gb_length_x, gb_length_y);
		graphics.setColor(0, 0, 0);
		graphics.drawRect(loc_x, loc_y, gb_length_x, gb_length_y);

		// Draw title graphic.
		graphics.drawImage(img_title, loc_x + (gb_length_x / 2),
				loc_y - 1, Graphics.BOTTOM | Graphics.HCENTER);

		// Draw speed meter.
		graphics.setColor(0, 0, 0);
		// The black bar is 142 px wide; the white fill starts 2 px inside it and can be up to 138
		// px wide.
		graphics.fillRect(loc_x + 5, screen_y - 23, gb_length_x - 10, 15);
		graphics.drawString("Delay: " + frameDelay, loc_x + 5, screen_y - 23,
					Graphics.BOTTOM | Graphics.LEFT);
		graphics.setColor(255, 255, 255);
		// The percentage is truncated first; for example, a delay of 30 gives 3000/150 = 20, and
		// 138*20/100 = 27 px, while 150 fills all 138 px.
		graphics.fillRect(loc_x + 7, screen_y - 21,
			(((gb_length_x - 10 - 4) * ((frameDelay * 100) 
					/ max_delay)) / 100), 11);

		// Paint all sprites.
		for (int i = 0; i < bottom_stacks.length; i++) {
			bottom_stacks[i].paint(graphics, loc_x, loc_y);
		}
		img_cursor.paint(graphics);

		// Copies the off-screen buffer drawn this frame to the display in one step.
		flushGraphics();
	}
}
