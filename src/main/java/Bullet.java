// A bullet in flight: it moves speed pixels a frame along x
public final class Bullet
{
	public int		x;
	public int		y;
	public int		speed;
	public int		width;
	public int		height;
	public boolean	fromPlayer;
	public boolean	high;

	public Bullet( int x, int y, int speed, boolean fromPlayer, int width, int height, boolean high )
	{
		this.x			= x;
		this.y			= y;
		this.speed		= speed;
		this.fromPlayer	= fromPlayer;
		this.width		= width;
		this.height		= height;
		this.high		= high;
	}
}
