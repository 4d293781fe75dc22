/*
 * Keeps a growing list of loaded sprites keyed by path. loadOrGet returns a stored sprite whose
 * name equals the path. Otherwise it creates a new Sprite, loads it, and stores it only when the
 * load succeeds. Lookup is a linear scan in insertion order, so the first match wins, and failed
 * paths are not remembered and are retried on every call.
 */
package Raldeno;

import java.util.Vector;

public final class ResourceCache {
   private Vector entries = new Vector(3, 2);

   public final Sprite loadOrGet(String path, int pixelMode, int frameMode, int[] frameWidths, int[] frameHeights) {
      int count = this.entries.size();

      Sprite cached;
      int index;
      label55: {
         for(index = 0; index < count; ++index) {
            if (((Sprite)this.entries.elementAt(index)).name.equals(path)) {
               cached = (Sprite)this.entries.elementAt(index);
               break label55;
            }
         }

         cached = null;
      }

      if (cached != null) {
         return cached;
      } else {
         SpriteCache.get(path);
         Sprite sprite = new Sprite();
         sprite.name = path;
         int loaded = 0;

         try {
            loaded = sprite.load(path, 0, frameMode, frameWidths, frameHeights);
         } catch (Exception e) {
         }

         // A load that throws also leaves loaded at 0, so an exception and a missing image both
         // return null and add nothing to the list.
         if (loaded == 0) {
            return null;
         } else {
            this.entries.addElement(sprite);
            return sprite;
         }
      }
   }
}
