import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: runs the Solitaire MIDlet in MicroEmulator's Headless, in this JVM, and works its
 * keys and commands as a user would.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_A = '1';

	/** Starts the MIDlet on a new, empty record store and waits for its splash. */
	static Solitaire start() {
		// Statics left by an earlier start in this JVM.
		set(Settings.class, null, "settings_loaded", false);
		Card.deck_style = -1;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Solitaire"});
		waitFor(() -> current() instanceof Splash);
		return (Solitaire) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Presses and releases at once, so a game canvas reads the key once, then waits some frames.
	 * A second release, as when a finger leaves the key after the frame, unlocks the next click.
	 */
	static void tap(int key) {
		display().keyPressed(key);
		display().keyReleased(key);
		sleep(100);
		display().keyReleased(key);
		sleep(20);
	}

	/** Gives the current screen's command of that type, as its soft key would. */
	static void command(int type) {
		Displayable d = current();
		Vector commands = (Vector) call(Displayable.class, d, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getCommandType() == type) {
				display().commandAction(c, d);
				sleep(100);
				return;
			}
		}
		fail("no command of type " + type + " on " + d);
	}

	/** Moves the cursor, or the board under it, until the cursor is on that board point. */
	static void point(GCanvas canvas, int x, int y) {
		for (int i = 0; i < 400; i++) {
			int dx = x - ((int) get(canvas, "cursor_x") - (int) get(canvas, "loc_x"));
			int dy = y - ((int) get(canvas, "cursor_y") - (int) get(canvas, "loc_y"));
			if (Math.abs(dx) < 2 && Math.abs(dy) < 2)
				return;
			if (Math.abs(dx) >= 2)
				tap(dx > 0 ? RIGHT : LEFT);
			else
				tap(dy > 0 ? DOWN : UP);
		}
		fail("cursor did not reach " + x + "," + y);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out, current screen: " + current());
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name) {
		try {
			return (T) field(target.getClass(), name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Class<?> type, Object target, String name, Object value) {
		try {
			field(type, name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static Object call(Class<?> type, Object target, String name) {
		try {
			Method m = type.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
