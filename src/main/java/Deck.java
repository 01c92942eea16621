// Class to manipulate a deck of cards for card games
public final class Deck
{
	private Card[]		cards		= new Card[52];
	private int			nextCard	= 0;
	
	// Construct an ordered deck
	public Deck()
	{
		nextCard = 0;
		
		// Construct new deck
		
		for( int suit = 0, index = 0; suit < 4; ++suit )
		{
			for( int rank = 0; rank < 13; ++rank )
			{
				cards[index++] = new Card( rank + 1, suit );				
			}
		}
	}


	// Shuffle the deck
	public final void shuffle()
	{
		int			rnd;
		Card[]		shuffled		= new Card[52];
		
		for( int i = 0; i < 52; ++i )
		{
			// Find available card to be shuffled
			for( rnd = GameUtil.randomInt(52); cards[rnd] == null; rnd = GameUtil.randomInt(52) );

			// Add to shuffled deck
			shuffled[i] = new Card( cards[rnd].rank, cards[rnd].suit );
			cards[rnd] = null;
		}
		
		nextCard = 0;
		cards = shuffled;
	}
	
	
	// Draw card from the deck
	public final Card drawCard()
	{
		// If at end of deck, shuffle first
		
		if (nextCard == 52)
		{
			shuffle();
		}
		
		return cards[nextCard++];
	}
	
	
	// Peek at the next card
	public final Card peekCard()
	{
		// If at end of deck, shuffle first, as drawCard does
		
		if (nextCard == 52)
		{
			shuffle();
		}
		
		return cards[nextCard];
	}

}
