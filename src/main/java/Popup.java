// A short message or pickup shown at a spot on screen; it rises and fades as timer counts down
public final class Popup
{
	public int	x;
	public int	y;
	public int	kind;
	public int	id;
	public int	timer	= 7;

	public Popup( int x, int y, int kind, int id )
	{
		this.x		= x;
		this.y		= y;
		this.kind	= kind;
		this.id		= id;
	}
}
