/*
 * Loads a race track from a resource stream, builds its ground colours and scenery, and draws each
 * frame as a pseudo-3D view that follows the player. setupProfile must run before load, because
 * buildBackdrop and resetCamera dereference the camera profile. initRiders must run before render
 * or start, because both use the riders array. Each render updates the riders, moves the camera
 * behind riders[0] and orders the riders by depth. It then asks the track generator for the node
 * under the camera and draws sky, skyline, ground gradient, road rows with their scenery, and
 * finally the riders. Coordinates throughout are fixed point with 12 fractional bits, so 4096
 * stands for 1.0.
 */
package Raldeno;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

final class RaceTrack
{
	/**
	 * Both tables have twelve entries, the same count as the per-track-type tables snowModes and
	 * sceneryVariants.
	 */
	public static final int[] speedTable = {128000, 132000, 114000, 113000, 125000, 123000, 139000, 119000, 130000, 132000, 136000, 139000};
	public static final int[] speedLimitTable = {180000, 175000, 145000, 140000, 152000, 150000, 162000, 165000, 145000, 150000, 152000, 150000};

	/**
	 * Static switches for the skyline, road sampling, scenery drawing, rider drawing and snow
	 * updates. All start true and nothing in this class changes them.
	 */
	private static boolean showSkyline = true;
	private static boolean sampleRoad = true;
	private static boolean drawBehind = true;
	private static boolean drawRiders = true;
	private static boolean updateEnabled = true;

	public int trackType = -1;
	public int horizonOffset = 0;
	public int roundIndex;
	/**
	 * Camera distance along the track in fixed point; render keeps it between 0 and trackLength by
	 * wrapping it.
	 */
	private long cameraPos = 12288L;
	private long cameraLateral = 0L;
	/**
	 * Far cut-off in whole track units; shifted left by 12 it bounds the view depth of objects and
	 * riders and feeds getCameraLimit.
	 */
	private int viewRange = 900;

	Camera profile = null;
	private TrackGenerator trackData = null;
	private TextTable trackIndex = null;

	public ShadeSprite backdrop = null;
	private SnowEffect snow = null;

	/**
	 * Shared by every instance, so loadImages can fill it before any track is loaded.
	 */
	private static ResourceCache imageCache = new ResourceCache();

	private Sprite skyImage = null;
	private Sprite horizon1 = null;
	private Sprite horizon2 = null;
	private Sprite roadImage = null;

	/**
	 * Number of live riders; initRiders sets it and sizes the riders array to match.
	 */
	private int riderCount;
	Car[] riders;

	/**
	 * Added to elapsed by render and passed to the snow update, so it must be set before each
	 * frame.
	 */
	public long frameTime;

	public long elapsed;

	private ItemList pendingA = null;
	private ItemList pendingB = null;

	/**
	 * Heading of the camera, taken from viewDir each render; it scrolls the skyline and gives
	 * riders their bearing.
	 */
	private long viewAngle;

	/**
	 * 0 until start sets 1; render moves it to 2 once riders[0] reports state 2 while it is 1.
	 * resetCamera, initLaps and initRiders put it back to 0.
	 */
	int state;

	public static int counter = 0;

	/**
	 * Indexed by trackType in resetCamera to choose the snow effect's state.
	 */
	private static int[] snowModes = new int[]{1, 0, 0, 1, 0, 2, 2, 2, 0, 0, 0, 0};

	/**
	 * Maps a track type to scenery variant 1, 2 or 3, which picks the ground colours, the populate
	 * step and the numbered image names.
	 */
	public static final int[] sceneryVariants = new int[]{3, 3, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2};

	public Sprite[] dustSprites = null;

	public int sortCount = 0;

	public int pathCount = 0;
	/**
	 * Twelve path slots written by initPath and put in ascending order by sortSlots.
	 */
	public int[] slotPos = new int[12];

	public int[] sortOrder = null;

	private int visibleCount = 0;
	/**
	 * One holder per sampled road row; the sampling loop in render runs steps 0 to 300, so it
	 * fills at most 301 of the 320 entries.
	 */
	private RaceTimes[] roadRows = new RaceTimes[320];
	private FixedVector playerDir = new FixedVector();

	private Vector3 pathState = new Vector3();
	private FixedVector hitPos = new FixedVector();

	/**
	 * These three arrays have four entries, so riderCount may be at most 4.
	 */
	private TrackInfo[] riderInfos = new TrackInfo[4];
	private int[] orderIdx = new int[4];
	private Car[] sortBuffer = new Car[4];

	private FixedVector odoC = new FixedVector();
	private FixedVector viewDir = new FixedVector();
	/**
	 * Filled by projectPoints; after render flips and centres them, entries 0 and 2 are left and
	 * right x, and entries 1 and 3 are top and bottom y.
	 */
	private int[] segScratch = new int[4];

	public final int getState()
	{
		return state;
	}

	public final Car getFirstRider()
	{
		return riders[0];
	}

	final TrackGenerator getTrackData()
	{
		return trackData;
	}

	public static ResourceCache getImageCache()
	{
		return imageCache;
	}

	public final Car getRider(int index)
	{
		return riders[0];
	}

	/**
	 * Creates the snow effect once; resetCamera later only changes its state.
	 */
	RaceTrack()
	{
		snow = new SnowEffect();
		snow.init(180);
	}

	/**
	 * Fills slots 1 to 11 by blending the two positions with weight frac = idx/12 in 4096 units,
	 * plus a random jitter. For example, idx 6 gives frac 2048, so the slot is about (start + end)
	 * / 2. Slot 1 lies near endPos and slot 11 near startPos, and slot 0 is not written here.
	 */
	public final void initPath(int startPos, int endPos)
	{
		for (int idx = 1; idx < 12; idx++)
		{
			long frac = idx * 4096 / 12;
			long jitterX = RandomSource.nextInt(250) - 500L;
			long jitterY = RandomSource.nextInt(250) - 500L;
			slotPos[idx] = (int) (startPos * frac + endPos * (4096L - frac) + jitterX);
			slotPos[idx] /= 4096;
			slotPos[idx] = (int) (startPos * frac + endPos * (4096L - frac) + jitterY);
			slotPos[idx] /= 4096;
		}
	}

	/**
	 * Writes into sortOrder the slot indices in ascending order of slotPos. For example, values
	 * {5, 2, 9} give {1, 0, 2}. A sortCount of 1 means all twelve slots; any count above 12 would
	 * overrun tmp. Slot values must stay below 1000000, or they compare equal to entries that are
	 * already taken.
	 */
	public final void sortSlots()
	{
		int count;
		if (sortCount == 1)
		{
			count = 12;
		}
		else
		{
			count = sortCount;
		}

		// The work is done on a copy, so slotPos itself keeps its values.
		int[] tmp = new int[12];
		for (int idx = 0; idx < count; idx++)
		{
			tmp[idx] = slotPos[idx];
		}

		sortOrder = new int[count];

		// Selection sort: taken entries are marked with a large sentinel
		for (int idx = 0; idx < count; idx++)
		{
			int minVal = tmp[0];
			int minIdx = 0;
			for (int scan = 1; scan < count; scan++)
			{
				if (tmp[scan] < minVal)
				{
					minVal = tmp[scan];
					minIdx = scan;
				}
			}

			// Writing the sentinel stops the next pass from choosing this index again.
			sortOrder[idx] = minIdx;
			tmp[minIdx] = 1000000;
		}

		System.out.println("End sort...");
	}

	/**
	 * Preloads every dust and horizon texture for the three variants into the shared cache, so
	 * later loadOrGet calls in buildBackdrop and load can be served from it.
	 */
	public static void loadImages()
	{
		imageCache.loadOrGet("/dust1_1.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust1_2.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust1_3.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust2_1.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust2_2.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust2_3.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust3_1.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust3_2.png", 0, 0, null, null);
		imageCache.loadOrGet("/dust3_3.png", 0, 0, null, null);

		imageCache.loadOrGet("/Horiz1Texture1.png", 0, 0, null, null);
		imageCache.loadOrGet("/Horiz1Texture2.png", 0, 0, null, null);
		imageCache.loadOrGet("/Horiz1Texture3.png", 0, 0, null, null);
		imageCache.loadOrGet("/Horiz2Texture1.png", 0, 0, null, null);
		imageCache.loadOrGet("/Horiz2Texture2.png", 0, 0, null, null);
		imageCache.loadOrGet("/Horiz2Texture3.png", 0, 0, null, null);

		TrackInfo.create(18, 0L, 0L, 0L);
		TrackInfo.create(19, 0L, 0L, 0L);
		TrackInfo.create(20, 0L, 0L, 0L);
		TrackInfo.create(21, 0L, 0L, 0L);
		TrackInfo.create(22, 0L, 0L, 0L);
		TrackInfo.create(23, 0L, 0L, 0L);
	}

	/**
	 * Rebuilds the per-variant drawing state: the three dust sprites, 320 road-row holders and a
	 * new ShadeSprite with the ground colours. It needs profile to be set, because the frame setup
	 * reads its zoom and scale table.
	 */
	private void buildBackdrop(int variant)
	{
		// lastFrame holds the variant that was built last, so loading a second track of the same
		// variant reuses everything.
		if (backdrop != null && backdrop.lastFrame == variant)
		{
			return;
		}

		dustSprites = new Sprite[3];
		dustSprites[0] = imageCache.loadOrGet(new StringBuffer().append("/dust").append(variant).append("_1.png").toString(), 0, 0, null, null);
		dustSprites[1] = imageCache.loadOrGet(new StringBuffer().append("/dust").append(variant).append("_2.png").toString(), 0, 0, null, null);
		dustSprites[2] = imageCache.loadOrGet(new StringBuffer().append("/dust").append(variant).append("_3.png").toString(), 0, 0, null, null);

		for (int idx = 0; idx < 320; idx++)
		{
			roadRows[idx] = new RaceTimes(this);
		}

		backdrop = new ShadeSprite();
		backdrop.mode = 1;

		roadImage = imageCache.loadOrGet(new StringBuffer().append("/Road").append(variant).append(".png").toString(), 0, 0, null, null);

		backdrop.mode = 2;
		roadImage = null;

		backdrop.lastFrame = variant;

		// render blends these two colour sets into the ground: red/green/blue at the top of the
		// gradient and the tint values at the bottom row.
		if (variant == 1)
		{
			backdrop.red = 186;
			backdrop.green = 201;
			backdrop.blue = 222;
			backdrop.tintRed = 255;
			backdrop.tintGreen = 255;
			backdrop.tintBlue = 255;
		}
		else if (variant == 2)
		{
			backdrop.red = 244;
			backdrop.green = 176;
			backdrop.blue = 113;
			backdrop.tintRed = 221;
			backdrop.tintGreen = 172;
			backdrop.tintBlue = 92;
		}
		else
		{
			backdrop.red = 132;
			backdrop.green = 104;
			backdrop.blue = 60;
			backdrop.tintRed = 130;
			backdrop.tintGreen = 99;
			backdrop.tintBlue = 78;
		}

		if (roadImage != null)
		{
			backdrop.loadSource(roadImage.image);
		}

		// 300 times zoom, shifted down 12 bits to an integer, is passed with the camera's scale
		// table to set up the shading frames.
		long zoomScaled = 300L * profile.zoom;
		backdrop.initFrames((int) (zoomScaled >> 12), profile.scaleTable, profile.tableSize);
	}

	public final void clearPending()
	{
		pendingA = null;
	}

	public final void onPause()
	{
	}

	/**
	 * Order matters: images and old rider/track state are dropped, then the track data, the text
	 * index and the checkpoints are read in that order from one stream. Only after that are the
	 * backdrop, objects, sky and horizons built, and the camera is reset last.
	 */
	public final void load(String path, int type)
	{
		ProgressBar.start(true);

		trackType = type;
		// The backdrop, objects and image names all follow the scenery variant for this track
		// type (1..3).
		int variant = sceneryVariants[type];

		skyImage = null;
		horizon1 = null;
		horizon2 = null;
		roadImage = null;

		// Only the player rider holds track state that needs clearing before the generator is
		// released.
		if (riders != null && riders[0] != null)
		{
			riders[0].clearTrack();
			riders[0] = null;
			riders = null;
		}

		if (trackData != null)
		{
			trackData.release();
			trackData = null;
		}

		trackData = new TrackGenerator();

		// The index table is kept across loads; only the generator is new each time.
		if (trackIndex == null)
		{
			trackIndex = new TextTable();
		}

		try
		{
			// A missing resource or a failed read ends in an exception caught below. load then
			// returns early, with the images still null and the backdrop not rebuilt.
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));

			trackData.load(stream);
			trackIndex.readEntries(stream);
			trackData.loadCheckpoints(trackIndex);
			stream.close();
		}
		catch (Exception ex)
		{
			return;
		}

		// ProgressBar.advance is called after each of the main build steps that follow.
		buildBackdrop(variant);
		ProgressBar.advance();

		trackData.generateObjects(variant);

		if (variant == 1)
		{
			trackData.populateLayerOne();
		}
		else if (variant == 2)
		{
			trackData.populateLayerTwo();
		}
		else if (variant == 3)
		{
			trackData.populateLayerThree();
		}

		ProgressBar.advance();

		// The sky keeps the background image's width but is scaled to the full screen height.
		Sprite bgSprite = imageCache.loadOrGet(new StringBuffer().append("/BackGround").append(variant).append(".png").toString(), 0, 0, null, null);

		skyImage = new Sprite();
		skyImage.width = bgSprite.image.getWidth();
		skyImage.height = Application.screenHeight;
		skyImage.name = skyImage.name;
		skyImage.image = Sprite.scaleImage(bgSprite.image, skyImage.width, skyImage.height);

		ProgressBar.advance();

		horizon1 = imageCache.loadOrGet(new StringBuffer().append("/Horiz1Texture").append(variant).append(".png").toString(), 0, 0, null, null);
		horizon2 = imageCache.loadOrGet(new StringBuffer().append("/Horiz2Texture").append(variant).append(".png").toString(), 0, 0, null, null);

		// resetCamera reads trackData.firstNode, so it must follow a successful read of the track.
		resetCamera();
		this.elapsed = 0L;

		ProgressBar.finish();
	}

	/**
	 * Puts the camera back at the start of the track and rewinds the generator's phase,
	 * checkpoints and pitch. Clearing the target before lastOffset is set, and only then pointing
	 * it at firstNode, restarts traversal from the first node.
	 */
	public final void resetCamera()
	{
		cameraPos = 4096L;
		cameraLateral = 0L;
		profile.setTarget(null);

		// -409600 is -100.0 in fixed point, for both parts of the last offset.
		trackData.lastOffset.real = -409600L;
		trackData.lastOffset.imag = -409600L;

		profile.setTarget(trackData.firstNode);

		state = 0;
		trackData.phase = 0;
		trackData.checkpointCount = 0;
		trackData.viewPitch = 4096000L;

		// trackType must already be set by load, since it indexes snowModes.
		snow.state = snowModes[trackType];
	}

	public final void start()
	{
		for (int i = 0; i < riderCount; i++)
		{
			riders[i].start();
		}

		state = 1;
		this.elapsed = 0L;
	}

	/**
	 * Projects the far cut-off onto a camera table row and returns zoom times that row's scale. It
	 * returns -4096 (-1.0) if the row falls outside the table.
	 */
	public final long getCameraLimit()
	{
		Camera cam = profile;
		long span = viewRange << 12;
		// row = horizon * d / (focalLength + d). For example, horizon 100, focalLength 200 and
		// viewRange 900 give 100 * 900 / 1100 = 81.8, so row 81 after truncation.
		int index = (int) (((0 + cam.horizon) * 4096 * span / (4096 * cam.focalLength + span)) / 4096L);
		if (index >= cam.tableSize)
		{
			return -4096L;
		}
		return cam.zoom * cam.scaleTable[index] / 4096L;
	}

	/**
	 * Builds a new camera from the screen and lens values, lets it build its depth and scale
	 * tables, and then fills heightTable with bands of value 0 at the far end of the table up to 7
	 * at the near end.
	 */
	public final void setupProfile(int screenWidth, int screenHeight, int tableSize, int horizon, int focalLength, long zoom, int unusedFlag)
	{
		profile = new Camera();
		profile.screenWidth = screenWidth;
		profile.screenHeight = screenHeight;
		profile.tableSize = tableSize;
		profile.horizon = horizon;
		profile.focalLength = focalLength;
		profile.zoom = zoom;

		// Both tables are built before the height bands, which only depend on tableSize.
		profile.buildDepthTable();
		profile.buildScaleTable();

		// Bands of decreasing height index from the far end of the table
		Camera cam = profile;
		int size = cam.tableSize;
		cam.heightTable = new int[size];
		// The band edges sit at about 10, 16, 25, 40, 55, 70 and 85 percent from the far end. With
		// size 100 the edges are 91, 85, 75, 61, 45, 31 and 15, so rows 91 to 99 get 0 and rows 0
		// to 14 get 7.
		int edge1 = size - (int) (size * 409L / 4096L);
		for (int idx = size - 1; idx >= edge1; idx--)
			cam.heightTable[idx] = 0;
		int edge2 = size - (int) (size * 655L / 4096L);
		for (int idx = edge1 - 1; idx >= edge2; idx--)
			cam.heightTable[idx] = 1;
		int edge3 = size - (int) (((long) size << 10) / 4096L);
		for (int idx = edge2 - 1; idx >= edge3; idx--)
			cam.heightTable[idx] = 2;
		int edge4 = size - (int) (size * 1638L / 4096L);
		for (int idx = edge3 - 1; idx >= edge4; idx--)
			cam.heightTable[idx] = 3;
		int edge5 = size - (int) (size * 2253L / 4096L);
		for (int idx = edge4 - 1; idx >= edge5; idx--)
			cam.heightTable[idx] = 4;
		int edge6 = size - (int) (size * 2867L / 4096L);
		for (int idx = edge5 - 1; idx >= edge6; idx--)
			cam.heightTable[idx] = 5;
		int edge7 = size - (int) (size * 3482L / 4096L);
		for (int idx = edge6 - 1; idx >= edge7; idx--)
			cam.heightTable[idx] = 6;
		for (int idx = edge7 - 1; idx >= 0; idx--)
			cam.heightTable[idx] = 7;

		cameraPos = 4096L;
		cameraLateral = 0L;
		profile.setTarget(null);
		// Every y coordinate drawn in render subtracts horizonOffset, which shifts the whole scene
		// up by this many pixels.
		horizonOffset = 21;
	}

	/**
	 * Only riders that already exist get lap times, so initRiders must come first.
	 */
	public final void initLaps(int laps)
	{
		for (int idx = 0; idx < riderCount; idx++)
		{
			riders[idx].initLapTimes(laps);
		}

		state = 0;
	}

	final void updateSnow()
	{
		if (!updateEnabled || snow == null)
		{
			return;
		}

		snow.update(frameTime);
		snow.draw();
	}

	/**
	 * Draws one frame and advances the simulation by frameTime. Riders are updated first, so the
	 * camera and depth sort use their new positions.
	 */
	final void render()
	{
		this.elapsed += frameTime;

		for (int i = 0; i < riderCount; i++)
		{
			riders[i].update();
		}

		if (state == 1 && riders[0].getState() == 2)
		{
			state = 2;
		}

		// The camera sits 102400 (25.0) behind the player and shares the player's lateral offset.
		cameraPos = riders[0].getDistance() - 102400L;
		cameraLateral = riders[0].getLateralOffset();
		trackData.getPositionAt(riders[0].getDistance(), 0L, null, pathState, playerDir);
		riders[0].getView().startY = pathState.yPart;

		// Wrapping past the end also sends the target back to firstNode, so the generator walks
		// the track from its start again. For example, trackLength 1000000 and cameraPos 1000500
		// give 500.
		if (cameraPos > trackData.trackLength)
		{
			cameraPos -= trackData.trackLength;
			profile.setTarget(trackData.firstNode);
		}
		else if (cameraPos < 0L)
		{
			cameraPos = trackData.trackLength + cameraPos;
		}

		// A copy is used because the selection below marks taken riders by nulling their entry.
		for (int i = 0; i < riderCount; i++)
		{
			sortBuffer[i] = riders[i];
		}

		// Order riders so the farthest is drawn first
		for (int rank = 0; rank < riderCount; rank++)
		{
			// Starting at -4096 means a rider whose display distance is -4096 or less is never
			// chosen. The loop then stops, and the remaining slots keep their old contents.
			int bestIdx = -1;
			long bestDist = -4096L;
			for (int j = 0; j < riderCount; j++)
			{
				if (sortBuffer[j] != null && sortBuffer[j].getDisplayDistance() > bestDist)
				{
					bestIdx = j;
					bestDist = sortBuffer[j].getDisplayDistance();
				}
			}
			if (bestIdx < 0)
			{
				break;
			}
			// Slots fill from the back, so the farthest rider lands at riderCount - 1; orderIdx
			// records which rider sits in each slot.
			riderInfos[riderCount - 1 - rank] = sortBuffer[bestIdx].getView();
			orderIdx[riderCount - 1 - rank] = bestIdx;
			sortBuffer[bestIdx] = null;
		}

		// advance takes the sorted rider views and returns the node under the camera; it also
		// writes the view heading into viewDir.
		CarState target = trackData.advance(cameraPos, cameraLateral, null, profile.maxDepth, viewDir, riderInfos, riderCount);
		profile.setTarget(target);
		viewAngle = FixedVector.angleOf(viewDir);

		TrackGenerator.generating = false;

		if (skyImage != null)
		{
			int width = skyImage.image.getWidth();
			// The loop runs to tiles inclusive, so one extra tile covers the remainder. A
			// 176-pixel image on a 240-pixel screen gives tiles = 1, drawn at x = 0 and x = 176.
			int tiles = profile.screenWidth / width;
			for (int idx = 0; idx <= tiles; idx++)
			{
				Application.gameCanvas.drawImage(skyImage.image, idx * width, 0 - horizonOffset);
			}
		}
		else
		{
			// With no sky image, the bottom tableSize rows are filled with one colour and the area
			// above with another.
			Graphics graphics = Application.gameCanvas.frameGraphics();
			graphics.setColor(-1);
			graphics.fillRect(0, profile.screenHeight - profile.tableSize - horizonOffset, profile.screenWidth, profile.tableSize);
			graphics.setColor(-7360513);
			graphics.fillRect(0, 0 - horizonOffset, profile.screenWidth, profile.screenHeight - profile.tableSize);
		}

		if (showSkyline && horizon1 != null && horizon1.image != null)
		{
			// The view pitch in whole degrees is folded so values over 200 become negative and raise
			// or lower the skyline.
			int heightOff = (int) trackData.viewPitch / 4096;
			if (heightOff > 200)
			{
				heightOff -= 360;
			}

			// viewAngle is an angle; dividing by 180 and scaling by the image width scrolls the
			// skyline, and the far layer moves at half speed for parallax.
			int shift = (int) (viewAngle / 180L * horizon1.image.getWidth() / 4096L);

			if (horizon2 != null && horizon2.image != null)
			{
				// The layer's bottom edge sits 3 pixels below the top of the ground band. offsetX
				// becomes the height from the screen bottom up to that edge and later sets the
				// ground gradient height.
				int y2 = profile.screenHeight - profile.tableSize - horizon2.image.getHeight() + 3 + heightOff;
				backdrop.offsetX = profile.screenHeight - y2 - horizon2.image.getHeight();
				Application.gameCanvas.drawTiled(horizon2.image, profile.screenWidth, shift / 2, y2 - horizonOffset);
			}

			int y1 = profile.screenHeight - profile.tableSize - horizon1.image.getHeight() + 3 + heightOff;
			// The larger height of the two layers wins.
			if (profile.screenHeight - y1 - horizon1.image.getHeight() > backdrop.offsetX)
			{
				backdrop.offsetX = profile.screenHeight - y1 - horizon1.image.getHeight();
			}

			Application.gameCanvas.drawTiled(horizon1.image, profile.screenWidth, shift, y1 - horizonOffset);
		}

		visibleCount = 0;

		CarState node = profile.getTarget();
		// prevDepth keeps depth indices from going back toward the camera, and prevHit with
		// missCount counts rays that miss in a row.
		int prevDepth = -1;
		int missCount = 0;
		long prevHit = -4096L;
		visibleCount = 0;

		// Cast one ray per screen row upward to find where it meets the road
		if (sampleRoad)
		{
			// Each step casts a ray through one screen row, starting from the bottom. The
			// direction (focalLength, step - horizon) is normalised and scaled by the camera's max
			// depth, and then the track gives the distance where the ray meets the road.
			for (int step = 0; step <= 300; step++)
			{
				int row = profile.screenHeight - 1 - step;
				long zStep = step << 12;
				long fl = profile.focalLength << 12;
				long hz = step - profile.horizon << 12;
				long dist = MathUtil.sqrt(fl * fl / 4096L + hz * hz / 4096L);
				long dirX = (fl << 12) / dist;
				long dirY = (hz << 12) / dist;
				long stepX = (long) (dirX * (profile.maxDepth / 4096.0F));
				long stepY = (long) (dirY * (profile.maxDepth / 4096.0F));
				long hit = trackData.rayHitDistance(zStep, 0L, stepY + zStep, stepX, node);
				// missCount grows only when this ray and the one before both miss, and it is not
				// reset. The 11th such miss ends sampling.
				if (hit < 0.0F && prevHit < 0L && ++missCount > 10)
				{
					break;
				}
				prevHit = hit;
				CarState node2;
				// The search resumes from the last matched node, so each ray walks on from where
				// the previous one stopped.
				if ((node2 = TrackGenerator.findNodeAt(hit, node, hitPos)) == null)
				{
					break;
				}
				long roadX = hitPos.real;
				long roadHeight = hitPos.imag;
				node = node2;
				long roadDist = MathUtil.sqrt(roadHeight * roadHeight / 4096L + hit * hit / 4096L);
				int depthIdx;
				// Rows must reach farther with each step; once a depth index drops below the last
				// one, the road is hidden from here up and sampling stops.
				if ((depthIdx = profile.findIndex(roadDist)) < prevDepth)
				{
					break;
				}
				prevDepth = depthIdx;
				// Dividing by 16777216 (2 to the 24th) drops the fixed-point factors of the
				// projected scale and the zoom to give a pixel offset from the centre.
				int screenX = (int) (profile.projectScale(roadX, hit) * profile.zoom / 16777216L);
				// The shade index cycles from 0 to 255 with the world distance of the row, so the
				// stripes scroll as the camera moves. cameraPos 300.0 and roadDist 10.0 give 310
				// mod 256 = 54.
				long shade = (cameraPos + roadDist) / 4096L % 256L;
				roadRows[visibleCount].distance = roadDist;
				roadRows[visibleCount].depthIndex = depthIdx;
				roadRows[visibleCount].screenX = screenX + profile.screenWidth / 2;
				roadRows[visibleCount].screenY = row - horizonOffset;
				roadRows[visibleCount].shade = shade;
				visibleCount++;
			}
		}

		// Reads the last sampled row; with sampleRoad off or an immediate break no row was sampled,
		// and the ground gradient keeps its height.
		if (visibleCount > 0)
		{
			// The gradient then reaches up to the farthest sampled road row.
			backdrop.offsetX = Application.screenHeight - horizonOffset - roadRows[visibleCount - 1].screenY;
		}
		// The gradient is at least a third of the screen tall, which also keeps the divisor below
		// above zero for screens taller than two pixels. A 240-pixel screen gives 80.
		if (backdrop.offsetX < Application.screenHeight / 3)
		{
			backdrop.offsetX = Application.screenHeight / 3;
		}

		int rowStart = profile.screenHeight - horizonOffset;
		long red = backdrop.red;
		long green = backdrop.green;
		long blue = backdrop.blue;
		long tintRed = backdrop.tintRed;
		long tintGreen = backdrop.tintGreen;
		long tintBlue = backdrop.tintBlue;

		// Blend the two ground colours row by row from the bottom up
		long grad = 0L;
		// From the bottom row up, t runs from 0 to 4096, so the bottom row is pure tint colour and
		// the top row is pure red/green/blue. With offsetX 80, row 40 gets t = 2048, an even
		// blend.
		for (int row2 = rowStart; row2 >= rowStart - backdrop.offsetX; row2--)
		{
			long t = 4096L * grad / backdrop.offsetX;
			int color = (int) ((t * red + (4096L - t) * tintRed) / 4096L) << 16
					| (int) ((t * green + (4096L - t) * tintGreen) / 4096L) << 8
					| (int) ((t * blue + (4096L - t) * tintBlue) / 4096L);
			Application.gameCanvas.drawLine(color, 0, row2, Application.world.profile.screenWidth, row2);
			grad++;
		}

		// Scenery sprites use Sprite.quality frames; the value is switched to Sprite.scale before
		// the riders are drawn.
		Sprite.frameCount = Sprite.quality;

		if (drawBehind)
		{
			// Rows go from farthest to nearest. Scenery at or beyond a row is drawn before that
			// row's road strip, so nearer road covers it. Each drawn object is removed so it is
			// drawn once, and objects nearer than the row wait for a later row.
			for (int rowIdx = visibleCount - 1; rowIdx >= 0; rowIdx--)
			{
				// The loop walks backward because removeElementAt shifts later elements down.
				// Indices below riderCount hold the riders and are left for the rider pass.
				for (int obj = trackData.objects.size() - 1; obj >= riderCount; obj--)
				{
					TrackInfo info = (TrackInfo) trackData.objects.elementAt(obj);
					// Objects behind the camera or past the far cut-off are dropped at once.
					if (info.viewDepth >= 0L && info.viewDepth <= viewRange << 12)
					{
						if (info.viewDepth >= roadRows[rowIdx].distance)
						{
							profile.projectPoints(info, segScratch);

							segScratch[1] = profile.screenHeight - segScratch[1];
							segScratch[3] = profile.screenHeight - segScratch[3];
							segScratch[0] += profile.screenWidth / 2;
							segScratch[2] += profile.screenWidth / 2;
							if (segScratch[0] <= profile.screenWidth && segScratch[2] >= 0)
							{
								int cx = (segScratch[0] + segScratch[2]) / 2;
								if (cx <= profile.screenWidth && cx >= 0)
								{
									int baseY = segScratch[3];
									// A positive levelIndex draws a gauge box at the projected
									// size. Otherwise a sprite frame is picked from the scale at
									// the object's distance.
									if (info.levelIndex > 0)
									{
										int wid = segScratch[2] - segScratch[0] + 1;
										int hgt = segScratch[3] - segScratch[1] + 1;
										Application.gameCanvas.drawGauge(cx - wid / 2, baseY - hgt - horizonOffset,
												cx + wid / 2, baseY - horizonOffset);
									}
									else
									{
										long dist = MathUtil.sqrt(info.viewX * info.viewX / 4096L + info.viewY * info.viewY / 4096L + info.viewDepth * info.viewDepth / 4096L);
										int depthIdx = profile.findIndex(dist);
										// The frame is the scale times frameCount plus one,
										// clamped to the valid range. A scale of 2048 (0.5) with 8
										// frames gives frame 5.
										int spriteFrame = (int) (profile.scaleTable[depthIdx] * Sprite.frameCount / 4096L) + 1;
										if (spriteFrame >= Sprite.frameCount)
										{
											spriteFrame = Sprite.frameCount - 1;
										}
										if (spriteFrame < 0)
										{
											spriteFrame = 0;
										}
										Application.gameCanvas.drawSpriteAnchored(info.sprite.frames[spriteFrame], cx, baseY - horizonOffset, info.variant);
									}
									trackData.objects.removeElementAt(obj);
								}
								else
								{
									trackData.objects.removeElementAt(obj);
								}
							}
							else
							{
								trackData.objects.removeElementAt(obj);
							}
						}
					}
					else
					{
						trackData.objects.removeElementAt(obj);
					}
				}

				// The row's road strip is drawn after the scenery beyond it.
				backdrop.drawFrame(roadRows[rowIdx].depthIndex, roadRows[rowIdx].distance, roadRows[rowIdx].screenX, roadRows[rowIdx].screenY, roadRows[rowIdx].shade);
			}
		}

		Sprite.frameCount = Sprite.scale;

		if (drawRiders)
		{
			// Slots run from the farthest rider to the nearest. The object at each slot is taken
			// as that rider's view entry, and orderIdx maps the slot back to a rider.
			for (int riderSlot = riderCount - 1; riderSlot >= 0; riderSlot--)
			{
				TrackInfo info = (TrackInfo) trackData.objects.elementAt(riderSlot);
				if (info.viewDepth >= 0L && info.viewDepth <= viewRange << 12)
				{
					profile.projectPoints(info, segScratch);
					int riderIdx = orderIdx[riderSlot];

					// A rider whose control flag is 2 is drawn only once the race state has
					// reached 1.
					if (riders[riderIdx].getControlFlag() != 2 || state >= 1)
					{

						segScratch[1] = profile.screenHeight - segScratch[1];
						segScratch[3] = profile.screenHeight - segScratch[3];
						segScratch[0] += profile.screenWidth / 2;
						segScratch[2] += profile.screenWidth / 2;
						int cx = (segScratch[0] + segScratch[2]) / 2;
						int baseY = segScratch[3];
						int frame = 3;
						int transform = 0;
						// The bearing is folded into -180 to +180 degrees: 737280 is 180 and
						// 1474560 is 360 in fixed point. For example, 200 degrees becomes -160.
						long rel = FixedVector.angleOf(riders[riderIdx].position) - viewAngle;
						if (rel > 737280L)
						{
							rel -= 1474560L;
						}
						else if (rel < -737280L)
						{
							rel += 1474560L;
						}
						// Opponents pick a frame from their bearing relative to the camera: 143360
						// is 35 degrees and 81920 is 20 degrees, and transform 2 mirrors the sprite.
						if (riderIdx > 0)
						{
							if (rel > 143360L)
							{
								frame = 0;
								transform = 2;
							}
							else if (rel > 81920L)
							{
								frame = 1;
								transform = 2;
							}
							else if (rel > 10L)
							{
								frame = 2;
								transform = 2;
							}
							else if (rel < -143360L)
							{
								frame = 0;
							}
							else if (rel < -81920L)
							{
								frame = 1;
							}
							else if (rel < -10L)
							{
								frame = 2;
							}
						}
						else if (riders[riderIdx].isSteeringLeft() > 0)
						{
							// The player's frame depends on how long steering is held, under or
							// over 600; leanFrame records the lean so release steps back
							// through frame 2 before returning to 3.
							if (riders[riderIdx].leftHoldTime < 600L)
							{
								frame = 2;
							}
							else
							{
								frame = 1;
							}
							riders[riderIdx].leanFrame = frame;
						}
						else if (riders[riderIdx].isSteeringRight() > 0)
						{
							if (riders[riderIdx].rightHoldTime < 600L)
							{
								frame = 2;
							}
							else
							{
								frame = 1;
							}
							transform = 2;
							riders[riderIdx].leanFrame = -frame;
						}
						else if (riders[riderIdx].leanFrame == 1)
						{
							frame = 2;
							riders[riderIdx].leanFrame = 2;
						}
						else if (riders[riderIdx].leanFrame == -1)
						{
							frame = 2;
							riders[riderIdx].leanFrame = -2;
							transform = 2;
						}
						else if (riders[riderIdx].leanFrame == 2)
						{
							frame = 3;
							riders[riderIdx].leanFrame = 3;
						}
						else if (riders[riderIdx].leanFrame == -2)
						{
							frame = 3;
							riders[riderIdx].leanFrame = 3;
							transform = 2;
						}
						// While riders[0] skids, frame 0 is used, mirrored when its skid direction
						// is positive.
						if (riders[0].getSkidDirection() != 0)
						{
							frame = 0;
							if (riders[0].getSkidDirection() > 0)
							{
								transform = 2;
							}
							else
							{
								transform = 0;
							}
						}

						// The shadow is drawn first and without the vertical bump, so only the car
						// and its exhaust shake.
						Application.gameCanvas.drawSpriteAnchored(riders[riderIdx].shadowSprites[frame].frames[1], cx, baseY - horizonOffset, transform);

						int bump = 0;

						// Above speed 204800 (50.0) while racing, the car gets a random vertical
						// bump, drawn from RandomSource.nextInt(3) on screens taller than 200
						// pixels and nextInt(2) otherwise.
						if (riders[riderIdx].state == 1 && riders[riderIdx].speed > 204800L)
						{
							if (Application.screenHeight > 200)
							{
								bump = RandomSource.nextInt(3);
							}
							else
							{
								bump = RandomSource.nextInt(2);
							}
						}
						// The bump and the rider's wobble lift the car and exhaust together.
						int offsetY = bump + riders[riderIdx].wobble;
						Application.gameCanvas.drawSpriteAnchored(riders[riderIdx].carSprites[frame].frames[1], cx, baseY -
								horizonOffset - offsetY, transform);

						riders[riderIdx].drawExhaust(cx, baseY - horizonOffset - offsetY, Application.gameCanvas.frameGraphics());

					}
				}
			}
		}
	}

	/**
	 * Sets up a single rider, the player. The arrays have room for four, and names 1 to 3 come
	 * from the text table but only index 0 is used.
	 */
	public final void initRiders(int count)
	{
		riderCount = 0;

		long[] startDistance = new long[4];
		long[] startLateral = new long[4];
		long[] maxSpeeds = new long[4];
		long[] accelerations = new long[4];

		String[] names = new String[4];
		names[0] = NameEntryScreen.playerName;
		names[1] = Application.texts.lookup("RIDER_NAME_0");
		names[2] = Application.texts.lookup("RIDER_NAME_1");
		names[3] = Application.texts.lookup("RIDER_NAME_2");

		pendingA = null;
		riderCount = 1;

		// Start distance 1638400 is 400.0, top speed 1843200 is 450.0 and acceleration 327680 is
		// 80.0 in fixed point.
		startDistance[0] = 1638400L;
		startLateral[0] = 0L;
		maxSpeeds[0] = 1843200L;
		accelerations[0] = 327680L;

		riders = new Car[riderCount];
		for (int idx = 0; idx < riderCount; idx++)
		{
			riders[idx] = new Car();
		}

		// Only rider 0 is given controls, before setup runs.
		riders[0].enableControls(1);

		for (int idx = 0; idx < riderCount; idx++)
		{
			riders[idx].setup(startDistance[idx], startLateral[idx], maxSpeeds[idx], accelerations[idx]);
			riders[idx].discardString(names[idx]);
		}

		state = 0;
	}
}
