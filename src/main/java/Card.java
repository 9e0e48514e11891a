/*
 * A playing card drawn as one 13 by 28 frame of a shared sprite sheet. The frame comes from suit
 * and value when the card is face up, or from a back chosen by deck_style while it is hidden.
 * showCard turns the card face up and sets its colour, and setCard changes suit and value while
 * keeping the current face.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Card extends Sprite {
  public int color;  // 0 is red, 1 is black
  public int type;
  public int value;
  public boolean hidden = true;
  
  public static final int COLOR_RED = 0;
  public static final int COLOR_BLACK = 1;
  
  public static final int TYPE_HEARTS = 0;
  public static final int TYPE_DIAMONDS = 1;
  public static final int TYPE_SPADES = 2;
  public static final int TYPE_CLUBS = 3;
  public static final int TYPE_SPECIAL = 4;
  
  public static final int TYPE_NONE = 5;
  // just a special case
  
  public static int deck_style = -1;
  
  public Card(Image image) {
    super(image, 13, 28);
    this.setFrame(9 * 6 + 8);
  }
  
  public Card(Image image, int type, int value) {
    super(image, 13, 28);
    this.type = type;
    this.value = value;
    
    // The style setting is parsed only while deck_style is still negative, so it is read on the
    // first typed construction and shared by every later card.
    if (deck_style < 0)
      deck_style = Integer.parseInt(Settings.getSetting("setting_deck_style", "0"));
    
    if (type == TYPE_SPECIAL) {
      this.hidden = false;
      this.setFrame(type * 14 + (value-1));
    } else {
      this.setFrame(9 * 6 + 2 + deck_style);
    }
  }
  
  public void showCard() {
    hidden = false;
    if ((type == TYPE_HEARTS) || (type == TYPE_DIAMONDS)) {
      color = COLOR_RED;
    } else {
      color = COLOR_BLACK;
    }
    // Each suit has fourteen frames, with value 1 at column 0, so the King of Spades gives 2 * 14
    // + 12 = 40.
    setFrame(type * 14 + (value-1));
  }
  
  public void setCard(int type, int value) {
    this.type = type;
    this.value = value;
    // The face state is kept: a shown card switches straight to its new face, and a hidden one
    // stays on its back frame.
    if (!hidden)
      showCard();
    else
      setFrame(9 * 6 + 2 + deck_style);
  }
  
  public String toString() {
    String val_name;
    // Values 1 and 11 to 13 get names, and any other number, even one out of range, is printed as
    // digits.
    switch (value) {
      case 1:
        val_name = "Ace";
        break;
      case 11:
        val_name = "Jack";
        break;
      case 12:
        val_name = "Queen";
        break;
      case 13:
        val_name = "King";
        break;
      default:
        val_name = Integer.toString(value);
        break;
    }
    String type_name;
    // TYPE_SPECIAL and TYPE_NONE fall to the default, so a special card of value 7 reads "7 of
    // Unknown_type".
    switch (type) {
      case TYPE_HEARTS:
        type_name = "Hearts";
        break;
      case TYPE_DIAMONDS:
        type_name = "Diamonds";
        break;
      case TYPE_CLUBS:
        type_name = "Clubs";
        break;
      case TYPE_SPADES:
        type_name = "Spades";
        break;
      default:
        type_name = "Unknown_type";
        break;
    }
    return val_name + " of " + type_name;
  }
}
