/*
 * Drives the front-end screens of a 240 by 320 game on a MIDP Canvas: loading bar, sound prompt,
 * splash, menus, help and about text, score tables, result, story and mode selection. The static
 * state picks what paint draws and how keyPressed reacts. setState first clears the fields of the
 * screen being left, then lays out the new one, while handleSelect acts on the fire key. Several
 * states are passing steps that paint turns into another state or into a game start, so a key
 * press often takes effect on the following paint. Falling snow is built once in the constructor
 * as fixed paths and drawn over every screen except loading and the sound prompt, and a MIDI
 * Player supplies music.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas {


	/**
	 * Owning midlet, reached for the font, settings, score store, board, display and the
	 * transition task.
	 */
	private Fama midlet;
	

	/**
	 * Counts 1 to 16 and wraps, advanced once per mode-select paint; the selected option's art
	 * shows at 8 and 16.
	 */
	private int animFrame;

	/**
	 * Snow path x positions, indexed [flake][step]; only the first ten flakes are filled and
	 * drawn.
	 */
	private int [][] snowX;

	/**
	 * Snow path y positions, in the same layout as snowX.
	 */
	private int [][] snowY;

	/**
	 * Current step of each flake within its path, advanced once per drawSnow call.
	 */
	private int [] frameIndex;

	/**
	 * Number of steps in each flake's path; replaced by the ten-entry array from
	 * generateSnowPaths.
	 */
	private int [] frameCount;

	/**
	 * Marks a flake whose path is still being built; generateSnowPaths sets it at the start and
	 * clears it once the path ends.
	 */
	private boolean [] frameActive;
	

	/**
	 * Screen states held in state; paint, keyPressed, setState and handleSelect all switch on
	 * these values.
	 */
	static final int LOADING = 0, SOUND = 1, SPLASH = 2, MAIN_MENU = 3,
	GAME_PAUSE_MENU = 4, SCORE_SUBMIT_MENU = 40, HELP = 11, ABOUT = 15,
	RESULT = 41, EXIT = 33, STORY = 100, MODE_SELECT = 200;	

	/**
	 * Static, so it is shared by every instance, and this.state in setState names the same field
	 * as the bare state.
	 */
	static int state;  
	
	/**
	 * Targets reached as MAIN_MENU_SELECTION plus a main-menu index: Sound, item 2, gives 12; Top
	 * Score, item 3, gives 13; Global Scorecard, item 4, gives 14. Instructions and About land on
	 * HELP 11 and ABOUT 15.
	 */
	static final int ENT_VOL = 12, SHW_TOP_SCRR = 13, GBL_SCR_TIMEOUT = 14;

	/**
	 * MAIN_MENU_SELECTION and CONTINUE_GAME share 10. The pause menu adds its index to 30, so
	 * Continue gives 30, New Game gives CONT_SELECTED 31, Main menu gives PAUSE_MAIN_MENU 32 and
	 * Exit gives EXIT 33. Main-menu Exit, index 6, gives EXIT_SELECTED 16.
	 */
	static final int SPLASH_DONE = -3, MAIN_MENU_SELECTION = 10, CONTINUE_GAME = 10,
	EXIT_SELECTED = 16, SHW_GLOB_SCRCRD = 20, ACTION_SCR = 21, GAME_PAUSE_MENU_SELECTION = 30,
	CONT_SELECTED = 31, PAUSE_MAIN_MENU = 32;

	/**
	 * Raw key codes, compared with keyCode itself rather than with game actions in the default
	 * branch of keyPressed.
	 */
	static final int LEFT_SOFT_KEY = -6, RIGHT_SOFT_KEY = -7;

	/**
	 * Filled width of the loading bar in pixels, out of barWidth; 50 fills half of the 100-pixel
	 * bar.
	 */
	int progress;   

	/**
	 * Highlighted item of the main, pause or result menu.
	 */
	private int selectedIndex;

	/**
	 * Left edge, top, row height and width of the score table; setState sets them for the two
	 * score screens.
	 */
	private int listX;  

	private int listY;

	private int rowHeight;

	private int listWidth;

	/**
	 * First global-scorecard entry shown; kept from 0 to rankLabels.length - 5 so the five visible
	 * rows stay inside the array.
	 */
	private int scrollOffset;

	/**
	 * Highlighted item on ACTION_SCR, kept apart from selectedIndex.
	 */
	private int menuSelection;

	/**
	 * Chosen mode on the mode-select screen: 0 for the left option, 1 for the right.
	 */
	int choice;

	/**
	 * Heading drawn upper-cased in the global scorecard's header row; when null, that row stays
	 * empty.
	 */
	String title;  

	/**
	 * Logo, sound prompt and intro art; paint drops all three once the splash ends.
	 */
	private Image logoImage;

	private Image soundImage;	

	private Image introImage;

	private Image buttonImage;

	private Image buttonSelectedImage;

	private Image volumeOffImage;

	private Image volumeOnImage;

	/**
	 * Images of the digits 0 to 9, indexed by digit value, for drawNumber.
	 */
	private Image[] digitImages;

	private Image [] scoreHeaderImages;//score header image

	private Image [] selectImages;//select screen images

	private Image snowImage;

	/**
	 * Lines of the current screen, either selectable items or static text; setState builds a new
	 * array per screen and drops it on leaving.
	 */
	private String[] menuItems;

	/**
	 * Left column of the top-score table, or the entries of the global scorecard.
	 */
	String[] rankLabels;

	/**
	 * Right column of the top-score table; row 0 is its heading.
	 */
	private String[] scoreValues;

	int barWidth;

	private int barHeight;

	private int  barX,  barY;

	/**
	 * x positions of the soft-key labels, which paint draws at y 295.
	 */
	private int leftSoftX,  rightSoftX;

	/**
	 * Position and line spacing used to lay out menuItems.
	 */
	private int menuX, menuY, menuSpacing;

	private int headerY;

	/**
	 * Extra vertical offset for table text inside its row.
	 */
	private int listTextOffset; 

	private String leftSoftLabel, rightSoftLabel, headerTitle;

	/**
	 * MIDI player for the menu music; stays null if creation fails.
	 */
	Player player;

	private VolumeControl volumeControl;

	private Random random;  


	public GameCanvas(Fama midlet) {
		
		animFrame = 1;

		snowX = new int[20][202];

		snowY = new int[20][202];

		frameIndex = new int[20];

		frameCount = new int[20];

		frameActive = new boolean[20];

		random = new Random();

		this.midlet = midlet;
		state = LOADING;
		progress = 0;
		selectedIndex = 0;
		menuItems = null;
		soundImage = GfxUtil.loadImage("/soundImg.png");
		logoImage = GfxUtil.loadImage("/fuguLogo.png");
		introImage = GfxUtil.loadImage("/intro.png");		
		loadImages();
		// state is already LOADING here, so setState zeroes the bar fields and then sets the bar
		// to 100 by 8 at x 70, y 288.
		setState(LOADING);

		// A failure here is only printed and keeps whatever was assigned before it;
		// setMusicPlaying tolerates a null player.
		try {
			snowImage = GfxUtil.loadImage("/snow.png");
			// Needs snowX, snowY, frameIndex and frameActive allocated above; returns null only if
			// a path overruns its array.
			frameCount = generateSnowPaths();
			player = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
			player.prefetch();
			player.realize();
			// getControl returns null when the player has no volume control; setMusicPlaying
			// swallows the exception that would follow.
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
		}	catch (IOException ex) {
			System.out.println("" + ex);
		} catch (MediaException ex1) {
			ex1.printStackTrace();
		}

	}
	/**
	 * Draws the current screen, or, for passing states, performs their action and changes state
	 * without drawing. All drawing assumes a fixed 240 by 320 screen.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);

		switch (state) {
		// The splash is over: drop its three images, then fall into the main-menu case. The splash
		// case tests introImage, so a later SPLASH ends at once.
		case SPLASH_DONE:
			soundImage = null;
			logoImage = null;
			introImage = null;
			// falls through to the main menu
		case PAUSE_MAIN_MENU:
			// No STORY redirect happens here, because state is not yet MAIN_MENU. selectedIndex is
			// reset afterwards so the menu opens on its first item.
			setState(MAIN_MENU);
			selectedIndex = 0;
			break;
		case LOADING:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			GfxUtil.drawImage(g, logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xFF0000);
			g.fillRect(barX,barY, barWidth, barHeight);
			g.setColor(0x000000);
			// Black fill over the red track, progress pixels wide from the bar's left edge.
			g.fillRect(barX,barY, progress, barHeight);

			break;
		case SOUND:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			GfxUtil.drawImage(g, soundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0x000000);
			g.fillRect(0, 300, 240, 20);
			midlet.font.setStyle(0);
			midlet.font.drawText(g, rightSoftLabel, rightSoftX, 295, Graphics.TOP | Graphics.HCENTER, 1);
			midlet.font.drawText(g, leftSoftLabel, leftSoftX, 295, Graphics.TOP | Graphics.HCENTER, 1);
			break;
		case SPLASH:
			// Starts or stops the music to match the answer given on the sound prompt.
			setMusicPlaying(GfxUtil.soundOn);
			if(introImage != null)
			{
				GfxUtil.drawImage(g, introImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				
			}
			else
			{
				// Once the intro image has been dropped, the splash ends by itself on the next
				// paint.
				state = SPLASH_DONE;
				selectedIndex = 0;
			}
			break;
		case MAIN_MENU:
			setMusicPlaying(GfxUtil.soundOn);
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			// Every item is centred on x 120, with rows menuSpacing apart starting at menuY.
			drawSelectableItems(g, 120,menuY,menuSpacing,selectedIndex,Graphics.HCENTER|Graphics.TOP);
			if(GfxUtil.soundOn){
				// Volume gauge beside the Sound item, row 2. The empty gauge is drawn first, then
				// the full gauge clipped to 5 pixels per volume step, so volume 3 shows 15 pixels
				// of it.
				GfxUtil.drawImage(g, volumeOffImage,159,menuY+(menuSpacing*2)+3,Graphics.LEFT|Graphics.TOP);
				g.setClip(168,menuY+(menuSpacing*2)+1+3,5*midlet.config.volume,15);

				GfxUtil.drawImage(g, volumeOnImage,168,menuY+(menuSpacing*2)+1+3,Graphics.LEFT|Graphics.TOP);
				// Restores the full-screen clip so the snow drawn later is not cut to the gauge.
				g.setClip(0,0,240,320);
			}

			break;
		case GAME_PAUSE_MENU:
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			drawSelectableItems(g, 120,menuY,menuSpacing,selectedIndex,Graphics.HCENTER|Graphics.TOP);
			break;
		case CONTINUE_GAME:
			// Sets the midlet-wide state to 2 and hands the display to the transition canvas. The
			// task code is 23 when boardCanvas.quitting is set, the flag that also turns the first
			// main-menu item into Continue Game, and 22 otherwise.
			Fama.state = 2;
			if (midlet.boardCanvas.quitting) {
				setMusicPlaying(false);
				midlet.transition = new GameTask(midlet, 23);
				midlet.transition.start();
				midlet.ticker.state = 2;
				midlet.display.setCurrent(midlet.transitionCanvas);
			} else {
				setMusicPlaying(false);
				midlet.transition = new GameTask(midlet, 22);
				midlet.transition.start();
				midlet.ticker.state = 2;
				midlet.display.setCurrent(midlet.transitionCanvas);
			}

			break;
		case GAME_PAUSE_MENU_SELECTION:
			// Pause-menu Continue, index 0: resumes through the CONTINUE_GAME case on the next
			// paint, leaving quitting as it is.
			state = CONTINUE_GAME;
			break;
		case CONT_SELECTED:
			// Pause-menu New Game, index 1: clearing quitting makes CONTINUE_GAME start task 22
			// rather than 23.
			midlet.boardCanvas.quitting = false;
			state = CONTINUE_GAME;
			break;
		case HELP:
		case ABOUT:
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			midlet.font.setStyle(0);
			midlet.font.drawText(g, headerTitle, 100, headerY, Graphics.HCENTER | Graphics.TOP, 1);
			drawMenuItems(g, menuX, menuY, menuSpacing, Graphics.TOP | Graphics.LEFT);
			midlet.font.drawText(g, rightSoftLabel, rightSoftX ,295, Graphics.TOP | Graphics.LEFT, 1);
			break;
		case RESULT:			
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			// Three heading images stacked 50 pixels apart from y 80, with the level drawn at y
			// 150 and the score at y 200.
			for(int i=0;i<scoreHeaderImages.length;i++) {
				GfxUtil.drawImage(g, scoreHeaderImages[i],120,80+(50*i),Graphics.HCENTER|Graphics.TOP);
			}
			// Shows level - 1; drawNumber draws nothing for negative values or values above
			// 9,999,999.
			drawNumber(g, 120, 150, Graphics.TOP | Graphics.HCENTER, midlet.boardCanvas.level - 1);
			drawNumber(g, 120, 200, Graphics.TOP | Graphics.HCENTER, midlet.boardCanvas.score);
			// Result items use fixed positions, centred on x 120 from y 240 and 25 pixels apart.
			drawSelectableItems(g, 120,240,25,selectedIndex,Graphics.HCENTER|Graphics.TOP);

			break;
		case SHW_TOP_SCRR:
		case SHW_GLOB_SCRCRD:
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			midlet.font.setStyle(0);
			midlet.font.drawText(g, headerTitle, 120, headerY, Graphics.HCENTER | Graphics.TOP, 1);
			drawTable(g);
			midlet.font.drawText(g, rightSoftLabel, rightSoftX ,295, Graphics.TOP | Graphics.LEFT, 1);
			break;
		case GBL_SCR_TIMEOUT:
		case SCORE_SUBMIT_MENU:
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			drawMenuItems(g, menuX, menuY, menuSpacing, Graphics.TOP | Graphics.LEFT);
			midlet.font.setStyle(0);
			midlet.font.drawText(g, leftSoftLabel, leftSoftX, 295, Graphics.HCENTER | Graphics.TOP, 1);
			midlet.font.drawText(g, rightSoftLabel, rightSoftX, 295, Graphics.TOP | Graphics.LEFT, 1);
			midlet.font.drawText(g, headerTitle, 120, headerY, Graphics.HCENTER | Graphics.TOP, 1);
			break;
		case ACTION_SCR:
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			// Passes menuSelection in place of selectedIndex, so this screen keeps its own cursor.
			drawSelectableItems(g, 20, 120, 30, menuSelection, Graphics.TOP | Graphics.LEFT);
			break;

		case  STORY:
			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			drawMenuItems(g, menuX, menuY, menuSpacing, Graphics.TOP | Graphics.LEFT);
			break;
		case MODE_SELECT:

			GfxUtil.fillBackground(g);
			GfxUtil.setAnchor(0);
			GfxUtil.drawImage(g,selectImages[0],21,130,Graphics.TOP|Graphics.LEFT);			
			// animFrame runs 1 to 16, so the selected option's art below shows on two paints out
			// of every sixteen.
			if(animFrame<16){
				animFrame++;
			}
			else{
				animFrame = 1;
			}
			// Marker over the chosen option, at x 39 for choice 0 or x 148 for choice 1; any other
			// choice draws neither.
			if(choice==0){

				GfxUtil.drawImage(g, selectImages[3], 39, 95,Graphics.TOP|Graphics.LEFT);
				if(animFrame%8==0)
				{
					GfxUtil.drawImage(g, selectImages[1], 37, 136,Graphics.TOP|Graphics.LEFT);
				}
			}
			else if(choice==1){
				GfxUtil.drawImage(g, selectImages[3], 148, 95,Graphics.TOP|Graphics.LEFT);
				if(animFrame%8==0)
				{
					GfxUtil.drawImage(g, selectImages[2], 133, 135,Graphics.TOP|Graphics.LEFT);
				}
			}
			break;

		case EXIT:
		case EXIT_SELECTED:
			// Exit from either menu stops the music, runs the midlet's teardown and tells the
			// platform the midlet is finished.
			setMusicPlaying(false);
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
			break;
		}
		// Snow is drawn after every other state, including the passing ones, so it lies on top of
		// each screen.
		if(state!=LOADING && state!=SOUND) {
			drawSnow(g);
		}
	}

	/**
	 * Any failure, such as a null player or volume control, is swallowed, so the game runs silent
	 * rather than stopping. This runs on each paint of the splash and main menu, which also
	 * reapplies a volume changed with the left and right keys.
	 */
	final void setMusicPlaying(boolean enabled) {
		try {
			if (enabled) {
				player.start();
				// The volume setting runs from 0 to 5. Multiplying by 20 maps it
				// onto VolumeControl's 0..100 range, so 3 gives 60.
				volumeControl.setLevel(midlet.config.volume * 20);
			} else {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	public final void keyPressed(int keyCode){
		// Arrow and fire keys come through getGameAction. Keys without a game action fall to the
		// default branch and are matched on their raw code.
		int gameAction = getGameAction(keyCode);
		switch(gameAction) {
		case UP:
		case KEY_NUM2:
			switch (state) {
			case MAIN_MENU:
			case GAME_PAUSE_MENU:
			case RESULT:
				// Wraps from the first item to the last: with seven items, 0 goes to 6.
				selectedIndex = (selectedIndex <= 0) ? (menuItems.length - 1 + selectedIndex) : (selectedIndex - 1);

				break;
			case SHW_GLOB_SCRCRD:
				// Stops at the first entry; five rows are on screen at once.
				if (scrollOffset > 0) {
					scrollOffset--;
				}
				break;
			case ACTION_SCR:
				menuSelection = (menuSelection <= 0) ? (menuItems.length - 1 + menuSelection) : (menuSelection - 1);

			}
			break;
		case KEY_NUM8:
		case DOWN:
			switch (state) {
			case MAIN_MENU:
			case GAME_PAUSE_MENU:
			case RESULT:
				// Wraps from the last item back to 0.
				selectedIndex = (selectedIndex >= menuItems.length - 1) ? 0 : (selectedIndex + 1);

				break;
			case SHW_GLOB_SCRCRD:
				// Stops once the last five entries are on screen; with 12 entries the offset stops
				// at 7.
				if (scrollOffset < rankLabels.length - 5) {
					scrollOffset++;
				}
				break;
			case ACTION_SCR:
				menuSelection = (menuSelection >= menuItems.length - 1) ? 0 : (menuSelection + 1);

			}
			break;
		case KEY_NUM6:
		case RIGHT:
			switch (state) {
			case MAIN_MENU:
				// Right raises the volume only while the Sound item, index 2, is highlighted,
				// capped at 5. The gauge and player pick up the change on the next paint.
				if (selectedIndex == 2) {
					if (midlet.config.volume < 5) {
						midlet.config.volume++;
					}
				}
				break;
			case MODE_SELECT:
				// The mode cannot be changed while boardCanvas.quitting is set.
				if (!midlet.boardCanvas.quitting) {
					choice = 1;
				}
				break;
			}
			break;

		case KEY_NUM4:
		case LEFT:
			switch (state) {
			case MAIN_MENU:
				if (selectedIndex == 2) {
					// Volume floor of 0.
					if (midlet.config.volume > 0) {
						midlet.config.volume--;
					}
				}
				break;
			case MODE_SELECT:
				if (!midlet.boardCanvas.quitting) {
					choice = 0;
				}
				break;

			}
			break;
		case KEY_NUM5:
		case FIRE:
			handleSelect();
			break;
		default:
			switch (keyCode) {
			case KEY_STAR:
			case LEFT_SOFT_KEY:
				// Star or the left soft key confirms on the notice, sound and score-submit
				// screens, and on all other screens acts like fire.
				switch (state) {
				case GBL_SCR_TIMEOUT:
					// On the global scorecard notice, star goes on to task 20 through the
					// transition canvas.
					midlet.transition = new GameTask(midlet, 20);
					midlet.transition.start();
					midlet.ticker.state = 2;
					midlet.display.setCurrent(midlet.transitionCanvas);
					break;
				case SOUND: 
					// On the sound prompt, star answers Yes and pound, below, answers No; both go
					// on to the splash.
					GfxUtil.soundOn = true;
					setState(SPLASH);
					break;
				case SCORE_SUBMIT_MENU:
					midlet.display.setCurrent(midlet.scoreForm);
					break;
				default:
					handleSelect();
					break;
				}
				break;

			case KEY_POUND:
			case RIGHT_SOFT_KEY:
				switch (state) {


				case GBL_SCR_TIMEOUT:
					setState(MAIN_MENU);
					break;

				case SCORE_SUBMIT_MENU:
					// Pound on the submit screen returns to the menu only when every one of the
					// five stored scores is at least the current score; otherwise the score form
					// still opens. With stored scores 500, 400, 300, 200, 100 and a score of 150,
					// the last slot is lower, so the form opens.
					if ((midlet.scoreStore.scores[0] >= midlet.boardCanvas.score) && (midlet.scoreStore.scores[1] >= midlet.boardCanvas.score) && (midlet.scoreStore.scores[2] >= midlet.boardCanvas.score) && (midlet.scoreStore.scores[3] >= midlet.boardCanvas.score) && (midlet.scoreStore.scores[4] >= midlet.boardCanvas.score)) {
						setState(MAIN_MENU);
						selectedIndex = 0;
					} else {
						midlet.display.setCurrent(midlet.scoreForm);
					}
					break;

				case SOUND: 
					GfxUtil.soundOn = false;
					setState(SPLASH);
					break;
				}
				break;
			}
		}
	}     
	
	/**
	 * Loads the menu art. Any failure is caught and printed, leaving the images not yet reached as
	 * null.
	 */
	final void loadImages() {
		try {
			volumeOffImage = GfxUtil.loadImage("/vol0.png");
			volumeOnImage = GfxUtil.loadImage("/vol1.png");
			buttonImage = GfxUtil.loadImage("/btn0.png");
			buttonSelectedImage = GfxUtil.loadImage("/btn1.png");
			
			//for select screen images
			selectImages = new Image[4];

			// As paint uses them: image 0 is the mode-select background, 3 the marker over the
			// choice, and 1 and 2 the blinking art for choices 0 and 1.
			for (int i = 0; i < selectImages.length; i++) {
				selectImages[i] = GfxUtil.loadImage("/select" + i + ".png");
			}
			digitImages = new Image[10];
			scoreHeaderImages = new Image[3];

			// Digit images are indexed by their value, which drawNumber relies on.
			for (int i = 0; i < digitImages.length; i++) {
				digitImages[i] = GfxUtil.loadImage("/sc/" + i + ".png");
			}
			for (int i = 0; i < scoreHeaderImages.length; i++) {
				scoreHeaderImages[0] = GfxUtil.loadImage("/sc/sc.png");
				scoreHeaderImages[1] = GfxUtil.loadImage("/sc/lsc.png");
				scoreHeaderImages[2] = GfxUtil.loadImage("/sc/tsc.png");
			}
		} catch (Exception e) {
			System.out.println("InstallImage_Menu err...");
		}
	}

	
	/**
	 * Drops the volume gauge, selected-button and digit images. paint reads these again on the
	 * main menu and result screens, so loadImages must run before those are shown.
	 */
	final void releaseImages() {
		volumeOffImage = null;
		volumeOnImage = null;
		buttonSelectedImage = null;
		digitImages = null;
	}
	
	/**
	 * Draws each line with font style 0, anchored top-left, spacing pixels apart from startY.
	 */
	private void drawMenuItems(Graphics g, int x, int startY, int spacing, int anchor) {
		for (int i = 0; i < menuItems.length; i++) {

			midlet.font.setStyle(0);
			midlet.font.drawText(g, menuItems[i], x, startY + i * spacing, Graphics.TOP | Graphics.LEFT, 1);
		}
	}
	/**
	 * Draws each item over a button image: the highlighted one gets the selected button and style
	 * 0, the rest get the plain button and style 1. The selectedIndex parameter hides the field,
	 * so each caller chooses which cursor to show.
	 */
	private void drawSelectableItems(Graphics g, int x, int startY, int spacing, int selectedIndex, int anchor) {
		for (int i = 0; i < menuItems.length; i++) {
			if (i == selectedIndex) {
				midlet.font.setStyle(0);
				GfxUtil.drawImage(g, buttonSelectedImage, x, startY + i * spacing, anchor);
				midlet.font.drawText(g, menuItems[i], x, startY + i * spacing, anchor, 1);
			} else {
				midlet.font.setStyle(1);
				GfxUtil.drawImage(g, buttonImage, x, startY + i * spacing, anchor);
				midlet.font.drawText(g, menuItems[i], x, startY + i * spacing, anchor, 1);
			}
		}
	}
	// Striped rows of the score table, then the entries of the current score screen.
	private void drawTable(Graphics g) {
		// Five striped body rows below the header row, starting at listY + rowHeight, with odd
		// rows in the lighter grey. With listY 120 and rowHeight 25 they span y 145 to 270.
		for (int i = 0; i <= 4; i++) {
			if (i % 2 == 1) {
				g.setColor(62, 62, 62);
			} else {
				g.setColor(42, 42, 42);
			}
			g.fillRect(listX, listY + rowHeight * i + rowHeight, listWidth, rowHeight);
		}
		switch (state) {
		case SHW_TOP_SCRR:
			g.setColor(0xFFFFFF);
			g.fillRect(listX, listY, listWidth, rowHeight);
			g.setColor(0x000000);
			// Column divider at a third of the width, two pixels wide, running down the header row
			// and the five body rows.
			g.fillRect(listX + listWidth / 3, listY, 2, rowHeight * 6);
			for (int i = 0; i < rankLabels.length; i++) {
				if (i == 0) {
					midlet.font.setStyle(1);
				} else {
					midlet.font.setStyle(0);
				}
				// Rank column centred at a sixth of the width and score column at two thirds: with
				// listX 24 and listWidth 192, that is x 56 and x 152. Text sits listTextOffset - 4
				// pixels into its row, which is 3 on this screen, and row 0 uses style 1.
				midlet.font.drawText(g, rankLabels[i], listX + listWidth / 6, listY + i * rowHeight + listTextOffset - 4, Graphics.HCENTER | Graphics.TOP, 1);
				midlet.font.drawText(g, scoreValues[i], listX + (listWidth / 3 << 1), listY + i * rowHeight + listTextOffset - 4, Graphics.HCENTER | Graphics.TOP, 1);
			}
			break;
		case SHW_GLOB_SCRCRD:
			if (title != null) {
				midlet.font.setStyle(1);
				midlet.font.drawText(g, title.toUpperCase(), 120, listY + 5, Graphics.HCENTER | Graphics.TOP, 1);
				midlet.font.setStyle(0);
				for (int i = 0; i < 5; i++) {
					// Shows five entries from scrollOffset in the body rows, so rankLabels needs
					// at least scrollOffset + 5 entries.
					midlet.font.drawText(g, rankLabels[i + scrollOffset], 120, listY + i * rowHeight + rowHeight + listTextOffset - 4, Graphics.HCENTER | Graphics.TOP, 1);
				}
			} else {
				midlet.font.setStyle(0);
				for (int i = 0; i < 5; i++) {
					midlet.font.drawText(g, rankLabels[i + scrollOffset], 120, listY + i * rowHeight + rowHeight + listTextOffset - 4, Graphics.HCENTER | Graphics.TOP, 1);
				}
			}
			midlet.font.setStyle(0);
			// Markers for entries above and below the visible five; both are drawn at the same
			// position.
			if (scrollOffset > 0) {
				midlet.font.drawText(g, "{", 120, listY + 150, Graphics.HCENTER | Graphics.TOP, 1);
			}
			if (scrollOffset < rankLabels.length - 5) {
				midlet.font.drawText(g, "}", 120, listY + 150, Graphics.HCENTER | Graphics.TOP, 1);
			}
			break;
		}
	}
	/**
	 * Moves to a new screen in three steps: clear the fields of the current state, pick the next
	 * state, then set up that state's layout, texts and soft keys. A state with no case in one of
	 * the switches skips that step.
	 */
	final void setState(int state2) {
		// Cleanup keys on the outgoing state, read before state is reassigned below.
		switch (state) {
		case LOADING:
			barWidth =barHeight =barX =barY =selectedIndex =progress =0;
			break;
		case SOUND:
			leftSoftLabel = rightSoftLabel = null;
			leftSoftX =   rightSoftX =  0;
			break;
		case MAIN_MENU:
		case GAME_PAUSE_MENU:
		case STORY:
			menuX = menuY = menuSpacing = 0;
			menuItems = null;
			break;
		case HELP:
			menuX = menuY = menuSpacing = 0;
			headerTitle = null;
			headerY = 0;
			rightSoftLabel = null;
			rightSoftX =  24;
			menuItems = null;
			break;
		case ABOUT:
			menuX = menuY = menuSpacing = 0;
			headerTitle = null;
			headerY = 0;
			rightSoftLabel = null;
			rightSoftX =  0;
			menuItems = null;
			break;
		case SHW_TOP_SCRR:
			listX = listY = rowHeight = listTextOffset = listWidth = 0;
			headerTitle = null;
			headerY = 0;
			rightSoftLabel = null;
			rightSoftX = 0;
			rankLabels = null;
			scoreValues = null;
			break;
		case SHW_GLOB_SCRCRD:
			listX = listY = rowHeight = listTextOffset = listWidth =0;
			headerTitle = null;
			headerY = 0;
			rightSoftLabel = null;
			rightSoftX = 0;
			rankLabels = null;
			break;
		case GBL_SCR_TIMEOUT:
			menuX = menuY = menuSpacing = 0;
			menuItems = null;
			rightSoftLabel = leftSoftLabel = null;
			rightSoftX = leftSoftX =  0;
			break;
		case SCORE_SUBMIT_MENU:
			menuX = menuY = menuSpacing = 0;
			menuItems = null;
			rightSoftLabel = leftSoftLabel = null;
			rightSoftX = leftSoftX =  0;
			break;
		case RESULT:
			selectedIndex = 0;
			rightSoftLabel = leftSoftLabel = null;
			rightSoftX = leftSoftX =  0;
			break;
		}



		// Leaving the main menu on its first item shows the story screen, then the mode selection.
		if (selectedIndex == 0 && this.state == MAIN_MENU) {
			// Choosing Start Game calls setState(10) with selectedIndex 0 and lands here on STORY.
			// Any other call made from the main menu while item 0 is highlighted is redirected the
			// same way.
			this.state = STORY;
		}
		else if (selectedIndex == 0 && this.state == STORY) {
			// From STORY with selectedIndex 0, any request becomes MODE_SELECT.
			this.state = MODE_SELECT;
		}
		else {
			this.state = state2;
		}
		// A request for 1000 always ends on MAIN_MENU, overriding the redirects above; the
		// MAIN_MENU setup below then runs.
		if(state2 == 1000)
		{
			this.state = MAIN_MENU;
		}
		switch (this.state) {
		case LOADING:
			barWidth = 100;
			barHeight = 8;
			// Centres the bar: (240 - 100) / 2 = 70.
			barX = (240 - barWidth) / 2;
			barY =  288;
			break;
		case SOUND:
			leftSoftLabel = "Yes(*)";
			rightSoftLabel = "(#)No";
			leftSoftX =  20;
			rightSoftX =  220;
			break;
		case MAIN_MENU:
			menuX = 0;
			menuY = 100;
			// Needs buttonImage loaded, since the row spacing is the button height plus 2.
			menuSpacing = buttonImage.getHeight()+2;
			menuItems = new String[]{"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Icefloe", "Exit"};
			// The first item and the Sound label follow the current quitting flag and sound
			// setting each time the menu is rebuilt.
			if(midlet.boardCanvas.quitting) {
				menuItems[0] = "Continue Game";
			} 
			else
			{
				menuItems[0] = "Start Game";
			}
			if(GfxUtil.soundOn)
			{
				menuItems[2] = "Sound ON";	
			}
			else
			{
				menuItems[2] = "Sound OFF";
			}
			break;
		case GAME_PAUSE_MENU:
			menuX = 0;
			menuY = 110;
			menuSpacing = 27;
			menuItems = new String[]{"Continue Game","New Game","Main menu","Exit"};
			break;

		case HELP: 
			menuX = 20;
			menuY = 130;
			menuSpacing = 15;
			headerTitle = "Instructions";
			headerY =  100;
			rightSoftLabel = "Menu(*)";
			rightSoftX =  12;
			menuItems = new String[]{"Use your mobile keypad to","move and press 5 / joystick","to place polar bears in the","path of the penguins in such","a way that they cannot make","their way to the water holes","In the difficult mode,","you have two penguins","to contend with."};
			break;
		case ENT_VOL:
			// Main-menu item 2 toggles sound and rebuilds the main menu. selectedIndex is still 2,
			// so the cursor stays on the Sound item, which now shows the other label.
			if (GfxUtil.soundOn) {
				GfxUtil.soundOn = false;
			} else {
				GfxUtil.soundOn = true;
			}
			setState(MAIN_MENU);
			break;
		case ABOUT: 
			menuX = 20;
			menuY = 130;
			menuSpacing = 15;
			headerTitle = "About Icefloe";
			headerY =  100;
			rightSoftLabel = "Menu(*)";
			rightSoftX =  12;
			menuItems = new String[]{"Did you know that Fugu","is a fatal delicacy?","Now experience the same","heart pounding but yet","deliciously prepared","menu of games @","www.icefloe.example.","What r u waiting for?","Get Hooked!"};
			break;
		case SHW_TOP_SCRR:
			listX = 24;
			listY =  120;
			rowHeight = 25;
			listTextOffset =  7;
			listWidth =  192;
			headerTitle = "Top Score";
			headerY =  100;
			rightSoftLabel = "Menu(*)";
			rightSoftX =  12;
			// A heading row, then the five stored scores in store order.
			rankLabels   = new String[]{"Top", "1", "2", "3", "4", "5"};
			scoreValues = new String[]{"Score", midlet.scoreStore.scores[0] + "", midlet.scoreStore.scores[1] + "", midlet.scoreStore.scores[2] + "", midlet.scoreStore.scores[3] + "", midlet.scoreStore.scores[4] + ""};
			break;
		case SHW_GLOB_SCRCRD:
			listX = 24;
			listY = 120;
			rowHeight = 25;
			listTextOffset = 5;
			listWidth = 192;
			headerTitle =  "Global Scorecard";
			headerY =  100;
			rightSoftLabel = "Menu(*)";
			rightSoftX =  12;
			// rankLabels and title are not built here; they must already hold at least five labels
			// before this screen paints.
			break;
		case   ACTION_SCR:
			break;
					case GBL_SCR_TIMEOUT: 
			menuX = 20;
			menuY = 160;
			menuSpacing = 15;
			rightSoftLabel = "Continue(*)";
			leftSoftLabel = "(#)Back";
			headerTitle =  "Global Scorecard";
			headerY =  100;
			rightSoftX =  12 ;
			leftSoftX = 200;
			menuItems = new String[]{"Retrieval of Global","Scorecard will depend","on carrier networks","and handset compatibility"};
			break;

		case SCORE_SUBMIT_MENU: 
			menuX = 20;
			menuY = 120;
			menuSpacing = 15;
			rightSoftLabel = "Yes(*)";
			leftSoftLabel = "(#)No";
			rightSoftX =  12 ;
			leftSoftX = 210;
			menuItems = new String[]{"Submit your score to","compete with gamers","all round the globe.","(This feature will","depend on carrier ","networks and handset","compatibility.)"};
			break;
		case RESULT:
			// With levelDone the items are Submit Score and Menu, otherwise only Next Level;
			// handleSelect reads the same flag to decide what item 0 does.
			if (midlet.boardCanvas.levelDone) {
				menuItems = new String[]{"Submit Score", "Menu"};
			} else {
				menuItems = new String[]{"Next Level"};
			}
			rightSoftX =  12;
			leftSoftX =  200;
			break;
		case STORY:
			menuX =15;
			menuY = 100;
			menuSpacing = 17;
			rightSoftLabel = "(*)Hard";
			leftSoftLabel = "Normal(#)";
			rightSoftX =  180 ;
			leftSoftX =  8 ;
			menuItems = new String[]{"The polar ice shelf is melting","and the penguins are fleeing in","droves, leaving behind starving","polar bears. Stop the penguins","from escaping into the water","hole and help the poor bears","survive. It's a treacherous","game of life and death as you","participate in a battle of wits","with the wily penguins as they","attempt to dive into the water","and go Plop!"};

			break;
		}
	}
	
	/**
	 * Acts on fire, key 5, or a star press on screens without their own star handling. Some cases
	 * set state directly, skipping setState's cleanup and setup, so the next paint handles the
	 * passing state.
	 */
	private void handleSelect() {
		switch (state) {
		case LOADING:
			break; 
		case SPLASH:
			state = SPLASH_DONE;
			selectedIndex = 0;
			break;
		case MAIN_MENU:
			// Main-menu item i requests 10 + i: 0 is redirected to STORY by setState, 1 gives
			// HELP, 2 ENT_VOL, 3 SHW_TOP_SCRR, 4 GBL_SCR_TIMEOUT, 5 ABOUT and 6 EXIT_SELECTED.
			setState(MAIN_MENU_SELECTION + selectedIndex);
			break;
		case GAME_PAUSE_MENU:
			// Sets 30 + index directly and leaves the menu fields in place; paint turns the value
			// into resuming, a new game, the main menu or exit.
			state = GAME_PAUSE_MENU_SELECTION + selectedIndex;
			break;
		case MAIN_MENU_SELECTION:
			break;

		case ABOUT:
		case HELP:
		case SHW_TOP_SCRR:			
			setState(MAIN_MENU);
			break;
		case SHW_GLOB_SCRCRD:
			setState(MAIN_MENU);
			break;
		case STORY:
			// Skips setState, so the story text and soft-key labels stay set while MODE_SELECT is
			// shown.
			state = MODE_SELECT;
			break;
		case ACTION_SCR:   
			// Starts task 22 through the transition canvas, the same code CONTINUE_GAME uses when
			// quitting is clear.
			midlet.transition = new GameTask(midlet, 22);
			midlet.transition.start();
			midlet.ticker.state = 2;
			midlet.display.setCurrent(midlet.transitionCanvas);
			break;
		case RESULT:
			if (selectedIndex == 0) {
				if (midlet.boardCanvas.levelDone) {
					// Item 0 with levelDone advances the board, marks the score as not yet
					// inserted and offers submission; without levelDone it starts task -100.
					midlet.boardCanvas.nextRound();
					midlet.scoreForm.scoreInserted = false;
					setState(SCORE_SUBMIT_MENU);
				} else {

					midlet.transition = new GameTask(midlet, -100);
					midlet.transition.start();
					midlet.ticker.state = 2;
					midlet.display.setCurrent(midlet.transitionCanvas);
				}
			} else if (selectedIndex == 1) {
				// Item 1, Menu, exists only with levelDone. The main menu opens on its first item
				// because leaving RESULT zeroes selectedIndex.
				midlet.boardCanvas.resetGame();
				setState(MAIN_MENU);
			}
			break;
		case MODE_SELECT:
			
			// Keeps choice as set by the left and right keys, then starts the game through
			// CONTINUE_GAME on the next paint.
			state = CONTINUE_GAME;
			break;
		case EXIT:
		case EXIT_SELECTED:
			break;
		}
	}
	/**
	 * Builds ten falling-snow paths, one per flake, and returns the number of steps in each. Each
	 * path starts at one of the first 15 start points and moves down 1 to 4 pixels per step, with
	 * a sideways drift of -5 to +5 pixels. A path ends once y passes 208. With y starting at 8 or
	 * more and moving at least 1 per step, a path needs at most 201 steps, which the 202 entries
	 * of a path array hold.
	 */
	private int[] generateSnowPaths() {

		int[] startx = {175,98,48,168,145,158,123,108,87,37,14,30,55,67,78,45,59,68,136,159};
		int[] starty = {57,15,39,22,28,32,40,8,37,17,45,58,51,66,78,28,68,15,48,72};
		// One step count for each of the ten flakes that drawSnow animates.
		int[] rval =  new int[10];
		int i = 0;
		for (int j = 0; j < rval.length; j++) {
			if (!frameActive[j]) {
				frameActive[j] = true;
				frameIndex[j] = 0;
				// The % 15 reaches only the first 15 of the 20 start points.
				snowY[j][0] = starty[(Math.abs(random.nextInt())) % 15];
				snowX[j][0] = startx[(Math.abs(random.nextInt())) % 15];
			}
			while (frameActive[j]) {
				try {
					i++;
					if (frameActive[j]) {
						// Java's % keeps the sign of nextInt, so the drift is -5 to +5 pixels.
						snowX[j][i] = snowX[j][i-1] + (random.nextInt()) % 6;
						int dy;
						// dy is 0 to 4 with 0 raised to 1, so every step falls 1 to 4 pixels and
						// the loop always ends.
						dy = Math.abs(random.nextInt()) % 5;
						if (dy == 0) {
							dy = 1;
						}
						snowY[j][i] = snowY[j][i-1] + dy;
					}
					if (snowY[j][i] > 208) {
						frameActive[j] = false;
						// The count is the index of the first point below y 208. drawSnow wraps
						// before that index, so this point is never drawn.
						rval[j] = i;
					}
				} catch (Exception e) {
					frameActive[j] = false;
					// Any overrun aborts the whole build and returns null rather than a partial
					// array.
					return null;
				}
			}
			// Restarts the step counter for the next flake.
			i = 0;
		}
		
		return rval;

	}
	
	/**
	 * Draws 0 to 9,999,999 from digit images, always centred on x 120 with digits about 17 pixels
	 * apart.
	 */
	private void drawNumber( Graphics g, int x, int y, int anchor ,int numberToBeDrawn ) {
		  if (numberToBeDrawn >=0 && numberToBeDrawn <=9) {
		   g.drawImage(digitImages[numberToBeDrawn ], 120, y, Graphics.HCENTER|Graphics.TOP);
		  } else if (numberToBeDrawn <=99 && numberToBeDrawn >=10) {
		   int digit1 = numberToBeDrawn /10;
		   int digit0 = numberToBeDrawn - digit1 *10;
		   g.drawImage(digitImages[ digit1 ], 112, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[ digit0 ], 128, y, Graphics.HCENTER|Graphics.TOP);
		  } else if (numberToBeDrawn <=999 && numberToBeDrawn >=100) {
		   // For example 345: 345 / 100 = 3, (345 - 300) / 10 = 4, 345 - 40 - 300 = 5, drawn at x
		   // 103, 120 and 137.
		   int digit2 = numberToBeDrawn /100;
		   int digit1 = (numberToBeDrawn -digit2 *100)/10;
		   int digit0 = numberToBeDrawn -digit1 *10-digit2 *100;
		   g.drawImage(digitImages[digit2], 103, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[ digit1 ], 120, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[ digit0 ], 137, y, Graphics.HCENTER|Graphics.TOP);
		  } else if (numberToBeDrawn <=9999 && numberToBeDrawn >=1000) {
		   int digit3 = numberToBeDrawn /1000;
		   int digit2 = (numberToBeDrawn -digit3 *1000)/100;
		   int digit1 = (numberToBeDrawn -digit3*1000-digit2 *100)/10;
		   int digit0 = numberToBeDrawn -digit1 *10-digit2 *100 - digit3 * 1000;
		   g.drawImage(digitImages[digit3], 95, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[ digit2 ], 112, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[ digit1 ], 128, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[ digit0 ], 145, y, Graphics.HCENTER|Graphics.TOP);
		  } else if (numberToBeDrawn <=99999 && numberToBeDrawn >=10000) {
		   int digit4 = numberToBeDrawn /10000;
		   int digit3 = (numberToBeDrawn -digit4 *10000)/1000;
		   int digit2 = (numberToBeDrawn -digit3*1000-digit4 *10000)/100;
		   int digit1 = (numberToBeDrawn -digit2*100-digit3 *1000 - digit4*10000)/10;
		   int digit0 = numberToBeDrawn -digit1 *10-digit2 *100 - digit3 * 1000-digit4 * 10000;
		   g.drawImage(digitImages[digit4], 86, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[digit3], 103, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[digit2], 120, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[digit1], 137, y, Graphics.HCENTER|Graphics.TOP);
		   g.drawImage(digitImages[digit0], 154, y, Graphics.HCENTER|Graphics.TOP);
		  }
		  else if (numberToBeDrawn <=999999 && numberToBeDrawn >=100000){
			  int digit5=numberToBeDrawn/100000;
			  int digit4=(numberToBeDrawn-(digit5*100000))/10000;
			  int digit3=(numberToBeDrawn-(digit5*100000)-digit4*10000)/1000;
			  int digit2=(numberToBeDrawn-(digit5*100000)-digit4*10000-(digit3*1000))/100;
			  int digit1=(numberToBeDrawn-(digit5*100000)-(digit4*10000)-(digit3*1000)-(digit2*100))/10;
			  int digit0=(numberToBeDrawn-(digit5*100000)-(digit4*10000)-(digit3*1000)-(digit2*100)-(digit1*10));
			  g.drawImage(digitImages[digit5], 78, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit4], 95, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit3], 112, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit2], 128, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit1], 145, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit0], 162, y, Graphics.HCENTER|Graphics.TOP);   
		  }
		  else if (numberToBeDrawn <=9999999 && numberToBeDrawn >=1000000) {
			  
			  int digit6=numberToBeDrawn/1000000;
			  int digit5=(numberToBeDrawn-digit6*1000000)/100000;
			  int digit4=(numberToBeDrawn-(digit6*1000000)-(digit5*100000))/10000;
			  int digit3=(numberToBeDrawn-(digit6*1000000)-(digit5*100000)-(digit4*10000))/1000;
			  int digit2=(numberToBeDrawn-(digit6*1000000)-(digit5*100000)-(digit4*10000)-(digit3*1000))/100;
			  int digit1=(numberToBeDrawn-(digit6*1000000)-(digit5*100000)-(digit4*10000)-(digit3*1000)-(digit2*100))/10;
			  int digit0=(numberToBeDrawn-(digit6*1000000)-(digit5*100000)-(digit4*10000)-(digit3*1000)-(digit2*100)-(digit1*10));
			  g.drawImage(digitImages[digit6], 69, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit5], 86, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit4], 103, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit3], 120, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit2], 137, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit1], 154, y, Graphics.HCENTER|Graphics.TOP);
			  g.drawImage(digitImages[digit0], 171, y, Graphics.HCENTER|Graphics.TOP);
			   
		  }
	 }
	/**
	 * Rotates the palette's colours one place, so the menu background's bands move on.
	 */
	final void update(int[] palette) {
		int first = palette[0];
		// System.arraycopy copies overlapping ranges as if through a temporary array, so the left
		// shift works in place: {a, b, c} becomes {b, c, a}. An empty palette throws at
		// palette[0].
		System.arraycopy(palette, 1, palette, 0, palette.length - 1);
		palette[palette.length - 1] = first;
	}
	/**
	 * Steps each of the ten flakes one point along its path and draws it ten times: at x and x +
	 * 176, and at y offsets of -60, 0, 60, 120 and 180. This lets ten short paths cover the whole
	 * screen.
	 */
	public final void drawSnow(Graphics snow) {
		for (int i = 0; i < 10; i++) {
			frameIndex[i]++;
			// Wraps to the start of the path when the step count is reached, keeping frameIndex in
			// 0 to frameCount - 1.
			if (frameIndex[i] == frameCount[i]) {
				frameIndex[i] = 0;
			}
		}
		for (int i = 0; i < 10; i++)	{
			snow.drawImage(snowImage,snowX[i][frameIndex[i]],snowY[i][frameIndex[i]] + 60*3,Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]],snowY[i][frameIndex[i]] + 60*2,Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]],snowY[i][frameIndex[i]] + 60*1,Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]],snowY[i][frameIndex[i]],Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]],snowY[i][frameIndex[i]] - 60*1,Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]] + 11*16,snowY[i][frameIndex[i]] + 60*3,Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]] + 11*16,snowY[i][frameIndex[i]] + 60*2,Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]] + 11*16,snowY[i][frameIndex[i]] + 60*1,Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]] + 11*16,snowY[i][frameIndex[i]], Graphics.TOP|Graphics.LEFT);
			snow.drawImage(snowImage,snowX[i][frameIndex[i]] + 11*16,snowY[i][frameIndex[i]] - 60*1,Graphics.TOP|Graphics.LEFT);
		}
	}
}
