package Raldeno;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceTrack
{
	public static final int[] speedTable = {128000, 132000, 114000, 113000, 125000, 123000, 139000, 119000, 130000, 132000, 136000, 139000};
	public static final int[] speedLimitTable = {180000, 175000, 145000, 140000, 152000, 150000, 162000, 165000, 145000, 150000, 152000, 150000};

	private static boolean showSkyline = true;
	private static boolean sampleRoad = true;
	private static boolean drawBehind = true;
	private static boolean drawRiders = true;
	private static boolean updateEnabled = true;

	public int trackType = -1;
	public int horizonOffset = 0;
	public int roundIndex;
	private long cameraPos = 12288L;
	private long cameraHeight = 0L;
	private int viewRange = 900;

	Camera profile = null;
	private TrackGenerator trackData = null;
	private TextTable trackIndex = null;

	public ShadeSprite backdrop = null;
	private SnowEffect camera = null;

	private static ResourceCache imageCache = new ResourceCache();

	private Sprite skyImage = null;
	private Sprite horizon1 = null;
	private Sprite horizon2 = null;
	private Sprite roadImage = null;

	private int riderCount;
	Car[] riders;

	public long frameTime;

	public long elapsed;

	private ItemList pendingA = null;
	private ItemList pendingB = null;

	private long lastDistance;

	int state;

	public static int counter = 0;

	private static int[] cameraModes = new int[]{1, 0, 0, 1, 0, 2, 2, 2, 0, 0, 0, 0};

	public static final int[] riderLanes = new int[]{3, 3, 3, 3, 1, 1, 1, 1, 2, 2, 2, 2};

	public Sprite[] dustSprites = null;

	public int sortCount = 0;

	public int pathCount = 0;
	public int[] slotPos = new int[12];

	public int[] sortOrder = null;

	private int visibleCount = 0;
	private RaceTimes[] particles = new RaceTimes[320];
	private FixedVector odoA = new FixedVector();

	private Vector3 pathState = new Vector3();
	private FixedVector odoB = new FixedVector();

	private TrackInfo[] riderInfos = new TrackInfo[4];
	private int[] orderIdx = new int[4];
	private Car[] sortBuffer = new Car[4];

	private FixedVector odoC = new FixedVector();
	private FixedVector odoD = new FixedVector();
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

	/**
	 * Returns the first rider for every index.
	 */
	public final Car getRider(int index)
	{
		return riders[0];
	}

	RaceTrack()
	{
		camera = new SnowEffect();
		camera.init(180);
	}

	public final void initPath(int startPos, int endPos)
	{
		for (int idx = 1; idx < 12; idx++)
		{
			// frac runs over idx/12 in 4096 units, so slot 6 sits at 2048, halfway between the
			// ends.
			long frac = idx * 4096 / 12;
			long jitterX = RandomSource.nextInt(250) - 500L;
			long jitterY = RandomSource.nextInt(250) - 500L;
			slotPos[idx] = (int) (startPos * frac + endPos * (4096L - frac) + jitterX);
			slotPos[idx] /= 4096;
			slotPos[idx] = (int) (startPos * frac + endPos * (4096L - frac) + jitterY);
			slotPos[idx] /= 4096;
		}
	}

	public final void sortSlots()
	{
		int pathLength;
		int count;
		// A sortCount of 1 sorts all 12 slots.
		if ((pathLength = sortCount) == 1)
		{
			count = 12;
		}
		else
		{
			count = sortCount;
		}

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

			sortOrder[idx] = minIdx;
			// 1000000 stands above every slot value, so a taken entry is never picked again.
			tmp[minIdx] = 1000000;
		}

		System.out.println("End sort...");
	}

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

	private void buildBackdrop(int variant)
	{
		// Rebuilding is skipped when the same variant is already loaded.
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
			particles[idx] = new RaceTimes(this);
		}

		backdrop = new ShadeSprite();
		backdrop.mode = 1;

		roadImage = imageCache.loadOrGet(new StringBuffer().append("/Road").append(variant).append(".png").toString(), 0, 0, null, null);

		backdrop.mode = 2;
		roadImage = null;

		backdrop.lastFrame = variant;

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
			ShadeSprite f1 = backdrop;
			Image b1 = roadImage.image;
			ShadeSprite at1 = f1;
			f1.loadSource(b1);
		}

		// 300 times zoom, a 4096-scaled value, gives frame count 300 * zoom / 4096.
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

	public final void load(String path, int type)
	{
		ProgressBar.start(true);

		trackType = type;
		// The backdrop, objects and image names all follow the rider-lane entry for this track
		// type (1..3).
		int cameraMode = riderLanes[type];

		skyImage = null;
		horizon1 = null;
		horizon2 = null;
		roadImage = null;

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

		if (trackIndex == null)
		{
			trackIndex = new TextTable();
		}

		try
		{
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));

			RaceTrack self = this;
			trackData.load(stream);
			self.trackIndex.readEntries(stream);
			self.trackData.loadCheckpoints(self.trackIndex);
			stream.close();
		}
		catch (Exception ex)
		{
			return;
		}

		buildBackdrop(cameraMode);
		ProgressBar.advance();

		trackData.generateObjects(cameraMode);

		if (cameraMode == 1)
		{
			trackData.populateLayerOne();
		}
		else if (cameraMode == 2)
		{
			trackData.populateLayerTwo();
		}
		else if (cameraMode == 3)
		{
			trackData.populateLayerThree();
		}

		ProgressBar.advance();

		Sprite bgSprite = imageCache.loadOrGet(new StringBuffer().append("/BackGround").append(cameraMode).append(".png").toString(), 0, 0, null, null);

		skyImage = new Sprite();
		skyImage.width = bgSprite.image.getWidth();
		skyImage.height = Application.screenHeight;
		skyImage.name = skyImage.name;
		skyImage.image = Sprite.scaleImage(bgSprite.image, skyImage.width, skyImage.height);

		ProgressBar.advance();

		horizon1 = imageCache.loadOrGet(new StringBuffer().append("/Horiz1Texture").append(cameraMode).append(".png").toString(), 0, 0, null, null);
		horizon2 = imageCache.loadOrGet(new StringBuffer().append("/Horiz2Texture").append(cameraMode).append(".png").toString(), 0, 0, null, null);

		resetCamera();
		this.elapsed = 0L;

		ProgressBar.finish();
	}

	public final void resetCamera()
	{
		cameraPos = 4096L;
		cameraHeight = 0L;
		profile.setTarget(null);

		// Offsets set to -100 units (-409600 / 4096) before retargeting to the first node.
		trackData.lastOffset.real = -409600L;
		trackData.lastOffset.imag = -409600L;

		profile.setTarget(trackData.firstNode);

		state = 0;
		trackData.phase = 0;
		trackData.checkpointCount = 0;
		trackData.heading = 4096000L;

		SnowEffect snow = camera;
		int mode = cameraModes[trackType];
		SnowEffect snow2 = snow;
		snow.state = mode;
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

	public final long getCameraLimit()
	{
		Camera cam = profile;
		long span = viewRange << 12;
		Camera cam2 = cam;
		long num;
		int index;
		// Projects the view range onto the screen and indexes the scale table; -4096 (-1.0) is
		// returned when that row lies past the table.
		if ((index = (int) ((num = (0 + cam2.horizon) * 4096 * span / (4096 * cam2.focalLength + span)) / 4096L)) >= cam2.tableSize)
		{
			return -4096L;
		}
		return cam2.zoom * cam2.scaleTable[index] / 4096L;
	}

	public final void setupProfile(int screenWidth, int screenHeight, int tableSize, int horizon, int focalLength, long zoom, int unusedFlag)
	{
		profile = new Camera();
		profile.screenWidth = screenWidth;
		profile.screenHeight = screenHeight;
		profile.tableSize = tableSize;
		profile.horizon = horizon;
		profile.focalLength = focalLength;
		profile.zoom = zoom;

		profile.buildDepthTable();
		profile.buildScaleTable();

		// Bands of decreasing height index from the far end of the table
		Camera cam;
		int size = (cam = profile).tableSize;
		cam.heightTable = new int[size];
		// Table fractions are out of 4096: 409 is about 10%, 655 about 16%, 1024 25%, 1638 40%,
		// 2253 55%, 2867 70% and 3482 85% from the far end. For size 100, indices 90..99 get 0 and
		// 84..89 get 1.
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
		cameraHeight = 0L;
		profile.setTarget(null);
		horizonOffset = 21;
	}

	public final void setPaused(int value)
	{
		for (int idx = 0; idx < riderCount; idx++)
		{
			riders[idx].initLapTimes(value);
		}

		state = 0;
	}

	final void updateCamera()
	{
		if (!updateEnabled || camera == null)
		{
			return;
		}

		camera.update(frameTime);
		camera.draw();
	}

	final void render()
	{
		this.elapsed += frameTime;

		RaceTrack self = this;
		for (int i = 0; i < self.riderCount; i++)
		{
			self.riders[i].update();
		}

		if (self.state == 1 && self.riders[0].getState() == 2)
		{
			self.state = 2;
		}

		// The camera trails the player by 102400 (25 units at 4096 per unit) and wraps into
		// 0..trackLength below.
		self.cameraPos = self.riders[0].getDistance() - 102400L;
		self.cameraHeight = self.riders[0].getLateralOffset();
		self.trackData.getPositionAt(self.riders[0].getDistance(), 0L, null, self.pathState, self.odoA);
		self.riders[0].getView().startY = self.pathState.yPart;

		if (self.cameraPos > self.trackData.trackLength)
		{
			self.cameraPos -= self.trackData.trackLength;
			self.profile.setTarget(self.trackData.firstNode);
		}
		else if (self.cameraPos < 0L)
		{
			self.cameraPos = self.trackData.trackLength + self.cameraPos;
		}

		for (int i = 0; i < riderCount; i++)
		{
			sortBuffer[i] = riders[i];
		}

		// Order riders so the farthest is drawn first
		for (int rank = 0; rank < riderCount; rank++)
		{
			// Selection by greatest display distance; riderInfos is filled from the back, so index
			// 0 ends up holding the farthest rider.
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
			riderInfos[riderCount - 1 - rank] = sortBuffer[bestIdx].getView();
			orderIdx[riderCount - 1 - rank] = bestIdx;
			sortBuffer[bestIdx] = null;
		}

		CarState target = trackData.advance(cameraPos, cameraHeight, null, profile.maxDepth, odoD, riderInfos, riderCount);
		profile.setTarget(target);
		lastDistance = FixedVector.angleOf(odoD);

		RaceTrack self2 = this;
		TrackGenerator.generating = false;

		if (self2.skyImage != null)
		{
			int width = self2.skyImage.image.getWidth();
			int tiles = self2.profile.screenWidth / width;
			for (int idx = 0; idx <= tiles; idx++)
			{
				Application.gameCanvas.drawImage(self2.skyImage.image, idx * width, 0 - self2.horizonOffset);
			}
		}
		else
		{
			Graphics graphics;
			(graphics = Application.gameCanvas.frameGraphics()).setColor(-1);
			graphics.fillRect(0, self2.profile.screenHeight - self2.profile.tableSize - self2.horizonOffset, self2.profile.screenWidth, self2.profile.tableSize);
			graphics.setColor(-7360513);
			graphics.fillRect(0, 0 - self2.horizonOffset, self2.profile.screenWidth, self2.profile.screenHeight - self2.profile.tableSize);
		}

		RaceTrack self3 = this;
		if (showSkyline && self3.horizon1 != null && self3.horizon1.image != null)
		{
			int heightOff;
			// Heading in whole degrees is folded so values over 200 become negative and raise or
			// lower the skyline.
			if ((heightOff = (int) self3.trackData.heading / 4096) > 200)
			{
				heightOff -= 360;
			}

			// lastDistance is an angle; dividing by 180 and scaling by the image width scrolls the
			// skyline, and the far layer moves at half speed for parallax.
			int shift = (int) (self3.lastDistance / 180L * self3.horizon1.image.getWidth() / 4096L);

			if (self3.horizon2 != null && self3.horizon2.image != null)
			{
				int y2 = self3.profile.screenHeight - self3.profile.tableSize - self3.horizon2.image.getHeight() + 3 + heightOff;
				self3.backdrop.offsetX = self3.profile.screenHeight - y2 - self3.horizon2.image.getHeight();
				Engine canvas = Application.gameCanvas;
				Image img = self3.horizon2.image;
				int w = self3.profile.screenWidth;
				self3.horizon2.image.getHeight();
				canvas.drawTiled(img, w, shift / 2, y2 - self3.horizonOffset);
			}

			int y1 = self3.profile.screenHeight - self3.profile.tableSize - self3.horizon1.image.getHeight() + 3 + heightOff;
			if (self3.profile.screenHeight - y1 - self3.horizon1.image.getHeight() > self3.backdrop.offsetX)
			{
				self3.backdrop.offsetX = self3.profile.screenHeight - y1 - self3.horizon1.image.getHeight();
			}

			Engine canvas = Application.gameCanvas;
			Image img = self3.horizon1.image;
			int w = self3.profile.screenWidth;
			self3.horizon1.image.getHeight();
			canvas.drawTiled(img, w, shift, y1 - self3.horizonOffset);
		}

		visibleCount = 0;

		RaceTrack self4 = this;
		CarState node = self4.profile.getTarget();
		Object placeholder = null;
		int prevDepth = -1;
		int missCount = 0;
		long prevHit = -4096L;
		self4.visibleCount = 0;

		// Cast one ray per screen row upward to find where it meets the road
		if (sampleRoad)
		{
			for (int step = 0; step <= 300; step++)
			{
				int row = self4.profile.screenHeight - 1 - step;
				long zStep = step << 12;
				long fl = self4.profile.focalLength << 12;
				long hz = step - self4.profile.horizon << 12;
				// Fixed-point values use 4096 as 1.0, so squares are divided by 4096 to stay in
				// scale; this ray's length is the distance from the eye to row offset hz at focal
				// length fl.
				long dist = MathUtil.sqrt(fl * fl / 4096L + hz * hz / 4096L);
				long fx;
				long dirX = (fx = fl << 12) / dist;
				long fy;
				long dirY = (fy = hz << 12) / dist;
				long stepX = (long) (dirX * (self4.profile.maxDepth / 4096.0F));
				long stepY = (long) (dirY * (self4.profile.maxDepth / 4096.0F));
				long hit;
				// A negative hit is a miss; sampling stops only after more than ten consecutive
				// misses, so short gaps in the road do not end the scan early.
				if ((hit = self4.trackData.rayHitDistance(zStep, 0L, stepY + zStep, stepX, node)) < 0.0F && prevHit < 0L && ++missCount > 10)
				{
					break;
				}
				prevHit = hit;
				long hitDist = hit;
				CarState node2;
				// Stops at the first row whose hit falls beyond the node chain, leaving
				// visibleCount at the rows already filled.
				if ((node2 = TrackGenerator.findNodeAt(hit, node, self4.odoB)) == null)
				{
					break;
				}
				long ax = self4.odoB.real;
				long bx = self4.odoB.imag;
				node = node2;
				long c1 = MathUtil.sqrt(bx * bx / 4096L + hitDist * hitDist / 4096L);
				int depthIdx;
				// Depth indices must not decrease going up the screen; a smaller index means the
				// ray folded back over a crest, so the scan ends there.
				if ((depthIdx = self4.profile.findIndex(c1)) < prevDepth)
				{
					break;
				}
				prevDepth = depthIdx;
				long scale;
				long scaled;
				// projectScale times zoom carries two factors of 4096, so dividing by 16777216
				// (4096 * 4096) gives whole pixels from the screen centre.
				int screenX = (int) ((scaled = (scale = self4.profile.projectScale(ax, hitDist)) * self4.profile.zoom) / 16777216L);
				// Shade cycles through 0..255 as camera position plus ray distance grows, in whole
				// units.
				long shade = (self4.cameraPos + c1) / 4096L % 256L;
				self4.particles[self4.visibleCount].startTime = c1;
				self4.particles[self4.visibleCount].lap = depthIdx;
				self4.particles[self4.visibleCount].sector = screenX + self4.profile.screenWidth / 2;
				self4.particles[self4.visibleCount].place = row - self4.horizonOffset;
				self4.particles[self4.visibleCount].bestTime = shade;
				self4.visibleCount++;
			}
		}

		// Reads the last sampled row; with sampleRoad off or an immediate break no row was sampled,
		// and the ground gradient keeps its height.
		if (self4.visibleCount > 0)
		{
			self4.backdrop.offsetX = Application.screenHeight - self4.horizonOffset - self4.particles[self4.visibleCount - 1].place;
		}
		// The ground gradient is kept at least a third of the screen high even when the road ends
		// low.
		if (self4.backdrop.offsetX < Application.screenHeight / 3)
		{
			self4.backdrop.offsetX = Application.screenHeight / 3;
		}

		ShadeSprite f1 = backdrop;
		int rowStart = profile.screenHeight - horizonOffset;
		ShadeSprite at1 = f1;
		long red = f1.red;
		long green = at1.green;
		long blue = at1.blue;
		long tintRed = at1.tintRed;
		long tintGreen = at1.tintGreen;
		long tintBlue = at1.tintBlue;

		// Blend the two ground colours row by row from the bottom up
		long grad = 0L;
		// offsetX is at least screenHeight / 3 here, so the division by it cannot be by zero; t
		// runs from 0 at the bottom row (all tint colour) up to 4096 (all base colour).
		for (int row2 = rowStart; row2 >= rowStart - at1.offsetX; row2--)
		{
			long t;
			int color = (int) (((t = 4096L * grad / at1.offsetX) * red + (4096L - t) * tintRed) / 4096L) << 16
					| (int) ((t * green + (4096L - t) * tintGreen) / 4096L) << 8
					| (int) ((t * blue + (4096L - t) * tintBlue) / 4096L);
			Application.gameCanvas.drawLine(color, 0, row2, Application.world.profile.screenWidth, row2);
			grad++;
		}

		int unusedA = 0;
		int unusedB = 0;
		Sprite.frameCount = Sprite.quality;

		if (drawBehind)
		{
			// Rows are drawn far to near; before each row, scenery whose depth lies at or beyond
			// that row is drawn, so nearer road covers it.
			for (int idx5 = visibleCount - 1; idx5 >= 0; idx5--)
			{
				int size;
				// Entries below riderCount belong to riders and are skipped here; walking backward
				// keeps removeElementAt from shifting entries still to be visited.
				for (int obj = (size = self4.trackData.objects.size()) - 1; obj >= riderCount; obj--)
				{
					TrackInfo info;
					// Objects behind the camera or past viewRange (in 4096 units) are removed
					// without drawing.
					if ((info = (TrackInfo) self4.trackData.objects.elementAt(obj)).extraH >= 0L && info.extraH <= viewRange << 12)
					{
						if (info.extraH >= particles[idx5].startTime)
						{
							profile.projectPoints(info, segScratch);

							segScratch[1] = profile.screenHeight - segScratch[1];
							segScratch[3] = profile.screenHeight - segScratch[3];
							segScratch[0] += profile.screenWidth / 2;
							segScratch[2] += profile.screenWidth / 2;
							if (segScratch[0] <= profile.screenWidth && segScratch[2] >= 0)
							{
								int cx;
								if ((cx = (segScratch[0] + segScratch[2]) / 2) <= profile.screenWidth && cx >= 0)
								{
									int baseY = segScratch[3];
									if (info.levelIndex > 0)
									{
										int wid = segScratch[2] - segScratch[0] + 1;
										int hgt = segScratch[3] - segScratch[1] + 1;
										Application.gameCanvas.drawGauge(cx - wid / 2, baseY - hgt - horizonOffset,
												cx + wid / 2, baseY - horizonOffset);
									}
									else
									{
										long dist = MathUtil.sqrt(info.extraF * info.extraF / 4096L + info.extraG * info.extraG / 4096L + info.extraH * info.extraH / 4096L);
										int frameIdx = profile.findIndex(dist);
										long speedVal;
										int shadeIdx;
										// Sprite frame follows the object's scale table entry,
										// clamped to 0..frameCount-1; the +1 biases toward the
										// next larger frame.
										if ((shadeIdx = (int) ((speedVal = profile.scaleTable[frameIdx]) * Sprite.frameCount / 4096L) + 1) >= Sprite.frameCount)
										{
											shadeIdx = Sprite.frameCount - 1;
										}
										if (shadeIdx < 0)
										{
											shadeIdx = 0;
										}
										Application.gameCanvas.drawSpriteAnchored(info.sprite.frames[shadeIdx], cx, baseY - horizonOffset, info.variant);
									}
									// Each object is removed once drawn or culled, so nothing is
									// drawn twice in one frame.
									self4.trackData.objects.removeElementAt(obj);
								}
								else
								{
									self4.trackData.objects.removeElementAt(obj);
								}
							}
							else
							{
								self4.trackData.objects.removeElementAt(obj);
							}
						}
					}
					else
					{
						self4.trackData.objects.removeElementAt(obj);
					}
				}

				backdrop.drawFrame(particles[idx5].lap, particles[idx5].startTime, particles[idx5].sector, particles[idx5].place, particles[idx5].bestTime);
			}
		}

		// Scenery uses the quality frame count and riders use the scale count; this is switched
		// back before riders are drawn.
		Sprite.frameCount = Sprite.scale;

		if (drawRiders)
		{
			for (int idx5 = riderCount - 1; idx5 >= 0; idx5--)
			{
				TrackInfo info;
				// Rider entries are the first riderCount objects, placed in the order the
				// far-to-near sort in riderInfos gave.
				if ((info = (TrackInfo) trackData.objects.elementAt(idx5)).extraH >= 0L && info.extraH <= viewRange << 12)
				{
					profile.projectPoints(info, segScratch);
					int riderIdx = orderIdx[idx5];

					// A rider whose control flag is 2 is hidden until the race has started (state
					// 1 or more).
					if (riders[riderIdx].getControlFlag() != 2 || state >= 1)
					{

						segScratch[1] = profile.screenHeight - segScratch[1];
						segScratch[3] = profile.screenHeight - segScratch[3];
						segScratch[0] += profile.screenWidth / 2;
						segScratch[2] += profile.screenWidth / 2;
						int cx = (segScratch[0] + segScratch[2]) / 2;
						int baseY = segScratch[3];
						int frame = 3;
						int tilt = 0;
						long angle;
						long rel;
						// Angles are wrapped to half a turn either way; with 1474560 as a full
						// turn (360 * 4096), 737280 is 180 degrees.
						if ((rel = (angle = FixedVector.angleOf(riders[riderIdx].position)) - lastDistance) > 737280L)
						{
							rel -= 1474560L;
						}
						else if (rel < -737280L)
						{
							rel += 1474560L;
						}
						// Opponents pick a frame from their bearing relative to the camera: 143360
						// is 35 degrees and 81920 is 20 degrees, and tilt 2 mirrors the sprite.
						if (riderIdx > 0)
						{
							if (rel > 143360L)
							{
								frame = 0;
								tilt = 2;
							}
							else if (rel > 81920L)
							{
								frame = 1;
								tilt = 2;
							}
							else if (rel > 10L)
							{
								frame = 2;
								tilt = 2;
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
							// over 600; lane records the lean so release steps back through frame
							// 2 before returning to 3.
							if (riders[riderIdx].leftHoldTime < 600L)
							{
								frame = 2;
							}
							else
							{
								frame = 1;
							}
							riders[riderIdx].lane = frame;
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
							tilt = 2;
							riders[riderIdx].lane = -frame;
						}
						else if (riders[riderIdx].lane == 1)
						{
							frame = 2;
							riders[riderIdx].lane = 2;
						}
						else if (riders[riderIdx].lane == -1)
						{
							frame = 2;
							riders[riderIdx].lane = -2;
							tilt = 2;
						}
						else if (riders[riderIdx].lane == 2)
						{
							frame = 3;
							riders[riderIdx].lane = 3;
						}
						else if (riders[riderIdx].lane == -2)
						{
							frame = 3;
							riders[riderIdx].lane = 3;
							tilt = 2;
						}
						// A skid overrides the steering frame and sets the mirror from the skid
						// side.
						if (riders[0].getSkidDirection() != 0)
						{
							frame = 0;
							if (riders[0].getSkidDirection() > 0)
							{
								tilt = 2;
							}
							else
							{
								tilt = 0;
							}
						}

						Application.gameCanvas.drawSpriteAnchored(riders[riderIdx].shadowSprites[frame].frames[1], cx, baseY - horizonOffset, tilt);

						int bump = 0;

						// Above speed 204800 while racing, the car shakes by a random 0..2 pixels
						// on tall screens and 0..1 on short ones.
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
						int offsetY = bump + riders[riderIdx].wobble;
						Application.gameCanvas.drawSpriteAnchored(riders[riderIdx].carSprites[frame].frames[1], cx, baseY -
								horizonOffset - offsetY, tilt);

						riders[riderIdx].drawExhaust(cx, baseY - horizonOffset - offsetY, Application.gameCanvas.frameGraphics());

					}
				}
			}
		}
	}

	/**
	 * Only one rider, the player, is created, whatever count is passed; the name list and start
	 * arrays have room for four.
	 */
	public final void initRiders(int count)
	{
		riderCount = 0;

		long[] startX = new long[4];
		long[] startY = new long[4];
		long[] startZ = new long[4];
		long[] startW = new long[4];

		String[] names = new String[4];
		names[0] = NameEntryScreen.playerName;
		names[1] = Application.texts.lookup("RIDER_NAME_0");
		names[2] = Application.texts.lookup("RIDER_NAME_1");
		names[3] = Application.texts.lookup("RIDER_NAME_2");

		RaceTrack self = this;
		pendingA = null;
		riderCount = 1;

		startX[0] = 1638400L;
		startY[0] = 0L;
		startZ[0] = 1843200L;
		startW[0] = 327680L;

		riders = new Car[riderCount];
		for (int idx = 0; idx < riderCount; idx++)
		{
			riders[idx] = new Car();
		}

		riders[0].enableControls(1);

		for (int idx = 0; idx < riderCount; idx++)
		{
			riders[idx].setup(startX[idx], startY[idx], startZ[idx], startW[idx]);
			riders[idx].discardString(names[idx]);
		}

		state = 0;
	}
}
