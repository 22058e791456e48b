/**
 * Character that draws nothing, is never solid or dead, and on its first update calls deactivate
 * and returns false.
 */
public final class EmptySprite extends Character {
   public final void clear() {
   }

   public final void onHit() {
   }

   public final byte[][] getFrames() {
      return null;
   }

   public final boolean isSolid() {
      return false;
   }

   public final boolean update() {
      deactivate();
      return false;
   }

   public final boolean isDead() {
      return false;
   }
}
