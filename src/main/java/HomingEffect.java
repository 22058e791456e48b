/*
 * Runs a colored effect that rises, hovers with a small jitter, then curves toward the first hero
 * and is absorbed into one of that hero's stats. render is called once per frame. It advances age,
 * draws the image for kind 1, 2 or 3 at its map position minus Game.cameraX and Game.cameraY, and
 * steps the current phase. moveTowardTarget is a separate call that moves the effect and switches
 * it to absorption once it is near the target. Both read Game.heroes[0].
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class HomingEffect {
   public int age = 0;
   public int fadeStart;
   public int lifetime = 400;
   public int kind;
   public int phase;
   public int frame;
   public int tick;
   public int posX;
   public int posY;
   public int targetX;
   public int targetY;
   public int bobOffset;
   public boolean flipped;
   public static Random random;
   public boolean reversed;

   public HomingEffect(int kind, int ignored, int x, int y) {
      this.fadeStart = 300;
      this.kind = kind;
      this.posX = x;
      this.posY = y;
      this.phase = 0;
      this.frame = 0;
      this.tick = 0;
      this.bobOffset = 0;
      this.flipped = true;
      random = new Random();
      // reversed is fixed here: it is true when the target starts left of the effect.
      // moveTowardTarget later uses it to pick which way the path bends.
      this.targetX = Game.heroes[0].attrs[8] - 13;
      if (this.targetX < this.posX) {
         this.reversed = true;
      } else {
         this.reversed = false;
      }

   }

   private int absValue(int value) {
      if (value < 0) {
         value = -value;
      }

      return value;
   }

   public final boolean render(Graphics graphics) {
      // Between ages 301 and 399, ages ending in 6 to 9 skip drawing and movement, which makes the
      // effect blink. Age 400 still draws, and from 401 on render returns false.
      ++this.age;
      // blink before disappearing
      if (this.age > this.fadeStart && this.age < this.lifetime && this.age % 10 > 5) {
         return true;
      } else if (this.age > this.lifetime) {
         return false;
      } else {
         // The target is 13 pixels left of and 30 above the hero's attrs[8] and attrs[9]. It is
         // refreshed every frame, so the path follows a moving hero.
         this.targetX = Game.heroes[0].attrs[8] - 13;
         this.targetY = Game.heroes[0].attrs[9] - 30;

         if (this.phase != 2) {
            switch(this.kind) {
            case 1:
               graphics.drawImage(SpriteImages.blueImage, this.posX - Game.cameraX, this.phase == 1 && this.flipped ? this.posY - Game.cameraY - this.bobOffset : this.posY - Game.cameraY, 0);
               break;
            case 2:
               graphics.drawImage(SpriteImages.redImage, this.posX - Game.cameraX, this.phase == 1 && this.flipped ? this.posY - Game.cameraY - this.bobOffset : this.posY - Game.cameraY, 0);
               break;
            case 3:
               graphics.drawImage(SpriteImages.greenImage, this.posX - Game.cameraX, this.phase == 1 && this.flipped ? this.posY - Game.cameraY - this.bobOffset : this.posY - Game.cameraY, 0);
               break;
            default:
               break;
            }
         }

         this.flipped = true;
         if (this.phase == 0) {
            // rise for a few frames
            this.posY -= 5 + this.frame;
            // The rise grows by one pixel per frame, from 5 to 11. After seven frames the effect
            // is 56 pixels higher and switches to jittering.
            ++this.frame;
            if (this.frame == 7) {
               this.phase = 1;
               this.frame = 0;
            }
         } else if (this.phase == 1) {
            // jitter in place
            if (this.tick % 2 == 0) {
               int value = random.nextInt();
               if (value < 0) {
                  value = -value;
               }

               // For a nonnegative value, value % 3 - 1 is -1, 0 or 1, so every second tick each
               // axis shifts by at most one pixel.
               this.posX += value % 3 - 1;
               value = random.nextInt();
               if (value < 0) {
                  value = -value;
               }

               this.posY += value % 3 - 1;
            }

            ++this.tick;
         } else if (this.phase == 2) {
            // absorbed by the player
            switch(this.kind) {
            case 1:
               // Absorption draws frames 0, 1 and 2 of a 36-pixel outline strip, 10 pixels up and
               // left of the position. The stat gain is applied only on frame 1 (kind 3 adds 5 to
               // stats[12] with no cap), and render returns false when frame reaches 3.
               graphics.drawRegion(SpriteImages.blueOutlineImage, 36 * this.frame, 0, 36, 36, 0, this.posX - Game.cameraX - 10, this.posY - Game.cameraY - 10, 0);
               if (this.frame == 1) {
                  Game.heroes[0].stats[6] += 50;
               }

               if (Game.heroes[0].stats[6] > Game.heroes[0].stats[7]) {
                  Game.heroes[0].stats[6] = Game.heroes[0].stats[7];
               }
               break;
            case 2:
               graphics.drawRegion(SpriteImages.redOutlineImage, 36 * this.frame, 0, 36, 36, 0, this.posX - Game.cameraX - 10, this.posY - Game.cameraY - 10, 0);
               if (this.frame == 1) {
                  Game.heroes[0].stats[4] += 50;
               }

               if (Game.heroes[0].stats[4] > Game.heroes[0].stats[5]) {
                  Game.heroes[0].stats[4] = Game.heroes[0].stats[5];
               }
               break;
            case 3:
               graphics.drawRegion(SpriteImages.greenOutlineImage, 36 * this.frame, 0, 36, 36, 0, this.posX - Game.cameraX - 10, this.posY - Game.cameraY - 10, 0);
               if (this.frame == 1) {
                  Game.heroes[0].stats[12] += 5;
               }
               break;
            default:
               break;
            }

            ++this.frame;
            if (this.frame == 3) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Scales the offset to the target by 10 / distance and adds an equal sideways step, so the path
    * bends. distance comes from Dialog.intSqrt and is forced to at least 1 before dividing.
    * targetY is set only in render, so render should run first.
    */
   public final boolean moveTowardTarget() {
      int distance = Dialog.intSqrt((this.targetX - this.posX) * (this.targetX - this.posX) + (this.targetY - this.posY) * (this.targetY - this.posY));
      if (distance == 0) {
         distance = 1;
      }
      int stepX = 10 * (this.targetX - this.posX) / distance;
      int stepY = 10 * (this.targetY - this.posY) / distance;
      // perpendicular component gives the curved path
      int perpX = -stepY;
      int perpY = stepX;
      // cross works out to -(stepX² + stepY²). For any nonzero step, the sideways vector becomes
      // (stepY, -stepX) when reversed is false and stays (-stepY, stepX) when it is true. Example:
      // a target 100 pixels to the right at distance 100 gives step (10, 0); with reversed false
      // the side is (0, -10), so the effect moves 10 right and 10 up.
      int cross = perpX * stepY - stepX * perpY;
      if (cross > 0 && this.reversed || cross < 0 && !this.reversed) {
         perpX = -perpX;
         perpY = -perpY;
      }

      int moveX = stepX + perpX;
      int moveY = stepY + perpY;
      this.posX += moveX;
      this.posY += moveY;
      // Once the effect is within 15 pixels on both axes it enters absorption with frame reset.
      // The method always returns true.
      if (this.absValue(this.posX - this.targetX) <= 15 && this.absValue(this.posY - this.targetY) <= 15) {
         this.phase = 2;
         this.frame = 0;
      }

      return true;
   }
}
