import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * Index 0 is the bottom card and lastElement() is the top. Each card is drawn 8 px lower than the
 * one beneath it.
 */
public class CardStack extends Stack {
  public final int pos_x;      // location on canvas of first card
  public final int pos_y;      // in the stack
  public final Card stack_empty_card; //the card to be shown when the stack is empty
  public Card card_previously_taken; // for keeping the memory of which card was taken,
  // to be used in clickPoint of deck
  public GCanvas canvas; //for clearing the card_undo feature

  public CardStack(GCanvas c, Card card_empty, int x, int y) {
    super();
    pos_x = x;
    pos_y = y;
    canvas = c;
    stack_empty_card = card_empty;
  }
  
  public void paint(Graphics g, int loc_x, int loc_y) {
    if (empty()) {
      if (stack_empty_card != null) {
        stack_empty_card.setPosition(loc_x + pos_x, loc_y + pos_y);
        stack_empty_card.paint(g);
      }
    } else {
      for (int i = 0; i < size(); i++) {
        Card temp_card = (Card)elementAt(i);
        // For example, the fourth card (i = 3) is drawn at pos_y + 24.
        temp_card.setPosition(loc_x + pos_x, loc_y + pos_y + (8 * i));
        temp_card.paint(g);
      }
    }
  }
  
  public void showTopCard() {
    if (empty()) return;
    ((Card)lastElement()).showCard();
  }
  
  public boolean havePoint(int x, int y) {
    if (x < pos_x) return false;
    if (y < pos_y) return false;
    if (x > pos_x + 13) return false;
    // The area reaches the bottom edge of the top card, so 3 cards give pos_y + 44. When empty,
    // size() - 1 is -1 and the limit is pos_y + 20.
    if (y > pos_y + 28 + 8 * (size() - 1)) return false;
    
    return true;
  }
  
  public Card[] clickPoint(int x, int y, Card[] card) {
    //clicked at point x, y and asked to accept card(s)
    if (card != null) {
      // A group coming straight back to the stack it was taken from is matched by the identity of
      // its first card. It is pushed back with no rule check and no score change.
      if (card_previously_taken == card[0]) {
        //this card is returning from the card that we took earlier
        for (int i = 0; i < card.length; i++)
          push(card[i]);
        card_previously_taken = null;
        return null; //done pushing this back
      }
    }
    
    if (empty()) {
      if (card == null) //nothing selected
        return card;
      //put only a king in an empty stack
      //card[0] is the card that lands at the bottom of this stack
      if (card[0].value == 13) {
        for (int i = 0; i < card.length; i++) //push card one at a time
          push(card[i]);
        //the cards now belong here, so no stack takes them back unchecked
        canvas.clear_undo();
        //adjust the score depending on where the cards came from
        switch (GCanvas.current.last_move) {
          case GCanvas.MOVE_FROM_TOP: //taken from a collection stack
            GCanvas.current.score -= 15;
            GCanvas.current.last_move = GCanvas.MOVE_NONE; //reset this
            break;
          case GCanvas.MOVE_FROM_DECK: //taken from the deck
            GCanvas.current.score += 5;
            GCanvas.current.last_move = GCanvas.MOVE_NONE; //reset this
            break;
          default:
            break;
        }
        return null; //and finished
      } else {
        // nothing can be placed here
        return card;
      }
    }
    //if we come to this point, stack is not empty
    Card top_card = (Card)lastElement(); //of this stack
    if (card == null) {
      //click to take cards
      if (top_card.hidden) {
        //flip this card
        GCanvas.current.score += 5;
        // Turning up a hidden top card scores 5 and uses up the click without taking anything.
        top_card.showCard();
        card_previously_taken = null; //to avoid the false positive for next draw after draw of top card
        return null;
      } else {
        // Row of the clicked card; for example, y - pos_y = 19 gives index 2. It is clamped to
        // 0..size()-1, so clicks low on the top card still pick the top card.
        int first_taken = (y - pos_y) / 8;
        //consider taking this card and below
        if (first_taken < 0)
          first_taken = 0;
        if (first_taken > size() - 1)
          first_taken = size() - 1;
        //do not take a hidden card
        for (int i = 0; i < (size() - first_taken); i++) {
          Card temp = (Card)elementAt(size() - 1 - i);
          if (temp.hidden) return null; 
        }
        
        //take from this stack, create new stack
        Card[] new_card = new Card[size() - first_taken];
        //take one at a time, last one last
        for (int i = 0; i < new_card.length; i++) {
          //insert in reverse 
          //top of stack is at end of new_card
          new_card[new_card.length - 1 - i] = (Card)pop();
        }
        //forget the undo, can't undo right here
        canvas.clear_undo();
        //save this card in case the user changes their mind
        card_previously_taken = new_card[0];
        return new_card;
      }
    } else {
      //click to release cards
      //scan for validity using colors; a face-down top card takes nothing
      if (!top_card.hidden && (top_card.color != card[0].color)) {
        if (card[0].value == (top_card.value - 1)) {
          //make the move
        } else {
          //do nothing
          return card;
        }
      } else {
        //do nothing
        return card;
      }
      //move stuff onto this stack
      //adjust the score depending on where the cards came from
      switch (GCanvas.current.last_move) {
        case GCanvas.MOVE_FROM_TOP: //taken from a collection stack
          GCanvas.current.score -= 15;
          break;
        case GCanvas.MOVE_FROM_DECK: //taken from the deck
          GCanvas.current.score += 5;
          break;
        default:
          break;
      }
      // Unlike the empty-stack case, last_move is always cleared here.
      GCanvas.current.last_move = GCanvas.MOVE_NONE; //reset this
      for (int i = 0; i < card.length; i++)
        push(card[i]);
      canvas.clear_undo(); //as for a king above
      return null;
    }
  }
    
}
