/*
 * A final class whose only member is a public no-argument constructor.
 */
package Raldeno;

import java.util.Vector;

public final class ObjectPool {
   public ObjectPool() {
      new Vector(3, 2);
   }
}
