/*
 * Plays an intro animation for five seconds and then shows the screen passed in as next. Eight
 * card sprites drift diagonally and bounce inside the green board while a caption at the bottom
 * fades between black and near white. The constructor makes the canvas current; showNotify then
 * starts a countdown on one Timer and a 50 ms updater on another, which moves the sprites and
 * requests a repaint. A key press, a pointer press or the countdown calls dismiss, which cancels
 * both timers and switches to next. MovingSprite and the two TimerTask classes read the Splash's
 * board bounds and random source and call its update and dismiss methods.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* This class sets up a simple splash screen, which uses timers
 * to animate the card sprites and the fading text. */

public class Splash extends Canvas {
	public int gb_length_x = 152;
	/**
	 * Milliseconds until CountDown dismisses the splash.
	 */
	private final int delay_ttl = 5000;
	/**
	 * Milliseconds between UpdateHandler runs, with each run moving every sprite by 1 px.
	 */
	private final long update_delay = 50;
	public int gb_length_y;

	private Display display;
	private Displayable next;
	private int screen_x, screen_y;
	private int loc_x, loc_y;
	private Random random;
	private Image img_cards, img_title;
	/**
	 * timer runs the one-shot countdown and update_timer runs the repeating animation; dismiss
	 * cancels both.
	 */
	private Timer timer = new Timer(), update_timer = new Timer();
	private TimerTask updater;
	private MovingSprite card_sprites[] = new MovingSprite[8];
	/**
	 * Together these fade the caption's grey level up and down between 0 and 250.
	 */
	private boolean color_adding = true;
	private int color_degree = 0;

	public Splash(Display d, Displayable n) {
		display = d;
		next = n;

		setFullScreenMode(true);
		screen_x = getWidth();
		screen_y = getHeight();
		random = new Random();

		// Centres the board on wider screens; otherwise loc_x stays 0.
		if (gb_length_x < screen_x)
			loc_x = (screen_x - gb_length_x) / 2;
		loc_y = 20;
		// 41 px are reserved: 20 above the board for the title and 21 below it, where the caption
		// bar sits 25 px above the bottom edge.
		gb_length_y = screen_y - loc_y - 21;

		try {
			img_cards = Image.createImage("/cards.png");
			img_title = Image.createImage("/title.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Subtracting half the 13x28 sprite size centres a card on the board; with a board 152 px
		// wide, mcx is 70. These values, loc_x, loc_y and random must be set before any
		// MovingSprite is built, because its constructor reads them.
		int mcx = (gb_length_x / 2) - 6;	// Mid coords X for center
		int mcy = (gb_length_y / 2) - 14; 	// Mid coords Y
		// Place four card sprites at the center, one per direction.
		card_sprites[0] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_NORTH_WEST, mcx, mcy, 56);
		card_sprites[1] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_NORTH_EAST, mcx, mcy, 57);
		card_sprites[2] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_SOUTH_EAST, mcx, mcy, 58);
		card_sprites[3] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_SOUTH_WEST, mcx, mcy, 59);

		// Place four more cards around the center of the canvas.
		card_sprites[4] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_NORTH_EAST, mcx - 20, mcy - 10, 0);
		// The outer four cards start 20 px left or right of and 10 px above or below the central
		// point.
		card_sprites[5] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_NORTH_WEST, mcx + 20, mcy - 10, 14);
		card_sprites[6] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_SOUTH_EAST, mcx - 20, mcy + 10, 28);
		card_sprites[7] = new MovingSprite(this, img_cards,
				MovingSprite.MOVE_SOUTH_WEST, mcx + 20, mcy + 10, 42);

		// Get moving!
		display.setCurrent(this);
	}

	/**
	 * A card sprite that moves one pixel diagonally per update and reverses its horizontal or
	 * vertical direction at the board edges.
	 */
	private static class MovingSprite extends Sprite {
		public static final int MOVE_NORTH_WEST = 0, MOVE_NORTH_EAST = 1, MOVE_SOUTH_EAST = 2,
			MOVE_SOUTH_WEST = 3;
		public int direction;
		private final Splash splash;

		public MovingSprite(Splash splash, Image sprite, int direction, int x, int y, int frame_number) {
			// Slices the card image into frames 13 px wide and 28 px high.
			super(sprite, 13, 28);

			this.splash = splash;
			this.direction = direction;
			// x and y are offsets within the board; the board's screen position is added here.
			setPosition(splash.loc_x + x, splash.loc_y + y);

			// A frame number of -1 picks a random frame from 0 to 55; any other value is used as
			// given.
			if (frame_number == -1) {
				this.setFrame(Math.abs(splash.random.nextInt() % 56));
			} else {
				this.setFrame(frame_number);
			}
		}

		public void update_position() {
			switch (direction) {
				case MOVE_NORTH_WEST:
					this.move(-1, -1);
					break;
				case MOVE_NORTH_EAST:
					this.move(1, -1);
					break;
				case MOVE_SOUTH_EAST:
					this.move(1, 1);
					break;
				case MOVE_SOUTH_WEST:
					this.move(-1, 1);
					break;
				default:
					break;
			}

			// Edges are checked after the move, so a sprite may step one pixel onto the edge
			// before it turns back.
			this.restraint_x();
			this.restraint_y();
		}

		public void restraint_y() {
			// At or above the top edge, a northward direction becomes the matching southward one;
			// other directions are left unchanged.
			if (this.getY() <= splash.loc_y) {
				switch (direction) {
					case MOVE_NORTH_WEST:
						direction = MOVE_SOUTH_WEST;
						break;
					case MOVE_NORTH_EAST:
						direction = MOVE_SOUTH_EAST;
						break;
					default:
						break;
				}
			}

			// The sprite's 28 px height is subtracted so that its bottom edge, not its top,
			// bounces off the board's bottom.
			if (this.getY() >= (splash.loc_y + splash.gb_length_y - 
					28)) {
				switch (direction) {
					default:
						break;
					case MOVE_SOUTH_EAST:
						direction = MOVE_NORTH_EAST;
						break;
					case MOVE_SOUTH_WEST:
						direction = MOVE_NORTH_WEST;
						break;
				}
			}
		}

		public void restraint_x() {
			// At or left of the left edge, a westward direction becomes the matching eastward one.
			if (this.getX() <= splash.loc_x) {
				switch (direction) {
					case MOVE_NORTH_WEST:
						direction = MOVE_NORTH_EAST;
						break;
					case MOVE_SOUTH_WEST:
						direction = MOVE_SOUTH_EAST;
						break;
					default:
						break;
				}
			}

			// The 13 px sprite width is subtracted so its right side bounces off the board's right
			// edge; for example, with loc_x 0 a card at x 139 turns west.
			if (this.getX() >= (splash.loc_x + splash.gb_length_x - 
					13)) {
				switch (direction) {
					default:
						break;
					case MOVE_NORTH_EAST:
						direction = MOVE_NORTH_WEST;
						break;
					case MOVE_SOUTH_EAST:
						direction = MOVE_SOUTH_WEST;
						break;
				}
			}
		}
	}

	/**
	 * Any key skips the rest of the splash.
	 */
	protected void keyPressed(int keyCode) {
		dismiss();
	}

	protected void showNotify() {
		// Every showNotify adds one countdown and replaces the 50 ms updater, so the animation
		// keeps its speed. They run until dismiss cancels both timers.
		timer.schedule(new CountDown(this), delay_ttl);
		// The old updater is cancelled before a new one is scheduled, so two updaters never move
		// the sprites at once.
		if (updater != null)
			updater.cancel();
		updater = new UpdateHandler(this);
		update_timer.scheduleAtFixedRate(updater, 0, update_delay);
	}

	/**
	 * Cancelling both timers stops further updates and a later countdown, so the switch to next
	 * happens once for each dismissal.
	 */
	private void dismiss() {
		timer.cancel();
		update_timer.cancel();
		display.setCurrent(next);
	}

	/**
	 * Runs on the update timer's thread, every 50 ms.
	 */
	private void update_display() {
		for (int i = 0; i < card_sprites.length; i++) {
			card_sprites[i].update_position();
		}

		// Steps of 10 hit 250 and 0 exactly; a step that does not divide 250 would skip the
		// turn-around checks and let the level run off past them.
		if (color_adding) {
			color_degree += 10;
			if (color_degree == 250) color_adding = false;
		}
		else {
			color_degree -= 10;
			if (color_degree == 0) color_adding = true;
		}
	}

	/**
	 * A touch skips the splash the same way a key press does.
	 */
	protected void pointerPressed(int x, int y) {
		dismiss();
	}

	/* This is very crude, as it is only supposed to be displayed for a
	 * very short period of time. */
	protected void paint(Graphics g) {

		// Clear background.
		g.setColor(255, 255, 255);
		// Redraws everything on each repaint, sprites included, so nothing is left from the
		// previous frame.
		g.fillRect(0, 0, screen_x, screen_y);

		// Play field.
		g.setColor(0, 128, 0);
		g.fillRect(loc_x, loc_y, gb_length_x, gb_length_y);
		g.setColor(0, 0, 0);
		g.drawRect(loc_x, loc_y, gb_length_x, gb_length_y);

		// Paint all card sprites.
		for (int i = 0; i < card_sprites.length; i++) {
			card_sprites[i].paint(g);
		}

		g.drawImage(img_title, loc_x + (gb_length_x / 2),
				loc_y - 1, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(255, 255, 255);
		// A rounded white bar, 20 px high, holds the caption below the board.
		g.fillRoundRect(loc_x, screen_y - 25, gb_length_x, 20, 15, 15);
		g.setColor(0, 0, 0);
		g.drawRoundRect(loc_x, screen_y - 25, gb_length_x, 20, 15, 15);
		// The caption's grey level follows color_degree, which makes the text fade in and out.
		g.setColor(color_degree, color_degree, color_degree);
		g.drawString("JDOE 2005", screen_x / 2, screen_y - 7,
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Advances the animation one step and then asks for a repaint; paint runs later on the UI
	 * thread.
	 */
	private static class UpdateHandler extends TimerTask {
		private final Splash splash;

		public UpdateHandler(Splash splash) {
			this.splash = splash;
		}

		public void run() {
			splash.update_display();
			splash.repaint();
		}
	}

	/**
	 * One-shot task that fires after delay_ttl and dismisses the splash unless the user has
	 * already done so.
	 */
	private static class CountDown extends TimerTask {
		private final Splash splash;

		private CountDown(Splash splash) {
			this.splash = splash;
		}

		public void run() {
			splash.dismiss();
		}
	}
}
