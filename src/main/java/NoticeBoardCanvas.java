/*
 * Draws a notice board of three panels laid side by side one screen width apart: town news, a
 * wanted poster with a reward tier, and the pet's age with star-rated stats. keyPressed moves
 * targetX by one screen width, tick slides scrollX toward it with a short overshoot and bounce
 * while bobbing the pointing hands, and drawFrame paints whichever panels overlap the screen at
 * the current scrollX. loadImages must run before resetNews or drawFrame, because both read
 * panelImage. resetNews picks and wraps the news text each time the board is opened, and
 * GameCanvasBase supplies the frame loop and drawing size.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NoticeBoardCanvas
extends GameCanvasBase {
	/**
	 * With lockedView set, targetX starts at this value, and rightward moves are allowed only from
	 * here.
	 */
	private static final int openOffset = -GameUtil.screenWidth;
	/**
	 * With lockedView set, leftward moves are allowed only when targetX equals this value.
	 */
	private static final int farOffset = -(GameUtil.screenWidth * 2);
	private PetSimulation petState;
	/**
	 * Static, so the count is shared by every instance and survives a new canvas being built.
	 */
	private static int panelSteps;
	private Image woodImage;
	private Image panelImage;
	private Image starOnImage;
	private Image starOffImage;
	private Image scrollerImage;
	private Image wantedImage;
	private int tileWidth;
	private int tileHeight;
	private MobilePet pet;
	private Image handLeftImage;
	private Image handRightImage;
	/**
	 * handInset is the hands' distance from the screen edge, and handBob adds an extra 0 to 4
	 * pixel offset that tick swings back and forth.
	 */
	private int handInset;
	private int handBob;
	private boolean handBobbingOut;
	/**
	 * scrollX is the board's current horizontal offset, and targetX is where it is heading: 0
	 * shows news, -width shows the wanted poster and -2*width shows the stats.
	 */
	private int scrollX;
	private int targetX;
	private int scrollSpeed;
	private boolean overshooting;
	private String[] statNames;
	private int[] statValues;
	/**
	 * newsTop is the index of the first wrapped news line shown, and the panel shows at most 10
	 * lines from there.
	 */
	private int newsTop;
	private String[] townNews;
	private String seasonsGreeting;
	private String newYearGreeting;
	private String currentNews;
	private String dateLine;
	private String[] wrappedNews;
	/**
	 * When set, the board opens at openOffset, the left hand on the wanted panel is hidden, and
	 * news paging is disabled.
	 */
	public boolean lockedView;
	public boolean showingHelp;

	static {
		NoticeBoardCanvas.panelSteps = 0;
	}

	public NoticeBoardCanvas(final MobilePet pet, final PetSimulation petState, final int width, final int height) {
		super(width, height);
		this.pet = null;
		this.petState = null;
		this.handInset = 5;
		this.handBob = 0;
		this.handBobbingOut = true;
		this.scrollX = 0;
		this.targetX = 0;
		this.scrollSpeed = 0;
		this.overshooting = false;
		this.statNames = new String[] { "Boredom", "Reputation", "Strength", "Marksmanship" };
		this.statValues = new int[this.statNames.length];
		this.newsTop = 0;
		this.townNews = new String[] { "Howdy Partner! A Federal Bank Express leaves the station at every 10 minutes from the hour and awaits bording for 5 minutes. If you have the Town Key, you can access the Train Station at any time!\n\nBuy a handsome set of six shooters from the General Store if you're find it too darn hard.", "It's rumoured that the Town Mayor is a heavy gambler and will be placing his Town Key as prize for anyone who can beat him at Hi Lo. With the Town Key, everything including the Train Station is open all the time!\n\nYou can find him in the Saloon every Thursday!", "Fed up with being pecked by vultures on her way home, Librarian Lou has some special Vulture Repellent (very handy for the Rowdy Rodeo).\nBeat her at Hi Lo to get a permanent supply.\n\nYou can find her in the Saloon every Friday!", "Find Sheriff Shig in the Saloon every Tuesday and win the Sheriff's badge! With the badge, you can just walk straight passed any guard on the Federal Bank Express train.\n\nBut be warned partner, the Sheriff's a mean son of a gun at Hi Lo!", "Giddy Up! As part of the weekly Rodeo promotion, Rodeo Rob has a special Rodeo Membership card up for grabs at the Saloon. This will let you ride the Rodeo at anytime.Anyone that beats him 5 rounds at Hi Lo is the winner.\n\nMeet him at the Saloon every Monday!", "Blacksmith Babu is hard at work again! This time year he's finished his patent pending Armour. Townsfolk say Colonel Havoc wants it for his troops.\nThere's one up for grabs in the Saloon, find Blacksmith Babu there every Saturday!", "Reach for the sky, partner! Gunsmith Gary is back in town, and boy is he on a winning streak!\n\nUnbeaten at Hi Lo, he's challenged any townsfolk to meet him at the Saloon on Sunday afternoon.\n\nThe winner gets his famous \"one shot kills\" Golden Bullets!", "Top O'da mornin to ya! John O'Reilly is giving up his Hi Lo winning streak and offering his rare Lucky Charm, to anyone who beats him.\n\nWith the luck of the Irish at your side, just press the star key during Hi Lo to find out what the next card will be. It can only be used 3 time though.\n\nFind him in the Saloon every Sunday afternoon, he's no yella belly!", "Come on down to the General Store, we got everything and anything at bargain prices!\n\nRanging from guns and ammo, carrots for your horse, and just imported Whiskey to the hard to get Lucky Charm (as used by Hi Lo champion John O'Reilly).\n\nFor those High Reputation customers, a discount is available.", "If you catch Pedro sleeping, he's probably bored. Play some of the games, or buy some items.\n\nItems that can reduce Pedro's boredom are Whiskey, Rootin Tootin Chillis and Fire Water.", "Howdy Partner! Welcome to Dawsons Beak!\n\nThis is the notice board in the Sheriff's Office, which will show Pedro's stats and wanted value.\n\nUse the town map to walk around to the games, you can choose from Rowdy Rodeo, Train Robbery and Hi Lo Pedro. Look out for bags of money scattered around town.\n\nCheck back here for tips for each game, time table for the trains and which opponents are currently in the Hi Lo Game.\n\nGo to the Town Hall to change the games settings and view help.\nYou can buy items in the General Store or win special items in the Saloon. All your items are held in your trusty Saddle Bag on your horse near the Town Hall." } ;
		this.seasonsGreeting = "Season's Greetings from everyone at\nTumbleweed Games Co";
		this.newYearGreeting = "Happy New Year from everyone at\nTumbleweed Games Co";
		this.currentNews = "";
		this.dateLine = "";
		this.wrappedNews = null;
		this.lockedView = false;
		this.showingHelp = false;
		this.pet = pet;
		this.petState = petState;
	}

	/**
	 * Stores the wood tile size used by the background loop and builds the first date line, so it
	 * must run before the first drawFrame.
	 */
	public final void loadImages() {
		this.woodImage = GameUtil.loadImage("/notice/wood.png");
		this.panelImage = GameUtil.loadImage("/panel_large.png");
		this.starOnImage = GameUtil.loadImage("/notice/star_on.png");
		this.starOffImage = GameUtil.loadImage("/notice/star_off.png");
		this.scrollerImage = GameUtil.loadImage("/notice/scroller.png");
		this.wantedImage = GameUtil.loadImage("/notice/wanted_pedro.png");
		this.handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
		this.handRightImage = GameUtil.loadImage("/notice/hand_r.png");
		this.tileWidth = this.woodImage.getWidth();
		this.tileHeight = this.woodImage.getHeight();
		this.dateLine = this.buildDateLine();
	}

	/**
	 * Clears the wrapped news along with the images, so resetNews and loadImages must both run
	 * again before this canvas is drawn.
	 */
	public final void releaseImages() {
		this.panelImage = null;
		this.woodImage = null;
		this.starOffImage = null;
		this.starOnImage = null;
		this.scrollerImage = null;
		this.wrappedNews = null;
		this.wantedImage = null;
		this.handRightImage = null;
		this.handLeftImage = null;
		System.gc();
		GameUtil.log("~NoticeBoardCanvas purged");
	}

	/**
	 * Resets scrolling, the hands and the paging, then chooses the text. A random entry comes
	 * first, the two calendar checks can override it, and showingHelp overrides everything with
	 * the last entry.
	 */
	public final void resetNews() {
		this.newsTop = 0;
		this.scrollX = (this.targetX = 0);
		this.scrollSpeed = 0;
		if (this.lockedView) {
			final int openOffset = NoticeBoardCanvas.openOffset;
			this.scrollX = openOffset;
			this.targetX = openOffset;
		}
		this.handInset = 1;
		this.handBob = 0;
		this.handBobbingOut = true;
		this.currentNews = this.townNews[GameUtil.randomInt(this.townNews.length - 1)];
		if (PetSimulation.getDayOfMonth() == 25 && PetSimulation.getMonth() == 12) {
			this.currentNews = this.seasonsGreeting;
		}
		else if (PetSimulation.getDayOfMonth() == 1 && PetSimulation.getMonth() == 1) {
			this.currentNews = this.newYearGreeting;
		}
		if (this.showingHelp) {
			this.currentNews = this.townNews[this.townNews.length - 1];
		}
		// The wrap width leaves 15 pixels on each side, matching the x + 15 margin used when the
		// lines are drawn.
		this.wrappedNews = GameUtil.smallFont.wrapText(this.currentNews, this.panelImage.getWidth() - 30);
	}

	@Override
	public final void drawFrame(final Graphics graphics, final int areaWidth, final int areaHeight) {
		// Tiles the wood down the screen, starting each row one tile left of scrollX so the left
		// edge stays covered while the board slides. Tiles that lie fully off screen are skipped.
		int tileY = 0;
		while (tileY < areaHeight) {
			int tileX = this.scrollX - this.tileWidth;
			while (tileX < areaWidth) {
				if (tileX < areaWidth && tileX + this.tileWidth > 0) {
					graphics.drawImage(this.woodImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
				}
				tileX += this.tileWidth;
			}
			tileY += this.tileHeight;
		}
		// Subtraction binds before the shift, so this centres the panel. For example, a 240-wide
		// screen and a 200-wide panel give 20.
		final int panelX = areaWidth - this.panelImage.getWidth() >> 1;
		final int panelY = areaHeight - this.panelImage.getHeight() >> 1;
		// Each panel sits one screen width further right, and each is drawn only if some part of
		// it overlaps the screen.
		final int townX = this.scrollX + panelX;
		final int wantedX = this.scrollX + areaWidth + panelX;
		final int statsX = this.scrollX + areaWidth * 2 + panelX;
		if (townX < areaWidth && townX + this.panelImage.getWidth() > 0) {
			int titleY = panelY + 12;
			graphics.drawImage(this.panelImage, townX, panelY, Graphics.TOP | Graphics.LEFT);
			GameUtil.titleFont.drawString(graphics, "Town News", townX + (this.panelImage.getWidth() - GameUtil.titleFont.stringWidth("Town News") >> 1), titleY);
			int textY = titleY + (GameUtil.titleFont.lineHeight + 4);
			GameUtil.smallFont.drawString(graphics, this.dateLine, townX + (this.panelImage.getWidth() - GameUtil.smallFont.stringWidth(this.dateLine) >> 1), textY);
			textY += GameUtil.smallFont.lineHeight + 5;
			// The news lines are hidden while the board is sliding and appear only once it has
			// settled on its target.
			if (this.scrollX == this.targetX) {
				for (int line = 0; line < 10; ++line) {
					if (this.newsTop + line < this.wrappedNews.length) {
						GameUtil.smallFont.drawString(graphics, this.wrappedNews[this.newsTop + line], townX + 15, textY + line * GameUtil.smallFont.lineHeight);
					}
				}
			}
			// The scroll track and thumb are shown only when the text is longer than the 10
			// visible lines.
			if (this.wrappedNews.length > 10) {
				graphics.setColor(0xffffff);
				graphics.fillRect(townX + this.panelImage.getWidth() - 12, panelY + 42, 3, 140);
				graphics.setColor(0);
				graphics.drawRect(townX + this.panelImage.getWidth() - 12, panelY + 42, 2, 140);
				// scroller position in fixed point (x10000) over the scrollable lines
				final int scrollerHeight = 137 - this.scrollerImage.getHeight();
				// For example, 20 lines and a thumb travel of 117 give 117*10000/10 = 117000, and
				// at newsTop 5 that is 585000/10000 = 58 pixels.
				int thumbOffset = scrollerHeight * 10000 / (this.wrappedNews.length - 10) * this.newsTop / 10000;
				// On the last page the thumb is pinned to the bottom, because the integer division
				// can leave it a pixel or so short.
				if (this.wrappedNews.length - this.newsTop <= 10) {
					thumbOffset = scrollerHeight;
				}
				graphics.drawImage(this.scrollerImage, townX + this.panelImage.getWidth() - 14, panelY + 44 + thumbOffset, Graphics.TOP | Graphics.LEFT);
			}
			// A right-pointing hand is drawn because the wanted panel lies to the right.
			graphics.drawImage(this.handRightImage, areaWidth - this.handInset - this.handRightImage.getWidth() - this.handBob, areaHeight >> 1, Graphics.TOP | Graphics.LEFT);
		}
		if (wantedX < areaWidth && wantedX + this.panelImage.getWidth() > 0) {
			int titleY = panelY;
			graphics.drawImage(this.panelImage, wantedX, panelY, Graphics.TOP | Graphics.LEFT);
			titleY += 12;
			GameUtil.titleFont.drawString(graphics, "WANTED", wantedX + (this.panelImage.getWidth() - GameUtil.titleFont.stringWidth("WANTED") >> 1), titleY);
			int imageY = titleY + (GameUtil.titleFont.lineHeight + 3);
			graphics.drawImage(this.wantedImage, wantedX + (this.panelImage.getWidth() - this.wantedImage.getWidth() >> 1), imageY, Graphics.TOP | Graphics.LEFT);
			// The level is read on a 0 to 100 scale. The chain picks the first band it fits, and a
			// level above 100 keeps the initial title with a reward of 0.
			final int wantedLevel = this.petState.getWantedPercent(100);
			int rewardCash = 0;
			String rankName = "Yellow Belly";
			if (wantedLevel <= 10) {
				rankName = "Yellow Belly";
				rewardCash = 10;
			}
			else if (wantedLevel <= 20) {
				rankName = "Thief";
				rewardCash = 100;
			}
			else if (wantedLevel <= 30) {
				rankName = "Gringo";
				rewardCash = 1000;
			}
			else if (wantedLevel <= 50) {
				rankName = "Outlaw";
				rewardCash = 10000;
			}
			else if (wantedLevel <= 70) {
				rankName = "Desperado";
				rewardCash = 100000;
			}
			else if (wantedLevel  <= 100) {
				rankName = "BANDIT!";
				rewardCash = 1000000;
			}
			final int rewardY = imageY + this.wantedImage.getHeight();
			GameUtil.titleFont.drawString(graphics, "REWARD", wantedX + (this.panelImage.getWidth() - GameUtil.titleFont.stringWidth("REWARD") >> 1), rewardY);
			final int cashY = rewardY + GameUtil.titleFont.lineHeight;
			GameUtil.titleFont.drawString(graphics, "$" + rewardCash, wantedX + (this.panelImage.getWidth() - GameUtil.titleFont.stringWidth("$" + rewardCash) >> 1), cashY);
			GameUtil.smallFont.drawString(graphics, rankName, wantedX + (this.panelImage.getWidth() - GameUtil.smallFont.stringWidth(rankName) >> 1), cashY + (GameUtil.titleFont.lineHeight + 1));
			// Outside the locked view, the left hand points back to the news panel.
			if (!this.lockedView) {
				graphics.drawImage(this.handLeftImage, this.handInset + this.handBob, areaHeight >> 1, Graphics.TOP | Graphics.LEFT);
			}
			graphics.drawImage(this.handRightImage, areaWidth - this.handInset - this.handRightImage.getWidth() - this.handBob, areaHeight >> 1, Graphics.TOP | Graphics.LEFT);
		}
		if (statsX < areaWidth && statsX + this.panelImage.getWidth() > 0) {
			graphics.drawImage(this.panelImage, statsX, panelY, Graphics.TOP | Graphics.LEFT);
			int textY = panelY + 30;
			final String petAgeText = this.petState.getAgeDescription();
			GameUtil.smallFont.drawString(graphics, "Age: " + petAgeText, statsX + (this.panelImage.getWidth() - GameUtil.smallFont.stringWidth("Age: " + petAgeText) >> 1), textY);
			textY += GameUtil.smallFont.lineHeight + 1;
			// The stat values are read again every frame, each scaled to 0 to 7 so that it matches
			// the seven stars drawn per row.
			for (int statIndex = 0; statIndex < this.statNames.length; ++statIndex) {
				GameUtil.smallFont.drawString(graphics, this.statNames[statIndex], statsX + (this.panelImage.getWidth() - GameUtil.smallFont.stringWidth(this.statNames[statIndex]) >> 1), textY);
				final int starsY = textY + (GameUtil.smallFont.lineHeight + 1);
				switch (statIndex) {
					case 0: {
						this.statValues[statIndex] = this.petState.getBoredomPercent(7);
						break;
					}
					case 1: {
						this.statValues[statIndex] = this.petState.getReputationPercent(7);
						break;
					}
					case 2: {
						this.statValues[statIndex] = this.petState.getStrengthPercent(7);
						break;
					}
					case 3: {
						this.statValues[statIndex] = this.petState.getMarksmanshipPercent(7);
						break;
					}
				}
				// The value 91 is seven stars at a 13-pixel pitch, so starRowX centres the star row
				// in the panel.
				final int starRowX = this.panelImage.getWidth() - 91 >> 1;
				for (int star = 0; star < 7; ++star) {
					if (star < this.statValues[statIndex]) {
						graphics.drawImage(this.starOnImage, statsX + starRowX + 13 * star, starsY, Graphics.TOP | Graphics.LEFT);
					}
					else {
						graphics.drawImage(this.starOffImage, statsX + starRowX + 13 * star, starsY, Graphics.TOP | Graphics.LEFT);
					}
				}
				textY = starsY + (this.starOffImage.getHeight() + 11);
			}
			graphics.drawImage(this.handLeftImage, this.handInset + this.handBob, areaHeight >> 1, Graphics.TOP | Graphics.LEFT);
		}
		GameUtil.drawOverlay(graphics, GameUtil.overlayImage, this);
	}

	/**
	 * Builds the day name followed by day/month/year, with no zero padding.
	 */
	private String buildDateLine() {
		String screenDateLabel = "";
		screenDateLabel = screenDateLabel + PetSimulation.getDayName() + " ";
		screenDateLabel = screenDateLabel + Integer.toString(PetSimulation.getDayOfMonth()) + "/";
		screenDateLabel = screenDateLabel + Integer.toString(PetSimulation.getMonth()) + "/";
		screenDateLabel = screenDateLabel + Integer.toString(PetSimulation.getYear());
		return screenDateLabel;
	}

	@Override
	public final void tick(final int ticks) {
		// Speed grows by 2 each tick in its current direction, with a magnitude of at least 4.
		// Once the board is past the target by 4 pixels, the speed flips and the next pass that
		// reaches the target snaps onto it. After landing, speed is left at -4, but nothing moves
		// because scrollX equals targetX, and keyPressed sets ±20 before the next slide.
		if (this.targetX != this.scrollX) {
			// slide past the target by a few pixels, then bounce back onto it
			this.scrollX += this.scrollSpeed;
			if (!this.overshooting) {
				if ((this.scrollSpeed > 0 && this.scrollX >= this.targetX + 4) || (this.scrollSpeed < 0 && this.scrollX <= this.targetX - 4)) {
					this.scrollSpeed *= -1;
					this.overshooting = true;
				}
			}
			else if ((this.scrollSpeed > 0 && this.scrollX >= this.targetX) || (this.scrollSpeed < 0 && this.scrollX <= this.targetX)) {
				this.scrollX = this.targetX;
				this.scrollSpeed = 0;
				this.overshooting = false;
			}
			if (this.scrollSpeed > 0) {
				this.scrollSpeed += 2;
				if (this.scrollSpeed < 4) {
					this.scrollSpeed = 4;
				}
			}
			else {
				this.scrollSpeed -= 2;
				if (this.scrollSpeed > -4) {
					this.scrollSpeed = -4;
				}
			}
		}
		// Swings handBob 0, 1, 2, 3, 4, 3, 2, 1, 0 and repeats.
		if (this.handBobbingOut) {
			++this.handBob;
			if (this.handBob == 4) {
				this.handBobbingOut = false;
			}
		}
		else {
			--this.handBob;
			if (this.handBob == 0) {
				this.handBobbingOut = true;
			}
		}
		// Frame 0 and every 9000th frame rebuild the date line, so it stays current if the day
		// changes while the board is open.
		if (ticks % 9000 == 0) {
			this.dateLine = this.buildDateLine();
		}
	}

	@Override
	public final void keyPressed(final int triggeredKey) {
		// The back key clears showingHelp first, so the next resetNews picks normal news again.
		if (GameUtil.isBackKey(triggeredKey)) {
			if (this.showingHelp) {
				this.showingHelp = false;
			}
			this.pet.showMap();
			return;
		}
		final int gameAction = this.getGameAction(triggeredKey);
		// LEFT and RIGHT each set a speed of ±20 toward the new target and clear overshooting, so
		// tick starts a fresh slide.
		if (gameAction == Canvas.LEFT) {
			if (this.lockedView) {
				if (this.targetX == NoticeBoardCanvas.farOffset) {
					this.scrollSpeed = 20;
					this.targetX += this.getWidth();
					this.overshooting = false;
				}
				return;
			}
			// The news panel at 0 is the leftmost stop.
			if (this.targetX >= 0) {
				return;
			}
			this.scrollSpeed = 20;
			this.targetX += this.getWidth();
			this.overshooting = false;
			if (NoticeBoardCanvas.panelSteps != 0) {
				--NoticeBoardCanvas.panelSteps;
			}
			return;
		}
		else if (gameAction == Canvas.RIGHT) {
			if (this.lockedView) {
				if (this.targetX == NoticeBoardCanvas.openOffset) {
					this.scrollSpeed = -20;
					this.targetX -= this.getWidth();
					this.overshooting = false;
				}
				return;
			}
			// The stats panel at -2*width is the rightmost stop.
			if (this.targetX <= -(2 * this.getWidth())) {
				return;
			}
			this.scrollSpeed = -20;
			this.targetX -= this.getWidth();
			this.overshooting = false;
			if (NoticeBoardCanvas.panelSteps == NoticeBoardCanvas.farOffset) {
				return;
			}
			++NoticeBoardCanvas.panelSteps;
			return;
		}
		else if (gameAction != Canvas.UP) {
			if (gameAction == Canvas.DOWN) {
				// DOWN pages only on the settled news panel and only while more than 10 lines remain
				// below newsTop.
				if (!this.lockedView && this.scrollX == 0 && this.wrappedNews.length - this.newsTop > 10) {
					++this.newsTop;
				}
			}
			else if (gameAction == Canvas.FIRE) {
				// FIRE only prints the current target to the console.
				System.out.println("xoTarget: " + this.targetX);
			}
			return;
		}
		// UP pages back one line as long as the text is not already at the top.
		if (!this.lockedView && this.scrollX == 0 && this.newsTop > 0) {
			--this.newsTop;
		}
	}
}
