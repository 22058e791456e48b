/*
 * Loads one tile map from the map.bin resource and draws it on a 240 by 320 screen. load reads the
 * map's four byte layers and the ground and sprite lookup tables, loads only the tile sets they
 * use into the shared tileSets array, then sizes the view and a static ground buffer. Each frame,
 * render copies the ground from that wrapping off-screen buffer, which updateView keeps current as
 * the camera moves. drawLayers then draws tile sprites, actors and map items over it. isBlocked
 * and the get and set methods read and change the same layers by pixel or tile position.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private int mapWidth;
    private int mapHeight;
    public byte tileWidth;
    public byte tileHeight;
    public short pixelWidth;
    public short pixelHeight;
    /**
     * One byte per tile, indexed row * mapWidth + col. Ground values are read as unsigned, and 255
     * marks a cell that redrawTiles leaves undrawn.
     */
    private byte[] groundLayer;
    /**
     * In the sprite layer, -1 is empty and 0 or more picks a tileAnims entry. A value v from -2
     * downward picks actor slot -v - 2 in spriteCounts and spriteIndices.
     */
    private byte[] spriteLayer;
    private byte[] blockLayer;
    /**
     * An item value v below -87 selects MapItem.items[v + 127], so -127 is item 0 and -88 is item
     * 39. The layer starts as zeros, so no cell holds an item until one is set.
     */
    private byte[] itemLayer;
    private byte groundSection;
    private short[] groundSetIds;
    private short[][] groundSetData;
    private byte[] groundFrames;
    private byte[] groundTiles;
    private byte groundSetCount;
    private byte spriteSection;
    private short[] spriteSetIds;
    private short[][] spriteSetData;
    private byte[] tileRefs;
    private byte[][] tileAnims;
    private byte spriteSetCount;
    /**
     * View state is static and shared by every TileMap. render recomputes it each frame before
     * drawLayers reads it.
     */
    private static int viewX;
    private static int viewY;
    private static int tileColStart;
    private static int tileRowStart;
    private static int offsetX;
    private static int offsetY;
    private static int tileColEnd;
    private static int tileRowEnd;
    /**
     * Tiles needed to cover the screen on each axis: one more than the rounded-up screen size, so
     * a partly scrolled tile still fits.
     */
    private static byte viewTilesX;
    private static byte viewTilesY;
    /**
     * Deferred items are stored as (item index, screen x, screen y) triples, with room for 15. The
     * two sprite queues hold (id, x, y) triples, with room for 40 each.
     */
    private static int[] drawItemIds = new int[45];
    private static short drawItemCount;
    private static short[] frontSpriteQueue = new short[120];
    private static short frontSpriteCount;
    private static short[] backSpriteQueue = new short[120];
    private static short backSpriteCount;
    private static int bufferWidth;
    private static int bufferHeight;
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    private static int lastTileX;
    private static int lastTileRight;
    private static int lastTileY;
    private static int lastTileBottom;
    private static boolean needsInit;
    /**
     * 121 actor slots of up to five ids each; the ids for slot s start at spriteIndices[s * 5].
     */
    public static byte[] spriteCounts = new byte[121];
    public static short[] spriteIndices = new short[605];
    public static TileSet[] tileSets;

   /**
    * Draws everything above the ground for the current view. Cells are scanned row by row, drawing
    * tile sprites, actors and some items as they are found. Overlay actors, the front queue, the
    * back queue and the deferred items follow in that order, each covering what came before.
    */
   private void drawLayers(Graphics graphics) {
      drawItemCount = 0;
      frontSpriteCount = 0;
      backSpriteCount = 0;
      // The unwidened start is kept so that screen positions stay relative to the visible view
      // after the margin is added.
      int firstRow = tileRowStart;
      int firstCol = tileColStart;

      // scan a margin around the view so that large sprites near the edges are still drawn
      tileRowStart -= 4;
      // Widening the static bounds here does not build up, because render sets them again before
      // each call.
      tileRowEnd += 4;
      tileColStart -= 4;
      tileColEnd += 4;

      for (int row = tileRowStart; row < tileRowEnd; ++row) {
         if (row >= 0) {
            if (row >= this.mapHeight) {
               break;
            }

            int rowStart = row * this.mapWidth;

            for (int col = tileColStart; col < tileColEnd; ++col) {
               if (col >= 0) {
                  if (col >= this.mapWidth) {
                     break;
                  }

                  int index = rowStart + col;
                  byte sprite;
                  if ((sprite = this.spriteLayer[index]) != -1) {
                     if (sprite > -1) {
                        // Example: with 16-pixel tiles and viewX 40, tileColStart is 2 and offsetX
                        // is -8, so column 3 lands at (3 - 2) * 16 - 8 = 8.
                        int x = (col - firstCol) * this.tileWidth + offsetX;
                        int y = (row - firstRow) * this.tileHeight + offsetY;
                        // During a blackout only tile sprites are skipped; actors and items are
                        // still drawn.
                        if (!Character.blackout) {
                           this.drawTileSprite(graphics, x, y, sprite);
                        }
                     } else if (sprite > -128) {
                        // negative values point to a slot holding up to five actor ids
                        int slot = -sprite - 2;

                        for (int n = 0; n < spriteCounts[slot]; ++n) {
                           short id;
                           Character actor;
                           if ((id = spriteIndices[slot * 5 + n]) < 120) {
                              actor = Game.pooledActors[Game.pooledActorSlots[id]];
                           } else {
                              actor = Game.heroes[id - 120];
                           }

                           int x = actor.attrs[8] - viewX;
                           int y = actor.attrs[9] - viewY;
                           // attrs[4] decides when the actor is drawn. 0 draws it now in scan
                           // order, 100 sends it to backSpriteQueue, and any other value sends it
                           // to frontSpriteQueue. Queued actors are keyed by attrs[1] so that
                           // Game.findActor can find them again.
                           if (actor.attrs[4] == 0) {
                              actor.render(graphics, x, y);
                           } else if (actor.attrs[4] == 100) {
                              backSpriteQueue[backSpriteCount++] = actor.attrs[1];
                              backSpriteQueue[backSpriteCount++] = (short) x;
                              backSpriteQueue[backSpriteCount++] = (short) y;
                           } else {
                              frontSpriteQueue[frontSpriteCount++] = actor.attrs[1];
                              frontSpriteQueue[frontSpriteCount++] = (short) x;
                              frontSpriteQueue[frontSpriteCount++] = (short) y;
                           }
                        }
                     }
                  }

                  byte item;
                  if ((item = this.itemLayer[index]) < -87) {
                     int itemIndex = item + 127;
                     MapItem mapItem;
                     // Items with flag 2 of props[2] are drawn during the scan. The rest wait
                     // until after all sprites and end up on top.
                     if (((mapItem = MapItem.items[itemIndex]).props[2] & 2) == 2) {
                        mapItem.draw(graphics, MapItem.items[itemIndex].props[6] - viewX, MapItem.items[itemIndex].props[7] - viewY);
                     } else {
                        drawItemIds[drawItemCount++] = itemIndex;
                        drawItemIds[drawItemCount++] = MapItem.items[itemIndex].props[6] - viewX;
                        drawItemIds[drawItemCount++] = MapItem.items[itemIndex].props[7] - viewY;
                     }
                  }
               }
            }
         }
      }

      for (int i = 0; i < Game.overlayActors.size(); ++i) {
         Character actor = (Character) Game.overlayActors.elementAt(i);
         int x = actor.attrs[8] - viewX;
         actor.render(graphics, x, actor.attrs[9] - viewY);
      }

      // A negative id v stands for tile sprite -(v + 1), so -1 draws sprite 0. An id that
      // Game.findActor does not resolve is skipped.
      for (int i = 0; i < frontSpriteCount; i += 3) {
         if (frontSpriteQueue[i] < 0) {
            this.drawTileSprite(graphics, frontSpriteQueue[i + 1], frontSpriteQueue[i + 2], -(frontSpriteQueue[i] + 1));
         } else {
            Character actor;
            if ((actor = Game.findActor(frontSpriteQueue[i])) != null) {
               actor.render(graphics, frontSpriteQueue[i + 1], frontSpriteQueue[i + 2]);
            }
         }
      }

      for (int i = 0; i < backSpriteCount; i += 3) {
         Character actor;
         if ((actor = Game.findActor(backSpriteQueue[i])) != null) {
            actor.render(graphics, backSpriteQueue[i + 1], backSpriteQueue[i + 2]);
         }
      }

      int i = 0;
      while (i < drawItemCount) {
         // The three post-increments are evaluated left to right, consuming the item index, then
         // x, then y.
         MapItem.items[drawItemIds[i++]].draw(graphics, drawItemIds[i++], drawItemIds[i++]);
      }
   }

   /**
    * Draws each part of one tile sprite at its own offset from (x, y) with its own transform,
    * using the tile set and frame named by its reference pair in tileRefs.
    */
   private void drawTileSprite(Graphics graphics, int x, int y, int tile) {
      // each part is four bytes: reference, transform, x offset, y offset
      int partCount = this.tileAnims[tile].length >> 2;

      for (int part = 0; part < partCount; ++part) {
         int offset = part << 2;
         byte ref = this.tileAnims[tile][offset++];
         byte transform = this.tileAnims[tile][offset++];
         byte dx = this.tileAnims[tile][offset++];
         byte dy = this.tileAnims[tile][offset];
         int refOffset = ref << 1;
         byte setIndex = this.tileRefs[refOffset++];
         byte frame = this.tileRefs[refOffset];
         tileSets[setIndex].drawFrame(graphics, frame, x + dx, y + dy, Graphics.TOP | Graphics.LEFT, transform);
      }
   }

    /**
     * Reads map mapIndex and returns null if any read fails. The file holds a leading offset
     * table, then the maps, ground sections, sprite sections and tile sets, the last four each
     * behind its own offset table. Section sizes are taken from those offsets.
     */
    public static final TileMap load(int mapIndex) {
        try {
            // one bit for each tile set that this map uses
            long[] usedTileSets = new long[Game.tileSetCount / 64 + 1];
            DataInputStream stream = Game.openResource("map.bin");
            int[] headerOffsets = new int[stream.readByte() + 1];

            for (int n = 0; n < headerOffsets.length; ++n) {
                headerOffsets[n] = stream.readInt();
            }

            byte mapCount = stream.readByte();
            int[] mapOffsets = new int[mapCount + 1];

            for (int n = 0; n < mapOffsets.length; ++n) {
                mapOffsets[n] = stream.readInt();
            }

            // Offsets count bytes from the end of their table. With offsets {0, 500, 900, 1200},
            // map 1 is reached by skipping 500 bytes.
            stream.skip(mapOffsets[mapIndex]);
            TileMap map;
            (map = new TileMap()).mapWidth = stream.readShort() & 255;
            map.mapHeight = stream.readShort() & 255;
            map.tileWidth = stream.readByte();
            map.tileHeight = stream.readByte();
            map.pixelWidth = (short) (map.mapWidth * map.tileWidth);
            map.pixelHeight = (short) (map.mapHeight * map.tileHeight);
            map.groundSection = stream.readByte();
            map.spriteSection = stream.readByte();
            map.groundLayer = new byte[map.mapWidth * map.mapHeight];
            stream.read(map.groundLayer);
            map.spriteLayer = new byte[map.mapWidth * map.mapHeight];
            stream.read(map.spriteLayer);
            map.blockLayer = new byte[map.mapWidth * map.mapHeight];
            stream.read(map.blockLayer);
            map.itemLayer = new byte[map.blockLayer.length];
            // In the same example, 1200 - 900 = 300 bytes are skipped after map 1, which assumes
            // the map took exactly its 400 bytes.
            stream.skip(mapOffsets[mapCount] - mapOffsets[mapIndex + 1]);

            int groundSectionCount = stream.readByte() & 255;
            int[] groundSectionOffsets = new int[groundSectionCount + 1];

            for (int n = 0; n < groundSectionOffsets.length; ++n) {
                groundSectionOffsets[n] = stream.readInt();
            }

            stream.skip(groundSectionOffsets[map.groundSection]);
            map.groundSetCount = stream.readByte();
            map.groundSetIds = new short[map.groundSetCount];
            map.groundSetData = new short[map.groundSetCount][];

            for (int n = 0; n < map.groundSetCount; ++n) {
                map.groundSetIds[n] = stream.readShort();
                // Bit n % 64 of word n / 64 marks set n; set 70 sets bit 6 of word 1.
                usedTileSets[map.groundSetIds[n] / 64] |= 1L << map.groundSetIds[n] % 64;
            }

            for (int n = 0; n < map.groundSetCount; ++n) {
                short length = stream.readShort();
                map.groundSetData[n] = new short[length];

                for (int k = 0; k < length; ++k) {
                    map.groundSetData[n][k] = stream.readShort();
                }
            }

            map.groundFrames = new byte[(stream.readByte() & 255) << 1];
            stream.read(map.groundFrames);
            map.groundTiles = new byte[(stream.readByte() & 255) << 1];
            stream.read(map.groundTiles);
            stream.skip(groundSectionOffsets[groundSectionCount] - groundSectionOffsets[map.groundSection + 1]);

            byte spriteSectionCount = stream.readByte();
            int[] spriteSectionOffsets = new int[spriteSectionCount + 1];

            for (int n = 0; n < spriteSectionOffsets.length; ++n) {
                spriteSectionOffsets[n] = stream.readInt();
            }

            stream.skip(spriteSectionOffsets[map.spriteSection]);
            map.spriteSetCount = stream.readByte();
            map.spriteSetIds = new short[map.spriteSetCount];
            map.spriteSetData = new short[map.spriteSetCount][];

            for (int n = 0; n < map.spriteSetCount; ++n) {
                map.spriteSetIds[n] = stream.readShort();
                usedTileSets[map.spriteSetIds[n] / 64] |= 1L << map.spriteSetIds[n] % 64;
            }

            for (int n = 0; n < map.spriteSetCount; ++n) {
                short length = stream.readShort();
                map.spriteSetData[n] = new short[length];

                for (int k = 0; k < length; ++k) {
                    map.spriteSetData[n][k] = stream.readShort();
                }
            }

            map.tileRefs = new byte[stream.readByte() << 1];
            stream.read(map.tileRefs);
            byte animCount = stream.readByte();
            map.tileAnims = new byte[animCount][];

            for (int n = 0; n < animCount; ++n) {
                byte partCount = stream.readByte();
                map.tileAnims[n] = new byte[partCount << 2];
                stream.read(map.tileAnims[n]);
            }

            stream.skip(spriteSectionOffsets[spriteSectionCount] - spriteSectionOffsets[map.spriteSection + 1]);

            int[] tileSetOffsets = new int[Game.tileSetCount + 1];

            for (int n = 0; n < tileSetOffsets.length; ++n) {
                tileSetOffsets[n] = stream.readInt();
            }

            // load only the tile sets this map refers to, skip the rest
            for (int n = 0; n < Game.tileSetCount; ++n) {
                // A set that is used is read in place, so TileSet.load has to consume exactly that
                // set's bytes for the next set to start at the right position.
                if ((usedTileSets[n / 64] & 1L << n % 64) != 0L) {
                    tileSets[n] = TileSet.load(stream);
                } else {
                    stream.skip(tileSetOffsets[n + 1] - tileSetOffsets[n]);
                }
            }

            stream.close();
            map.initViewport();
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With 16-pixel tiles, 240 / 16 = 15 with no remainder, plus one, gives 16 columns. With
     * 24-pixel tall tiles, 320 / 24 = 13 rounds up to 14, plus one, gives 15 rows.
     */
    private void initViewport() {
        viewTilesX = (byte)(240 / this.tileWidth);
        viewTilesY = (byte)(320 / this.tileHeight);
        if (240 % this.tileWidth != 0) {
            ++viewTilesX;
        }

        if (320 % this.tileHeight != 0) {
            ++viewTilesY;
        }

        ++viewTilesX;
        ++viewTilesY;
        needsInit = true;
        allocateBuffer();
    }

    /**
     * Divides y by tileWidth and x by tileHeight. With 16-pixel tiles on a 30-wide map, (40, 20)
     * gives 1 * 30 + 2 = 32. Positions outside the layer throw ArrayIndexOutOfBoundsException.
     */
    public final int getTileValue(byte layer, int x, int y) {
        return this.getLayerValue(layer, y / this.tileWidth * this.mapWidth + x / this.tileHeight);
    }

    /**
     * Only ground comes back unsigned, 0 to 255. The other layers are signed, and an unknown layer
     * gives -1.
     */
    public final int getLayerValue(byte layer, int index) {
        switch(layer) {
            case 0:
                return this.groundLayer[index] & 255;
            case 1:
                return this.spriteLayer[index];
            case 2:
                return this.blockLayer[index];
            case 3:
                return this.itemLayer[index];
            default:
                return -1;
        }
    }

   public final short setTileValueLinear(byte layer, int col, int row, byte value) {
      row = row * this.mapWidth + col;
      this.putLayerValue(layer, value, row);
      return (short)row;
   }

   private void putLayerValue(byte layer, byte value, int index) {
      switch(layer) {
         case 0:
            this.groundLayer[index] = value;
            break;
         case 1:
            this.spriteLayer[index] = value;
            break;
         case 2:
            this.blockLayer[index] = value;
            break;
         case 3:
            this.itemLayer[index] = value;
            break;
         default:
            break;
      }

   }

   public final short setTileValue(byte layer, int x, int y, byte value) {
      y = y / this.tileWidth * this.mapWidth + x / this.tileHeight;
      this.putLayerValue(layer, value, y);
      return (short)y;
   }

    /**
     * Tells whether the cell under a pixel position blocks movement. A block value of 1 blocks,
     * and an empty sprite cell is free. An actor slot blocks when it holds five actors or one
     * whose attrs[4] is neither 0 nor 100. Any other sprite value blocks.
     */
    public final boolean isBlocked(int x, int y) {
       int index;
       if ((index = y / this.tileWidth * this.mapWidth + x / this.tileHeight) >= 0 && index < this.groundLayer.length) {
          if (this.blockLayer[index] == 1) {
             return true;
          }

          byte sprite;
          if ((sprite = this.spriteLayer[index]) == -1) {
             return false;
          }

          // Only slots 0 to 120 are checked, matching the 121 entries of spriteCounts.
          if (sprite <= -2 && -123 < sprite) {
             int slot = -sprite - 2;
             if (spriteCounts[slot] == 5) {
                return true;
             }

             for (int n = 0; n < spriteCounts[slot]; ++n) {
                short id;
                Character actor;
                if ((id = spriteIndices[slot * 5 + n]) < 120) {
                   actor = Game.pooledActors[Game.pooledActorSlots[id]];
                } else {
                   actor = Game.heroes[id - 120];
                }

                if (actor == null) {
                   return false;
                }

                if (actor.attrs[4] != 0 && actor.attrs[4] != 100) {
                   return true;
                }
             }

             return false;
          }

          return true;
       }

       // outside the map counts as blocked
       return true;
    }

    public final void releaseLayers() {
        this.groundLayer = null;
        this.spriteLayer = null;
        this.blockLayer = null;
        this.itemLayer = null;
        this.groundSetIds = null;
        this.groundSetData = null;
        this.groundFrames = null;
        this.groundTiles = null;
        this.spriteSetIds = null;
        this.spriteSetData = null;
        this.tileRefs = null;
        this.tileAnims = null;
    }

   /**
    * Draws the map with (x, y) as the screen's top-left corner in map pixels. render redraws the
    * buffer itself only while needsInit is set, so scrolling updates must come through updateView.
    */
   public final void render(Graphics graphics, int x, int y) {
      viewX = x;
      viewY = y;
      tileRowStart = y / this.tileHeight;
      tileColStart = x / this.tileWidth;
      tileRowEnd = tileRowStart + viewTilesY;
      tileColEnd = tileColStart + viewTilesX;
      offsetY = -(y % this.tileHeight);
      offsetX = -(x % this.tileWidth);
      // x and y now mark where the view starts inside the wrapping buffer, and right and bottom
      // where it ends.
      x %= bufferWidth;
      y %= bufferHeight;
      int right = (viewX + 240) % bufferWidth;
      int bottom = (viewY + 320) % bufferHeight;
      if (needsInit) {
         this.updateView(viewX, viewY, needsInit);
         needsInit = !needsInit;
      }

      // the ground buffer wraps in both directions, so the view may need up to four pieces
      if (right > x) {
         if (bottom > y) {
            this.drawBufferRegion(graphics, x, y, 240, 320, 0, 0);
         } else {
            this.drawBufferRegion(graphics, x, y, 240, 320 - bottom, 0, 0);
            this.drawBufferRegion(graphics, x, 0, 240, bottom, 0, 320 - bottom);
         }
      } else if (bottom > y) {
         // Example: with 16-pixel tiles the buffer is 256 wide. At viewX 100, right is 340 % 256 =
         // 84, so buffer columns 100 to 255 fill screen columns 0 to 155, and buffer columns 0 to
         // 83 fill 156 to 239.
         this.drawBufferRegion(graphics, x, y, 240 - right, 320, 0, 0);
         this.drawBufferRegion(graphics, 0, y, right, 320, 240 - right, 0);
      } else {
         this.drawBufferRegion(graphics, x, y, 240 - right, 320 - bottom, 0, 0);
         this.drawBufferRegion(graphics, x, 0, 240 - right, bottom, 0, 320 - bottom);
         this.drawBufferRegion(graphics, 0, y, right, 320 - bottom, 240 - right, 0);
         this.drawBufferRegion(graphics, 0, 0, right, bottom, 240 - right, 320 - bottom);
      }

      if (Character.blackout) {
         graphics.setColor(0);
         graphics.setClip(0, 0, 240, 320);
         graphics.fillRect(0, 0, 240, 320);
      }

      // The red and white fills apply only on even Game.frameCounter values, so they flicker every
      // other frame.
      if (Character.redFlash && Game.frameCounter % 2 == 0) {
         graphics.setColor(16711680);
         graphics.setClip(0, 0, 240, 320);
         graphics.fillRect(0, 0, 240, 320);
      }

      if (Character.whiteFlash && Game.frameCounter % 2 == 0) {
         graphics.setColor(16777215);
         graphics.setClip(0, 0, 240, 320);
         graphics.fillRect(0, 0, 240, 320);
      }

      this.drawLayers(graphics);
   }

   /**
    * Sizes the ground buffer to hold every tile the view can touch. 16-pixel tiles give 256 by
    * 352; 24-pixel tiles give 264 wide and (13 + 2) * 24 = 360 high.
    */
   private void allocateBuffer() {
      int width;
      if (240 % this.tileWidth == 0) {
         width = 240 + this.tileWidth;
      } else {
         width = (240 / this.tileWidth + 2) * this.tileWidth;
      }

      int height;
      if (320 % this.tileHeight == 0) {
         height = 320 + (this.tileHeight << 1);
      } else {
         height = (320 / this.tileHeight + 2) * this.tileHeight;
      }

      // The buffer is replaced only when its size changes, so maps with the same tile size reuse
      // it along with its old pixels.
      if (width != bufferWidth || height != bufferHeight) {
         bufferWidth = width;
         bufferHeight = height;
         bufferImage = Image.createImage(bufferWidth, bufferHeight);
         bufferGraphics = bufferImage.getGraphics();
         bufferGraphics.setColor(0);
         bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
      }

   }

   public final void clearBuffer() {
      bufferGraphics = bufferImage.getGraphics();
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
   }

   /**
    * The tile range is inclusive. With 16-pixel tiles at (100, 50), columns 6 to 21 and rows 3 to
    * 24 are covered, 16 by 22 tiles, which fills the 256 by 352 buffer exactly. A full redraw
    * records this range, so the checks below then find nothing to do.
    */
   public final void updateView(int x, int y, boolean full) {
      int top = y / this.tileHeight;
      int bottom = top + (320 / this.tileHeight + 1);
      int left = x / this.tileWidth;
      int right = left + (240 + this.tileWidth - 1) / this.tileWidth;
      if (full) {
         this.redrawTiles(left, top, right, bottom);
         lastTileX = left;
         lastTileY = top;
         lastTileRight = right;
         lastTileBottom = bottom;
      }

      // only the columns and rows that scrolled into view are redrawn
      if (lastTileX != left || lastTileRight != right) {
         int fromCol;
         int toCol;
         // Moving right exposes columns past the old right edge; moving left exposes those before
         // the old left edge. Columns are redrawn before rows, so a diagonal move covers both
         // strips.
         if (lastTileX < left) {
            fromCol = lastTileRight + 1;
            toCol = right;
         } else {
            fromCol = left;
            toCol = lastTileX - 1;
         }

         this.redrawTiles(fromCol, top, toCol, bottom);
         lastTileX = left;
         lastTileRight = right;
      }

      if (lastTileY != top || lastTileBottom != bottom) {
         int fromRow;
         int toRow;
         if (lastTileY < top) {
            fromRow = lastTileBottom + 1;
            toRow = bottom;
         } else {
            fromRow = top;
            toRow = lastTileY - 1;
         }

         this.redrawTiles(left, fromRow, right, toRow);
         lastTileY = top;
         lastTileBottom = bottom;
      }

   }

    /**
     * Draws the inclusive tile range, clipped to the map, into the ground buffer, with buffer
     * positions wrapped by the buffer size.
     */
    private void redrawTiles(int left, int top, int right, int bottom) {
        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        if (right >= this.mapWidth) {
            right = this.mapWidth - 1;
        }

        if (bottom >= this.mapHeight) {
            bottom = this.mapHeight - 1;
        }

        int bufferY = top * this.tileHeight % bufferHeight;

        for(int row = top; row <= bottom; ++row) {
            int bufferX = left * this.tileWidth % bufferWidth;

            for(int col = left; col <= right; ++col) {
                int tile;
                // A value of 255 is skipped, and the buffer keeps its old pixels there. Any other
                // value v reads groundTiles[2v] and [2v + 1] for a pair number and a transform,
                // and that pair in groundFrames gives the tile set and frame.
                if ((tile = this.groundLayer[this.mapWidth * row + col] & 255) != 255) {
                    int lutIndex = this.groundTiles[tile << 1] & 255;
                    int transform = this.groundTiles[(tile << 1) + 1] & 255;
                    int lutOffset = lutIndex << 1;
                    int setIndex = this.groundFrames[lutOffset++] & 255;
                    int frame = this.groundFrames[lutOffset] & 255;
                    tileSets[setIndex].drawFrame(bufferGraphics, frame, bufferX, bufferY, Graphics.TOP | Graphics.LEFT, transform);
                }

                if ((bufferX += this.tileWidth) >= bufferWidth) {
                    bufferX -= bufferWidth;
                }
            }

            if ((bufferY += this.tileHeight) >= bufferHeight) {
                bufferY -= bufferHeight;
            }
        }

    }

   /**
    * Shows a width by height piece of the buffer starting at (srcX, srcY) at (destX, destY). It
    * clips to the destination and offsets the whole image, then restores the full-screen clip.
    */
   private void drawBufferRegion(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.drawImage(bufferImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, 240, 320);
   }
}
