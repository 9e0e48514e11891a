/*
 * Runs the application's menus and switches between its screens. startApp builds the commands and
 * lists once, then shows a Splash screen, which hands over to the main menu. Commands from the
 * lists, the manual form, the game canvas and the two preview canvases all reach commandAction. It
 * branches on the command type and on whichever screen is current. Preferences are kept in
 * Settings as "0"/"1" flags or numeric strings, and the settings list is rebuilt from them on each
 * visit. The canvas, deck_select and speed_select fields hold a value only while their screen is
 * in use, and BACK relies on that to know where it came from.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Solitaire extends MIDlet implements CommandListener {
	public static final String game_title = "Solitaire";
	public static final String game_version = "v1.1";

	/**
	 * Guards initMIDlet so that a later startApp, such as after pauseApp, does not rebuild the
	 * menus or replay the splash.
	 */
	private boolean initDone = false;
	/**
	 * Each of these three is set when its screen opens and reset to null when it is left, so
	 * commandAction can tell from them which screen BACK was pressed on.
	 */
	private GCanvas canvas;
	private DeckSelect deck_select;
	private SpeedSelect speed_select;

	private Command cmd_ok, cmd_back, cmd_restart;
	/**
	 * mnu_settings is not built here; display_settings creates a fresh list on every visit so its
	 * on/off icons follow the stored values.
	 */
	private List mnu_main_menu, mnu_manual, mnu_settings;
	private Form mnu_manual_entry;

	/**
	 * Each row is a title and a body; mnu_manual lists the titles in row order, so a list index is
	 * also the row index used by display_manual_entry.
	 */
	private final String[][] manual = {
		{"About",
		"\"Solitaire v1.1\" was developed by Jane Doe.\n\n"
		+ "For more details about this little game, as well as some "
		+ "of my other projects, please see: http://janedoe.example."},
		{"Playing the game",
		"Being an implementation of one of the most popular versions of "
		+ "solitaire, this is the version everybody talks about when they "
		+ "simply say the word solitaire.\n\n"
		+ "The object of the game is put all the cards in the top four piles,"
		+ " one for each type, with incremental values. Aces should be moved "
		+ "up to the top four piles first."}
	};

	private Image img_menuitem, img_setting_on, img_setting_off;

	public void startApp() {
		if (!initDone) {
			initMIDlet();
		}
	}

	public void initMIDlet() {
		// Load images.
		try {
			// If one image fails to load, the error is printed and the remaining images in this
			// block are skipped, so they stay null.
			img_menuitem = Image.createImage("/icon.png");
			img_setting_on = Image.createImage("/setting_on.png");
			img_setting_off = Image.createImage("/setting_off.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Create commands.
		cmd_ok = new Command("Ok", Command.OK, 0);
		cmd_back = new Command("Back", Command.BACK, 0);
		// Deal has type SCREEN; commandAction tells it apart from list selections only by checking
		// that the game canvas is the current screen.
		cmd_restart = new Command("Deal", Command.SCREEN, 0);

		// Main menu.
		mnu_main_menu = new List(game_title, Choice.IMPLICIT);
		mnu_main_menu.addCommand(cmd_ok);
		// The order of these four entries must match cases 0 to 3 of the main menu switch in
		// commandAction.
		mnu_main_menu.append("Deal", img_menuitem);
		mnu_main_menu.append("Manual", img_menuitem);
		mnu_main_menu.append("Settings", img_menuitem);
		mnu_main_menu.append("Exit", img_menuitem);
		mnu_main_menu.setCommandListener(this);

		// Manual.
		mnu_manual = new List("Manual", Choice.IMPLICIT);
		mnu_manual.addCommand(cmd_ok);
		mnu_manual.addCommand(cmd_back);
		for (int i = 0; i < manual.length; i++) {
			mnu_manual.append(manual[i][0], img_menuitem);
		}
		mnu_manual.setCommandListener(this);

		// Set before the splash is created; Splash makes itself current and switches to
		// mnu_main_menu when it is dismissed.
		initDone = true;
		// Start with the splash screen.
		new Splash(Display.getDisplay(this), mnu_main_menu);
	}

	public void pauseApp() {
	}

	/**
	 * Stops each running canvas before exit so its animation loop ends; the null checks skip
	 * screens that were never opened or have already been left.
	 */
	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stop();
			canvas = null;
		}
		if (deck_select != null) {
			deck_select.stop();
			deck_select = null;
		}
		if (speed_select != null) {
			speed_select.stop();
			speed_select = null;
		}
	}

	public void commandAction(Command c, Displayable d) {
		// The check uses the screen that is current at entry rather than the parameter d; each
		// later check compares against this captured value, so a branch that changes the screen
		// does not set off the next branch.
		Displayable cur_dis = Display.getDisplay(this).getCurrent();

		// In MIDP, List.SELECT_COMMAND has type SCREEN, so choosing an item in an implicit list
		// arrives in the SCREEN case and falls through to the OK handling.
		switch (c.getCommandType()) {
			default:
				break;
			case Command.BACK:
				// BACK on a manual page returns to the manual list rather than the main menu.
				if (cur_dis == mnu_manual_entry) {
					Display.getDisplay(this).setCurrent(mnu_manual);
					break;
				} else if (deck_select != null) {
					// The deck preview is detected through deck_select instead of cur_dis; it is
					// non-null only while that preview is open.
					deck_select.stop();

					// Update the current setting.
					Card.deck_style = deck_select.get_selected_style();
					// The chosen style goes into Card.deck_style at once, so it takes effect
					// without a restart, and is also stored as a decimal string.
					Settings.setSetting("setting_deck_style", 
							Integer.toString(deck_select.get_selected_style()));

					deck_select = null;
					// Returns to the settings list with item 0, the entry that opened the style
					// preview, highlighted.
					display_settings(0);
					break;
				} else if (speed_select != null) {
					speed_select.stop();
					Settings.setSetting("setting_frame_delay",
							Integer.toString(speed_select.get_selected_speed()));
					speed_select = null;
					// Returns to the settings list with item 1, the speed entry, highlighted.
					display_settings(1);
				} else {
					// Back to main menu.
					display_main_menu();
				}
				break;
			case Command.SCREEN:
				// Only Deal on the game canvas restarts the game; a SCREEN command from any other
				// screen is treated as a selection.
				if ((canvas != null) && (cur_dis == canvas)) {
					canvas.new_game();
					break;
				}
				// Otherwise handled like the OK command.
			case Command.OK:
				// Indices follow the append order in initMIDlet: 0 Deal, 1 Manual, 2 Settings, 3
				// Exit.
				if (cur_dis == mnu_main_menu) {
					switch (mnu_main_menu.getSelectedIndex()) {
						case 0:
							display_new_game();
							break;
						case 1:
							// Display manual.
							Display.getDisplay(this).setCurrent(mnu_manual);
							break;
						case 2:
							// Settings menu.
							display_settings(0);
							break;
						case 3:
							// destroyApp stops the running canvases before notifyDestroyed tells
							// the platform the MIDlet has finished.
							destroyApp(true);
							notifyDestroyed();
							break;
						default:
							break;
					}
				}

				// OK on a manual page matches none of these checks and leaves the page shown.
				if (cur_dis == mnu_manual) {
					display_manual_entry(mnu_manual.getSelectedIndex());
				}

				if (cur_dis == mnu_settings) {
					switch (mnu_settings.getSelectedIndex()) {
						case 0: // Style selection.
							display_deck_select();
							break;
						case 1: // Speed selection.
							display_speed_select();
							break;
						case 2: // Show clock.
							// Each toggle flips the stored flag between "0" and "1". The default
							// given here must match the one in display_settings, or the icon and
							// the toggle would disagree. A stored value that is not a number makes
							// Integer.parseInt throw NumberFormatException.
							if (Integer.parseInt(Settings
									.getSetting("setting_show_clock", "0")) == 1) {
								Settings.setSetting("setting_show_clock", "0");
							} else {
								Settings.setSetting("setting_show_clock", "1");
							}
							// The list is rebuilt so the new icon shows, with the same item kept
							// selected; for example, toggling Show clock from "0" stores "1" and
							// redraws entry 2 with the on image.
							display_settings(2);
							break;
						case 3: // Show duration.
							if (Integer.parseInt(Settings
									.getSetting("setting_show_duration", "1")) == 1) {
								Settings.setSetting("setting_show_duration", "0");
							} else {
								Settings.setSetting("setting_show_duration", "1");
							}
							display_settings(3);
							break;
						case 4: // Run fullscreen.
							if (Integer.parseInt(Settings
									.getSetting("setting_fullscreen", "0")) == 1) {
								Settings.setSetting("setting_fullscreen", "0");
							} else {
								Settings.setSetting("setting_fullscreen", "1");
							}
							display_settings(4);
							break;
						case 5: // Show score.
							if (Integer.parseInt(Settings
									.getSetting("setting_show_score", "1")) == 1) {
								Settings.setSetting("setting_show_score", "0");
							} else {
								Settings.setSetting("setting_show_score", "1");
							}
							display_settings(5);
							break;
						case 6: // Draw three cards.
							if (Integer.parseInt(Settings
									.getSetting("setting_draw_three", "0")) == 1) {
								Settings.setSetting("setting_draw_three", "0");
							} else {
								Settings.setSetting("setting_draw_three", "1");
							}
							display_settings(6);
							break;
						case 7: // Timed game.
							if (Integer.parseInt(Settings
									.getSetting("setting_timed_game", "0")) == 1) {
								Settings.setSetting("setting_timed_game", "0");
							} else {
								Settings.setSetting("setting_timed_game", "1");
							}
							display_settings(7);
							break;
						case 8: // List.
							Settings.list_settings();
							break;
					}
				}
				break;
		}
	}

	public void display_new_game() {
		// A new GCanvas is made for each deal; display_main_menu stops and drops the previous one
		// when the player leaves it.
		canvas = new GCanvas();
		canvas.addCommand(cmd_restart);
		canvas.addCommand(cmd_back);
		canvas.setCommandListener(this);
		Display.getDisplay(this).setCurrent(canvas);
		// The animation thread starts only after the canvas is made current.
		canvas.start();
	}

	public void display_deck_select() {
		// Like display_speed_select, this attaches only BACK, so leaving the preview always goes
		// through the BACK branch that saves the choice.
		deck_select = new DeckSelect();
		deck_select.addCommand(cmd_back);
		deck_select.setCommandListener(this);
		Display.getDisplay(this).setCurrent(deck_select);
		deck_select.start();
	}

	public void display_speed_select() {
		speed_select = new SpeedSelect();
		speed_select.addCommand(cmd_back);
		speed_select.setCommandListener(this);
		Display.getDisplay(this).setCurrent(speed_select);
		speed_select.start();
	}

	public void display_main_menu() {
		if (canvas != null) {
			canvas.stop();
			canvas = null;
		}
		// Stops the game thread before the menu is shown, so no game keeps running behind the
		// menu.
		Display.getDisplay(this).setCurrent(mnu_main_menu);
	}

	public void display_manual_entry(int entry) {
		// entry must be a valid row of manual; it comes from the manual list's selected index.
		mnu_manual_entry = new Form(manual[entry][0]);
		mnu_manual_entry.addCommand(cmd_ok);
		mnu_manual_entry.addCommand(cmd_back);
		mnu_manual_entry.setCommandListener(this);
		mnu_manual_entry.append(manual[entry][1]);
		Display.getDisplay(this).setCurrent(mnu_manual_entry);
	}

	public void display_settings(int sel_item) {
		// Entries 0 and 1 open previews and entries 2 to 7 are toggles; their order must match the
		// cases in commandAction's settings switch.
		mnu_settings = new List("Settings:", Choice.IMPLICIT);
		mnu_settings.addCommand(cmd_ok);
		mnu_settings.addCommand(cmd_back);
		mnu_settings.append("Select style", img_menuitem);
		mnu_settings.append("Select gamespeed", img_menuitem);

		// Each flag uses the same default as its toggle in commandAction, for example
		// show_duration and show_score default to on.
		if (Integer.parseInt(Settings.getSetting("setting_show_clock", "0")) == 1) {
			mnu_settings.append("Show clock", img_setting_on);
		} else {
			mnu_settings.append("Show clock", img_setting_off);
		}

		if (Integer.parseInt(Settings.getSetting("setting_show_duration", "1")) == 1) {
			mnu_settings.append("Show duration", img_setting_on);
		} else {
			mnu_settings.append("Show duration", img_setting_off);
		}

		if (Integer.parseInt(Settings.getSetting("setting_fullscreen", "0")) == 1) {
			mnu_settings.append("Show fullscreen", img_setting_on);
		} else {
			mnu_settings.append("Show fullscreen", img_setting_off);
		}

		if (Integer.parseInt(Settings.getSetting("setting_show_score", "1")) == 1) {
			mnu_settings.append("Show score", img_setting_on);
		} else {
			mnu_settings.append("Show score", img_setting_off);
		}

		if (Integer.parseInt(Settings.getSetting("setting_draw_three", "0")) == 1) {
			mnu_settings.append("Draw three cards", img_setting_on);
		} else {
			mnu_settings.append("Draw three cards", img_setting_off);
		}

		if (Integer.parseInt(Settings.getSetting("setting_timed_game", "0")) == 1) {
			mnu_settings.append("Timed game", img_setting_on);
		} else {
			mnu_settings.append("Timed game", img_setting_off);
		}
		mnu_settings.setCommandListener(this);
		// sel_item must be 0 to 7, the eight entries appended above; a larger index makes
		// setSelectedIndex throw.
		mnu_settings.setSelectedIndex(sel_item, true);
		Display.getDisplay(this).setCurrent(mnu_settings);
	}
}
