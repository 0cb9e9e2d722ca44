/*
 * Mutable holder for a card's id and its product and image URLs, which start as a placeholder id
 * and fixed default URLs. CardVisibility lists the hidden and showing states.
 */
package app.playback;

/**
 * Status of a card with product and image URLs.
 */

public class CardStatus {

  public String id;
  public String productUrl;
  public String imageUrl;

  public static enum CardVisibility {
    HIDDEN,
    SHOWING;

    /**
     * Builds a new array on every call, so callers may modify it freely.
     */
    public static CardVisibility[] all() {
      return new CardVisibility[]{
          HIDDEN, SHOWING
      };
    }
  }

  public CardStatus() {
    id = "UNKNOWN";
    productUrl = "http://www.amazon.com/Veuve-Clicquot-Yellow-Label-Champagne/dp/B00LCIU7DE/ref=sr_1_1?ie=UTF8&qid=1430848282&sr=8-1&keywords=champagne";
    imageUrl = "http://greatwinenews.com/vineyard/uploads/2012/11/2010_J-bottle-montage_300dpi-1.jpg";
  }

  @Override
  public String toString() {
    return "[CardStatus Id = " + id + "]";
  }

}
