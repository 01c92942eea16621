// Class to define a standard playing card
public final class Card
{
	public static final String RANK_LABELS[] = {
		"N/A", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"
	};

	public int		rank		= 0;
	public int		suit		= 0;
	
	
	// Construct a new card
	public Card( int rank, int suit )
	{
		this.rank = rank;
		this.suit = suit;
	}
	
	
	// Convert card to text string
	public final String toString()
	{
		String text = RANK_LABELS[rank];
		
		switch(suit)
		{
		case 0:		text += 'c';	break;
		case 1:		text += 'd';	break;
		case 2:		text += 'h';	break;
		case 3:		text += 's';	break;
		}
		
		return text;
	}
	

	// Return whether rank matches
	public final boolean isSameRank( Card c )
	{
		if (rank == c.rank)
			return true;
		else
			return false;
	}
	
	
	// Return whether rank of this card is lower than the given card
	public final boolean isLower( Card c )
	{
		if ( rankValue() < c.rankValue() )
			return true;
		else
			return false;
	}


	// Return whether the rank of this card is higher than the given card
	public final boolean isHigher( Card c )
	{
		if ( rankValue() > c.rankValue() )
			return true;
		else
			return false;
	}
	
	
	// Return a copy of this card
	public final Card copy()
	{
		return new Card( rank, suit );
	}
	
	// Value of associated rank
	private int rankValue()
	{
		if (rank == 1)
			return 14;
		else
			return rank;
	}

}
