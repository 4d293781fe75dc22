package Raldeno;

/**
 * An input event queued by Engine: a key code, or a pointer position, with its pressed flag.
 */
final class MenuSlot {


 /**
  * Key code of a key event.
  */
 public int keyCode;


 /**
  * True when the key or pointer was pressed, false when it was released.
  */
 public boolean pressed;


 /**
  * Pointer x position.
  *
  * Value -1 means that this event is a key event and holds just its key code (stored in
  * <code>keyCode</code> field).
  * @see keyCode
  */
 public int x;
 

 /**
  * Pointer y position.
  *
  * Value -1 means that this event is a key event and holds just its key code (stored in
  * <code>keyCode</code> field).
  * @see keyCode
  */
 public int y;


 /**
  * Constructor.
  * @param engine Reference to main application.
  * @param keyCode Key code of this key event.
  * @param pressed Flag which determines whether the key was pressed.
  */
 MenuSlot (Engine engine, int keyCode, boolean pressed) {
  // -1 in both position fields marks a key event that uses keyCode.
  this.x = -1;
  this.y = -1;
  this.keyCode = keyCode;
  this.pressed = pressed;
 }


 /**
  * Constructor.
  * @param engine Reference to main application.
  * @param x Pointer x position.
  * @param y Pointer y position.
  * @param pressed Flag which determines whether the pointer was pressed.
  */
 MenuSlot (Engine engine, int x, int y, boolean pressed) {
  // Pointer events set keyCode to 0; callers must check x before reading keyCode.
  this.x = x;
  this.y = y;
  this.keyCode = 0;
  this.pressed = pressed;
 }
}
