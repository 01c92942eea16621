/*
 * Runs a higher-lower-same card game against a dealer as a state machine held in state. keyPressed
 * moves between screens on player input, tick advances timed animations and settles each round,
 * and drawFrame paints whatever screen state names. A bet is taken from cash when placed; each
 * correct guess doubles the payout, a wrong one resets the streak to zero, and reaching the
 * dealer's roundsToWin target awards a prize item. All three paths share the cash, deck, card,
 * timer and image fields, so startGame must run before play, and loadGameImages must run before
 * any card screen is drawn.
 */
import java.util.Calendar;
import javax.microedition.lcdui.Canvas;

public final class HiLoCanvas extends GameCanvasBase{
	/**
	 * Row order matches the OPPONENT_ constants below: column 0 is the dealer's name and column 1
	 * the prize name. This table is never written, so startGame can restore a prize that
	 * activeOpponents replaced with "Money Bag".
	 */
	private static final String[][] opponentPrizes =
	{
		{"Maverick Joe",	"Money Bag"},       //MAVERICK  0
		{"Blacksmith Babu", "Armour"},          //BLACKSMITH 1
		{"Rodeo Rob", 		"Rodeo Membership"},//RODEO 2
		{"Sheriff Shig", 	"Sheriff's Badge"}, //SHERIFF 3
		{"Bar Tender Alex", "Whiskey"},         //STAGE 4
		{"Town Mayor Kay", 	"Town Key"},        //MAYOR 5
		{"Gunsmith Gary", 	"Golden Bullets"}, //GUNSMITH  6
		{"John O'Reilly", 	"Lucky Charm"},     //JOHN 7
		{"Librarian Lou", 	"Vulture Repellent"}  //LIBRARIAN 8
	};
		
	/**
	 * A working copy: each game sets its dealer's prize back from opponentPrizes before any
	 * substitution.
	 */
	private static String[][] activeOpponents = 
	{
		{"Maverick Joe",	"Money Bag"},       //MAVERICK  0
		{"Blacksmith Babu", "Armour"},          //BLACKSMITH 1
		{"Rodeo Rob", 		"Rodeo Membership"},//RODEO 2
		{"Sheriff Shig", 	"Sheriff's Badge"}, //SHERIFF 3
		{"Bar Tender Alex", "Whiskey"},         //STAGE 4
		{"Town Mayor Kay", 	"Town Key"},        //MAYOR 5
		{"Gunsmith Gary", 	"Golden Bullets"}, //GUNSMITH  6
		{"John O'Reilly", 	"Lucky Charm"},     //JOHN 7
		{"Librarian Lou", 	"Vulture Repellent"}  //LIBRARIAN 8
	};

	/**
	 * Row indices into opponentPrizes, activeOpponents and roundsToWin; startGame picks one from
	 * the day of the week.
	 */
	private static final int OPPONENT_MAVERICK = 	0;
	private static final int OPPONENT_BLACKSMITH = 	1;
	private static final int OPPONENT_RODEO = 		2;
	private static final int OPPONENT_SHERIFF = 	3;
	private static final int OPPONENT_STAGE = 		4;
	private static final int OPPONENT_MAYOR = 		5;
	private static final int OPPONENT_GUNSMITH = 	6;
	private static final int OPPONENT_JOHN = 		7;
	private static final int OPPONENT_LIBRARIAN = 	8;

	/**
	 * When true, startGame grants the charm with 7 uses, the number keys pick the dealer on the
	 * intro screen, and extra logging is printed.
	 */
	private boolean debugMode = false;
	/**
	 * Correct guesses in a row needed to beat each dealer, indexed by opponentIndex; for example,
	 * the Sheriff (index 3) needs 7.
	 */
	private static final int roundsToWin[] = {5,5,5,7,6,6,7,7,7};
	private int opponentIndex = 0;
	private MobilePet mobilePet = null;
	private PetSimulation playerData = null;

	/**
	 * Screen and phase values for state; drawFrame, tick and keyPressed each branch on them.
	 */
	private static final int GAME_INTRO = 			0;
	private static final int PLACING_BET = 			1;
	private static final int SHOW_NEXT_CARD = 		2;
	private static final int SHOW_RESULT = 			3;
	private static final int SLIDE_CARD = 			4;
	private static final int SELECT_ACTION = 		5;
	private static final int YOU_WIN =				6;
	private static final int REVEAL_FIRST_CARD = 	7;
	private static final int OUT_TA_CASH = 			8;
	private static final int SHOW_WINNINGS = 		9;
	private static final int SHOW_OPPONENT = 		10;
	private static final int BEAT_DEALER = 			11;
	
	/**
	 * Current screen; startGame sets it to GAME_INTRO or OUT_TA_CASH before any play.
	 */
	private int state = PLACING_BET;
	
	/**
	 * Pixel width of each rank's label in numsImage, indexed by rank 1-13; rank 10 needs 9 px and
	 * the rest 5 px. Index 0 is unused.
	 */
	private static final int labelWidths[] = {0,5,5,5,5,5,5,5,5,5,9,5,5,5};
	/**
	 * Left edge of each rank's label in numsImage, indexed by rank; each is the previous offset
	 * plus the previous width, so rank 11 sits at 45 + 9 = 54.
	 */
	private static final int digitOffsets[] = {0,0,5,10,15,20,25,30,35,40,45,54,59,64};
	private javax.microedition.lcdui.Image topBarImage;
	private javax.microedition.lcdui.Image choicesImage;
	private javax.microedition.lcdui.Image arrowLeftImage;
	private javax.microedition.lcdui.Image arrowRightImage;
	private javax.microedition.lcdui.Image higherMsgImage;
	private javax.microedition.lcdui.Image lowerMsgImage;
	private javax.microedition.lcdui.Image sameMsgImage;
	private javax.microedition.lcdui.Image panelImage;
	private javax.microedition.lcdui.Image cardBackImage;
	private javax.microedition.lcdui.Image cardFrontImage;
	private javax.microedition.lcdui.Image suitsImage;
	private javax.microedition.lcdui.Image suits2Image;
	private javax.microedition.lcdui.Image numsImage;
	private javax.microedition.lcdui.Image facesImage;
	private javax.microedition.lcdui.Image yeehawImage;
	private javax.microedition.lcdui.Image darnitImage;
	private javax.microedition.lcdui.Image placeBetImage;
	private javax.microedition.lcdui.Image betArrowsImage;
	private javax.microedition.lcdui.Image moneyImage;
	private javax.microedition.lcdui.Image youWinImage;

	private javax.microedition.lcdui.Image greenUpImage;
	private javax.microedition.lcdui.Image redDownImage;
	private javax.microedition.lcdui.Image greenDownImage;
	private javax.microedition.lcdui.Image moneyIconImage;

	/**
	 * Three frames of a card back fading away, shown for revealStep 1 to 3.
	 */
	private javax.microedition.lcdui.Image[] cardFadeImages = new javax.microedition.lcdui.Image[3];
	/**
	 * Highlighted option: 0 lower, 1 same, 2 higher, 3 cash out. Option 3 can only be reached
	 * while roundsWon is above 0.
	 */
	private int choiceIndex = 0;
	private Deck deck;
	private Card currentCard = null;
	private Card nextCard = null;
	/**
	 * Pixel shift of the choice arrows; tick bounces it between 0 and 7 using arrowSpeed.
	 */
	private int arrowOffset = 0;
	private int arrowSpeed = 6;
	private int tickCounter = 0;
	/**
	 * Frame of the card reveal: 0 shows the full back, 1-3 the fade frames, 4 ends it, and -1
	 * means idle.
	 */
	private int revealStep = -1;
	/**
	 * Message picked in SHOW_RESULT: 0 same, 1 lower, 2 higher, then 3 for a won guess and 4 for a
	 * lost one.
	 */
	private int resultType = 0;
	/**
	 * Countdown for result messages; values above 0 shake the image, and reaching -30 moves to the
	 * next phase. At -30 or below it stays still.
	 */
	private int messageTimer = -100;
	/**
	 * Set by tick for a single white frame; drawFrame clears it after painting.
	 */
	private boolean flashScreen = false;
	/**
	 * How far the revealed card has moved left during SLIDE_CARD.
	 */
	private int slideOffset = 0;
	private BitmapFont numericFont;

	/**
	 * Stake for the round in steps of 5, capped at 100 and at cash; it is lowered to cash when
	 * less than 5 remains.
	 */
	private int betAmount = 5;
	/**
	 * Cash on hand; the bet comes off it when placed, and saveCash copies it into playerData.
	 */
	private int cash = 0;
	/**
	 * Correct guesses in a row this round; it sets the payout shift and whether cash out is
	 * offered.
	 */
	private int roundsWon = 0;
	private boolean playerWins = false;
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Payout for the current streak, betAmount << roundsWon, added to cash only when the winnings
	 * screen is confirmed.
	 */
	private int winnings = 0;
	/**
	 * Whether the player won at least one guess; it picks the reputation arrow and the show
	 * outcome. drawFrame also rewrites it while drawing the top bar.
	 */
	private boolean wonRound= false;
	/**
	 * True only when startGame found cash 0, so confirming OUT_TA_CASH returns to the map instead
	 * of showing winnings.
	 */
	private boolean outOfCash= false;
	private javax.microedition.lcdui.Image itemImage = null;


	//INSIGHT
	private int insightTimer = 0;
	/**
	 * Set in startGame from holding a "Lucky Charm" item; only then does key 0 give a hint.
	 */
	private boolean hasLuckyCharm = false;

	/**
	 * Position of the scrolling hint text; it starts at the right edge and moves left.
	 */
	private int textX = 0;
	private int textY= 0;

	/**
	 * While true the hint stops scrolling, and hintPauseTimer counts the held ticks.
	 */
	private boolean hintPaused = false;
	private int hintPauseTimer = 0;
	/**
	 * Pixels the hint moves left each tick.
	 */
	private int scrollSpeed = 12;

	/**
	 * Indexed by hintIndex in the same order as choiceIndex: lower, same, higher.
	 */
	private String[] hintTexts = {"Go Lower!!","Go Same!!","Go Higher!!"};

	/**
	 * X at which the scrolling hint pauses; a pause needs textX to land on it exactly.
	 */
	private int textCenterX = 44;
	private int hintIndex = 0;
	/**
	 * Hints left this game; startGame resets it to 3, or 7 in debug mode.
	 */
	private int charmCount = 3;
	private javax.microedition.lcdui.Image charmImage;

	// Constructor
	public HiLoCanvas(MobilePet mobilePet, PetSimulation playerData, int canvasWidth, int canvasHeight){
		// The deck is shuffled and a first card drawn here so currentCard is never null before
		// startGame, which shuffles and draws again.
		super(canvasWidth, canvasHeight);
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;

		this.mobilePet = mobilePet;
		this.playerData = playerData;
		// A single deck serves every round; losing a round or leaving the winnings screen
		// reshuffles it.
		this.deck = new Deck();
		this.deck.shuffle();
		currentCard = deck.drawCard();
	}

	/**
	 * Loads the images and font used on the panel screens and the choice UI; the card images come
	 * later from loadGameImages.
	 */
	public final void loadImages() {
		numericFont = new BitmapFont("/fonts/western_numeric");
		
		panelImage = GameUtil.loadImage("/panel_medium.png");
		choicesImage = GameUtil.loadImage("/games/hilo/choices.png");
		arrowLeftImage = GameUtil.loadImage("/games/hilo/arrow_left.png");
		arrowRightImage = GameUtil.loadImage("/games/hilo/arrow_right.png");
		placeBetImage = GameUtil.loadImage("/games/hilo/placebet.png");
		betArrowsImage = GameUtil.loadImage("/games/hilo/betarrows.png");
		moneyImage = GameUtil.loadImage("/games/money.png");
		youWinImage = GameUtil.loadImage("/games/hilo/youwin.png");
		GameUtil.loadImage("/games/red_up.png");
		greenUpImage = GameUtil.loadImage("/games/green_up.png");
		redDownImage = GameUtil.loadImage("/games/red_down.png");
		greenDownImage = GameUtil.loadImage("/games/green_down.png");
		moneyIconImage = GameUtil.loadImage("/games/money.png");
		charmImage = GameUtil.loadImage("/games/hilo/charm_image.png");
		
	}

	//LOAD AND UNLOAD GAME IMAGES
	private void loadGameImages() {
		// Card and result images are needed only from PLACING_BET on, so they are loaded when the
		// player leaves the dealer-info screen.
		yeehawImage = GameUtil.loadImage("/games/yeehaw.png");
		darnitImage = GameUtil.loadImage("/games/darnit.png");
		topBarImage = GameUtil.loadImage("/games/topbar.png");
		higherMsgImage = GameUtil.loadImage("/games/hilo/higher_big_msg.png");
		lowerMsgImage = GameUtil.loadImage("/games/hilo/lower_big_msg.png");
		sameMsgImage = GameUtil.loadImage("/games/hilo/same_big_msg.png");
		cardBackImage = GameUtil.loadImage("/games/hilo/card_back.png");
		cardFadeImages[0] = GameUtil.loadImage("/games/hilo/card_back_fade0.png");
		cardFadeImages[1] = GameUtil.loadImage("/games/hilo/card_back_fade1.png");
		cardFadeImages[2] = GameUtil.loadImage("/games/hilo/card_back_fade2.png");
		cardFrontImage = GameUtil.loadImage("/games/hilo/card_front.png");
		suitsImage = GameUtil.loadImage("/games/hilo/suits.png");
		suits2Image = GameUtil.loadImage("/games/hilo/suits2.png");
		numsImage = GameUtil.loadImage("/games/hilo/nums.png");
		facesImage = GameUtil.loadImage("/games/hilo/faces.png");
		System.out.println("game stuff loaded");
	}

	/**
	 * Drops the card-screen images before BEAT_DEALER or OUT_TA_CASH; drawFrame keeps those
	 * screens away from these images so the null fields are never drawn.
	 */
	private void unloadImages(){
		topBarImage = null;
		darnitImage = null;
		yeehawImage = null;
		sameMsgImage = null;
		lowerMsgImage = null;
		higherMsgImage = null;
		cardBackImage = null;
		cardFadeImages[0] = cardFadeImages[1] = cardFadeImages[2] = null;
		facesImage  = null;
		numsImage = null;
		suits2Image = null;
		suitsImage = null;
		cardFrontImage = null;
		System.gc();
	}

	/**
	 * Drops every image and the font so memory can be reclaimed; loadImages must run again before
	 * drawing.
	 */
	public final void purge() {
		sameMsgImage = null;
		lowerMsgImage = null;
		higherMsgImage = null;
		suitsImage = null;
		suits2Image = null;
		numsImage = null;
		cardFrontImage = null;
		facesImage  = null;
		cardBackImage = null;
		cardFadeImages[0] = cardFadeImages[1] = cardFadeImages[2] = null;
		youWinImage = null;
		moneyImage = null;
		betArrowsImage = null;
		placeBetImage = null;
		topBarImage = null;
		arrowRightImage = null;
		arrowLeftImage = null;
		choicesImage = null;
		panelImage = null;

		greenUpImage = null;
		redDownImage = null;
		greenDownImage = null;
		moneyIconImage = null;
		charmImage = null;

		// The font is released before the reference is dropped; the null check lets purge run
		// twice in a row.
		if(numericFont != null){
			numericFont.release();
		}
		numericFont = null;
		System.gc();
		GameUtil.log("~HiLoCanvas purged");
	}

	/**
	 * Resets every round field for a new visit with pCash as the stake. The bet starts at 5 but is
	 * capped at cash, so with 3 cash the bet is 3.
	 */
	public final void startGame(int pCash){
		this.cash = pCash;
		winnings = 0;
		betAmount = 5;
		// If we have less than 5, then we can't place a bet
		if(betAmount > this.cash){
			this.betAmount = this.cash;
		}

		messageTimer = -30;
		flashScreen = false;
		tickCounter = 0;
		roundsWon = 0;
		choiceIndex = 0;
		nextCard = null;
		deck.shuffle();
		currentCard = deck.drawCard();
		playerWins = false;

		// With no cash, play is skipped and the out-of-cash panel opens; outOfCash makes its
		// confirm return straight to the map.
		if(this.cash == 0){
			setPanel(1);
			state = OUT_TA_CASH;
			outOfCash = true;
		}
		else{
			state = GAME_INTRO;
			outOfCash = false;
		}

		// The dealer depends on the day of the week, and on Sunday also on morning or not.
		int dayOfWeek = PetSimulation.getDayOfWeek();
		boolean morning = PetSimulation.isMorning();
		// DETERMINE OPPONENT
		switch(dayOfWeek){
			// Sunday gives John O'Reilly in the morning and Gunsmith Gary otherwise.
			case Calendar.SUNDAY: {
				if(morning){
					opponentIndex = OPPONENT_JOHN;
				}
				else{
					opponentIndex = OPPONENT_GUNSMITH;
				}
			} break;
			case Calendar.MONDAY: {
				opponentIndex = OPPONENT_RODEO;
			} break;
			case Calendar.TUESDAY: {
				opponentIndex = OPPONENT_SHERIFF;
			} break;
			case Calendar.WEDNESDAY: {
				opponentIndex = OPPONENT_STAGE;
			} break;
			case Calendar.THURSDAY:  {
				opponentIndex = OPPONENT_MAYOR;
			} break;
			case Calendar.FRIDAY:  {
				opponentIndex = OPPONENT_LIBRARIAN;
			} break;
			case Calendar.SATURDAY:  {
				opponentIndex = OPPONENT_BLACKSMITH;
			} break;
			// Any other value leaves opponentIndex at its previous value.
			default:
				break;
		}
		// The prize starts each game from opponentPrizes, so the Money Bag substitution below
		// lasts for this game only.
		activeOpponents[opponentIndex][1] = opponentPrizes[opponentIndex][1];
		//UPDATE OPPONENT PRIZE IF REWARD ITEM HELD 
		if(opponentIndex != OPPONENT_STAGE){
			// A prize the player already holds becomes a Money Bag, which adds 200 to winnings
			// when claimed. The bartender's Whiskey is never swapped.
			if(playerData.getItemCountByName(activeOpponents[opponentIndex][1]) > 0){
				activeOpponents[opponentIndex][1] = "Money Bag";		
			}
		}

		int curItem = -1;
		// The prize picture is loaded by store item index for the BEAT_DEALER screen; if the name
		// has no index, no image is loaded.
		if((curItem = GameUtil.itemIndex(activeOpponents[opponentIndex][1])) ==-1){
			System.out.println("ITEM image index not found!!!");
		}
		else{
			this.itemImage = GameUtil.loadImage("/store/item_"+curItem+".png");
		}

		//CHECK AND SET LUCKY CHARM STATUS
		charmCount = 3;
		// Holding at least one Lucky Charm item turns on the insight hint for this game.
		if(playerData.getItemCountByName("Lucky Charm") > 0){
			hasLuckyCharm = true;
		}
		else{
			hasLuckyCharm = false;
		}

		if(debugMode){
			hasLuckyCharm = true;
			charmCount = 7;
		}

		// Clears any hint left over so the first key 0 starts a fresh scroll.
		insightTimer = 0;
		hintPauseTimer = 0;
		hintPaused = false;

		// The hint starts just past the right edge, at half the canvas height.
		textX = canvasWidth;
		textY = canvasHeight>>1;
	}

	/**
	 * Sets playerWins by matching choiceIndex to how nextCard compares with currentCard: 0 pairs
	 * with isLower, 1 with isSameRank and 2 with isHigher. A null nextCard leaves playerWins
	 * unchanged.
	 */
	private void checkChoice(){
		if(nextCard != null){
			if((nextCard.isLower(currentCard) && choiceIndex == 0) || (nextCard.isSameRank(currentCard) && choiceIndex == 1) || (nextCard.isHigher(currentCard) && choiceIndex == 2)){
				playerWins = true;
			}
			else{
				playerWins = false;
			}
		}
	}

	/**
	 * Picks the hint text from the same three comparisons checkChoice uses, in the same order, so
	 * the hint names the option that would win for that card.
	 */
	private void updateHint(){
		if(nextCard != null){

			if(nextCard.isLower(currentCard)){
				hintIndex = 0;
			}
			else if(nextCard.isSameRank(currentCard)){
				hintIndex = 1;
			}
			else if(nextCard.isHigher(currentCard)){
				hintIndex = 2;
			}
		}
		else if(debugMode){
			System.out.println("NEXT CARD NULL!!");
		}
	}

	/**
	 * Draws the hint at its current scroll position; updateInsight moves it.
	 */
	private void drawHint(javax.microedition.lcdui.Graphics g){
		GameUtil.largeFont.drawString(g,hintTexts[hintIndex], textX, textY);
	}

	/**
	 * Called once per tick in SELECT_ACTION while a hint is active; it moves the text left, holds
	 * it briefly at textCenterX, and ends the hint once it has left the screen.
	 */
	private void updateInsight(){
		if(insightTimer > 0){
		// INSIGHT SCROLL & PAUSE
			if(!hintPaused){
				// At 12 px per tick, the text takes about width / 12 ticks to cross.
				textX -= scrollSpeed;
				// Once the whole string is past the left edge, the hint ends and every field
				// returns to its start values, ready for the next charm.
				if((textX + GameUtil.largeFont.stringWidth(hintTexts[hintIndex])) < 0){
					insightTimer = 0;
					hintPaused = false;
					hintPauseTimer = 0;
					textX = canvasWidth;
				}
			}

			if(debugMode){
				System.out.println("insightX: "+textX+"  center: "+textCenterX);
			}
		// CHECK FOR PAUSE TIMING TO START
			if(!hintPaused && (textX == textCenterX)){
				hintPaused = true;
				hintPauseTimer = 20;
			}

			// The pause lasts 20 ticks, counting this one, and then scrolling resumes.
			if(hintPaused && hintPauseTimer > 0){
				if(debugMode){
					System.out.println("pauseTimer "+hintPauseTimer);
				}
				hintPauseTimer--;
				if(	hintPauseTimer == 0){
					hintPaused = false;
					hintPauseTimer = 0;
				}
			}
		}
	}

	/**
	 * Called once per frame. It runs the result message timer, checks for beating the dealer,
	 * animates the arrows and hint, steps the card reveal, and slides the revealed card over.
	 */
	public final void tick(int ticks){

		// If not showing final winnings then continue endless updates
		if(state != BEAT_DEALER && messageTimer > -30){
			// After the higher, lower or same message, this counts down 38 ticks from 8 to -30;
			// the second message then gets its own 38 ticks before the slide.
			messageTimer--;
			// The first expiry turns the compare message into a win or loss message; the second
			// expiry starts the card slide.
			if(messageTimer <= -30){
				//IF WE'RE SHOWING A DARNIT OR YEEHAW FROM PLACING BET
				if(resultType == 3 || resultType == 4){
					slideOffset = 0;
					state = SLIDE_CARD;
				}
				else{
					// Check if player won
					if(playerWins){
						resultType = 3;
						roundsWon++;
					}
					else{
						resultType = 4;
						roundsWon = 0;
					}
					// The payout doubles per streak guess: a bet of 5 with 3 guesses in a row
					// gives 5 << 3 = 40. After a loss roundsWon is 0, so this equals betAmount.
					winnings = (betAmount<<roundsWon);
					flashScreen = true;
					messageTimer = 8;
					GameUtil.vibrate(100);
				}
			}
		}

		// Checked only in SELECT_ACTION, which a win slide returns to, so the final message and
		// slide finish before the dealer is declared beaten.
		if(state == SELECT_ACTION && roundsWon == roundsToWin[opponentIndex]){
			if(debugMode){
				System.out.println("BEATEN THE DEALER!!!");
			}

			unloadImages();
			setPanel(2);
			state = BEAT_DEALER;
			wonRound = true;
		}

		// Makes the arrows bounce: starting at offset 0 and speed 6, the offset goes 6, then 11,
		// which is clamped to 7. It then falls 1 per tick back to 0, and drops below 0 to restart
		// at speed 6.
		arrowOffset+=arrowSpeed;
		if(arrowSpeed >= 2){
			arrowSpeed--;
		}

		if(arrowOffset >= 8){
			arrowSpeed = -1;
			arrowOffset = 7;
		}
		else if(arrowOffset < 0){
			arrowOffset = 0;
			arrowSpeed = 6;
		}

		// Hints run only while choosing; insightTimer caps a hint at 500 ticks even if it never
		// scrolls off.
		if(state == SELECT_ACTION && hasLuckyCharm && insightTimer > 0){
			insightTimer--;
			updateInsight();
		}

		// Reveals use a 5-tick step. Select sets tickCounter to -1, so the first step takes 6
		// ticks and a full reveal takes 6 + 5 * 3 = 21 ticks.
		if(state == SHOW_NEXT_CARD || state == REVEAL_FIRST_CARD){
			tickCounter++;
			if(tickCounter == 5){
				tickCounter = 0;
				if(revealStep >= 0){
					revealStep++;
					// At step 4 the reveal ends; setting revealStep to -1 in the same tick as the
					// state change means drawFrame never indexes cardFadeImages with it.
					if(revealStep == 4){
						revealStep = -1;
						if(state == SHOW_NEXT_CARD){
							// resultType records how the cards compared, for the message, whatever
							// the player guessed.
							if(nextCard.isLower(currentCard)){
								resultType = 1;
							}
							else if(nextCard.isSameRank(currentCard)){
								resultType = 0;
							}
							else{
								resultType = 2;
							}

							GameUtil.playSound((playerWins ? "win" : "lose"));
							flashScreen = true;
							messageTimer = 8;
							GameUtil.vibrate(100);
							state = SHOW_RESULT;
							// After a loss with under 5 cash, the bet drops to the remaining cash
							// so the next bet is never more than the player has.
							if(cash < 5){
								if(!playerWins){
									betAmount = cash;
								}
							}
						}
						else{
							state = SELECT_ACTION;
						}
					}
				}
			}
		}
		// The revealed card moves 4 px per tick from the right slot to the left one.
		if(state == SLIDE_CARD){
			slideOffset+=4;
			// The slots are one card width plus the 6 px gap apart; a 60 px card needs 66 px,
			// which is 17 ticks.
			if(slideOffset >= cardBackImage.getWidth() + 6){
				if(playerWins){
					playerWins = false;
					state = SELECT_ACTION;
					// After a win the revealed card becomes the card to beat, and play goes back
					// to choosing.
					currentCard = nextCard.copy();
					nextCard = null;
				}
				else{
					playerWins = false;
					// roundsWon is already 0 after a loss, so this fires when the bet used the
					// last of the cash.
					if(cash == 0 && roundsWon == 0){
						
						unloadImages();
						state = OUT_TA_CASH;
						GameUtil.playSound("cry_hi");
					}
					else{
						state = PLACING_BET;
						// The next bet goes back to 5, or to all remaining cash when that is less.
						if(cash < 5){
							betAmount = cash;
						}
					    else{
						    betAmount = 5;
					    }
					}
					roundsWon = 0;
					// Every lost round starts again from a freshly shuffled deck.
					deck.shuffle();
					currentCard = deck.drawCard();
					nextCard = null;
				}
			}
		}
	}

	/**
	 * Paints the screen for the current state, then the overlay, soft keys, the top bar on card
	 * screens, and any pending flash.
	 */
	public final void drawFrame(javax.microedition.lcdui.Graphics g, int canvasWidth, int canvasHeight) {
		g.setColor(0x0d530d);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		int cardsX = 0;
		int cardsY = 0;

		// The card layout is worked out only on card screens, because cardBackImage is not loaded
		// on the intro screens and is unloaded before the end panels.
		if(state != GAME_INTRO && state != SHOW_OPPONENT && state != BEAT_DEALER && state != OUT_TA_CASH && state != SHOW_WINNINGS){
			cardsX = (canvasWidth - (cardBackImage.getWidth()<<1) - 6) >> 1;
			cardsY = ((canvasHeight - cardBackImage.getHeight()) >> 1) - 25;
		}

		// The panel is centred across and sits 5 px above the bottom.
		int panelX = (canvasWidth - panelImage.getWidth()) >> 1;
		int panelY = canvasHeight - panelImage.getHeight() - 5;
		if(state == GAME_INTRO){
			if(panelImage != null){
				int cursorX = (canvasWidth - panelImage.getWidth()) >> 1;
				int cursorY = (canvasHeight - panelImage.getHeight()) >> 1;

				g.drawImage(panelImage, cursorX, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
					cursorY+=5;

					GameUtil.largeFont.drawString(g,"Hi Lo Pedro", (canvasWidth-GameUtil.largeFont.stringWidth("Hi Lo Pedro"))/2, cursorY);
					cursorY+=GameUtil.largeFont.lineHeight+1;

					// The text is wrapped 18 px narrower than the panel to leave margins, and each
					// line is centred.
					String introText = GameUtil.smallFont.wrapToWidth("Step right up partner! Place your bet on the next card, the more rounds you win the more cash you'll win. With a Lucky Charm, press 0 to gain insight. When you've had enough, you can cash out.", panelImage.getWidth()-18);
					String[] lines = StringUtil.split("\n", introText);

					for(int i=0; i<lines.length; i++){
						GameUtil.smallFont.drawString(g,lines[i], (canvasWidth-GameUtil.smallFont.stringWidth(lines[i])>>1), cursorY);
						cursorY+=GameUtil.smallFont.lineHeight;
					}
			}
			else{
				setPanel(2);
				if(debugMode){
					System.out.println("GAME_INTRO: PanelImage null");
				}
			}
		}
		else if(state == SHOW_OPPONENT){
			if(panelImage != null){
				int cursorX = (canvasWidth - panelImage.getWidth()) >> 1;
				int cursorY = (canvasHeight - panelImage.getHeight()) >> 1;

				g.drawImage(panelImage, cursorX, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
					cursorY+=10;
					GameUtil.largeFont.drawString(g,"DEALER INFO", (canvasWidth-GameUtil.largeFont.stringWidth("DEALER INFO"))/2, cursorY);
					cursorY+=GameUtil.largeFont.lineHeight+10;

					cursorX += 20;
					// Name and prize come from activeOpponents, so a prize already held shows as
					// Money Bag.
					GameUtil.smallFont.drawString(g,"Name:  "+activeOpponents[opponentIndex][0], cursorX, cursorY);
					cursorY+=GameUtil.smallFont.lineHeight+2;

					GameUtil.smallFont.drawString(g,"Rounds to win:  "+roundsToWin[opponentIndex], cursorX, cursorY);
					cursorY+=GameUtil.smallFont.lineHeight+2;

					GameUtil.smallFont.drawString(g,"Prize:  "+activeOpponents[opponentIndex][1], cursorX, cursorY);
			}
			else{
				setPanel(2);
				if(debugMode){
					System.out.println("SHOW_OPPONENT: PanelImage null");
				}
			}
		}
		else if(state == BEAT_DEALER){
			if(panelImage != null){
				int cursorX  = (canvasWidth - panelImage.getWidth()) >> 1;
				int cursorY = (canvasHeight - panelImage.getHeight()) >> 1;

				g.drawImage(panelImage, cursorX, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
					cursorY+=7;

					GameUtil.largeFont.drawString(g,"YEEHAW!!", (canvasWidth-GameUtil.largeFont.stringWidth("YEEHAW!!"))>>1, cursorY);
					cursorY+=GameUtil.largeFont.lineHeight+2;

					// The prize picture is drawn only when startGame found an image index for it.
					if(itemImage != null){
						g.drawImage(itemImage, (canvasWidth-itemImage.getWidth())>>1, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
						cursorY+=itemImage.getHeight()+2;
					}
					
					String wrappedText = GameUtil.smallFont.wrapToWidth("You've beaten "+activeOpponents[opponentIndex][0]+" and won "+activeOpponents[opponentIndex][1], panelImage.getWidth()-20);
					String[] lines = StringUtil.split("\n", wrappedText);

					for(int i=0; i<lines.length; i++){
						GameUtil.smallFont.drawString(g,lines[i], (canvasWidth-GameUtil.smallFont.stringWidth(lines[i])>>1), cursorY);
						cursorY+=GameUtil.smallFont.lineHeight;
					}
			}
			else{
				setPanel(2);
			}
		}
		else if(state == PLACING_BET){
			if(panelImage != null){
				// Before the bet both cards show their backs side by side, 6 px apart.
				g.drawImage(cardBackImage, cardsX, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				g.drawImage(cardBackImage, cardsX + cardBackImage.getWidth() + 6, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				g.drawImage(panelImage, panelX, panelY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

				// Make Bet
				int betCenter = 0;
				g.drawImage(placeBetImage, panelX + 16, panelY + 25, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				// The bet number and its up/down arrows centre on a point 42 px past the right
				// edge of the place-bet label.
				betCenter = panelX + 16 + 42 + placeBetImage.getWidth();
				String betText = BitmapFont.formatNumber(betAmount);
				numericFont.drawString(g,betText, betCenter - (numericFont.stringWidth(betText)>>1), panelY + 25 + 9);
				g.drawImage(betArrowsImage, betCenter - (betArrowsImage.getWidth()>>1), panelY + 25 - 6, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else{
				setPanel(1);
				if(debugMode){
					System.out.println("PLACING_BET: PanelImage null");
				}
			}
		}
		else if(state == REVEAL_FIRST_CARD){
			if(panelImage != null){
				g.drawImage(panelImage, panelX, panelY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

				// The face is drawn first and a back or fade frame over it, so each reveal step
				// uncovers more of the face.
				drawCard(g, currentCard, cardsX, cardsY);
				g.drawImage(cardBackImage, cardsX + cardBackImage.getWidth() + 6, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

				// Step 0 shows the plain back; steps 1-3 pick fade frames 0-2.
				if(revealStep == 0){
					g.drawImage(cardBackImage, cardsX ,cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
				else{
					g.drawImage(cardFadeImages[revealStep - 1], cardsX, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
			}
			else{
				setPanel(1);
				if(debugMode){
					System.out.println("REVEAL_FIRST_CARD: PanelImage null");
				}
			}
		}
		else if(state == SELECT_ACTION){
			if(panelImage != null){
				drawCard(g, currentCard, cardsX, cardsY);
				g.drawImage(cardBackImage, cardsX + cardBackImage.getWidth() + 6, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				g.drawImage(panelImage, panelX, panelY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

				int choiceX = (canvasWidth - choicesImage.getWidth()) >> 1;
				int choiceY = panelY + 30;

				// choicesImage stacks the four options 20 px apart; the clip shows one quarter,
				// and the image moves up 20 px per choiceIndex to show the current option.
				g.setClip(choiceX, choiceY-1, choicesImage.getWidth(), choicesImage.getHeight()/4);
				g.drawImage(choicesImage, choiceX, choiceY-(20*choiceIndex)-1, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				g.setClip(0,0, canvasWidth, canvasHeight);

				// Arrows
				g.drawImage(arrowLeftImage, choiceX - arrowLeftImage.getWidth() - 6 - arrowOffset, choiceY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				// Both arrows move outward by arrowOffset, 6 px and 4 px from the option box.
				g.drawImage(arrowRightImage, choiceX + choicesImage.getWidth() + 4 + arrowOffset, choiceY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				// The hint is drawn over the panel while insightTimer is running.
				if(insightTimer > 0){
					drawHint(g);
				}
			}
			else{
				setPanel(1);
				if(debugMode){
					System.out.println("SELECT_ACTION: PanelImage null");
				}
			}
		}
		else if(state == YOU_WIN){
			// opponent card
			drawCard(g, currentCard, cardsX, cardsY);
			// your card
			g.drawImage(cardBackImage, cardsX + cardBackImage.getWidth() + 6, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

			g.drawImage(panelImage, panelX, panelY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			g.drawImage(youWinImage, (canvasWidth-youWinImage.getWidth())/2, panelY + 12, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			// Shows the cash-out payout, betAmount << roundsWon, the same value tick stores in
			// winnings.
			numericFont.drawString(g,BitmapFont.formatNumber(betAmount<<roundsWon), (canvasWidth - numericFont.stringWidth(BitmapFont.formatNumber(betAmount<<roundsWon)))/2, panelY + 34);
		}
		else if(state == SHOW_NEXT_CARD){
			drawCard(g, currentCard, cardsX, cardsY);
			// The next card is painted face up in the right slot and covered by the back or fade
			// frame below during the reveal.
			drawCard(g, nextCard, (cardsX + cardBackImage.getWidth() + 6), cardsY);
			if(revealStep == 0){
				g.drawImage(cardBackImage, cardsX + cardBackImage.getWidth() + 6, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else{
				g.drawImage(cardFadeImages[revealStep - 1], cardsX + cardBackImage.getWidth() + 6, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
		}
		else if(state == SLIDE_CARD){
			drawCard(g, currentCard, cardsX, cardsY);
			g.drawImage(cardBackImage, cardsX + cardBackImage.getWidth() + 6, cardsY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			// The back stays in the right slot while the face-up next card slides left over the
			// current card.
			drawCard(g, nextCard, cardsX + cardBackImage.getWidth() + 6 - slideOffset, cardsY);
		}
		else if(state == SHOW_RESULT){
			drawCard(g, currentCard, cardsX, cardsY);
			drawCard(g, nextCard, (cardsX + cardBackImage.getWidth() + 6), cardsY);

			int jitterX = 0;
			// While the timer is above 0 the image shifts by 1 px each tick; with canvas 176 and
			// image 100, x alternates between 38 and 37.
			if(messageTimer > 0){
				if((messageTimer & 1) == 1){
					jitterX = 1;
				}
				else{
					jitterX = -1;
				}
			}

			// Values 0-2 show how the cards compared; 3 and 4 are the win and loss messages that
			// follow.
			if(resultType == 2){
				g.drawImage(higherMsgImage, (jitterX+(canvasWidth-higherMsgImage.getWidth()))>>1, ((canvasHeight-higherMsgImage.getHeight())>>1)-20, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else if(resultType == 1){
				g.drawImage(lowerMsgImage, (jitterX+(canvasWidth-lowerMsgImage.getWidth()))>>1, ((canvasHeight-lowerMsgImage.getHeight())>>1)-20, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else if(resultType == 0){
				g.drawImage(sameMsgImage, (jitterX+(canvasWidth-sameMsgImage.getWidth()))>>1, ((canvasHeight-sameMsgImage.getHeight())>>1)-20, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else if(resultType == 3){
				g.drawImage(yeehawImage, (jitterX+(canvasWidth-yeehawImage.getWidth()))>>1, ((canvasHeight-yeehawImage.getHeight())>>1)-20, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else if(resultType == 4){
				g.drawImage(darnitImage, (jitterX+(canvasWidth-darnitImage.getWidth()))>>1, ((canvasHeight-darnitImage.getHeight())>>1)-20, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
		}
		else if(state == SHOW_WINNINGS){
			if(panelImage != null){
				int cursorX = (canvasWidth - panelImage.getWidth()) >> 1;
				int cursorY = (canvasHeight - panelImage.getHeight()) >> 1;

				g.drawImage(panelImage, cursorX, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				cursorX += 30;
				cursorY += 12;

				// The winnings row shows winnings as it stands before addWinnings adds it to cash.
				GameUtil.largeFont.drawString(g,"WINNINGS", (this.canvasWidth-GameUtil.largeFont.stringWidth("WINNINGS!"))>>1, cursorY);
				cursorY+=GameUtil.largeFont.lineHeight+8;

				GameUtil.smallFont.drawString(g,GameUtil.earningsLabel, cursorX, cursorY);
				g.drawImage(moneyIconImage, cursorX + 60, cursorY - 2, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				GameUtil.smallFont.drawString(g,"$"+Integer.toString(winnings), cursorX + 60 + moneyIconImage.getWidth() + 3, cursorY);
				cursorY+=GameUtil.smallFont.lineHeight+3;

				// Arrow depends on whether any round was won
				GameUtil.smallFont.drawString(g,GameUtil.reputationLabel, cursorX, cursorY);
				// The reputation arrow goes up if any guess was won and down otherwise.
				if(wonRound){
					g.drawImage(greenUpImage, cursorX + 60, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
				else{
					g.drawImage(redDownImage, cursorX + 60, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
				cursorY+=GameUtil.smallFont.lineHeight+3;

				GameUtil.smallFont.drawString(g,GameUtil.wantedLabel, cursorX, cursorY);
				// The wanted and boredom arrows are always drawn green up and green down.
				g.drawImage(greenUpImage, cursorX + 60, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				cursorY+=GameUtil.smallFont.lineHeight+3;

				GameUtil.smallFont.drawString(g,GameUtil.boredomLabel, cursorX, cursorY);
				g.drawImage(greenDownImage, cursorX + 60, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else{
				setPanel(2);
			}
		}
		else if(state == OUT_TA_CASH){
			if(panelImage != null){
				// The panel is centred vertically here instead of sitting at the bottom like the
				// card screens.
				int cursorY = (canvasHeight - panelImage.getHeight()) >> 1;
				g.drawImage(panelImage, panelX, cursorY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				cursorY+=9;

				String wrappedText = GameUtil.smallFont.wrapToWidth("OUTTA CASH!!\nCome back when you've got some money.\nPress Continue.", panelImage.getWidth()-20);
				String[] lines = StringUtil.split("\n", wrappedText);

				for(int i=0; i<lines.length; i++){
					GameUtil.smallFont.drawString(g,lines[i], (canvasWidth-GameUtil.smallFont.stringWidth(lines[i])>>1), cursorY);
					cursorY+=GameUtil.smallFont.lineHeight;
				}
			}
			else{
				setPanel(2);
			}
		}

		// OVERLAY
		GameUtil.drawOverlay(g, GameUtil.overlayImage, this);

		//SOFT KEYS
		if(state != OUT_TA_CASH && state != SHOW_WINNINGS && state != BEAT_DEALER){
			// Soft keys are hidden on the three end screens, which are also where keyPressed
			// ignores the back key.
			GameUtil.drawSoftKeys(g, GameUtil.selectTownKeys, this);
		}

		// TOP Bar
		if(state != GAME_INTRO && state != SHOW_OPPONENT && state != BEAT_DEALER && state != OUT_TA_CASH && state != YOU_WIN && state != SHOW_WINNINGS){
			// The top bar shows only on card screens; topBarImage is loaded with the card images
			// and dropped by unloadImages.
			g.drawImage(topBarImage, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

			g.drawImage(moneyImage, 2, 2, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			 GameUtil.smallFont.drawString(g,"$"+BitmapFont.formatNumber(cash), moneyImage.getWidth() + 3, 4);
			String topBarText = "Bet: " + BitmapFont.formatNumber(betAmount);
			GameUtil.smallFont.drawString(g,topBarText, (canvasWidth - GameUtil.smallFont.stringWidth(topBarText)>>1)-4, 4);

			// The running payout is shown once a guess has been won; this drawing step also keeps
			// wonRound in step with roundsWon.
			if(roundsWon > 0){
				topBarText = "Won: " + BitmapFont.formatNumber(betAmount<<roundsWon);
				 GameUtil.smallFont.drawString(g,topBarText, 140, 4);
				 wonRound = true;
			}
			else{
				wonRound = false;
			}

		 topBarText = "Rounds Won: " + BitmapFont.formatNumber(roundsWon);
		 if(this.hasLuckyCharm){
			// With a charm the charm count comes first, with the rounds text placed after it;
			// otherwise the rounds text is centred.
			g.drawImage(charmImage, 2, topBarImage.getHeight() - 6, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			GameUtil.smallFont.drawString(g,"Charms x" +charmCount, charmImage.getWidth() + 3, topBarImage.getHeight() - 3);
			GameUtil.smallFont.drawString(g,topBarText, (GameUtil.smallFont.stringWidth("Charms x" +charmCount)+charmImage.getWidth() + 22), topBarImage.getHeight() - 3);
		 }
		 else{
			GameUtil.smallFont.drawString(g,topBarText, (canvasWidth - GameUtil.smallFont.stringWidth(topBarText)>>1), topBarImage.getHeight() - 3);
		 }
		}

		// Flash screen?
		if(flashScreen){
			// The flash covers the whole frame once and is then cleared, so it lasts one frame.
			g.setColor(0xffffff);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			flashScreen = false;
		}
	}

	/**
	 * Draws a face-up card with its top-left corner at (cardX, cardY). Rank must be
	 * 1-13 to index the label tables. Pips are placed on a 12 px horizontal / 24 px vertical grid
	 * around the card centre, and pips below the centre are flipped.
	 */
	private void drawCard(javax.microedition.lcdui.Graphics g, Card card, int cardX , int cardY) {
		int rank = card.rank;
		int suit = card.suit;

		// (cx, cy) is the card centre that every pip position is measured from.
		int cx = cardX + (cardFrontImage.getWidth() >> 1);
		int cy = cardY + (cardFrontImage.getHeight() >> 1);

		// Draw the background, suit, and ranking
		g.drawImage(cardFrontImage, cardX, cardY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		// An ace draws one centred pip; for ranks 2-10 the pips below centre are flipped.
		if(rank == 1){
			drawPip(g, suit, cx, cy, false, false);
		}
		else if(rank == 2){
			drawPip(g, suit, cx, cy-24, false,  false);
			drawPip(g, suit, cx, cy+24, true,  false);
		}
		else if(rank == 3){
			drawPip(g, suit, cx, cy-24, false,  false);
			drawPip(g, suit, cx, cy, false,  false);
			drawPip(g, suit, cx, cy+24, true,  false);
		}
		else if(rank == 4 || rank == 5){
			drawPip(g, suit, cx-12, cy-24, false,  false);
			drawPip(g, suit, cx-12, cy+24, true,  false);
			drawPip(g, suit, cx+12, cy-24, false,  false);
			drawPip(g, suit, cx+12, cy+24, true,  false);

			if(rank == 5){
				drawPip(g, suit, cx, cy, false,  false);
			}
		}
		else if(rank == 6 || rank == 7 || rank == 8){
			drawPip(g, suit, cx-12, cy-24, false,  false);
			drawPip(g, suit, cx-12, cy, false,  false);
			drawPip(g, suit, cx-12, cy+24, true,  false);
			drawPip(g, suit, cx+12, cy-24, false,  false);
			drawPip(g, suit, cx+12, cy, false,  false);
			drawPip(g, suit, cx+12, cy+24, true,  false);

			// A 7 adds a pip 12 px above centre, and an 8 also adds a flipped one 12 px below.
			if(rank == 7 || rank == 8){
				drawPip(g, suit, cx, cy-12, false,  false);
				if(rank == 8){
					drawPip(g, suit, cx, cy+12, true,  false);
				}
			}
		}
		else if(rank == 9 || rank == 10){
			drawPip(g, suit, cx-12, cy-24, false,  false);
			drawPip(g, suit, cx-12, cy-8, false,  false);
			drawPip(g, suit, cx-12, cy+8, true,  false);
			drawPip(g, suit, cx-12, cy+24, true,  false);

			drawPip(g, suit, cx+12, cy-24, false,  false);
			drawPip(g, suit, cx+12, cy-8, false,  false);
			drawPip(g, suit, cx+12, cy+8 ,true,  false);
			drawPip(g, suit, cx+12, cy+24, true,  false);

			// If  a nine, or ten, also draw a central pip
			if(rank == 9){
				drawPip(g, suit, cx, cy, false,  false);
			}
			else if(rank == 10){
				drawPip(g, suit, cx, cy-18, false,  false);
				drawPip(g, suit, cx, cy+18, true,  false);
			}
		}
		else if(rank == 11 || rank == 12 || rank == 13){
			// Jack, queen and king share one strip of 36 x 65 px cells in facesImage; the clip
			// shows one cell.
			int faceX = cardX + 13;
			int faceY = cardY + 9;
			g.setClip(faceX, faceY, 36, 65);
				// Moving the strip left by 0, 36 or 72 px picks the jack, queen or king cell.
				if(rank == 11){
					g.drawImage(facesImage, faceX, faceY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
				else if(rank == 12){
					g.drawImage(facesImage, faceX - 36, faceY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
				else{
					g.drawImage(facesImage, faceX - 72, faceY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
				}
			g.setClip(0,0, canvasWidth, canvasHeight);
			// Draw pips in each corner
			drawPip(g, suit, faceX + 5, faceY + 6, false,  true);
			// Big pips mark two opposite corners of the face, with the lower one flipped.
			drawPip(g, suit, faceX + 36 - 6, faceY + 65 - 7, true,  true);

			// The face border is red for suits 1 and 2 and black for the others, to match the
			// pips.
			if(suit == 1 || suit == 2){
				g.setColor(0xcc0000);
			}
			else{
				g.setColor(0);
			}
			g.drawRect(faceX - 1, faceY - 1, 37, 66);
		}
		// Draw the rank in the top-left and bottom-right corners
		if(suit != 0 && suit != 3){
			// Suits 1 and 2 take their labels from the numsImage rows at 18 px and 27 px. The clip
			// is labelWidths[rank] wide and 9 px tall, and the image moves left by
			// digitOffsets[rank].
			g.setClip(cardX + 4, cardY + 4, labelWidths[rank], 9);
			g.drawImage(numsImage, (cardX + 4 - digitOffsets[rank]), (cardY + 4 - 18), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

			// The bottom-right label is clipped into the corner and uses the row 9 px below the
			// top-left label's row.
			g.setClip(cardX + cardFrontImage.getWidth() - 4 - labelWidths[rank], cardY + cardFrontImage.getHeight() - 4 - 9, labelWidths[rank], 9);
			g.drawImage(numsImage, (cardX + cardFrontImage.getWidth() - 4 - labelWidths[rank] - digitOffsets[rank]), (cardY + cardFrontImage.getHeight() - 4 - 9 - 27), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
		else{
			// Suits 0 and 3 use the rows at 0 px and 9 px.
			g.setClip(cardX + 4, cardY + 4, labelWidths[rank], 9);
			g.drawImage(numsImage, (cardX + 4 - digitOffsets[rank]), (cardY + 4), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

			g.setClip(cardX + cardFrontImage.getWidth() - 4 - labelWidths[rank], cardY + cardFrontImage.getHeight() - 4 - 9, labelWidths[rank], 9);
			g.drawImage(numsImage, (cardX + cardFrontImage.getWidth() - 4 - labelWidths[rank] - digitOffsets[rank]), (cardY + cardFrontImage.getHeight() - 4 - 9 - 9), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}

		// Resets the clip to the full canvas so later drawing is not cut off.
		g.setClip(0,0,canvasWidth, canvasHeight);
	}

	/**
	 * Draws one suit pip centred on (centerX, centerY). Small pips use 12 px cells and big
	 * pips 11 px cells, one cell per suit across. The flipped version sits one cell lower in the
	 * same image.
	 */
	private void drawPip(javax.microedition.lcdui.Graphics g, int suit, int centerX, int centerY, boolean flipVert, boolean isBig){
		// Each suit takes one 11 px cell in suits2Image, so suit 2's cell starts 22 px in; the
		// flipped cell is one row down.
		if(isBig){
			g.setClip(centerX - 5, centerY - 5, 11, 11);

			if(flipVert){
				g.drawImage(suits2Image, (centerX - 5 - 11*suit), (centerY - 5 - 11), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else{
				g.drawImage(suits2Image, (centerX - 5 - 11*suit), (centerY - 5), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
		}
		else{
			g.setClip(centerX - 6, centerY - 6, 12, 12);
			if(flipVert){
				g.drawImage(suitsImage, (centerX - 6 -12*suit), (centerY - 6 - 12), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
			else{
				g.drawImage(suitsImage, (centerX - 6 -12*suit), (centerY - 6), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
			}
		}
		// Resets the clip left by the pip cell so later drawing is not cut off.
		g.setClip(0,0,canvasWidth, canvasHeight);
	}

	// Readies the dealer-info panel drawn in SHOW_OPPONENT
	private void showOpponentInfo(){
		// Loads the medium panel for the dealer-info screen.
		setPanel(2);
	}

	/**
	 * Sizes 0-3 map to the smaller, small, medium and large panel images; other values leave
	 * panelImage as it was. Each call loads the image again.
	 */
	private void setPanel(int size){
		switch(size){
			case 0:
				this.panelImage = GameUtil.loadImage("/panel_smaller.png");
				break;
			case 1:
				this.panelImage = GameUtil.loadImage("/panel_small.png");
				break;
			case 2:
				this.panelImage = GameUtil.loadImage("/panel_medium.png");
				break;
			case 3:
				this.panelImage = GameUtil.loadImage("/panel_large.png");
				break;
			default:
				break;
		}
	}

	private void addWinnings(){
		// Adds the payout to cash; called once, when the winnings screen is confirmed.
		this.cash +=winnings;
	}

	private void saveCash(){
		// Copies cash into playerData.money; keyPressed calls it after each bet and before
		// leaving.
		playerData.money = this.cash;
	}

	/**
	 * Handles the back, select and other keys for the current state; each handled branch returns
	 * so one press makes at most one change.
	 */
	public final void keyPressed(int key){
		if(key == 0) return; // No key pressed

		// Back saves cash and leaves for the map except on the three end screens, which must be
		// confirmed with select.
		if(GameUtil.isBackKey(key)) {
			if(state != OUT_TA_CASH && state != BEAT_DEALER && state != SHOW_WINNINGS){
				this.saveCash();
				this.mobilePet.showMap();
			}
			return;
		}
		else if(GameUtil.isSelectKey(key)){
			// Intro goes to dealer info, which loads the medium panel.
			if(state == GAME_INTRO){
				state = SHOW_OPPONENT;
				showOpponentInfo();
				return;
			}
			else if(state == PLACING_BET){
				// Placing the bet takes it from cash and saves at once, then starts the first-card
				// reveal from step 0.
				tickCounter = -1;
				revealStep = 0; // Immediately fade out image
				state = REVEAL_FIRST_CARD;
				cash -= betAmount;
				saveCash();
				GameUtil.playSound("coin");

				return;
			}
			else if(state == SHOW_OPPONENT){
				// Leaving dealer info loads the card images and the small panel needed for
				// betting.
				setPanel(1);
				loadGameImages();
				state = PLACING_BET;
				return;
			}
			else if(state == SELECT_ACTION){
				// Choice 3 cashes out; any other choice draws the next card and settles the guess
				// before the reveal starts.
				if(choiceIndex == 3){
					setPanel(1);
					state = YOU_WIN;
					GameUtil.playSound("coin");
				}
				else{
					// playerWins is fixed here, before the reveal, so tick can play the win or
					// lose sound when the card shows.
					tickCounter = -1;
					revealStep = 0; // Immediately fade out image
					state = SHOW_NEXT_CARD;
					nextCard = deck.drawCard();
					checkChoice();
				}
				return;
			}
			else if(state == SHOW_WINNINGS){
				// Adds the payout to cash and saves it, then passes the show outcome: 100 for
				// reaching the dealer's target, otherwise 50 marked won or lost.
				addWinnings();
				saveCash();

				if(roundsWon > 0){
					wonRound = true;
				}
				else{
					wonRound = false;
				}

				if(roundsWon == roundsToWin[opponentIndex]){
					playerData.applyShowOutcome(100, true);
				}
				else{
					if(wonRound){
						playerData.applyShowOutcome(50, true);
					}
					else{
						playerData.applyShowOutcome(50, false);
					}
				}

				// Resets the round state before returning to the map.
				roundsWon = 0;
				choiceIndex = 0;
				deck.shuffle();
				currentCard = deck.drawCard();
				nextCard = null;
				playerWins = false;

				mobilePet.showMap();
				return;
			}
			else if(state == YOU_WIN){
				setPanel(2);
				state = SHOW_WINNINGS;
				return;
			}
			else if(state == BEAT_DEALER){
				// The prize item goes into the saddle bag, free of charge.
				playerData.buyItem(GameUtil.itemIndex(activeOpponents[opponentIndex][1]),0);

				// A Money Bag prize also adds 200 to winnings, paid out on the next screen.
				if(activeOpponents[opponentIndex][1].equals("Money Bag")){
					winnings +=200;
				}
				
				setPanel(2);
				state = SHOW_WINNINGS;
				return;
			}
			else if(state == OUT_TA_CASH){
				// A game that started with no cash just returns; reaching this screen by losing
				// the last of the cash goes on to the winnings screen.
				if(outOfCash){
					playerData.money = 0;
					mobilePet.showMap();
				}
				else{
					playerData.money = 0;
					setPanel(2);
					state = SHOW_WINNINGS;
					wonRound = false;
				}
				return;
			}
		}
		else{
			// Debug only: number keys 1-9 on the intro screen pick a dealer, and its prize and
			// image are recomputed the same way startGame does.
			if(state == GAME_INTRO && debugMode){
				if(key == Canvas.KEY_NUM1){
					opponentIndex = OPPONENT_MAVERICK;
				}
				else if(key == Canvas.KEY_NUM2){
					opponentIndex = OPPONENT_BLACKSMITH;
				}
				else if(key == Canvas.KEY_NUM3){
					opponentIndex = OPPONENT_RODEO;
				}
				else if(key == Canvas.KEY_NUM4){
					opponentIndex = OPPONENT_SHERIFF;
				}
				else if(key == Canvas.KEY_NUM5){
					opponentIndex = OPPONENT_STAGE;
				}
				else if(key == Canvas.KEY_NUM6){
					opponentIndex = OPPONENT_MAYOR;
				}
				else if(key == Canvas.KEY_NUM7){
					opponentIndex = OPPONENT_GUNSMITH;
				}
				else if(key == Canvas.KEY_NUM8){
					opponentIndex = OPPONENT_JOHN;
				}
				else if(key == Canvas.KEY_NUM9){
					opponentIndex = OPPONENT_LIBRARIAN;
				}
				
				// The prize is restored before the held-item check, as in startGame, so a Money
				// Bag from an earlier dealer choice does not stay.
				activeOpponents[opponentIndex][1] = opponentPrizes[opponentIndex][1];
				if(opponentIndex != OPPONENT_STAGE){
					if(playerData.getItemCountByName(activeOpponents[opponentIndex][1]) > 0){
						activeOpponents[opponentIndex][1] = "Money Bag";		
					}
				}
				itemImage = GameUtil.loadImage("/store/item_"+GameUtil.itemIndex(activeOpponents[opponentIndex][1])+".png");
			}

			// Key 0 asks for insight, but only while choosing.
			if(key == Canvas.KEY_NUM0 && state == SELECT_ACTION){ // INSIGHT
				// The hint is worked out from this peeked card, but the choice is later checked
				// against deck.drawCard(). The hint is only right if both return the same card.
				// nextCard is set here even when no charm is used.
				nextCard = deck.peekCard();

				// Using a charm starts a 500-tick hint and spends one charm; with none left the
				// key does nothing more.
				if(hasLuckyCharm && charmCount > 0){
					updateHint();
					insightTimer = 500;

					if(debugMode){
						System.out.println("RANK: "+nextCard.rank);
						System.out.println("SUIT: "+nextCard.suit+"\n");
					}

					charmCount--;
				}
			}

			// Game actions map keys such as the directions and fire; other keys fall through
			// without effect.
			int action = getGameAction(key);
			if(state == PLACING_BET){
				// Fire places the bet the same way the select key does.
				if(action == Canvas.FIRE){
					tickCounter = -1;
					revealStep = 0; // Immediately fade out image
					state = REVEAL_FIRST_CARD;
					cash -= betAmount;
					saveCash();
					GameUtil.playSound("coin");
					return;
				}
				else if(action == Canvas.UP){
					// The bet goes up by 5 only if the new amount is within both cash and 100;
					// with cash 12 the bet stops at 10.
					if(betAmount+5 <= cash){
						if((betAmount+5) <=100){
							betAmount+=5;
						}
					}
					return;
				}
				else if(action == Canvas.DOWN){
					// The bet goes down to no less than 5. A bet already lowered to the remaining
					// cash stays below 5.
					if(betAmount > 5){
						betAmount-=5;
					}
					return;
				}
			}
			else if(state == SELECT_ACTION){
				if(action == Canvas.FIRE){
					// Fire here uses the smaller panel and plays no coin sound, unlike the select
					// key.
					if(choiceIndex == 3){
						setPanel(0);
						state = YOU_WIN;
					}
					else{
						tickCounter = -1;
						revealStep = 0; // Immediately fade out image
						state = SHOW_NEXT_CARD;
						nextCard = deck.drawCard();
						checkChoice();
					}
					return;
				}
				else if(action == Canvas.RIGHT){
					// Right wraps after 3 when a streak allows cashing out, and after 2 otherwise.
					choiceIndex++;
					if(roundsWon > 0){
						if(choiceIndex == 4){
							choiceIndex = 0;
						}
					}
					else{
						if(choiceIndex == 3){
							choiceIndex = 0;
						}
					}
					return;
				}
				else if(action == Canvas.LEFT){
					// Left wraps from 0 to the last option available: 3 during a streak, 2
					// otherwise.
					choiceIndex--;
					if(choiceIndex == -1){
						choiceIndex = (roundsWon > 0 ? 3 : 2);
					}
					return;
				}
			}
		}
	}
}
