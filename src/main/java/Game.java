/*
 * Drives the game from one canvas: run loops update and then repaint at a fixed frame length,
 * update dispatches on gameState to the world, GameMenu or InventoryMenu, and paint draws the
 * matching screen. Every field is static, so actors and menus read the map, camera, hero 0 and the
 * actor pool directly. changeMap rebuilds the pool and places hero 0 and the map's enemies, and
 * setState runs each state's entry work once. Keys reach KeyInput as bits chosen by bitFor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The full-screen canvas whose thread runs the game: update, then draw, twenty times a second. It
 * holds the world: the map, hero 0, the pool of other actors, the effects and the game state:
 * 4 play, 5 GameMenu, 8 the quick menu, 9 a GameMenu screen opened from it, 51..56 InventoryMenu.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * 50 ms per frame gives twenty frames a second; run sleeps only for what is left of the frame.
     */
    private static final int FRAME_MILLIS = 50;
    /** Hero 0's configured attrs: [1] id, [4] draw layer, [6] layer, [15]/[16] facing, [21] HP and MP, [22] attack. */
    private static final short[] heroAttrs = {0, 120, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 800, 10, 0, 0};
    /** The scene type of each map: 1, the town, forbids attacks. */
    private static final int[] sceneTypes = {0, 1};
    /** The enemies of each map: map, x, y. */
    private static final short[][] enemySpawns = {{0, 260, 120}, {0, 420, 260}, {0, 200, 420}, {0, 520, 500}};
    /** The screens the quick menu's entries open: 人物, 装备, 道具, 修行, 任务. */
    private static final int[] quickScreens = {1, 2, 3, 4, 6};
    /** The notices of showMessage by id; the text given is added to them. */
    private static final String[] messageTexts = {"", "游戏时间", "", "", "", "", "没有可用的招式", "", "内力不足"};

    public static Hero[] heroes = new Hero[1];
    /**
     * Indexed by pool slot; changeMap fills every slot with an EmptySprite before adding enemies,
     * so no entry is null once the first map has loaded.
     */
    public static Character[] pooledActors = new Character[120];
    /**
     * Maps an actor id below 120 to its pool slot; changeMap sets it to the identity, so id n
     * lives in slot n.
     */
    public static short[] pooledActorSlots = new short[120];
    /** The hittable actors: the pool itself, indexed by actor id. */
    public static Character[] characters = pooledActors;
    /**
     * Rebuilt each frame by updateWorld: the active enemies that are not falling (flag 16384),
     * counted by targetCount.
     */
    public static short[] targetIds = new short[120];
    public static int targetCount;
    /**
     * Every active enemy, falling ones included; EmptySprite entries never appear here.
     */
    public static short[] activeIds = new short[120];
    public static int activeCount;
    public static short[] nearbyIds = new short[120];
    public static int nearbyCount;
    public static Vector effectList = new Vector();
    public static Vector overlayActors = new Vector();
    /**
     * Filled by index from layers.bin; an index the file does not name stays null.
     */
    public static TileLayer[] tileLayers = new TileLayer[20];
    public static TileLayer effectSheet;
    public static TileLayer spriteSheet;
    public static TileMap tileMap;
    public static int tileSetCount = 1;
    public static int cameraX;
    public static int cameraY;
    public static int frameCounter;
    public static int sceneType;
    public static int skillSlot;
    public static int bestCombo;
    public static int hitPower = 30;
    public static byte gameState;
    public static boolean discountActive;
    public static boolean returnToGame;
    public static Image equipTabImage;
    public static Image itemTabImage;
    public static String errorText = "GameMenu.cursor is missing";
    public static int questIndex;
    public static String[] questTexts = {"清理荒野", "城外的荒野上出现了许多怪物，击败它们，收集掉落的灵珠，再回到城镇。"};
    public static short[] savedEquipSlots = {-1, -1, -2};
    static String notice;
    private static int noticeColor;
    private static int noticeOutline;
    /**
     * Frames left to show notice; 40 frames at twenty a second is two seconds.
     */
    static int noticeTicks;
    /**
     * volatile so that the loop in run sees a change written from another thread.
     */
    volatile boolean running;

    public Game() {
        setFullScreenMode(true);
        SpriteImages.loadImages();
        new DigitImages();
        try {
            DataInputStream in = openResource("layers.bin");
            // The file starts with a count byte; each layer then gives the byte of the slot it
            // goes to, followed by its data.
            for (int n = in.readByte(); n > 0; n--) {
                tileLayers[in.readByte()] = TileLayer.load(in);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Layer 19 serves as both the effect sheet and the sprite sheet.
        effectSheet = tileLayers[19];
        spriteSheet = tileLayers[19];
        equipTabImage = Dialog.loadImage("tab_equip", false);
        itemTabImage = Dialog.loadImage("tab_item", false);
        TileMap.tileSets = new TileSet[tileSetCount];
        for (int i = 0; i < InventoryMenu.slots.length; i++) {
            InventoryMenu.slots[i] = new ItemSlot(i);
        }
        heroes[0] = new Hero();
        // The configured attrs must be in place before reset and before changeMap, whose place()
        // call enters hero 0 under attrs[1].
        System.arraycopy(heroAttrs, 0, heroes[0].attrs, 0, heroAttrs.length);
        heroes[0].reset();
        new GameMenu();
        GameMenu.cursor = new Cursor();
        // The first map loads before play is entered, so state 4's first frame has a map and a
        // camera.
        changeMap(0, 72, 72, 1, true);
        setState((byte) 4);
    }

    /** A packaged data file, read whole first so that skip and read always take all the bytes they are asked for. */
    public static final DataInputStream openResource(String name) throws IOException {
        InputStream in = Game.class.getResourceAsStream("/" + name);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            data.write(buffer, 0, n);
        }
        in.close();
        return new DataInputStream(new ByteArrayInputStream(data.toByteArray()));
    }

    /** Loads map and puts hero 0 at x, y facing dir with that map's enemies; flag sets him standing. */
    public static final void changeMap(int map, int x, int y, int dir, boolean flag) {
        // Clearing the per-slot actor counts first lets place() find free slots from 0 on the new
        // map.
        for (int i = 0; i < TileMap.spriteCounts.length; i++) {
            TileMap.spriteCounts[i] = 0;
        }
        tileMap = TileMap.load(map);
        sceneType = sceneTypes[map];
        effectList.removeAllElements();
        // Every slot gets a fresh EmptySprite, which drops the old map's actors.
        for (int i = 0; i < pooledActors.length; i++) {
            pooledActors[i] = new EmptySprite();
            pooledActorSlots[i] = (short) i;
        }
        Hero hero = heroes[0];
        hero.attrs[8] = (short) x;
        hero.attrs[9] = (short) y;
        hero.setDirection((short) dir);
        hero.spriteFlip = hero.frameFor((short) dir);
        hero.updateSprite();
        // Hero 0 is placed only after the map has loaded, because place reads the new map's tiles.
        hero.place();
        // Reset before the Enemy constructors, each of which adds one.
        Character.enemyCount = 0;
        int slot = 0;
        // This map's spawns fill pool slots from 0 in list order, each with an id equal to its
        // slot; map 0's four spawns take slots 0 to 3, and map 1 has none.
        for (int i = 0; i < enemySpawns.length; i++) {
            if (enemySpawns[i][0] == map) {
                pooledActors[slot] = new Enemy(slot, enemySpawns[i][1], enemySpawns[i][2]);
                slot++;
            }
        }
        if (flag) {
            hero.setState((short) 0);
        }
        followHero();
    }

    private static void followHero() {
        // Centres hero 0 on the 240x320 screen, clamped to the map: at x 72 the left edge would be
        // -48 and becomes 0, and a map narrower than the screen also gives 0.
        cameraX = Math.max(0, Math.min(heroes[0].attrs[8] - 120, tileMap.pixelWidth - 240));
        cameraY = Math.max(0, Math.min(heroes[0].attrs[9] - 160, tileMap.pixelHeight - 320));
    }

    public static final Character findActor(short id) {
        // Ids 120 and up name heroes, so hero 0's id 120 gives heroes[0].
        return id < 120 ? pooledActors[pooledActorSlots[id]] : heroes[id - 120];
    }

    /** Enters a game state and runs its entry once. */
    public static final void setState(byte state) {
        // Leaving screen 52 frees its images before the new state's entry; re-entering 52 unloads
        // and then reloads them.
        if (gameState == 52) {
            InventoryMenu.unloadImages();
        }
        gameState = state;
        // Every state except play counts as a menu.
        Character.menuOpen = state != 4;
        switch (state) {
            case 51:
                InventoryMenu.resetPanel();
                break;
            case 52:
                InventoryMenu.loadImages();
                break;
            case 53:
                InventoryMenu.resetEquip();
                break;
            case 54:
                InventoryMenu.resetItems();
                break;
            // States 4, 5, 8, 9, 55 and 56 have no entry work.
            default:
                break;
        }
    }

    public static final void showMessage(int id, String text, int rgb, int outline) {
        // id indexes messageTexts, 0 to 8; most prefixes are empty, so only text shows.
        notice = messageTexts[id] + text;
        noticeColor = rgb;
        noticeOutline = outline;
        noticeTicks = 40;
    }

    public static final void playSound(int id, int millis) {
        // Note 60 is middle C and each id step adds 12 notes, one octave, at volume 80 of 100; any
        // failure to play is swallowed so the loop keeps running.
        try {
            Manager.playTone(60 + 12 * id, millis, 80);
        } catch (Throwable e) {
        }
    }

    public static final void drawBackground(Graphics g, int kind) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x101828);
        g.fillRect(0, 0, 240, 320);
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            try {
                // Example: a frame that took 30 ms sleeps 20 ms; one that took 70 ms still sleeps
                // 1 ms, so the thread always yields.
                Thread.sleep(Math.max(1, FRAME_MILLIS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame of the game in its current state. */
    final void update() {
        // Runs first, so every key check below sees this frame's presses.
        KeyInput.nextFrame();
        frameCounter++;
        // Counts down in every state, so a notice expires even behind a menu.
        if (noticeTicks > 0) {
            noticeTicks--;
        }
        switch (gameState) {
            case 4:
                // One action per frame: opening a menu skips updateWorld, and the world stays
                // frozen until state 4 returns. Soft key -6 (65536) opens GameMenu screen 0, soft
                // key -7 (131072) the quick menu, and the pound key (32768) the inventory.
                if (KeyInput.isPressed(65536)) {
                    setState((byte) 5);
                    GameMenu.pushState(0);
                } else if (KeyInput.isPressed(131072)) {
                    setState((byte) 8);
                } else if (KeyInput.isPressed(32768)) {
                    setState((byte) 51);
                } else {
                    updateWorld();
                }
                break;
            case 5:
            case 9:
                GameMenu.update();
                break;
            case 8:
                // Up and down keep menuIndex within 0..4, the quickScreens entries.
                if (KeyInput.isPressed(1) && InventoryMenu.menuIndex > 0) {
                    InventoryMenu.menuIndex--;
                }
                if (KeyInput.isPressed(2) && InventoryMenu.menuIndex < quickScreens.length - 1) {
                    InventoryMenu.menuIndex++;
                }
                // 327680 is 65536 | 262144, the -6 soft key and FIRE; index 1, for example, opens
                // screen 2.
                if (KeyInput.isPressed(327680)) {
                    setState((byte) 9);
                    GameMenu.pushState(quickScreens[InventoryMenu.menuIndex]);
                } else if (KeyInput.isPressed(131072)) {
                    setState((byte) 4);
                }
                break;
            case 51:
                InventoryMenu.updateTabInput();
                break;
            case 52:
                InventoryMenu.updateStats();
                break;
            case 53:
                InventoryMenu.updateEquip();
                break;
            case 54:
                InventoryMenu.updateItems();
                break;
            case 56:
                InventoryMenu.updateCategory();
                break;
            // State 55 falls through here and does nothing.
            default:
                break;
        }
    }

    private static void updateWorld() {
        // Both lists are rebuilt from scratch before hero 0 and the actors update this frame.
        targetCount = 0;
        activeCount = 0;
        for (int i = 0; i < pooledActors.length; i++) {
            if (pooledActors[i] instanceof Enemy && pooledActors[i].isActive()) {
                activeIds[activeCount++] = (short) i;
                // A falling enemy (flag 16384) stays active until its fall ends, but it is no
                // longer a target.
                if (!pooledActors[i].hasFlag(16384)) {
                    targetIds[targetCount++] = (short) i;
                }
            }
        }
        heroes[0].update();
        heroes[0].updateTile();
        // An actor advances its animation only when update reports it still active, so one removed
        // this frame does not.
        for (int i = 0; i < pooledActors.length; i++) {
            if (pooledActors[i].isActive() && pooledActors[i].update()) {
                pooledActors[i].updateTile();
            }
        }
        // The camera and the view follow after all movement, so the frame draws actors where they
        // now stand.
        followHero();
        tileMap.updateView(cameraX, cameraY, false);
    }

    protected final void paint(Graphics g) {
        // In the GameMenu states the menu replaces the map, and the cursor stamps the icons queued
        // while the menu drew.
        if (gameState == 5 || gameState == 9) {
            GameMenu.draw(g);
            GameMenu.cursor.draw(g);
        } else {
            tileMap.render(g, cameraX, cameraY);
            // i advances only when an effect is kept, so the element that shifts into i after a
            // removal is not skipped.
            for (int i = 0; i < effectList.size(); ) {
                if (((HomingEffect) effectList.elementAt(i)).render(g)) {
                    i++;
                } else {
                    effectList.removeElementAt(i);
                }
            }
        }
        // The full clip and the small font are reset after the map or menu, for the overlays
        // below.
        g.setClip(0, 0, 240, 320);
        g.setFont(UiFonts.plainSmallFont);
        switch (gameState) {
            case 8:
                InventoryMenu.drawMainMenu(g);
                break;
            case 51:
                InventoryMenu.drawOpening(g);
                // The tab names form a column from y 100, 30 pixels apart, with the selected one
                // in yellow.
                for (int i = 0; i < InventoryMenu.tabNames.length; i++) {
                    g.setColor(i == InventoryMenu.tabIndex ? 0xffff00 : 0xffffff);
                    g.drawString(InventoryMenu.tabNames[i], 20, 100 + 30 * i, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 52:
                InventoryMenu.drawStats(g);
                break;
            case 53:
                InventoryMenu.drawEquip(g);
                break;
            case 54:
                InventoryMenu.drawItems(g);
                break;
            case 56:
                InventoryMenu.drawOpening(g);
                break;
            default:
                break;
        }
        // Drawn last, over everything: the outline colour one pixel right and down, then the text
        // colour on top, giving a shadow.
        if (noticeTicks > 0) {
            g.setColor(noticeOutline);
            g.drawString(notice, 121, 61, Graphics.TOP | Graphics.HCENTER);
            g.setColor(noticeColor);
            g.drawString(notice, 120, 60, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void keyPressed(int keyCode) {
        KeyInput.press(bitFor(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        KeyInput.release(bitFor(keyCode));
    }

    /** The KeyInput bit of a key: numbers first, since a phone may also give them game actions. */
    private int bitFor(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Number keys 0..9 become 16 << 0..9, bits 16 to 8192; key 5, for example, gives 512.
            return 16 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR:
                return 16384;
            case KEY_POUND:
                return 32768;
            // -6 and -7 are raw soft-key codes, matched before getGameAction.
            case -6:
                return 65536;
            case -7:
                return 131072;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 262144;
            default:
                // Any other key gives 0.
                return 0;
        }
    }
}
