package Raldeno;

/**
 * Class for menu item slots in menu item list.
 */
final class MenuSlot {


 /**
  * Holds the menu item index containted in this menu slot. 
  */
 public int index;


 /**
  * True when this menu item is visible by user (this state applies
  * for expandable menu items).
  */
 public boolean visible;


 /**
  * First index of the item range held by this slot.
  *
  * Value -1 means that this slot does not refer
  * to any menu item range but rather holds just single item (stored in <code>index</code> field).
  * @see index
  */
 public int minIndex;
 

 /**
  * Last index of the item range held by this slot.
  *
  * Value -1 means that this slot does not refer
  * to any menu item range but just holds single item (stored in <code>index</code> field).
  * @see index
  */
 public int maxIndex;


 /**
  * Constructor.
  * @param engine Reference to main application.
  * @param index Slot index of menu item which is contained in this slot.
  * @param visible Flag which determines whether this menu item is visible.
  */
 MenuSlot (Engine engine, int index, boolean visible) {
  // -1 in both range fields marks a single-item slot that uses index.
  this.minIndex = -1;
  this.maxIndex = -1;
  this.index = index;
  this.visible = visible;
 }


 /**
  * Constructor.
  * @param engine Reference to main application.
  * @param minIndex Specifies first index of item range which is contained in this slot.
  * @param maxIndex Specifies last index of item range which is contained in this slot.
  * @param visible Flag which determines whether this menu item is visible.
  */
 MenuSlot (Engine engine, int minIndex, int maxIndex, boolean visible) {
  // Range slots set index to 0; callers must check minIndex before reading index.
  this.minIndex = minIndex;
  this.maxIndex = maxIndex;
  this.index = 0;
  this.visible = visible;
 }
}
