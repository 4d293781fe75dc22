package Raldeno;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Class for track props.
 */
public final class TrackInfo {

 // sprite property cache

 /**
  * Array of sprite image file names.
  */
 private static String[] spritePaths = {
 "/2_tree_2.png",
 "/2_tree_1.png",
 "/2_low_grass.png",
 "/4.png",
 "/9.png",

 "/1_tree_2.png",
 "/1_tree_1.png",
 "/1_low_grass.png",
 "/5.png",
 "/9.png",

 "/3_tree_1.png",
 "/3_tree_2.png",
 "/3_low_grass.png",
 "/8.png",
 "/9.png",

 "/curve_1.png",
 "/curve_1.png",
 "/sign_start.png",
 "/sign_check.png",
 "/sign_meta.png",

 "/rocks_1.png",
 "/rocks_2.png",
 "/rocks_3.png",
 };

 /**
  * Array of sprite image widths.
  */
 private static int[] spriteWidths = {
34,
100,
34,
64,
83,

48,
125,
42,
35,
83,

48,
127,
42,
42,
83,

24,
24,
27,
27,
27,

40,
40,
40,
 };

 /**
  * Array of sprite image heights.
  */
 private static int[] spriteHeights = {
84,
125,
27,
54,
33,

122,
161,
27,
46,
33,

122,
125,
27,
26,
33,

30,
30,
33,
33,
33,

20,
20,
20,
 };

 /**
  * Array of sprite level indices.
  */
 private static int[] spriteLevelIndices = {
0,
0,
0,
0,
0,

0,
0,
0,
0,
0,

0,
0,
0,
0,
0,

0,
0,
0,
0,
0,

0,
0,
0,
 };

/**
  * Array of sprite variants.
  */
 private static int[] spriteVariants = {
0,
0,
0,
0,
0,

0,
0,
0,
0,
0,

0,
0,
0,
0,
0,

0,
1,
0,
0,
0,

0,
0,
0,
 };

 /**
  * Positions are fixed-point with 12 fractional bits, where 4096 is 1.0.
  */
 public long startX; // track x pos in world coordinates
 public long startY; // track y pos in world coordinates
 public long startZ; // track z pos in world coordinates

 public long heightScale; // height of track sprite to estimate depth
 public long widthScale; // width of track sprite to estimate depth
 public long viewX;
 public long viewY;
 public long viewDepth;

 /**
  * Any nonzero value is normalized to 2.
  */
 public int variant = 0; // sprite variant, 2 when enabled

 public int levelIndex; // level index

 public long scale; // a basic scale factor

 public Sprite sprite; // sprite data



 /**
  * Reads track prop data from stream <code>dis</code> and loads its sprite.
  */
 public final void load (DataInputStream dis) throws IOException {

  // The name is length-prefixed with an int count followed by one byte per character, so only
  // single-byte characters are read.
  String resource;
  {
   // read resource name string, used to generate complete file name
   int length = dis.readInt();
   char[] data = new char[length];
   for (int i = 0; i < length; i++) data[i] = (char)(dis.readByte());
   resource = new String(data);
  }

  String file = "/" + resource;

  // Each integer is shifted into 12-bit fixed point; values at or above 2^19 overflow the int
  // before widening.
  this.startX = dis.readInt() << 12;
  this.startZ = dis.readInt() << 12;
  this.widthScale = dis.readInt() << 12;
  this.heightScale = dis.readInt() << 12;
  this.startY = dis.readInt() << 12;
  this.levelIndex = dis.readInt();
  this.variant = dis.readInt();

  if (this.variant > 0) this.variant = 2;

  // determine scales during build for largest image
  long zmin = Application.world.getCameraLimit();
  // Scales are sampled at evenly spaced depths from the camera limit up to 1.0 (4096); a quality
  // of 1 would divide by zero.
  long zstep = (4096 - zmin) / (Sprite.quality - 1);
  int sx[] = new int[Sprite.quality];
  int sy[] = new int[Sprite.quality];
  for (int i = 0; i < Sprite.quality; i++) {
      // Example: with profile scale 4096, width 34 and depth 4096, the result is
      // 4096*34*4096/16777216 = 34 pixels.
      sx[i] = (int)(Application.world.profile.zoom * (this.widthScale / 4096) * (zmin + i * zstep) / (4096 * 4096));
      sy[i] = (int)(Application.world.profile.zoom * (this.heightScale / 4096) * (zmin + i * zstep) / (4096 * 4096));
  }

  // check if sprite gets loaded
  Sprite.frameCount = Sprite.quality;
  this.sprite = RaceTrack.getImageCache().loadOrGet(file, 0, 1, sx, sy);

 } // end of method, load


 /**
  * Creates a new track at world coordinates <code>(posX, posY, posZ)</code>.
  */
 public static TrackInfo create(int index, long posX, long posY, long posZ) {

  TrackInfo info;

  String file = null;
  info = new TrackInfo();

  // index counts from 1 into the sprite tables; 0 or a value past the table length throws.
  file = TrackInfo.spritePaths[index - 1];
  info.startX = posX;
  info.startY = posY;
  info.startZ = posZ;

  info.widthScale = TrackInfo.spriteWidths[index - 1] << 12;
  info.heightScale = TrackInfo.spriteHeights[index - 1] << 12;
  info.levelIndex = spriteLevelIndices[index - 1];
  info.variant = spriteVariants[index - 1];

  // Every table entry is non-null, so this early return never fires.
  if (file == null) return info;

  if (info.variant > 0) info.variant = 2;

  // check if sprite gets loaded
  {
      // determine scales during build for largest image
      Sprite.frameCount = Sprite.quality;
      // The nearest sampled depth is 1.3 times the camera limit; for example, a limit of 1000
      // gives 1300.
      long zmin = 13 * Application.world.getCameraLimit() / 10;  // * 1.3
      long zstep = (4096 - zmin) / (Sprite.quality - 1);
      int sx[] = new int[Sprite.quality];
      int sy[] = new int[Sprite.quality];
      for (int i = 0; i < Sprite.quality; i++) {
        sx[i] = (int)(Application.world.profile.zoom * (info.widthScale / 4096) * (zmin + i * zstep) / (4096 * 4096));
        sy[i] = (int)(Application.world.profile.zoom * (info.heightScale / 4096) * (zmin + i * zstep) / (4096 * 4096));
      }
      // load
      info.sprite = RaceTrack.getImageCache().loadOrGet(file, 0, 1, sx, sy);
  }

  return info;
 } // end of method, create

} // end of class, TrackInfo
