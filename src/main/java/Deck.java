import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stack's own elements are the face-down cards. discard_pile holds the cards turned earlier.
 * cards_displayed holds the 1 or 3 cards just turned, filled from index 0 with no gaps.
 */
public class Deck extends CardStack {
  private Random random = new Random();
  private Card card_empty;
  private Card card_hidden;
  private Card card_on_stack;
  private Card[] cards_displayed; 
  private boolean draw_three;
  private Stack discard_pile;
  private int free_restacks; //restacks allowed before a score penalty

  public Deck(GCanvas c, Image img, int x, int y) {
    super(c, null, x, y);
    card_empty = new Card(img, Card.TYPE_SPECIAL, 7);
    //using a special card to make a hole in the deck
    card_hidden = new Card(img, Card.TYPE_NONE, 1 + Integer.parseInt(Settings.getSetting("setting_deck_style", "0")));
    
    draw_three = (Integer.parseInt(Settings.getSetting("setting_draw_three", "0")) == 1);
    
    if (draw_three) {
      free_restacks = 3;
      cards_displayed = new Card[3];
    } else {
      free_restacks = 1;
      cards_displayed = new Card[1];
    }
    
    discard_pile = new Stack(); //always intialise this
  }
  
  /**
   * Used only as a plain holder in shuffle. discard_pile and cards_displayed stay null, so paint
   * and the click methods must not be called on it.
   */
  public Deck() {
    super(null, null, 0, 0);
  }
  
  public void paint(Graphics g, int loc_x, int loc_y) {
    if (empty()) {
      card_empty.setPosition(loc_x + pos_x, loc_y + pos_y);
      card_empty.paint(g);
    } else {
      card_hidden.setPosition(loc_x + pos_x, loc_y + pos_y);
      card_hidden.paint(g);
    }
    // When no card is displayed, the top of the discard pile is drawn instead.
    if (!discard_pile.empty() && (cards_displayed[0] == null)) {
      card_on_stack = (Card)discard_pile.peek();
      card_on_stack.setPosition(loc_x + pos_x + 20, loc_y + pos_y);
      card_on_stack.paint(g);
    } else {
      for (int i = 0; (i < cards_displayed.length) && (cards_displayed[i] != null); i++) {
        // Displayed cards step 9 px to the right, so the third one sits at pos_x + 38.
        cards_displayed[i].setPosition(loc_x + pos_x + 20 + 9 * i, loc_y + pos_y);
        cards_displayed[i].paint(g);
      }
    }
  }
  
  public Card popRandom() {
    if (empty()) return null;
    Card temp;
    // nextInt() % size() lies between -(size - 1) and size - 1, so abs gives a valid index.
    int i = Math.abs(random.nextInt() % size());
    temp = (Card)elementAt(i);
    removeElementAt(i);
    return temp;
  }
  
  public void shuffle() {
    Deck temp_shuffle = new Deck();
    Card temp;
    // keep getting and discarding random card and put on temp_shuffle
    while (true) {
      temp = popRandom(); // get random card out, discarding knowledge of its position
      if (temp == null) break; // until all cards are transferred
      temp_shuffle.addElement(temp); // and put on temp shuffle
    }
    // move them back, again in random order
    while (true) {
      temp = temp_shuffle.popRandom();
      if (temp == null) break;
      addElement(temp);
    }
    //and just in case the garbage does not cleanup
    temp = null;
    temp_shuffle = null;
  }
  
  public boolean havePoint(int x, int y) {
    if (x < pos_x) return false;
    if (y < pos_y) return false;
    if (x > pos_x + 50) return false;
    if (y > pos_y + 28) return false;
    
    return true;
  }
  
  public Card[] clickPoint(int x, int y, Card[] card) {
    // An x from 23 to 30 reaches neither part. The hidden pile turns only when nothing is held.
    if ((x < 23) && (card == null))
      clickHidden();
    if (x > 30)
      return clickDisplayed(card);
    return card;
  }
  
  public Card[] clickDisplayed(Card[] card) {
    if (card == null) {
      int card_top_pos = -1;
      //find the last displayed card
      for (int i = 0; i < cards_displayed.length; i++) {
        if (cards_displayed[cards_displayed.length - 1 - i] != null) {
          card_top_pos = cards_displayed.length - 1 - i;
          break;
        }
      }
      if (card_top_pos != -1) {
        Card[] card_returned = new Card[1];
        card_returned[0] = cards_displayed[card_top_pos];
        card_previously_taken = card_returned[0]; //save for return discard
        cards_displayed[card_top_pos] = null;
        GCanvas.current.last_move = GCanvas.MOVE_FROM_DECK; //taken from the deck, keep track for calculation of score
        return card_returned;
      }
      // With no card displayed, the top of the discard pile is taken instead.
      if (!discard_pile.empty()) {
        Card[] card_returned = new Card[1];
        card_returned[0] = (Card)discard_pile.pop(); //definitely a card
        card_previously_taken = card_returned[0]; //save for return discard
        GCanvas.current.last_move = GCanvas.MOVE_FROM_DECK; //taken from the deck, keep track for calculation of score
        return card_returned;
      }
      if (discard_pile.empty() && (cards_displayed[0] == null)) return card;
    } else {    
      if (card.length != 1) return card;
      // Only the card this deck handed out may come back. It goes into the first free display
      // slot, not onto discard_pile. If every slot is full, it is refused.
      if (card[0] == card_previously_taken) {
        //we have the returning card
        int card_top_pos = -1;
        //put the card into the first free display slot
        for (int i = 0; i < cards_displayed.length; i++) {
          if (cards_displayed[i] == null) {
            card_top_pos = i;
            break;
          }
        }
        if (card_top_pos != -1) {
          cards_displayed[card_top_pos] = card_previously_taken;
          GCanvas.current.last_move = GCanvas.MOVE_NONE; //reset this
          return null; //the method calling this deck forget that card now
        }
      } else return card; //it is about some other stack
    }
    
    return card; //don't know about anything
  }
  
  public void clickHidden() {
    if (empty()) {
      // With an empty deck and no card turned, or only one discarded and none displayed, nothing
      // happens.
      if ((discard_pile.size() <= 1) && (cards_displayed[0] == null)) return;
      //clear the displayed card
      for (int i = 0; (i < cards_displayed.length) && (cards_displayed[i] != null); i++) {
        //discard any
        discard_pile.push(cards_displayed[i]);
        cards_displayed[i] = null;
      }
      //copy back to main stack
      while (!discard_pile.empty())
        push(discard_pile.pop());
      free_restacks--;
      // Each restack beyond the free ones costs 20 (draw three) or 100. In draw-one mode the
      // second restack already costs 100.
      if (free_restacks < 0) {
        if (draw_three)
          GCanvas.current.score -= 20;
        else
          GCanvas.current.score -= 100;
      }
      return;
    }
    //First clear the displayed cards (if any)
    for (int i = 0; i < cards_displayed.length; i++) {
      if (cards_displayed[i] == null) {
        break; //since the yet empty ones would be there towards the end
      }
      //empty this one
      discard_pile.push(cards_displayed[i]);
      cards_displayed[i] = null;
    }
    //Now place new cards(the top 1 or 3) into discarded
    //two issues: 1. there is remaining place for less than
    //            required number of cards.
    //            2. discarded is empty
    for (int i = 0; i < cards_displayed.length; i++) {
      if (empty()) break; //no more to place
      // Up to 1 or 3 cards are turned face up, fewer if the deck runs out.
      cards_displayed[i] = (Card)pop();
      cards_displayed[i].showCard();
    }
  }
}
