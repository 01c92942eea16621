import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends GameCanvas
// ===**************** Variables ****************===
{
	private String resourceName = "";
	private int frameIndex = 0, frameCount = 0, frameWidth = 0, frameHeight = 0;
	private int offsetX = 0, offsetY = 0;
	private Image image = null;
	public int backgroundColor = 0xffffff;
	private MobilePet owner = null;

// ===**************** Methods ****************
	//Creates an animated sprite from a horizontal strip of animation frames
	public AnimatedSprite(String avatarResourceName, int animationFrameCount, MobilePet owner, int width, int height)
	{
		super(width, height);

		//Save owning app
		if (owner != null)
		{
			this.owner = owner;
		}

		//Store the resource name until the image is loaded
		resourceName = avatarResourceName;
		frameCount = animationFrameCount;
	}

	//Load the image from resources and center a frame on the canvas
	public final void load()
	{
		image = GameUtil.loadImage(resourceName);
		frameWidth = image.getWidth() / frameCount;
		frameHeight = image.getHeight();
		offsetX = (getWidth() - frameWidth) / 2;
		offsetY = (getHeight() - frameHeight) / 2;
	}//load

	public final void paintContent(Graphics g, int w, int h)
	{
		//Clear the canvas with the background color
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (image != null)
		{
			//Set a clip region
			g.setClip(offsetX, offsetY, frameWidth, frameHeight);

			//Draw the selected frame
			g.drawImage(image, offsetX - frameWidth * frameIndex, offsetY, Graphics.TOP | Graphics.LEFT);
		}
	}//paint

	public final void updateFrame(int frameCounter)
	{
		frameIndex++;
		if (frameIndex == frameCount)
		{
			frameIndex = 0;
		}
	}

	//Respond to key events by notifying the owner
	public final void keyPressed(int keyCode)
	{
		if (owner != null)
		{
			owner.onSplashKey(this);
		}
	}//keyPressed
}//class:AnimatedSprite
