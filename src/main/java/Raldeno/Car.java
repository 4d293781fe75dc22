/*
 * Simulates the player's car as a distance along the track plus a sideways offset, in 12-bit fixed
 * point where 4096 is one unit. Each frame, update runs the checkpoint clock, the nitro timer,
 * steering, the curve push, speed easing toward a target, and checkpoint and barrier crossings. It
 * then asks the track data for the world position and copies it into the view. Input methods such
 * as pressLeft, accelerate and boost only change targets and flags that update reads, and act only
 * after enableControls and start. The expected call order is constructor, setup, initLapTimes,
 * start, then update each frame.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

final class Car {
	
	/**
	 * vecA, prevPos, vecDelta and vecC are scratch outputs for the two track lookups in update;
	 * prevPos and vecDelta are combined into the heading vector there.
	 */
	private FixedVector vecA = new FixedVector();
	
	private FixedVector prevPos = new FixedVector();
	
	private FixedVector vecDelta = new FixedVector();
	
	private FixedVector vecC = new FixedVector();
		
	/**
	 * Track node passed to each getSpeedFactor call in update; start sets it to the first node and
	 * clearTrack sets it to null.
	 */
	private CarState track;	
	
	/**
	 * Filled by the last lookup in update; its real and imag parts become the view's startX and
	 * startZ.
	 */
	private FixedVector bodyPos;
	
	public FixedVector position;
	
	/**
	 * acceleration and brakeForce are rates per 4096 of frame time; the default 819200 is 200
	 * units.
	 */
	private long acceleration;
	
	private long brakeForce;	
	
	protected long maxSpeed;	
	
	private long startLateral;

	private long targetSpeed;
	
	/**
	 * Units of distance per 4096 of frame time, moved toward targetSpeed each update.
	 */
	protected long speed;
	
	/**
	 * Sideways position, held within plus or minus 3482 by the wall checks in update.
	 */
	private long lateralOffset;
	
	/**
	 * Both constants hold the same value, so the wall clamps on each side are symmetric.
	 */
	private static long LIMIT_POS = 3482;
	private static long LIMIT_NEG = 3482;
	
	/**
	 * Elapsed time when a skid began; nonzero means skidding, and any wall or barrier hit ends it
	 * by writing zero.
	 */
	private long skidStartTime = 0;
	
	/**
	 * Elapsed time the last skid ended; pressLeft and pressRight start a new skid only more than 3
	 * × 4096 after it.
	 */
	private long skidEndTime = 0;
	
	private int skidDir = 0;

	/**
	 * Time left has been held, summed from frame times in update; cleared when steering stops or
	 * right is pressed.
	 */
	public long leftHoldTime;

	public long rightHoldTime;
	
	/**
	 * Wheel position from -4096 (full left) to 4096 (full right).
	 */
	private long steerAngle;
	
	/**
	 * distance drives checkpoints, barriers and track lookups; displayDistance advances by the
	 * same step and feeds getProgress.
	 */
	private long distance;
	
	private long displayDistance;
		
	/**
	 * While on, update keeps the current target instead of recomputing it, and brakes at the full
	 * rate rather than a quarter.
	 */
	private int brakeFlag;
	
	/**
	 * -1 while left is held, 1 while right is held, 0 otherwise.
	 */
	private int inputDir;
	
	public int leanFrame;
	
	/**
	 * Elapsed time when left was let go, recorded by update on the first frame left is not held
	 * and zeroed by pressLeft.
	 */
	private long leftReleaseTime;
	
	private long rightReleaseTime;
	
	private int controlsEnabled;
	
	protected Sprite[] carSprites;
	protected Sprite[] shadowSprites;
	
	/**
	 * Horizontal pixel offsets from the car's centre for the front and rear dust puffs, one per
	 * car image.
	 */
	private int offsetsForward[];
	
	private int offsetsBack[];

	/**
	 * Distance and track angle of the previous heading sample; a heading of -10000 × 4096 means no
	 * sample yet.
	 */
	private long lastHeadingDistance;

	private long lastHeading;
	
	protected int state;
	
	private int lapCount;
	
	/**
	 * Elapsed stamps at lap ends; a zero slot means that lap is not done, which getLapsCompleted
	 * relies on.
	 */
	private long[] lapTimes;
	
	/**
	 * traction, engineRatio and steerRate are multipliers where 4096 is 1.0.
	 */
	private long traction;
	
	private long engineRatio;
	
	private long steerRate;

	/**
	 * Positive while nitro burns, negative while cooling down, zero when ready; boost fires only
	 * at zero.
	 */
	private long nitroTimer;
	
	private int phase = 0;
	
	/**
	 * Created in start and returned by getTrail only while nitro burns.
	 */
	private ObjectPool trail;
	
	private TrackInfo view;
	
	/**
	 * Set when the checkpoint time runs out, which blocks accelerate until the next checkpoint is
	 * passed.
	 */
	private boolean started = false;
	
	/**
	 * Time since the last checkpoint, compared with that checkpoint's allowance.
	 */
	public long stuckTime = 0;
		
	/**
	 * Shake amount set by a barrier hit and decayed by 2 per update.
	 */
	public int wobble = 0;	

	/**
	 * Loads four car images and their shadows at Sprite.frameCount sizes each, and derives the
	 * dust offsets from the image widths.
	 */
	public Car() {
		
		maxSpeed = 2048000L;
		acceleration = 819200L;
		brakeForce = 1228800L;
				
		bodyPos = new FixedVector();
		position = new FixedVector();
		
		view = new TrackInfo();		
		view.widthScale = 91 << 12;
		view.heightScale = 55 << 12;
		Sprite.frameCount = Sprite.scale;
		view.levelIndex = 0;
		long cameraCoeff = Application.world.getCameraLimit();
		// Size factors step linearly from the camera limit to 4096; a limit of 2048 with 5 frames
		// gives range 512 and factors 2048, 2560, up to 4096. At least two frames are needed,
		// since range divides by frameCount minus one.
		long range = (4096 - cameraCoeff) / (Sprite.frameCount - 1);
		int[] widths = new int[Sprite.frameCount];
		int[] heights = new int[Sprite.frameCount];
		
		for (int i = 0; i < Sprite.frameCount; i++) {
			// Each fixed point product is divided back by 4096, so the result is zoom × scale ×
			// factor in whole pixels.
			widths[i] = (int) (Application.world.profile.zoom * view.widthScale / 4096L * (cameraCoeff + range * i) / 4096L / 4096L);
			heights[i] = (int) (Application.world.profile.zoom * view.heightScale / 4096L * (cameraCoeff + range * i) / 4096L / 4096L);
		}
		
		// Index 0 holds car1_4 and index 3 holds car1_1, the same order drawExhaust uses when it
		// picks offsets by lean frame.
		carSprites = new Sprite[4];
		carSprites[0] = RaceTrack.getImageCache().loadOrGet("/car1_4.png", 0, 1, widths, heights);
		carSprites[1] = RaceTrack.getImageCache().loadOrGet("/car1_3.png", 0, 1, widths, heights);
		carSprites[2] = RaceTrack.getImageCache().loadOrGet("/car1_2.png", 0, 1, widths, heights);
		carSprites[3] = RaceTrack.getImageCache().loadOrGet("/car1_1.png", 0, 1, widths, heights);
		
		shadowSprites = new Sprite[4];
		shadowSprites[0] = RaceTrack.getImageCache().loadOrGet("/car1_4_s.png", 0, 1, widths, heights);
		shadowSprites[1] = RaceTrack.getImageCache().loadOrGet("/car1_3_s.png", 0, 1, widths, heights);
		shadowSprites[2] = RaceTrack.getImageCache().loadOrGet("/car1_2_s.png", 0, 1, widths, heights);
		shadowSprites[3] = RaceTrack.getImageCache().loadOrGet("/car1_1_s.png", 0, 1, widths, heights);
		
		offsetsForward = new int[4];
		// Offset from the image centre to a point 77/90 across the frame 1 width; a 90-pixel frame
		// gives 77 - 45 = 32 pixels.
		offsetsForward[0] = 77 * carSprites[0].frames[1].getWidth() / 90 - carSprites[0].frames[1].getWidth() / 2;
		offsetsForward[1] = 73 * carSprites[1].frames[1].getWidth() / 90 - carSprites[1].frames[1].getWidth() / 2;
		offsetsForward[2] = 67 * carSprites[2].frames[1].getWidth() / 90 - carSprites[2].frames[1].getWidth() / 2;
		offsetsForward[3] = 62 * carSprites[3].frames[1].getWidth() / 90 - carSprites[3].frames[1].getWidth() / 2;
		
		offsetsBack = new int[4];
		// Rear puff points; for a 90-pixel frame, offsetsBack[0] is 45 - 45 = 0.
		offsetsBack[0] = 45 * carSprites[0].frames[1].getWidth() / 90 - carSprites[0].frames[1].getWidth() / 2;
		offsetsBack[1] = 34 * carSprites[1].frames[1].getWidth() / 90 - carSprites[1].frames[1].getWidth() / 2;
		offsetsBack[2] = 29 * carSprites[2].frames[1].getWidth() / 90 - carSprites[2].frames[1].getWidth() / 2;
		offsetsBack[3] = 25 * carSprites[3].frames[1].getWidth() / 90 - carSprites[3].frames[1].getWidth() / 2;
		
		state = ST_STOPPED;
		phase = 0;
		controlsEnabled = 0;
		brakeFlag = FLAG_OFF;
		
		traction = 4096;
		engineRatio = 5325;
		steerRate = 4096;	
		
		trail = null;
		
		started = false;		
	}
	
	private static final int ST_STOPPED = 0;
	private static final int ST_RUNNING = 1;
	private static final int ST_FINISHED = 2;
	private static final int ST_FAILED = 10;
	
	private static final int FLAG_ON = 1;
	private static final int FLAG_OFF = 0;
	
	/**
	 * Draws dust at screen point x, y only when dust images exist and speed is at least 100 units.
	 * Without a skid, one front and one rear puff sit at the lean frame's offsets, and a random
	 * pick of 3 skips a puff, so each shows three times in four. During a skid, three puffs
	 * surround the car, mirrored by skidDir.
	 */
	public final void drawExhaust(int x, int y, Graphics g) {
		if (Application.world.dustSprites[0] == null) {
			return;
		}
		
		if (speed < 100L << 12) {
			return;
		}		
		
		int frame = RandomSource.nextInt(4);	
		
		if (skidStartTime == 0L) {
		
			if (frame != 3) {
				// Lean frames 1..3 draw on the right, -1/-2 mirror them to the left. Frame 3 has no
				// negative twin, and any other value draws nothing.
				if (leanFrame == 3) {
					g.drawImage(Application.world.dustSprites[frame].image, x + offsetsForward[3], y, Graphics.HCENTER | Graphics.VCENTER);
				} else if (leanFrame == 2) {
					g.drawImage(Application.world.dustSprites[frame].image, x + offsetsForward[2], y, Graphics.HCENTER | Graphics.VCENTER);
				} else if (leanFrame == 1) {
					g.drawImage(Application.world.dustSprites[frame].image, x + offsetsForward[1], y, Graphics.HCENTER | Graphics.VCENTER);
				} else if (leanFrame == -2) {
					g.drawImage(Application.world.dustSprites[frame].image, x - offsetsForward[2], y, Graphics.HCENTER | Graphics.VCENTER);
				} else if (leanFrame == -1) {
					g.drawImage(Application.world.dustSprites[frame].image, x - offsetsForward[1], y, Graphics.HCENTER | Graphics.VCENTER);
				} 
			}
			
			frame = RandomSource.nextInt(4);
			
			if (frame != 3) {
				if (leanFrame == 3) {
					g.drawImage(Application.world.dustSprites[frame].image, x + offsetsBack[3], y, Graphics.HCENTER | Graphics.VCENTER);
				} else if (leanFrame == 2) {
					g.drawImage(Application.world.dustSprites[frame].image, x + offsetsBack[2], y, Graphics.HCENTER | Graphics.VCENTER);
				} else if (leanFrame == 1) {
					g.drawImage(Application.world.dustSprites[frame].image, x + offsetsBack[1], y, Graphics.HCENTER | Graphics.VCENTER);		
				} else if (leanFrame == -2) {
					g.drawImage(Application.world.dustSprites[frame].image, x - offsetsBack[2], y, Graphics.HCENTER | Graphics.VCENTER);
				} else if (leanFrame == -1) {
					g.drawImage(Application.world.dustSprites[frame].image, x - offsetsBack[1], y, Graphics.HCENTER | Graphics.VCENTER);	
				} 
			}
		} else {
			// Skid puff offsets are halved on a 128-pixel-wide screen; for example, 30 becomes 15.
			int scale = 1;
			if (Application.screenWidth == 128) {
				scale = 2;
			}
			if (skidDir < 0) {
				frame = RandomSource.nextInt(3);
				g.drawImage(Application.world.dustSprites[frame].image,
						x - 9 / scale, y, Graphics.HCENTER | Graphics.VCENTER);
				frame = RandomSource.nextInt(3);
				g.drawImage(Application.world.dustSprites[frame].image, x + 30 / scale,
						y, Graphics.HCENTER | Graphics.VCENTER);
				frame = RandomSource.nextInt(3);
				g.drawImage(Application.world.dustSprites[frame].image, x - 27 / scale,
						y - 17 / scale, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				frame = RandomSource.nextInt(3);
				g.drawImage(Application.world.dustSprites[frame].image, x + 9 / scale,
						y, Graphics.HCENTER | Graphics.VCENTER);
				frame = RandomSource.nextInt(3);
				g.drawImage(Application.world.dustSprites[frame].image, x - 30 / scale,
						y, Graphics.HCENTER | Graphics.VCENTER);
				frame = RandomSource.nextInt(3);
				g.drawImage(Application.world.dustSprites[frame].image, x + 27 / scale,
						y - 17 / scale, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
	
	public final long getDistance() {
		return distance;
	}
	
	public final long getDisplayDistance() {
		return displayDistance;
	}
	
	public final long getLateralOffset() {
		return lateralOffset;
	}	
	
	public final long getSpeed() { 
		return speed; 
	}
		
	/**
	 * Turning the flag on makes update keep the current target and brake at the full rate.
	 */
	public final void setBraking(int brakeZone) {		
		brakeFlag = FLAG_ON;
	}
	
	/**
	 * Clearing inputDir makes update recentre the wheel and record release times for double-tap
	 * detection.
	 */
	public final void releaseSteer(int touchZone) {		
		inputDir = 0;		
	}
	
	public final int isSteeringLeft() {
		if (inputDir < 0) return 1;
		return 0;
	}
	
	public final int isSteeringRight() {
		if (inputDir > 0) return 1;
		return 0;
	}
	
	/**
	 * startLateral is copied into lateralOffset again by start, so setup must come before start.
	 */
	public final void setup(long dist, long lateral, long maxSpeed, long acc) {		
		startLateral = lateral;
		lateralOffset = startLateral;
		acceleration = acc;
		this.maxSpeed = maxSpeed;
		distance = dist;
		displayDistance = dist;
		state = ST_STOPPED;
		phase = 0;
		started = false;
	}
	
	/**
	 * Must run before the finish is crossed, since update writes lapTimes[lapCount - 1].
	 */
	public final void initLapTimes(int laps) {
		lapCount = laps;
		lapTimes = new long[lapCount];
		for (int i = 0; i < lapCount; ++i) {
			lapTimes[i] = 0;
		}
	}
	
	/**
	 * Resets motion, skid, steering and timers, and rewinds the track data's checkpoint and
	 * barrier indices. Nitro begins 10 × 4096 of cooldown before boost can fire.
	 */
	public final void start() {
		track = Application.world.getTrackData().firstNode;
		trail = new ObjectPool();
		lateralOffset = startLateral;
		steerAngle = 0L;
		track = Application.world.getTrackData().firstNode;
		speed = 0;
		
		stuckTime = 0;
		
		skidStartTime = 0;
		skidEndTime = 0;
		skidDir = 0;
		leftHoldTime = 0;
		rightHoldTime = 0;
		leftReleaseTime = 0;
		rightReleaseTime = 0;
		// Resetting lastHeadingDistance to the current distance, and the heading to the sentinel
		// below, stops the first frame from applying a curve push.
		lastHeadingDistance = distance;
		lastHeading = -10000 * 4096;
		leanFrame = 3;
		wobble = 0;
		
		state = ST_RUNNING;
				
		phase = 0;
		nitroTimer = -10 * 4096;
		
		Application.world.getTrackData().checkpointIndex = 0;
		Application.world.getTrackData().barrierIndex = 0;
		
		started = false;
	}

	/**
	 * Called once per frame, using Application.world.frameTime and elapsed. The checkpoint clock
	 * may zero targetSpeed before the target is recomputed, so the step order matters.
	 */
	public final void update() {
		
		// Once failed, update does nothing more apart from keeping the lean frame fixed.
		if (state >= ST_FAILED) {
			leanFrame = 3;
			return;
		}		
		
		// time limit for reaching the next checkpoint
		if (state == ST_RUNNING && MainMenu.nextMode != 5) {
			
			stuckTime += Application.world.frameTime;
			
			// The allowance is stored in whole units and shifted into fixed point. The first frame
			// past it releases the throttle, and 2 × 4096 later the race fails; an allowance of 20
			// gives 81920, with failure at 90112.
			if (stuckTime >= ((long)(Application.world.getTrackData().checkpointTimes[Application.world.getTrackData().checkpointIndex]) << 12)) {
				
				if (started == false) {
					started = true;
					releaseThrottle();
				} else {
					targetSpeed = 0L;
					
					if (stuckTime >= (2 * 4096) + ((long)(Application.world.getTrackData().checkpointTimes[Application.world.getTrackData().checkpointIndex]) << 12)) {					
						Application.race.pause();
						Application.getScreenManager().setScreen(new FailedCheckpointScreen());
						state = ST_FAILED;
						return;
					}
				}
			}						
		}

		// A burn counts down to zero, then jumps to -10 × 4096; the cooldown counts up and is
		// clamped at 0, the ready value.
		if (nitroTimer > 0L) {
			nitroTimer -= Application.world.frameTime;
		
			if (nitroTimer <= 0L) {		
				nitroTimer = -10 * 4096;
				if (trail != null) {
				}
			}
			
		} else if (nitroTimer < 0L) {
			nitroTimer += Application.world.frameTime;
			
			if (nitroTimer > 0L) {
				nitroTimer = 0L;
			}
		}
		
		if (controlsEnabled == 1 && state == ST_RUNNING) {
		
			long dt = Application.world.frameTime;
			
			/*** Control ***/
			if (inputDir >= 0 && leftReleaseTime == 0L) {
				leftReleaseTime = Application.world.elapsed;
			} if (inputDir <= 0 && rightReleaseTime == 0L) {
				rightReleaseTime = Application.world.elapsed;
			}
			
			if (inputDir == 0) {
				rightHoldTime = 0;
				leftHoldTime = 0;
				
				if (steerAngle > 0L) {
					// The wheel returns to centre at 3 units per second, scaled by steerRate. It
					// is clamped so it never overshoots past zero.
					steerAngle -= dt * 3 * steerRate / 4096L;
					
					if (steerAngle < 0L) {
						steerAngle = 0L;
					}
				} else if (steerAngle < 0L) {
					steerAngle += dt * 3 * steerRate / 4096L;
				
					if (steerAngle > 0L) {
						steerAngle = 0L;
					}
				}
				
			} else if (inputDir == 1) {
									
				rightHoldTime += Application.world.frameTime;
				
				// At steerRate 4096 the wheel moves 3 × 4096 per 4096 of time, so full lock is
				// reached from centre in a third of that.
				steerAngle += dt * 3 * steerRate / 4096L;
		
				if (steerAngle > (1L * 4096L)) {
					steerAngle = (1L * 4096L);
				}
			} else if (inputDir == -1) {

				leftHoldTime += Application.world.frameTime;
				
				steerAngle -= dt * 3 * steerRate / 4096L;
		
				if (steerAngle < -(1L * 4096L)) {
					steerAngle = -(1L * 4096L);
				}
			}
			
			// At full lock the offset moves 4096 per 4096 of time, so from centre it reaches the
			// 3482 wall in under that.
			lateralOffset += dt * steerAngle / 4096L;
			
			// A wall hit clamps the offset and vibrates; above 30 units of speed it also costs 10%
			// and ends any skid.
			if (lateralOffset < -LIMIT_POS) {
				Application.vibrate(300);
				lateralOffset = -LIMIT_NEG;
				
				if (speed > 30 * 4096) {
					speed = 9 * speed / 10;
					skidStartTime = 0;
				}
			} else if (lateralOffset > LIMIT_POS) {
				Application.vibrate(300);
				lateralOffset = LIMIT_NEG;
				
				if (speed > 30 * 4096) {
					speed = 9 * speed / 10;
					skidStartTime = 0;
				}
			}
		}

		long roadDrag = 0;
		// Samples the track at the previous and current distance, and normalizes their difference
		// into the travel direction. The step is skipped when stopped or when distance has not
		// changed.
		if (speed > 0 && lastHeadingDistance != distance) {
			Application.world.getTrackData().getSpeedFactor(lastHeadingDistance, 0, null, prevPos, vecC);
			roadDrag = Application.world.getTrackData().getSpeedFactor(distance, 0L, track, vecDelta, vecA);
			vecDelta.real -= prevPos.real;
			vecDelta.imag -= prevPos.imag;
			vecDelta.normalize();
			
			long angle = FixedVector.angleOf(vecDelta);		
		
			if (lastHeading > -10000 * 4096) {
				// Angles are fixed point degrees, and a difference of 300 degrees or more crosses
				// the 0/360 seam; for example, 350 - 5 = 345 is wrapped to -15.
				long angleDelta = lastHeading - angle;
				if (angleDelta >= 300 * 4096) {
					angleDelta -= 360 * 4096;
				} else if (angleDelta <= -300 * 4096) {
					angleDelta += 360 * 4096;
				}
				
				// A heading change pushes the car sideways by a fortieth of it: 2 degrees (8192)
				// gives 204.
				long lateralPush = angleDelta / 40;
				
				lateralOffset += lateralPush;
				
				// The same wall clamp and speed loss as steering, but without vibration.
				if (lateralOffset < -LIMIT_POS) {
					lateralOffset = -LIMIT_NEG;
					
					if (speed > 30 * 4096) {
						speed = 9 * speed / 10;
						skidStartTime = 0;
					}
				} else if (lateralOffset > LIMIT_POS) {
					lateralOffset = LIMIT_NEG;
					
					if (speed > 30 * 4096) {
						speed = 9 * speed / 10;
						skidStartTime = 0;
					}
				}
				
				// Outside a skid, any heading change above 409 changes speed by 15 × lateral
				// offset, with the sign set by the turn direction; an offset of 1000 gives 15000.
				if (skidStartTime == 0) {
					if (MathUtil.abs(angleDelta) > 409) {
						if (angleDelta > 0) {
							speed -= lateralOffset * 15;
						} else {
							speed += lateralOffset * 15;
						}
					}
				}								
			}		
			
			lastHeadingDistance = distance;
			lastHeading = angle;
		}		
		
		// After the finish the car slows to a stop at the full braking rate.
		if (state == ST_FINISHED) {
			targetSpeed = 0L;
			brakeFlag = FLAG_ON;
		} else if (state == ST_RUNNING) {						
		
			// The target is recomputed only while the brake flag is off, so a zero target from
			// releaseThrottle holds until accelerate or boost clears the flag.
			if (brakeFlag == FLAG_OFF) {
				
				if (nitroTimer > 0L) {
					// With maxSpeed 2048000, traction 4096 and engineRatio 5325, the nitro target
					// is 2662500.
					targetSpeed = maxSpeed * traction / 4096 * engineRatio / 4096;
				} else {					
					// roadDrag is the surface drag reported by locate, and 4096 means full stop.
					// Nitro ignores this drag.
					targetSpeed = (4096 - roadDrag) * maxSpeed * traction / (4096 * 4096);
				}
				
				// Every target is cut to 80%; the defaults give 1638400 without nitro and 2130000
				// with it.
				targetSpeed = 800 * targetSpeed / 1000;
			}	
		}
		
		/* skid effect */
		if (skidStartTime > 0) {
			targetSpeed = 50 * targetSpeed / 100;
		}
		
		if (speed < targetSpeed) {
			
			// The default acceleration adds 200 units per 4096 of time at full traction, and speed
			// stops at the target.
			long acc = Application.world.frameTime * acceleration / 4096 * traction / 4096;
			
			speed += acc;
			
			if (speed > targetSpeed) {
				speed = targetSpeed;
			}
		} else if (speed > targetSpeed) {				
			
			long brake;
			long dt = Application.world.frameTime;
			
			// Braking is applied twice over: the default brakeForce removes 600 units per 4096 of
			// time with the flag on, and 150 while coasting.
			if (brakeFlag > 0) {
				brake = dt * brakeForce / 4096;
			} else {
				brake = dt * (25 * brakeForce / 100) / 4096;
			}
			
			speed -= 2 * brake;
			
			if (speed < targetSpeed) {
				speed = targetSpeed;
			}				
		}	
		
		// Steering costs speed: full lock takes 4096 × 20 = 81920, which is 20 units, and the
		// result never goes below zero.
		long netSpeed = speed - MathUtil.abs(steerAngle) * 20;
		
		if (netSpeed < 0) netSpeed = 0;
		
		long displ = netSpeed * Application.world.frameTime / 4096;
		
		/* update distance */
		distance += displ;
		displayDistance += displ;
		
		long passDist = ((long)Application.world.getTrackData().checkpointDistances[Application.world.getTrackData().checkpointIndex] << 12);			
		
		// A checkpoint counts only when this frame's step carries distance from below its position
		// to at or past it.
		if (distance - displ < passDist && distance >= passDist) {
					
			// The last checkpoint is the finish: its time goes into the final lap slot. Any other
			// checkpoint restarts the clock and allows accelerate again.
			if (Application.world.getTrackData().checkpointIndex == Application.world.getTrackData().checkpointDistances.length - 1) { // final							
										
				lapTimes[lapCount - 1] = Application.world.elapsed;						
				state = ST_FINISHED;
				started = false;
				
			} else {
				Application.world.getTrackData().checkpointIndex++;
				stuckTime = 0;
				started = false;
			}
		}
		
		if (wobble > 0) {
			wobble -= 2;
			
			if (wobble < 0) {
				wobble = 0;
			}
		}

		long passLatDist = (long) Math.abs(Application.world.getTrackData().markerDistances[Application.world.getTrackData().barrierIndex]) << 12;			
		
		// Barrier markers are signed, and their magnitude is shifted into fixed point; like
		// checkpoints, a barrier counts only on the frame it is crossed.
		if (distance - displ < passLatDist && distance >= passLatDist) {
			
			// the sign tells on which side of the road the barrier stands
			if (Application.world.getTrackData().markerDistances[Application.world.getTrackData().barrierIndex] < 0) {
				// Being more than 1300 toward the marker's side costs 95% of speed. Wobble is 8,
				// or 6 for heights strictly between 200 and 320, or 4 below 200.
				if (lateralOffset < -1300) {
					speed = 500 * speed / 10000;
					wobble = 8;
					
					if (Application.screenHeight < 320 && Application.screenHeight > 200) {
						wobble = 6;
					} else if (Application.screenHeight < 200) {
						wobble = 4;
					}

					Application.vibrate(300);
					skidStartTime = 0;
				}
			} else {
				if (lateralOffset > 1300) {
					speed = 500 * speed / 10000;
					wobble = 8;
					
					if (Application.screenHeight < 320 && Application.screenHeight > 200) {
						wobble = 6;
					} else if (Application.screenHeight < 200) {
						wobble = 4;
					}

					Application.vibrate(300);
					skidStartTime = 0;
				}
			}			
			
			// The index advances on every crossing, whether or not the car hit.
			Application.world.getTrackData().barrierIndex++;
		}		
		
		// Converts distance and offset into world coordinates for drawing and the view.
		Application.world.getTrackData().getSpeedFactor(distance, lateralOffset, track, bodyPos, position);		
		
		/* update view */
		view.startX = bodyPos.real;
		view.startZ = bodyPos.imag;	
		
		// A skid lasts only while a direction is held; letting go ends it and starts the 3 × 4096
		// lockout.
		if (skidStartTime > 0) {			
			if (isSteeringLeft() == 0 && isSteeringRight() == 0) {
				skidStartTime = 0;
				skidEndTime = Application.world.elapsed;
			}			
		}
	}
	
    /**
     * Fires only when nitro is ready. The burn lasts 2 × 4096 plus twice engineRatio, so 5325
     * gives 18842; the brake flag clears and the nitro target applies at once.
     */
    public final void boost() {
		if (controlsEnabled == 1 && state == ST_RUNNING) {
			if (nitroTimer == 0L) {
				nitroTimer = (2 * 4096L) + (engineRatio << 1);
				brakeFlag = FLAG_OFF;
				targetSpeed = maxSpeed * traction / 4096 * engineRatio / 4096;
			}
		}
    }
    
    /**
     * Ignored once the checkpoint timeout has set started.
     */
    public final void accelerate() {  
	    if (controlsEnabled == 1 && state == ST_RUNNING && !started) {
			brakeFlag = FLAG_OFF;
			targetSpeed = maxSpeed * traction / 4096;
		}
    }
    
	public final void releaseThrottle() {
		if (controlsEnabled == 1 && state == ST_RUNNING) {		
			brakeFlag = FLAG_ON;
			targetSpeed = 0;
		}
	}
	
	/**
	 * Pressing right within 800 elapsed units of releasing it, and over 3 × 4096 after the last
	 * skid, starts a skid. Lap times read elapsed as 4096 per second, so 800 is under a fifth of
	 * that.
	 */
	public final void pressRight() {
		if (controlsEnabled == 1 && state == ST_RUNNING) {
			if (Application.world.elapsed - skidEndTime > 3 * 4096) {
				if (Application.world.elapsed - rightReleaseTime < 800L) {
					skidStartTime = Application.world.elapsed;
					skidDir = 1;
				}
			}
			
			// Zeroing the release time lets update record the next release.
			rightReleaseTime = 0L;
			leftHoldTime = 0;
			
			inputDir = +1;
		}
	}
	
	public final void pressLeft() {
		if (controlsEnabled == 1 && state == ST_RUNNING) {
			if (Application.world.elapsed - skidEndTime > 3 * 4096) {
				if (Application.world.elapsed - leftReleaseTime < 800L) {
					skidStartTime = Application.world.elapsed;
					skidDir = -1;
				}
			}
						
			leftReleaseTime = 0L;
			rightHoldTime = 0;
			
			inputDir = -1;
		}
	}	
	
	/**
	 * For example, finishDist 1000 and displayDistance 2048000 give 2048, halfway.
	 */
	final long getProgress() {
		long finishDist = Application.world.getTrackData().checkpointDistances[Application.world.getTrackData().checkpointDistances.length - 1];
		// displayDistance is fixed point but finishDist is in whole units, so the quotient is already
		// a 0..4096 fraction.
		long r = displayDistance / finishDist;
		if (r > 4096L) return 4096L;
		return r;
	}
		
	public final int getState() {
		return state;
	}
	
	public final TrackInfo getView() {
		return view;
	}
	
	public final void enableControls(int enable) {
		controlsEnabled = 1;
	}
	
	public final int getControlFlag() {
		return controlsEnabled;
	}
	
	/**
	 * The number of laps done is the index of the first unset slot.
	 */
	public final int getLapsCompleted() {
		for (int i = 0; i < lapCount; ++i) {
			if (lapTimes[i] == 0L) {
				return i;
			}
		}
		
		return lapCount;
	}
	
	/**
	 * Milliseconds since the last lap stamp, or since elapsed zero; 8192 of elapsed gives 2000.
	 */
	public final int getCurrentLapTime() {
		long rt;
		
		int laps = getLapsCompleted();
		rt = 0;
		
		if (laps > 0) {
			rt = lapTimes[laps - 1];
		}
		
		rt = 0 + 1000 * (Application.world.elapsed - rt) / 4096L;
		return (int)rt;
	}
	
	/**
	 * Milliseconds for a completed lap, taken from consecutive stamps; unfinished laps return 0.
	 */
	public final int getLapTime(int lap) {
		long rt;
		int laps = getLapsCompleted();
		
		if (lap < laps) {
			if (lap == 0) {
				rt = 0 + 1000 * lapTimes[lap] / 4096L;
			} else {
				rt = 0 + (1000 * lapTimes[lap] - 1000 * lapTimes[lap - 1]) / 4096L;
			}
		} else {
			return 0;
		}
		
		return (int)rt;
	}
	
	public final long getLastLapTime() {
		return getLapTime(lapCount - 1);
	}
	
	/**
	 * Returns 4096 when ready. Cooldown maps -40960..0 onto 0..4096, so -20480 gives 2048; while
	 * burning, the remaining time is divided by the burn length in whole units.
	 */
	public final long getNitroProgress() {
		if (nitroTimer == 0L) {
			return 4096L;
		} else if (nitroTimer < 0L) {
			return (nitroTimer + 10 * 4096) / 10;
		} else {
			return nitroTimer / ((2 * 4096L + (engineRatio << 1)) / 4096L);
		}
	}
	
	public final ObjectPool getTrail() {
		if (nitroTimer > 0L) {
			return trail;
		} else {
			return null;
		}
	}

	public final void clearTrack() {
		this.track = null;
	}
	
	/**
	 * -1 for a left skid, 1 for a right skid, 0 when not skidding.
	 */
	final int getSkidDirection() {
		if (skidStartTime > 0L) {
			return skidDir;
		} else {
			return 0;
		}
	}

	public final void discardString(String str) {
		new String(str);
	}

	/**
	 * Scales both the target speed and the acceleration step.
	 */
	public final void setTraction(long value) {
		traction = value;
	}

	public final void setEngineRatio(long value) {
		engineRatio = value;
	}
	
	/**
	 * Scales how fast the wheel turns and recentres.
	 */
	public final void setSteerRate(long value) {
		steerRate = value;
	}		
}
