import javax.microedition.lcdui.Graphics;

/**
 * Only the top card is drawn, and only one card's area responds to clicks.
 */
public class CollectionStack extends CardStack {

  public CollectionStack(GCanvas c, Card card_empty, int x, int y) {
    super(c, card_empty, x, y);
  }
  
  public void paint(Graphics g, int loc_x, int loc_y) {
    if (empty()) {
      if (stack_empty_card != null) {
        stack_empty_card.setPosition(loc_x + pos_x, loc_y + pos_y);
        stack_empty_card.paint(g);
      }
    } else {
      Card temp_card = (Card)lastElement();
      temp_card.setPosition(loc_x + pos_x, loc_y + pos_y);
      temp_card.paint(g);
    }
  }
  
  public boolean havePoint(int x, int y) {
    //only the area of a single card counts
    if (x < pos_x) return false;
    if (y < pos_y) return false;
    if (x > pos_x + 13) return false;
    if (y > pos_y + 28) return false;
    
    return true;
  }

  public Card[] clickPoint(int x, int y, Card[] card) {
    if (card != null) {
      // Groups are refused and returned unchanged.
      if (card.length != 1)
        return card;
      //cannot place more than one
      if (empty()) {
        // An empty stack accepts only an ace.
        if (card[0].value == 1) {
          //no score for putting back a card taken from a collection stack
          if (GCanvas.current.last_move != GCanvas.MOVE_FROM_TOP)
            GCanvas.current.score += 10;
          GCanvas.current.last_move = GCanvas.MOVE_NONE;
          push(card[0]);
          canvas.clear_undo(); //the card now belongs here, so no stack takes it back unchecked
          card = null;
        }
      } else {
        Card top_card = (Card)lastElement();
        // A card must match the top card's suit and be one rank higher.
        if (top_card.type == card[0].type) {
          if (card[0].value == (top_card.value + 1)) {
            //make move
            if (GCanvas.current.last_move != GCanvas.MOVE_FROM_TOP)
              GCanvas.current.score += 10;
            GCanvas.current.last_move = GCanvas.MOVE_NONE;
            push(card[0]);
            canvas.clear_undo();
            card = null;
          }
        }
      }
    } else {
      if (!empty()) {
        card = new Card[1];
        card[0] = (Card)pop();
        // Marks the card so that dropping it on a CardStack costs 15.
        GCanvas.current.last_move = GCanvas.MOVE_FROM_TOP; //record for score calculation
      }
    }
    // null means the card was accepted. The same array back means it was refused.
    return card;
  }
  
}
