/*
 * Lets the player choose one of five card-back styles with the left and right keys. The
 * constructor lays out five back sprites in a row and puts a cursor sprite under the saved choice.
 * start launches a thread whose run loop, while the canvas is shown, reads keys in update_game and
 * redraws in draw about every 30 ms, until stop clears animationThread. get_selected_style returns
 * the current choice.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class DeckSelect extends GameCanvas implements Runnable {
  public static final int frameDelay = 30;
  public static final int gb_length_x = 152;
  public int gb_length_y;
  
  private boolean click_locked;
  
  private int loc_x, loc_y;
  
  private int screen_x;
  private int screen_y;
  private int cursor_x;
  private int cursor_y;
  
  private int selected_style;
  
  private Image img_cards;
  private Image img_title;
  private Sprite[] sprite_decks = new Sprite[5];
  private Sprite sprite_cursor;
  
  private final Graphics graphics;
  private volatile Thread animationThread = null;
  
  public DeckSelect() {
    // Passing false keeps key events coming, which keyReleased needs in order to clear
    // click_locked.
    super(false);
    graphics = getGraphics();
        
    screen_x = getWidth();
    screen_y = getHeight();
    
    try {
      img_cards = Image.createImage("/cards.png");
      img_title = Image.createImage("/title.png");
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    
    // A screen wider than the 152-pixel board gets a centred board, so a 176-wide screen gives
    // loc_x = 12; otherwise loc_x stays 0.
    if (gb_length_x < screen_x)
      loc_x = (screen_x - gb_length_x) / 2;
   
    loc_y = 20;
    
    // The board fills the height below loc_y, less a 5-pixel bottom margin.
    gb_length_y = screen_y - loc_y - 5;
    
    selected_style = Integer.parseInt(Settings.getSetting("setting_deck_style", "0"));
    
    for (int i = 0; i < sprite_decks.length; i++) {
      sprite_decks[i] = new Sprite(img_cards, 13, 28);
      sprite_decks[i].setFrame(9 * 6 + 2 + i);
      // Style i sits at x = 30 + 20 * i + loc_x, so the backs are 20 pixels apart.
      sprite_decks[i].setPosition(10 + (i + 1) * 20 + loc_x, 5 + loc_y);
    }

    sprite_cursor = new Sprite(img_cards, 13, 28);
    sprite_cursor.setFrame(9 * 6 + 7);
    // The saved style is used directly as an index into the five sprites, so it must be 0 to 4.
    sprite_cursor.setPosition(sprite_decks[selected_style].getX(), 38 + loc_y);
  }
  
  public synchronized void start() {
    animationThread = new Thread(this);
    animationThread.start();
  }
  
  public int get_selected_style() {
    return selected_style;
  }
  
  public synchronized void stop() {
    animationThread = null;
  }
  
  public void run() {
    Thread currentThread = Thread.currentThread();
    try {
      // The thread compares itself with the field on each pass, so the loop ends once stop or a
      // new start replaces animationThread.
      while (currentThread == animationThread) {
        long startTime = System.currentTimeMillis();
        
        if (isShown()) {
          //handle input and redraw
          update_game();
          draw();
        }
        long elapsedTime = System.currentTimeMillis() - startTime;
        
        // Waiting only for the rest of the 30 ms frame keeps the pace steady, and a frame that
        // overran just yields.
        if (elapsedTime < frameDelay) {
          synchronized (this) {
            wait(frameDelay - elapsedTime);
          }
        } else {
          Thread.yield();
        }
      }
    } catch (InterruptedException ie) {
      // cant help it
    }
  }
  
  private void update_game() {
    // The lock set on any handled press is cleared only in keyReleased, so holding a key moves the
    // cursor one step.
    if (!click_locked) {
      int keyState = getKeyStates();
      if ((keyState & GameCanvas.LEFT_PRESSED) != 0) {
        // The selection is clamped to 0 to 4, but at either end the cursor is still repositioned
        // and the lock is still set.
        if (selected_style > 0) selected_style--;
        sprite_cursor.setPosition(sprite_decks[selected_style].getX(), 38 + loc_y);
        click_locked = true;
      }
      if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) {
        if (selected_style < 4) selected_style++;
        sprite_cursor.setPosition(sprite_decks[selected_style].getX(), 38 + loc_y);
        click_locked = true;
      }
    }
  }
  
  protected void keyReleased(int key_unused) {
    if (click_locked) click_locked = false;
  }
  
  private void draw() {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, screen_x, screen_y);
    
    graphics.setColor(0x00008000);
    graphics.fillRect(loc_x, loc_y, gb_length_x, gb_length_y);
    graphics.setColor(0x00000000);
    graphics.drawRect(loc_x, loc_y, gb_length_x, gb_length_y);
    
    // The title is centred on the board with its bottom edge just above it.
    graphics.drawImage(img_title, loc_x + (gb_length_x / 2), loc_y - 1, Graphics.HCENTER|Graphics.BOTTOM);
    
    for (int i = 0; i < sprite_decks.length; i++)
      sprite_decks[i].paint(graphics);
    
    sprite_cursor.paint(graphics);
    
    flushGraphics();
  }
}
