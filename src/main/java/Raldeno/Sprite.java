/*
 * Holds one image loaded from a path in one of three forms chosen by load: a copied ARGB pixel
 * array, a set of frames each scaled to given sizes, or the source image itself. The static
 * frameCount sets how many frames load builds, and configure resets it, quality and scale to fixed
 * values whatever screen size is passed.
 */
package Raldeno;

import javax.microedition.lcdui.Image;

public final class Sprite {
   public String name;
   public Image image = null;
   private int[] pixels = null;
   public int width;
   public int height;
   public Image[] frames;
   /**
    * Stays at 10 frames until configure lowers it to 2.
    */
   public static int frameCount = 10;
   public static int quality = 4;
   public static int scale = 10;

   public static void configure(int screenWidth, int screenHeight) {
      quality = 4;
      scale = 2;
      frameCount = 2;
   }

   public static Image scaleImage(Image source, int newWidth, int newHeight) {
      return ImageUtil.scaleImage(source, newWidth, newHeight, true);
   }

   public Sprite() {
      this.name = new String("");
      this.image = null;
      this.frames = null;
      this.pixels = null;
   }

   /**
    * Tries SpriteCache first and then the resource path, returning 1 on success and 0 when neither
    * gives an image. A positive pixelMode takes precedence over frameMode.
    */
   public final int load(String path, int pixelMode, int frameMode, int[] frameWidths, int[] frameHeights) {
      Image source = null;

      try {
         source = SpriteCache.get(path);
      } catch (Exception e) {
      }

      if (source == null) {
         try {
            source = Image.createImage(path);
         } catch (Exception e) {
         }
      }

      if (source == null) {
         return 0;
      } else {
         this.width = source.getWidth();
         this.height = source.getHeight();
         if (pixelMode > 0) {
            // Each form is built only once per sprite, but later loads still overwrite width and
            // height.
            if (this.pixels == null) {
               this.pixels = new int[this.width * this.height];
               source.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
            }
         } else if (frameMode > 0) {
            if (this.frames == null) {
               this.frames = new Image[frameCount];

               for(int frame = 0; frame < frameCount; ++frame) {
                  // Sizes below 1 are clamped to 1 in the caller's own arrays. Both arrays need at
                  // least frameCount entries.
                  if (frameWidths[frame] <= 0) {
                     frameWidths[frame] = 1;
                  }

                  if (frameHeights[frame] <= 0) {
                     frameHeights[frame] = 1;
                  }

                  this.frames[frame] = ImageUtil.scaleImage(source, frameWidths[frame], frameHeights[frame], true);
               }
            }
         } else {
            this.image = source;
         }

         return 1;
      }
   }
}
