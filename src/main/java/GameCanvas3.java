/*
 * Runs one board-game screen on a 10 by 6 grid of staggered cells: the player moves a cursor and
 * fires to drop a barrel, then each walker finds a GameBoard path to its nearest target and steps
 * one cell toward it. startLevel rolls walkers, targets and obstacles into cellState and must run
 * before loadImages, since it allocates the flash, number and score arrays that loadImages fills;
 * paint needs both. paint is the game loop: it advances counters, draws the board, commits walker
 * moves, plans moves through phase 0, 1 and 2, and ends the level once a walker stands on a target
 * or cannot reach any. keyPressed places the barrel and sets direction and phase, which the next
 * paint acts on.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas3 extends Canvas {
	private Fama midlet;
	private Image cursorImg;
	private Image[] barrelImgs;
	private Image[] flashesImgs;
	private Image levelOverImg, goImg;
	Image shadowImg;
	private Image[] pathImgs;
	private Image bg;
	private Image digitsImg;
	private Image[] numbersImg;
	private Image[] scoreImgs;

	/**
	 * One Walker per slot, built in startLevel; each holds its cell, goal cell, plan state and
	 * animation frames.
	 */
	private Walker[] sprites;
	int[][] cellState; // 0=empty, 3=obstacle, 4=idle guy, 5=target, 40=guy moving, 50=guy on target
	/**
	 * Start cells of the walkers; with two walkers they are sorted by column, so index 0 has the
	 * smaller or equal column.
	 */
	private int[] mStartColumns;
	private int[] mStartRows;
	/**
	 * Screen position of every cell before scrollX is added, filled in startLevel and indexed
	 * [column][row] like cellState.
	 */
	int[][] cellScreenX;
	int[][] cellScreenY;
	/**
	 * Random obstacle columns and rows; a pair only becomes a barrel if its cell is still empty.
	 */
	private int[] mObstacles;
	private int[] mYObstacles;
	/**
	 * Target cells, between two and four per level; walkers plan paths to these.
	 */
	int[] targetCols;
	private int[] targetRows;
	/**
	 * Cursor cell, kept within columns 0..9 and rows 0..5 by the input switch at the end of paint.
	 */
	private int savedCol;
	private int savedRow;
	private Random random;
	/**
	 * Paints since startLevel; below 40 it drives the opening shake, and input is ignored until it
	 * passes 30.
	 */
	int frame;
	/**
	 * Move cycle: 0 waits for a barrel, 1 plans one step per walker, 2 runs the four-step walk
	 * animation.
	 */
	private byte phase;

	private Image snowImg;
	/**
	 * Horizontal offset added to every board drawing; starts at -60 and shifts by 20 when the
	 * cursor nears a screen edge.
	 */
	private int scrollX;

	boolean levelDone, quitting;
	/**
	 * Menu choice plus one; startLevel places start cells and targets only in its one- and
	 * two-walker branches.
	 */
	private int walkerCount; 
	int score, level;
	private int barrelOffsetX = -5;
	private int barrelOffsetY = -6;

	/**
	 * Held input: 1 and 2 move the cursor column down and up, 3 and 4 move its row up and down, 5
	 * marks fire, 0 means none.
	 */
	private int direction;
	/**
	 * Step 0..3 of the current walk, shared by all walkers, so every moving walker animates in
	 * lockstep.
	 */
	private int moveStep;
	int walkingCount;
	boolean stopped;
	private boolean paused;

	private int cursorOffsetX = -9;
	private int cursorOffsetY = 26;
	private int targetOffsetX = -7;
	private int targetOffsetY = 27;

	private int codeTimer; // digit capture timer 
	private int codeActive; // digit 1
	private int codeD2,codeD3,codeD4,codeD5,codeD6,codeD7,codeD8,codeD9; // code sequence

	private int scrollSpeed;
	private int flashFrame;
	private int idleTimer;
	/**
	 * Barrel frame 0..2, advanced every fourth tick.
	 */
	private int obstacleAnim;
	/**
	 * Paint counter that wraps from 100 back to 1; only its remainders by 3 and 4 are used.
	 */
	private int tick = 1;
	/**
	 * Decoration frame 0..2, advanced on every unpaused paint.
	 */
	private int obstacleAnim2;
	private int endTimer;
	private int endState; // 0=playing, 1=target reached, 2=level over
	/**
	 * Only the first ten slots of the snow arrays are used, by initSnow and paint.
	 */
	private boolean snowActive [] = new boolean[20];
	// A path starts at y 8 or more and falls at least 1 a step until y passes 208: 201 steps at most.
	private int snowX [][]=new int[20][202];
	private int snowY [][]=new int[20][202];
	/**
	 * Per flake: the path point drawn now, and the number of points paint cycles through.
	 */
	private int snowFrameIndex []=new int[20];
	private int snowFrameCount []=new int[20];

	/**
	 * Only stores the midlet and creates the board's random source; board arrays and images stay
	 * null until startLevel and loadImages run.
	 */
	public GameCanvas3(Fama midlet) {
		this.midlet = midlet;
		random = new Random();
	}

	/**
	 * Load images
	 */
	final void loadImages() {
		bg = GfxUtil.loadImage("/bg.png");
		snowImg = GfxUtil.loadImage("/snow.png");

		barrelImgs = new Image[3];
		for (int i=0;i<barrelImgs.length;i++) {
			barrelImgs[i] = GfxUtil.loadImage("/barrel"+i+".png");
		}
		cursorImg = GfxUtil.loadImage("/flash.png");
		digitsImg = GfxUtil.loadImage("/panel/bg.png");
		pathImgs = new Image[3];
		for (int i=0;i<pathImgs.length;i++) {
			pathImgs[i] = GfxUtil.loadImage("/flag"+i+".png");
		}
		// Four flash frames, matching the 0..3 range of flashFrame in paint.
		for (int i=0;i<flashesImgs.length;i++) {
			flashesImgs[i] = GfxUtil.loadImage("/flash"+i+".png");
		}
		// numbersImg and scoreImgs both have length 10, so one loop fills both.
		for (int i=0;i<numbersImg.length;i++) {
			numbersImg[i] = GfxUtil.loadImage("/panel/"+i+".png");
			scoreImgs[i] = GfxUtil.loadImage("/sc/"+i+".png");
		}
		shadowImg = GfxUtil.loadImage("/shadow.png");

		goImg = GfxUtil.loadImage("/go.png");
		levelOverImg = GfxUtil.loadImage("/levelover.png");
	}

	/**
	 * Advances the level and keeps the score, adding the old level number to it: from level 3,
	 * level becomes 4 and the score grows by 3. The board is left for startLevel to rebuild.
	 */
	final void nextRound() {
		level++;
		endState = 0;
		frame = 0;
		phase = 0;
		endTimer = 0;
		score += level - 1;
		stopped = false;
		walkingCount = 0;
	}

	/**
	 * Clears level to 0, which startLevel turns into 1, and zeroes the score and end state.
	 */
	final void resetGame() {
		level = 0;
		endState = 0;
		frame = 0;
		phase = 0;
		endTimer = 0;
		score = 0;
		stopped = false;
		walkingCount = 0;
	}

	/**
	 * Rolls a new board: walkers from the menu choice, targets, obstacle tries, then cell screen
	 * positions. Order matters: targets are marked 5 before walkers are marked 4 and obstacles 3,
	 * and obstacles only fill cells still 0, so no barrel covers a walker or a target.
	 */
	final void startLevel() {
		obstacleAnim2 = 0;
		if (level == 0) {
			level = 1;
		}

		obstacleAnim = 0;
		scrollX = -60;
		scrollSpeed = 0;
		direction = 0;
		idleTimer = 0;
		levelDone = false;
		frame = 0;
		walkerCount = midlet.menuCanvas.choice + 1;
		mStartColumns = new int[walkerCount];
		mStartRows = new int[walkerCount];
		sprites = new Walker[walkerCount];

		// Math.abs of a remainder by 3 is 0..2, so there are 2 to 4 targets.
		targetCols = new int[Math.abs(random.nextInt() % 3) + 2];
		targetRows = new int[targetCols.length];

		// Three to five obstacle draws; repeated or occupied cells yield fewer barrels.
		mObstacles = new int[Math.abs(random.nextInt() % 3) + 3];
		mYObstacles = new int[mObstacles.length];

		// Fresh empty arrays each level; loadImages fills them.
		flashesImgs = new Image[4];
		cellScreenX = new int[10][6];
		cellScreenY = new int[10][6];

		cellState = new int[10][6];

		numbersImg = new Image[10];
		scoreImgs = new Image[10];
		/*
		 * Initialize the snow animation values
		 */
		snowFrameCount = initSnow();
		Point avoid[] = new Point[targetCols.length];
		if (walkerCount == 1) {
			Point mGuyPoint = getMCoords();
			mStartColumns[0] = mGuyPoint.posX;
			mStartRows[0] = mGuyPoint.posY;
			// seen is flipped after the duplicate scan, so the do loop ends only when the
			// candidate is spaced from the walker and differs from every earlier target.
			for (int i = 0; i < avoid.length; i++) {
				boolean seen = false;
				do {
					avoid[i] = getMCoords();
					if (isSpaced(avoid[i], mGuyPoint)) {
						seen = false;
						for (int j = 0; j < i; j++) {
							if (avoid[i].sameAs(avoid[j])) {
								seen = true;
								break;
							}
						}
						seen = !seen;
					}
				} while (!seen);
				targetCols[i] = avoid[i].posX;
				targetRows[i] = avoid[i].posY;
				cellState[targetCols[i]][targetRows[i]] = 5;
			}
		} else if (walkerCount == 2) {
			Point mGuyPoint = getMCoords();
			Point mGuyPoint2 = getMCoords();
			// Redraws until the second start differs from the first.
			while (mGuyPoint2.sameAs(mGuyPoint)) {
				mGuyPoint2 = getMCoords();
			}
			mStartColumns[0] = mGuyPoint.posX;
			mStartRows[0] = mGuyPoint.posY;
			mStartColumns[1] = mGuyPoint2.posX;
			mStartRows[1] = mGuyPoint2.posY;
			// Two-element exchange sort on column; equal columns swap too, and each row moves with
			// its column so the pairs stay together.
			for (int i = 0; i < walkerCount; i++) {
				for (int j = i; j < walkerCount; j++) {
					if (mStartColumns[i] >= mStartColumns[j]) {
						int t = mStartColumns[i];
						mStartColumns[i] = mStartColumns[j];
						mStartColumns[j] = t;
						t = mStartRows[i];
						mStartRows[i] = mStartRows[j];
						mStartRows[j] = t;
					}
				}
			}
			// Same target search as for one walker, but a target must be spaced from both starts.
			for (int i = 0; i < avoid.length; i++) {
				boolean seen = false;
				do {
					avoid[i] = getMCoords();
					if (isSpaced(avoid[i], mGuyPoint)
							&& isSpaced(avoid[i], mGuyPoint2)) {
						seen = false;
						for (int j = 0; j < i; j++) {
							if (avoid[i].sameAs(avoid[j])) {
								seen = true;
								break;
							}
						}
						seen = !seen;
					}
				} while (!seen);
				targetCols[i] = avoid[i].posX;
				targetRows[i] = avoid[i].posY;
				cellState[targetCols[i]][targetRows[i]] = 5;
			}
		}
		for (int i = 0; i < walkerCount; i++) 
		{
			sprites[i] = new Walker(this);
			sprites[i].column = mStartColumns[i];
			sprites[i].row = mStartRows[i];
			int num = i;
			sprites[num].maleFrames = new Image[6];
			sprites[num].frontFrames = new Image[7];
			sprites[num].backFrames = new Image[7];
			// Even slots use the man frame set and odd slots the wman set; every walker gets the
			// same six /male/ frames.
			if (num % 2 == 0) {
				for (int j = 0; j < sprites[num].frontFrames.length; j++) {
					sprites[num].frontFrames[j] = GfxUtil.loadImage("/man" + j + ".png");
					sprites[num].backFrames[j] = GfxUtil.loadImage("/manb" + j + ".png");
				}
			} else {
				for (int j = 0; j < sprites[num].frontFrames.length; j++) {
					sprites[num].frontFrames[j] = GfxUtil.loadImage("/wman" + j + ".png");
					sprites[num].backFrames[j] = GfxUtil.loadImage("/wmanb" + j + ".png");
				}
			}
			for (int j = 0; j < sprites[num].maleFrames.length; j++) {
				sprites[num].maleFrames[j] = GfxUtil.loadImage("/male/" + j + ".png");
			}
			// One path length slot per target, filled during planning.
			sprites[num].steps = new int[sprites[num].canvas.targetCols.length];
			cellState[mStartColumns[i]][mStartRows[i]] = 4;
		}

		// Columns come in staggered pairs: an even column starts at x 45, y 138 and an odd one at
		// x 83, y 143, each pair moving 44 right and 22 down, while each row step moves 29 right
		// and 14 up. For column 3, row 2: x = 83 + 58 + 44 = 185 and y = 143 - 28 + 22 = 137.
		for (int i = 0; i < cellScreenX.length; i++) {
			for (int j = 0; j < cellScreenX[0].length; j++) {
				if (i % 2 == 0) 
				{
					cellScreenX[i][j] = 45 + j * 29 + 44 * (i / 2);
					cellScreenY[i][j] = 138 - j * 14 + 22 * (i / 2);
				} 
				else 		
				{
					cellScreenX[i][j] = 83 + j * 29 + 44 * (i / 2);
					cellScreenY[i][j] = 143 - j * 14 + 22 * (i / 2);
				}
			}
		}
		for (int i = 0; i < mObstacles.length; i++) {
			mObstacles[i] = Math.abs(random.nextInt() % 10);
			mYObstacles[i] = Math.abs(random.nextInt() % 6);
		}
		// Selection-style sort of the obstacle columns only; after pass i, position i holds its
		// final column, which is paired with the unsorted row at i and placed.
		for (int i = 0; i < mObstacles.length; i++) {
			for (int j = i; j < mObstacles.length; j++) {
				if (mObstacles[i] >= mObstacles[j]) {
					int t = mObstacles[i];
					mObstacles[i] = mObstacles[j];
					mObstacles[j] = t;
				}
			}
			// Only empty cells take a barrel, keeping walkers and targets uncovered; repeated
			// cells collapse into one barrel.
			if (cellState[mObstacles[i]][mYObstacles[i]] == 0) {
				cellState[mObstacles[i]][mYObstacles[i]] = 3;
			}
		}
	}

	private Random snowRandom = new Random();
	/**
	 * Builds a falling path for each of ten flakes and returns, per flake, the index of its first
	 * point below y 208. paint uses that index as the cycle length, so the point itself is never
	 * drawn. A flake starts from the first fifteen table entries, with x and y picked
	 * independently. Each step drifts x by -5..5 and lowers y by 1..4. Every slot is inactive
	 * again once its path ends, so each call rebuilds all ten.
	 */
	private int[] initSnow() {
		int sx0[] = { 175, 98, 48, 168, 145, 158, 123, 108, 87, 37, 14, 30, 55, 67, 78, 45, 59, 68, 136, 159 };
		int sy0[] = { 57, 15, 39, 22, 28, 32, 40, 8, 37, 17, 45, 58, 51, 66, 78, 28, 68, 15, 48, 72 };
		int[] frames = new int[10];
		int k = 0;
		for (int i = 0; i < 10; i++) {
			if (!snowActive[i]) 
			{
				snowActive[i] = true; 
				snowFrameIndex[i] = 0;
				snowY[i][0] = sy0[Math.abs(snowRandom.nextInt()) % 15];
				snowX[i][0] = sx0[Math.abs(snowRandom.nextInt()) % 15];
			}
			// build the falling path of this flake until it leaves the screen
			while (snowActive[i]) {
				try {
					k++;
					if (snowActive[i]) {
						snowX[i][k] = snowX[i][k - 1] + snowRandom.nextInt() % 6;
						// A zero fall is raised to 1, so y always grows and the loop ends.
						int y = Math.abs(snowRandom.nextInt()) % 5;
						if (y == 0) {
							y = 1;
						}
						snowY[i][k] = snowY[i][k - 1] + y;
					}
					if (snowY[i][k] > 208) {
						snowActive[i] = false;
						frames[i] = k;
					}
				} catch (Exception e) {
					snowActive[i] = false;
					return null;
				}
			}
			// k restarts at 0 for the next flake's path.
			k = 0;
		}
		return frames;
	}
	//-------------------- Paint Function-------------------------------------------------------------------------------------------------
	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// While paused nothing advances, including frame, phase and the code timer, until the
		// right soft key or '#' clears paused.
		if (paused) {
			g.setColor(0x000000);
			g.fillRect(5, 150, 230, 30);
			midlet.font.setStyle(0);
			midlet.font.drawText(g, "Pause", 120, 151, 17, 1);
			return;
		}
		if (tick < 100) {
			tick++;
		} else {
			tick = 1;
		}
		if (tick % 3 == 0) {
			// flashFrame runs 0..3 and indexes the four flash frames.
			if (flashFrame < 3) {
				flashFrame++;
			} else {
				flashFrame = 0;
			}
		}
		if (tick % 4 == 0) {
			if (obstacleAnim < 2) {
				obstacleAnim++;
			} else {
				obstacleAnim = 0;
			}
		}
		midlet.menuCanvas.update(GfxUtil.palette);

		frame++;
		// Shake screen at beginning of level
		if (frame < 20) {
			// Frames 1..19 move scrollX by -5 each and frames 21..39 by +5 each, so it goes from
			// -60 to -155 and back to -60 by frame 39; frame 20 holds still.
			scrollX -= 5;
		}
		if (frame < 40 && frame > 20) {
			scrollX += 5;
		}

		GfxUtil.resetClip(g);
		GfxUtil.drawImage(g, bg, scrollX, 0, 20);
		// The same decoration frame is drawn at four fixed board spots that move with scrollX.
		GfxUtil.drawImage(g, pathImgs[obstacleAnim2], 45 + scrollX, 117, 36);
		GfxUtil.drawImage(g, pathImgs[obstacleAnim2], 290 + scrollX, 72, 36);
		GfxUtil.drawImage(g, pathImgs[obstacleAnim2], 442 + scrollX, 132, 36);
		GfxUtil.drawImage(g, pathImgs[obstacleAnim2], 385 + scrollX, 288, 36);
		if (obstacleAnim2 < 2) {
			obstacleAnim2++;
		} else {
			obstacleAnim2 = 0;
		}

		// Draw flashes on target cells
		for (int i = 0; i < cellScreenX.length; i++) {
			for (int j = 0; j < cellScreenX[0].length; j++) {
				// States 5 and 50 both draw, so a target keeps flashing with a walker on it.
				if (cellState[i][j] == 5 || cellState[i][j] == 50) {
					GfxUtil.drawImage(g, flashesImgs[flashFrame], cellScreenX[i][j] + targetOffsetX
									+ scrollX, cellScreenY[i][j] + targetOffsetY, 20);
				}
			}
		}
		// Draw cursor
		for (int i = 0; i < cellScreenX.length; i++) {
			for (int j = 0; j < cellScreenX[0].length; j++) {
				// Draws only at the cursor cell, which stays in bounds because savedCol and
				// savedRow are clamped.
				if (savedCol == i && savedRow == j) {
					GfxUtil.drawImage(g, cursorImg, cellScreenX[i][j] + cursorOffsetX + scrollX, cellScreenY[i][j] + cursorOffsetY, 20);
				}
			}
		}

		// Draw game objects
		if (frame < 21) {
			idleTimer++;
		}
		for (int i = 0; i < cellScreenX.length; i++) {
			for (int j = 0; j < cellScreenX[0].length; j++) {
				if (cellState[i][j] == 3) {
					// The shadow goes first, 40 px below the barrel, so the barrel draws over it.
					GfxUtil.drawImage(g, shadowImg, cellScreenX[i][j]
									+ barrelOffsetX + scrollX, cellScreenY[i][j]
									+ barrelOffsetY + 40, 20);
					GfxUtil.drawImage(g, barrelImgs[obstacleAnim], cellScreenX[i][j]
									+ barrelOffsetX + scrollX, cellScreenY[i][j]
									+ barrelOffsetY, 20);
				}
				for (int k = 0; k < sprites.length; k++) {
					if (sprites[k].column == i && sprites[k].row == j) {
						if (cellState[i][j] == 4) {
							// For the first 20 frames idle walkers blink, drawn only on even
							// frames and without a shadow.
							if (frame < 21) {
								if (frame % 2 == 0) {
									sprites[k].draw(
											g,
											cellScreenX[sprites[k].column][sprites[k].row]
													+ scrollX,
											cellScreenY[sprites[k].column][sprites[k].row]);
								}
							} else {
								GfxUtil.drawImage(g, shadowImg,
										cellScreenX[sprites[k].column][sprites[k].row]
												+ scrollX - 3,
										cellScreenY[sprites[k].column][sprites[k].row]
												+ 33, 20);
								sprites[k].draw(
										g,
										cellScreenX[sprites[k].column][sprites[k].row]
												+ scrollX,
										cellScreenY[sprites[k].column][sprites[k].row]);
							}
						} else if (cellState[i][j] == 50) {
							idleTimer++;

							// walkingCount runs maleFrames 0..4 once. After that stopped freezes
							// the animation until nextRound or resetGame.
							walkingCount++;
							// walkingCount rises before it is read, so the frames shown are
							// maleFrames 1 to 4; on the paint where it reaches 5, stopped is set
							// and nothing is drawn. It is a canvas field, not kept per walker.
							if(sprites[k].canvas.stopped==false){
								if (sprites[k].canvas.walkingCount < 5) {
									GfxUtil
											.drawImage(
													g,
													sprites[k].maleFrames[sprites[k].canvas.walkingCount],
													cellScreenX[i][j]
															+ targetOffsetX
															+ scrollX
															+ flashesImgs[0]
																	.getWidth()
															/ 2,
													cellScreenY[i][j] + targetOffsetY
															+ flashesImgs[0].getHeight() + 15,	33);
								} else {
									sprites[k].canvas.stopped = true;
								}
							}

							// Set on every paint while a walker stands on a target; the end timer
							// below counts from here.
							endState = 1;
						}
					}
				}
			}
		}

		// Draw the walkers
		for (int i = 0; i < sprites.length; i++) {
			// walker character is moving
			if (cellState[sprites[i].column][sprites[i].row] == 40) {
				Walker s = sprites[i];
				// loops copies the shared moveStep, so the frame shown is index moveStep + 3,
				// offset moveStep times the direction's dx and dy: at step 2 a direction-0 walker
				// shows frontFrames[5] shifted by -2*dx[0] and +2*dy[0].
				int loops = moveStep;
				s.canvas.cellState[s.column][s.row] = 40;
				// Direction comes from how the goal cell differs from the current one. Odd columns
				// are drawn shifted right and down from even ones, so the same column and row
				// difference points a different way on screen and each parity branch maps it
				// differently; if no case matches, the previous direction stays.
				if (s.column == s.goalCol && s.row > s.goalRow) {
					s.direction = 0;
				} else if (s.column == s.goalCol && s.row < s.goalRow) {
					s.direction = 1;
				} else if (s.column % 2 == 0) {
					if (s.column < s.goalCol && s.row == s.goalRow) {
						s.direction = 5;
					} else if (s.column > s.goalCol && s.row == s.goalRow) {
						s.direction = 4;
					} else if (s.column > s.goalCol && s.row > s.goalRow) {
						s.direction = 2;
					} else if (s.column < s.goalCol && s.row > s.goalRow) {
						s.direction = 3;
					}
				} else if (s.column % 2 != 0) {
					if (s.column < s.goalCol && s.row == s.goalRow) {
						s.direction = 3;
					} else if (s.column > s.goalCol && s.row == s.goalRow) {
						s.direction = 2;
					} else if (s.column > s.goalCol && s.row < s.goalRow) {
						s.direction = 4;
					} else if (s.column < s.goalCol && s.row < s.goalRow) {
						s.direction = 5;
					}
				}
				// Cases 0 and 1 draw frontFrames and backFrames directly, cases 2 to 5 through
				// Walker.drawFlipped; the shadow sits 3 left of and 33 below the sprite.
				switch (s.direction) {
				case 0:
					for (int j = 3; j < s.frontFrames.length; j++) {
						if (loops % 4 == j - 3) {
							GfxUtil.drawImage(
									g,
									s.canvas.shadowImg,
									s.canvas.cellScreenX[s.column][s.row]
											- s.dx[0] * (j - 3) + scrollX - 3,
									s.canvas.cellScreenY[s.column][s.row]
											+ s.dy[0] * (j - 3) + 33,
									20);
							GfxUtil.drawImage(
									g,
									s.frontFrames[j],
									s.canvas.cellScreenX[s.column][s.row]
											- s.dx[0] * (j - 3) + scrollX,
									s.canvas.cellScreenY[s.column][s.row]
											+ s.dy[0] * (j - 3),
									20);
						}
					}
					break;
				case 1:
					for (int j = 3; j < s.frontFrames.length; j++) {
						if (loops % 4 == j - 3) {
							GfxUtil.drawImage(
									g,
									s.canvas.shadowImg,
									s.canvas.cellScreenX[s.column][s.row]
											+ s.dx[1] * (j - 3) + scrollX - 3,
									s.canvas.cellScreenY[s.column][s.row]
											- s.dy[1] * (j - 3) + 33,
									20);
							GfxUtil.drawImage(
									g,
									s.backFrames[j],
									s.canvas.cellScreenX[s.column][s.row]
											+ s.dx[1] * (j - 3) + scrollX,
									s.canvas.cellScreenY[s.column][s.row]
											- s.dy[1] * (j - 3),
									20);
						}
					}
					break;
				case 2:
					for (int j = 3; j < s.frontFrames.length; j++) {
						if (loops % 4 == j - 3) {
							GfxUtil.drawImage(
									g,
									s.canvas.shadowImg,
									s.canvas.cellScreenX[s.column][s.row]
											- s.dx[2] * (j - 3) + scrollX - 3,
									s.canvas.cellScreenY[s.column][s.row]
											- s.dy[2] * (j - 3) + 33,
									20);
							Walker.drawFlipped(
									g,
									s.backFrames[j],
									s.canvas.cellScreenX[s.column][s.row]
											- s.dx[2] * (j - 3) + scrollX,
									s.canvas.cellScreenY[s.column][s.row]
											- s.dy[2] * (j - 3),
									20, 2);
						}
					}
					break;
				case 3:
					for (int j = 3; j < s.frontFrames.length; j++) {
						if (loops % 4 == j - 3) {
							GfxUtil.drawImage(
									g,
									s.canvas.shadowImg,
									s.canvas.cellScreenX[s.column][s.row]
											+ s.dx[3] * (j - 3) + scrollX - 3,
									s.canvas.cellScreenY[s.column][s.row]
											+ s.dy[3] * (j - 3) + 33,
									20);
							Walker.drawFlipped(
									g,
									s.frontFrames[j],
									s.canvas.cellScreenX[s.column][s.row]
											+ s.dx[3] * (j - 3) + scrollX,
									s.canvas.cellScreenY[s.column][s.row]
											+ s.dy[3] * (j - 3),
									20, 2);
						}
					}
					break;
				case 4:
					for (int j = 3; j < s.frontFrames.length; j++) {
						if (loops % 4 == j - 3) {
							GfxUtil.drawImage(
									g,
									s.canvas.shadowImg,
									s.canvas.cellScreenX[s.column][s.row]
											- s.dx[4] * (j - 3) + scrollX - 3,
									s.canvas.cellScreenY[s.column][s.row]
											- s.dy[4] * (j - 3) + 33,
									20);
							Walker.drawFlipped(
									g,
									s.backFrames[j],
									s.canvas.cellScreenX[s.column][s.row]
											- s.dx[4] * (j - 3) + scrollX,
									s.canvas.cellScreenY[s.column][s.row]
											- s.dy[4] * (j - 3),
									20, 2);
						}
					}
					break;
				case 5:
					for (int j = 3; j < s.frontFrames.length; j++) {
						if (loops % 4 == j - 3) {
							GfxUtil.drawImage(
									g,
									s.canvas.shadowImg,
									s.canvas.cellScreenX[s.column][s.row]
											+ s.dx[5] * (j - 3) + scrollX - 3,
									s.canvas.cellScreenY[s.column][s.row]
											+ s.dy[5] * (j - 3) + 33,
									20);
							Walker.drawFlipped(
									g,
									s.frontFrames[j],
									s.canvas.cellScreenX[s.column][s.row]
											+ s.dx[5] * (j - 3) + scrollX,
									s.canvas.cellScreenY[s.column][s.row]
											+ s.dy[5] * (j - 3),
									20, 2);
						}
					}
					break;
				}
				// loops reaches 4 only on a paint where moveStep is 3; then the old cell clears
				// and the walker lands as 50 on a target or 4 elsewhere, so later paints stop
				// drawing it as moving.
				loops++;
				if (loops >= 4) {
					s.canvas.cellState[s.column][s.row] = 0;
					s.column = s.goalCol;
					s.row = s.goalRow;
					if (s.canvas.cellState[s.column][s.row] == 5) {
						s.canvas.cellState[s.column][s.row] = 50;
					} else {
						s.canvas.cellState[s.column][s.row] = 4;
					}
				}
			}

			// done is set during planning when no target is reachable, and it ends the level
			// through the level-over branch.
			if (sprites[i].done == 1) {
				endState = 2;
			}
		}

		// Each flake steps along its precomputed path and wraps at its count.
		for (int i = 0; i < 10; i++) {
			snowFrameIndex[i]++;
			if(snowFrameIndex[i]== snowFrameCount[i]){
				snowFrameIndex[i] = 0;
			}
		}
	
		for (int i = 0; i < 10; i++) {
			// Each flake is tiled as three columns 176 px apart and five rows 60 px apart, so ten
			// paths cover the board; anchor 20 is TOP|LEFT.
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX ,snowY[i][snowFrameIndex[i]] + 180, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX ,snowY[i][snowFrameIndex[i]] + 120, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX ,snowY[i][snowFrameIndex[i]] + 60, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX ,snowY[i][snowFrameIndex[i]], 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX ,snowY[i][snowFrameIndex[i]] - 60, 20);
			
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 176 ,snowY[i][snowFrameIndex[i]] + 180, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 176 ,snowY[i][snowFrameIndex[i]] + 120, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 176 ,snowY[i][snowFrameIndex[i]] + 60, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 176 ,snowY[i][snowFrameIndex[i]], 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 176 ,snowY[i][snowFrameIndex[i]] - 60, 20);
			
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 352 ,snowY[i][snowFrameIndex[i]] + 180, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 352 ,snowY[i][snowFrameIndex[i]] + 120, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 352 ,snowY[i][snowFrameIndex[i]] + 60, 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 352 ,snowY[i][snowFrameIndex[i]], 20);
			g.drawImage(snowImg , snowX[i][snowFrameIndex[i]] + scrollX + 352 ,snowY[i][snowFrameIndex[i]] - 60, 20);
		
		}

		if (endState == 1) {
			endTimer++;
			// Waits 10 frames, shows goImg until frame 34, and goes through a transition to the
			// result screen exactly at frame 35.
			if (endTimer >= 10) {
				if (endTimer < 35) {
					GfxUtil.drawImage(g, goImg, 120, 160, 3);
				} else if (endTimer == 35) {
					levelDone = true;
					GameCanvas.state = GameCanvas.RESULT;
					midlet.transition = new GameTask(midlet, 4);
					midlet.transition.start();
					midlet.ticker.state = 2;
					midlet.display.setCurrent(midlet.transitionCanvas);
				}
			}
		} else if (endState == 2) {
			endTimer++;
			// Shows levelOverImg while endTimer is 1..29, then at 30 advances the round and leaves
			// for the result screen with levelDone false, where the target branch sets it true.
			if (endTimer < 30) {
				GfxUtil.drawImage(g, levelOverImg, 120, 160, 3);
			} else if (endTimer == 30) {
				nextRound();
				levelDone = false;
				GameCanvas.state = GameCanvas.RESULT;
				midlet.transition = new GameTask(midlet, 4);
				midlet.transition.start();
				midlet.ticker.state = 2;
				midlet.display.setCurrent(midlet.transitionCanvas);
			}
		}
		
		// Pathfinding logic
		if (phase == 0) {
			// Phase 0 clears every walker's plan flag, so the next barrel replans all of them.
			for (int i = 0; i < sprites.length; i++) {
				sprites[i].state = 0;
			}
		} else if (phase == 1) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i].state == 0) {
					Walker k = sprites[i];
					// Each planning pass rebuilds the board: barrel cells become 1 and all others,
					// walkers and targets included, become 0.
					k.board = new GameBoard();
					k.steps = new int[targetCols.length];
					int min = 10000;
					for (int j = 0; j < cellState.length; j++) {
						for (int l = 0; l < cellState[0].length; l++) {
							if (cellState[j][l] == 3) {
								k.board.grid[j][l] = 1;
							} else {
								k.board.grid[j][l] = 0;
							}
						}
					}
					k.board.originX = k.column;
					k.board.originY = k.row;
					// Compute the path lengths to all the targets from the walker's current position
					for (int j = 0; j < targetCols.length; j++) {
						k.board.targetX = targetCols[j];
						k.board.targetY = targetRows[j];
						k.board.updatePath();
						k.steps[j] = k.board.pathFinder.pathLength;
						// min ends as the shortest path length over the reachable targets, or 0 when
						// none can be reached.
						if (k.steps[j] != 0 && k.steps[j] < min) {
							min = k.steps[j];
						}
					}
					if (min == 10000) {
						min = 0;
					}
					// The first target whose length equals min is chosen, and min is then set to
					// 10000 so a later target with the same length does not replan. If min stayed
					// 0, no target had a nonzero length and done marks the walker as stuck.
					for (int j = 0; j < targetCols.length; j++) {
						if (min == k.steps[j]) {
							if (min == 0) {
								k.done = 1;
							}	
							else 			
							{
								k.board.targetX = targetCols[j];
								k.board.targetY = targetRows[j];
								k.board.updatePath();
								int nextCol = 0, nextRow = 0;
												// the last non-empty path entry is the next cell
								for (int l = k.board.pathFinder.pathRows.length - 1; l >= 0; l--) {
									if (k.board.pathFinder.pathRows[l] == -1
											&& k.board.pathFinder.pathCols[l] == -1) {
										continue;
									}
									nextCol = k.board.pathFinder.pathCols[l];
									break;
								}
								// Both scans stop at the same index, the last entry that is not a
								// -1 pair, so nextCol and nextRow describe one cell.
								for (int l = k.board.pathFinder.pathCols.length - 1; l >= 0; l--) {
									if (k.board.pathFinder.pathCols[l] == -1
											&& k.board.pathFinder.pathRows[l] == -1) {
										continue;
									}
									nextRow = k.board.pathFinder.pathRows[l];
									break;
								}
								k.goalCol = nextCol;
								k.goalRow = nextRow;
								k.state = 1;

								// Marking 40 hands the walker to the move drawing above on the
								// next paint.
								k.canvas.cellState[k.column][k.row] = 40;
								min = 10000;
							}
						}
					}
				}
				// Only the last walker's flag counts: if it found no path its state stays 0, phase
				// stays 1, and planning repeats on the next paint for walkers still at 0.
				if (sprites[sprites.length - 1].state == 1) {
					phase = 2;
				}
			}
		} else if (phase == 2) {
			// moveStep advances every second frame, so each of the four steps shows for about two
			// paints; reaching 4 ends the walk and returns to phase 0.
			if (frame % 2 == 0) {
				moveStep++;
				if (moveStep >= 4) {
					phase = 0;
					moveStep = 0;
				}
			}
		}

		// HUD panel with the level at the left and the score at the right.
		GfxUtil.drawImage(g, digitsImg, 0, 0, 20);
		GfxUtil.drawNumber(g, numbersImg, 15, 30, 20, 15, level, 2);
		GfxUtil.drawNumber(g, numbersImg, 180, 30, 20, 15, score, 3);
		// Pressing 1 opens a window of 10 unpaused paints; if keys 2 to 9 have all been pressed by
		// then, in any order and even before the 1, the game pauses. Both the timeout and the
		// match clear every digit.
		if (codeActive == 1) {
			codeTimer++;
			if (codeTimer > 10) {

				codeActive = 0;
				codeD2 = 0;
				codeD3 = 0;
				codeD4 = 0;
				codeD5 = 0;
				codeD6 = 0;
				codeD7 = 0;
				codeD8 = 0;
				codeD9 = 0;
				codeTimer = 0;
			}

			else if (codeD2 == 2 && codeD3 == 3 && codeD4 == 4 && codeD5 == 5
					&& codeD6 == 6 && codeD7 == 7 && codeD8 == 8
					&& codeD9 == 9) {
				paused = true;
				codeActive = 0;
				codeD2 = 0;
				codeD3 = 0;
				codeD4 = 0;
				codeD5 = 0;
				codeD6 = 0;
				codeD7 = 0;
				codeD8 = 0;
				codeD9 = 0;
				codeTimer = 0;
			}
		}
		// input handling
		switch (direction) {
		case 1:
			if ((scrollX + cellScreenX[savedCol][savedRow]) <= 40) {
				this.scrollX += 20;
			} else if ((scrollX + cellScreenX[savedCol][savedRow]) > 180) {
				this.scrollX -= 20;
			}
			// The column clamps to 0..9 and the row to 0..5, the cellState bounds.
			if (--savedCol <= 0) {
				savedCol = 0;
			}
			break;
		case 2:
			if ((scrollX + cellScreenX[savedCol][savedRow]) <= 40) {
				this.scrollX += 20;
			} else if ((scrollX + cellScreenX[savedCol][savedRow]) > 180) {
				this.scrollX -= 20;
			}
			if (++savedCol >= 9) {
				savedCol = 9;
			}
			break;
		case 3:
			if ((scrollX + cellScreenX[savedCol][savedRow]) <= 40) {
				this.scrollX += 20;
			} else if ((scrollX + cellScreenX[savedCol][savedRow]) > 180) {
				this.scrollX -= 20;
			}
			if (++savedRow >= 5) {
				savedRow = 5;
			}
			break;
		case 4:
			if ((scrollX + cellScreenX[savedCol][savedRow]) <= 40) {
				this.scrollX += 20;
			} else if ((scrollX + cellScreenX[savedCol][savedRow]) > 180) {
				this.scrollX -= 20;
			}
			if (--savedRow <= 0) {
				savedRow = 0;
			}
			break;
		case 5:
		case 0:
			break;
		}
	}

	/**
	 * Number keys are matched on the raw key code first and return, so keys 2, 4, 6 and 8 feed the
	 * digit code and never reach getGameAction. Direction and fire keys act only in phase 0, after
	 * frame 30 and while endState is 0.
	 */
	public final void keyPressed(int key) {
		switch (key) {
		case Canvas.KEY_NUM0:
			return;
		case Canvas.KEY_NUM1:
			codeActive = 1;
			return;
		case Canvas.KEY_NUM2:
			codeD2 = 2;
			return;
		case Canvas.KEY_NUM3:
			codeD3 = 3;
			return;
		case Canvas.KEY_NUM4:
			codeD4 = 4;
			return;
		case Canvas.KEY_NUM5:
			codeD5 = 5;
			return;
		case Canvas.KEY_NUM6:
			codeD6 = 6;
			return;
		case Canvas.KEY_NUM7:
			codeD7 = 7;
			return;
		case Canvas.KEY_NUM8:
			codeD8 = 8;
			return;
		case Canvas.KEY_NUM9:
			codeD9 = 9;
			return;
		}
		switch (getGameAction(key)) {
		case FIRE:
			if (phase == 0 && frame > 30 && endState == 0) {
				direction = 5;
				// A barrel goes only on an empty cell, and only then does planning start; fire on
				// any other cell just sets direction to 5, which the cursor switch ignores.
				if (cellState[savedCol][savedRow] == 0) {
					cellState[savedCol][savedRow] = 3;
					phase = 1;
				}
			}
			break;
		case UP:
			if (phase == 0 && frame > 30 && endState == 0) {
				direction = 1;
			}
			break;
		case DOWN:
			if (phase == 0 && frame > 30 && endState == 0) {
				direction = 2;
			}
			break;
		case RIGHT:
			if (phase == 0 && frame > 30 && endState == 0) {
				direction = 3;
			}
			break;
		case LEFT:
			if (phase == 0 && frame > 30 && endState == 0) {
				direction = 4;
			}
			break;
		}
		// The left soft key (-6) or '*' leaves to the pause menu. The right soft key (-7) or '#'
		// toggles pause.
		if (key == GameCanvas.LEFT_SOFT_KEY || key == '*') {
			quitting = true;
			GameCanvas.state = GameCanvas.GAME_PAUSE_MENU;
			midlet.transition = new GameTask(midlet, 4);
			midlet.transition.start();
			midlet.ticker.state = 2;
			midlet.display.setCurrent(midlet.transitionCanvas);
			return;
		}
		if (key == GameCanvas.RIGHT_SOFT_KEY || key == '#') {
			paused = !paused;
		}
	}
		/**
		 * Releasing an arrow clears direction so the cursor stops; the 5 set by fire stays until
		 * then.
		 */
		public final void keyReleased(int key) {
		switch (getGameAction(key)) {
		case LEFT:
		case UP:
		case DOWN:
		case RIGHT:
		case KEY_NUM2:
		case KEY_NUM4:
		case KEY_NUM6:
		case KEY_NUM8:
			direction = 0;
			break;
		}
	}

	/**
	 * True when a and b differ and their Manhattan distance is over 3: (2,1) and (4,3) give 2 + 2
	 * = 4, true; (2,1) and (3,3) give 1 + 2 = 3, false.
	 */
	private static boolean isSpaced(Point a, Point b) {
		if (a.sameAs(b)) {
			return false;
		}
		int diffx = a.posX - b.posX;
		if (diffx < 0) {
			diffx = -diffx;
		}
		int diffy = a.posY - b.posY;
		if (diffy < 0) {
			diffy = -diffy;
		}
		return diffx + diffy > 3;
	}

	/**
	 * Random cell with column 0..9 and row 0..5, matching the cellState bounds.
	 */
	private Point getMCoords() 
	{
		Point m = new Point(this);
		m.posX = Math.abs(random.nextInt() % 10);
		m.posY = Math.abs(random.nextInt() % 6);
		return m;
	}

}
