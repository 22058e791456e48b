/*
 * Runs the in-game pause menu as a small screen state machine: a tab screen, spending attribute
 * points, swapping equipment with a stat preview, an inventory for using and selling items, weapon
 * upgrading with scrolls, a quest view and a buy shop. pushState records the active screen on a
 * fixed stack and calls its init routine. Each frame, update dispatches on state and draw on the
 * stack top; each reads KeyInput and renders through UiDraw panels. loadLists and loadBuyList
 * flatten inventory data into rows of eleven strings, which the list screens index by position.
 * Most screens first check modal message flags, which any key clears, then move a selection index
 * and scroll offset together inside a fixed-height window.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so there is one menu per program; the constructor only binds the player.
 */
public final class GameMenu {
  /**
   * Screen currently driving update; pushState keeps it equal to the stack top. Values in use: 0
   * tabs, 1 attributes, 2 equipment, 3 inventory, 4 upgrade, 6 quest, 10 and 11 buy shop.
   */
  public static int state;
  
  /**
   * Screens entered so far, bottom first; fifteen entries bound the depth, and re-entering a
   * stacked screen cuts the stack back instead of growing it.
   */
  private static int[] stateStack = new int[15];
  
  /**
   * Index of the top entry; -1 means empty, so draw needs at least one pushState before it runs.
   */
  private static int stackTop = -1;

  public static Hero player;
  
  public static Cursor cursor;

  /**
   * Selected tab on the root screen, 0 to 4, wrapping at both ends.
   */
  public static int tabIndex = 0;
  
  private static String[] tabNames = { "人物属性", "装备切换", "道具使用", "强化武器", "任务查看" };

  /**
   * Selected attribute row; it is -1 until the first update or draw sets it to 0, then it stays
   * within 0 to 3.
   */
  public static int subIndex = -1;

  /**
   * Item ids worn in the three switchable slots, copied from hero stats 28, 29 and 31; a negative
   * value means the slot is empty.
   */
  private static int[] equippedIds = new int[3];
  
  /**
   * Indexed by visible slot row; the slot list draws only the first three entries.
   */
  private static final String[] slotNames = { "护甲", "鞋子", "饰品", "戒指", "饰品" };

  /**
   * One seven-field row per slot: icon, name, description, info, type, id, price. Empty slots fill
   * only name, description and info.
   */
  private static String[][] equipRows = new String[3][];
  
  /**
   * True while the candidate list for one slot is shown instead of the slot list.
   */
  private static boolean equipSubOpen = false;
  
  private static boolean equipHasItem = true;
  
  /**
   * Equipment type whose candidates are listed: slot row 0 maps to type 1, row 1 to type 2, row 2
   * to type 4.
   */
  private static int selectedType = 0;
  
  /**
   * Id worn in the chosen slot, or -1; it is the old side of the stat preview.
   */
  public static int equipSelectedId = -1;

  /**
   * Id under the cursor in the candidate list, or -1 on the back row.
   */
  public static int candidateId = -1;
  
  /**
   * Per-effect difference, new minus old, for the preview. drawEquipSwitch reads entries 2, 4, 5
   * and 6, and all zeros means no preview.
   */
  public static short[] statDelta = new short[42];

  /**
   * Rows in the current equipment list: three slots, or the candidates plus one back row.
   */
  private static int equipListSize = equippedIds.length;
  
  /**
   * Cursor and first visible row of the equipment list, whose window is three rows high.
   */
  public static int listIndex = 0;
  
  private static int listScroll = 0;
  
  /**
   * Set when equipItem refuses a candidate; it shows levelLowMessage and swallows input until any
   * key.
   */
  public static boolean popupActive;
  
  public static String levelLowMessage = "等级不够，无法装备";
  
  /**
   * Every listed equipment row regardless of type; the inventory's equipment tab uses it.
   */
  private static String[][] allEquipRows;
  
  /**
   * Equipment rows grouped by type 0 to 4; an item of any other type appears only in allEquipRows.
   */
  private static String[][][] equipRowsByType = new String[5][][];

  /**
   * Non-equipment rows grouped the same way; the inventory shows groups 0, 4 and 1.
   */
  public static String[][][] itemRowsByType = new String[5][][];
  
  /**
   * Description under the equipment list; a single space means nothing to show.
   */
  public static String itemDescription = " ";
  
  private static int rowCount = 0;
  
  /**
   * Rows shown by the inventory screen, chosen by selectRows, together with their count, cursor
   * and four-row scroll window.
   */
  public static String[][] currentRows;
  
  public static int rowIndex = 0;
  
  private static int rowScroll = 0;
  
  /**
   * Inventory tab: key codes 4 and 8 cycle it through 0 to 2, and selectRows also handles 3.
   */
  public static int shopTab = 0;
  
  /**
   * Use/sell choice menu, opened only from tab 0; subMenuIndex 0 means use and 1 means sell.
   */
  public static boolean subMenuOpen = false;
  
  private static int subMenuIndex = 0;
  
  /**
   * Quantity picker for selling; quantity runs from 1 to the row's count and wraps.
   */
  public static boolean sellPanelOpen = false;
  
  public static int quantity = 1;
  
  /**
   * Set when the chosen row has no positive price; it shows sellFailMessage until any key.
   */
  public static boolean sellFailed;
  
  private static String sellFailMessage = "无法出售！";

  /**
   * When this is null, initUpgrade loads its image and returns without recomputing the upgrade
   * flags.
   */
  public static Item[] shopItems;

  public static boolean upgradeBusy;

  /**
   * Preconditions computed by checkUpgrade that block an upgrade: the weapon is at level 40, too
   * few scrolls of the current tier are held, or the weapon level is not below the hero level.
   */
  public static boolean maxLevelReached;

  public static boolean scrollShort;

  public static boolean levelShort;

  /**
   * Upgrade-screen message flags. levelLow, upgradeDone, maxMessageShown, scrollMessageShown and
   * confirmPending each block input until any key.
   */
  public static boolean levelLow;

  public static boolean upgradeDone;

  public static String successMessage = "恭喜，强化成功！";

  public static boolean maxMessageShown;

  public static String maxLevelMessage = "武器已达最高等级！";

  public static boolean scrollMessageShown;

  public static String scrollShortMessage = "卷轴不够！";

  public static boolean confirmPending;

  public static String upgradeFailMessage = "强化失败！";

  /**
   * Strip of 21-pixel scroll icons; drawUpgradeInfo draws one region per tier.
   */
  public static Image scrollImage;

  /**
   * Scrolls held and needed for the current tier, set by checkUpgrade.
   */
  public static int scrollCount;

  public static int requiredScrolls;

  private static final String[] skillPrompts = { "已达到最高级别", "是否学习该技能", "是否升级该技能" };

  /**
   * Line index passed when drawing the purchase-success message.
   */
  private static int buyMessageLine = 0;
  
  /**
   * Rows visible at once in the buy list.
   */
  private static int buyPageSize = 5;
  
  /**
   * Shop variant chosen by setSubMode. It selects the stock and the price rate, and only mode 0
   * can open the quantity panel.
   */
  private static byte shopMode = 0;
  
  /**
   * Buy shop tab: 0 lists equipment bought with addEquip, 1 lists items bought with addItem.
   */
  private static int buyTab = 0;
  
  private static int buyIndex = 0;
  
  private static int buyScroll = 0;
  
  private static int buyCount = 0;
  
  /**
   * Percentage applied to list prices: 100 is full price, and it is 80 while Game.discountActive
   * is set.
   */
  private static int priceRate = 100;
  
  private static String[][] buyRows;
  
  private static Item[] buyItems;
  
  private static boolean buyPanelOpen = false;
  
  /**
   * Quantity and total cost in the buy panel; the cost is recomputed every frame the panel is
   * open.
   */
  private static int buyQuantity = 0;
  
  private static int buyCost = 0;

  private static String[] buyMessages = { "购买成功", "金钱不足" };
  
  private static boolean buySucceeded = false;
  
  private static boolean buyNoMoney = false;

  /**
   * No screen is pushed here, so callers enter a screen with pushState.
   */
  public GameMenu()
  {
    dispatchInit(0);
  }

  /**
   * Moves the shared cursor to the centre of a UI element, converted to screen coordinates by
   * subtracting the UiDraw offsets, and plays the given animation. An animation of -1 leaves the
   * cursor untouched.
   */
  public static final void showCursorAt(int panel, int element, int animation)
  {
    if (animation == -1) {
      return;
    }
    
    short[] rect = UiDraw.getRect(panel, element);
    
    int x = rect[0] + rect[2] / 2 - UiDraw.offsetX;
    int y = rect[1] + rect[3] / 2 - UiDraw.offsetY;
    // A missing cursor is reported through Notifier before the fields are written.
    if (cursor == null) {
      Notifier.report(Game.errorText);
    }
    
    cursor.x = x;
    cursor.y = y;
    
    cursor.setAnimation(animation);
  }

  /**
   * Draws a scrollbar thumb inside an element's rectangle. Example: with height 60, total 10 and
   * visible 3 the thumb is 18 high; index 0 puts it at the top, and index 9 puts it at y + 9 * 42
   * / 9 = y + 42, flush with the bottom.
   */
  public static final void drawGauge(Graphics g, int panel, int element, int total, int visible, int index, int color)
  {
    short[] rect = UiDraw.getRect(panel, element);
    int x = rect[0] - UiDraw.offsetX;
    int y = rect[1] - UiDraw.offsetY;
    short width = rect[2];
    short height = rect[3];
    int barHeight;
    int barY;
    // When every entry fits, the thumb fills the whole track.
    if (total <= visible) {
      barHeight = height;
      barY = y;
    } else {
      // the bar shrinks to the visible share and slides with the index
      barHeight = visible * height / total;
      barY = y + index * (height - barHeight) / (total - 1);
    }
    
    g.setColor(color);
    
    g.fillRect(x, barY, width, barHeight);
  }

  /**
   * Returns new minus old for each effect of two equipment ids looked up in player.equipment by
   * decimal string. A negative new id yields 42 zeros, and a negative old id compares against
   * zeros, so an empty slot previews the full effects. Example: old effect 5 and new effect 8 give
   * +3.
   */
  public static final short[] statDelta(int oldId, int newId)
  {
    if (newId < 0) {
      return new short[42];
    }

    Item newItem = (Item) player.equipment.get(String.valueOf(newId));
    short[] newStats = newItem.getEffects();

    // Zeros of matching length stand in for the old effects when the slot is empty.
    short[] oldStats = new short[newStats.length];
    if (oldId >= 0) {
      Item oldItem = (Item) player.equipment.get(String.valueOf(oldId));
      oldStats = oldItem.getEffects();
    }

    short[] delta = new short[newStats.length];
    for (int i = 0; i < newStats.length; i++) {
      delta[i] = ((short) (newStats[i] - oldStats[i]));
    }

    return delta;
  }

  /**
   * Per-screen setup that pushState runs each time a screen is entered, including re-entries that
   * unwind the stack. States 1, 5, 6 and 7 need none, and 10 and 11 both reset the buy shop.
   */
  private static void dispatchInit(int state)
  {
    switch (state) {
    case 0: 
      loadPlayer();
      return;
    case 1: 
      return;
    case 2: 
      initEquipSwitch();
      return;
    case 3: 
      initShop();
      return;
    case 4: 
      initUpgrade();
      return;
    case 5: 
      return;
    case 6: 
      return;
    case 7: 
      return;
    case 10: 
    case 11: 
      initBuyShop();
      break;
    default:
      break;
    }
  }

  /**
   * Per-frame input handling for the screen in state. States 5, 7 and 10 do nothing here, so
   * entering state 10 only runs its init.
   */
  private static void dispatchUpdate(int state)
  {
    switch (state) {
    case 0: 
      updateTabs();
      return;
    case 1: 
      updateStats();
      return;
    case 2: 
      updateEquipSwitch();
      return;
    case 3: 
      updateShop();
      return;
    case 4: 
      updateUpgrade();
      return;
    case 5: 
      return;
    case 6: 
      updateQuest();
      return;
    case 7: 
      return;
    case 10: 
      return;
    case 11: 
      updateBuyShop();
      break;
    default:
      break;
    }
  }

  /**
   * Drawing counterpart of dispatchUpdate, with the same idle states.
   */
  private static void dispatchDraw(Graphics g, int state)
  {
    switch (state) {
    case 0: 
      drawTabs(g);
      return;
    case 1: 
      drawStats(g);
      return;
    case 2: 
      drawEquipSwitch(g);
      return;
    case 3: 
      drawShop(g);
      return;
    case 4: 
      drawUpgradeInfo(g);
      return;
    case 5: 
      return;
    case 6: 
      drawQuest(g);
      return;
    case 7: 
      return;
    case 10: 
      return;
    case 11: 
      drawBuyShop(g);
      break;
    default:
      break;
    }
  }

  /**
   * Reads state, while draw reads the stack top; pushState keeps the two equal.
   */
  public static final void update()
  {
    dispatchUpdate(state);
  }

  /**
   * Paints the menu background and sets the small font before the screen draws over it.
   */
  public static final void draw(Graphics g)
  {
    Game.drawBackground(g, 0);
    g.setFont(UiFonts.plainSmallFont);
    dispatchDraw(g, stateStack[stackTop]);
  }

  /**
   * Draws every element of a UiDraw panel in index order, so later elements paint over earlier
   * ones.
   */
  public static final void drawPanel(Graphics g, int panel)
  {
    for (int i = 0; i < UiDraw.panels[panel].length; i++) {
      UiDraw.drawElement(g, panel, i);
    }
  }

  /** Enters a state; if it is already on the stack, the stack is unwound back to it. */
  public static final void pushState(int newState)
  {
    // Example: with stack [0, 2], pushState(11) gives [0, 2, 11]. A later pushState(0) finds 0 at
    // the bottom and cuts the stack back to [0].
    boolean found = false;
    
    for (int i = 0; i <= stackTop; i++) {
      if (stateStack[i] == newState) {
        found = true;
        stackTop = i;
        state = stateStack[stackTop];
        break;
      }
    }
    
    // A new screen is appended; the fixed array allows fifteen levels.
    if (!found) {
      state = newState;
      stackTop += 1;
      stateStack[stackTop] = state;
    }
    
    // Init runs whether the screen was new or found, so returning to a screen resets it.
    dispatchInit(state);
  }

  /**
   * Every menu screen acts on the first hero.
   */
  public static final void loadPlayer()
  {
    player = Game.heroes[0];
  }

  /**
   * Draws the five tab labels in white, then redraws the selected one in red on top.
   */
  public static final void drawTabs(Graphics g)
  {
    drawPanel(g, 0);
    
    for (int i = 0; i < 5; i++) {
      UiDraw.drawText(g, tabNames[i], 0, 3 + i, Graphics.TOP | Graphics.HCENTER, 16777215, -1, 0);
    }
    
    UiDraw.drawText(g, tabNames[tabIndex], 0, 3 + tabIndex, Graphics.TOP | Graphics.HCENTER, 16711680, -1, 0);
    
    g.setColor(16777215);
    g.drawString("确定", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Key codes 1 and 2 cycle through the five tabs. Confirm opens the matching screen, and back
   * leaves the menu through Game.setState(4).
   */
  public static final void updateTabs()
  {
    if (KeyInput.isPressed(1)) {
      if (tabIndex > 0) {
        tabIndex -= 1;
      } else {
        tabIndex = 4;
      }
    }
    
    if (KeyInput.isPressed(2)) {
      if (tabIndex < 4) {
        tabIndex += 1;
      } else {
        tabIndex = 0;
      }
    }
    
    if (KeyInput.isPressed(327680)) {
      // the last tab opens the quest view (state 6)
      if (tabIndex + 1 == 5) {
        pushState(6);
      }
      else {
        // Tabs 0 to 3 map to states 1 to 4.
        pushState(tabIndex + 1);
      }
    }
    if (KeyInput.isPressed(131072)) {
      Game.setState((byte)4);
    }
  }

  /** Spends one attribute point on the selected attribute. */
  public static final void updateStats()
  {
    // The first entry into this screen moves the selection from -1 to 0.
    if (subIndex == -1) {
      subIndex = 0;
    }
    if (KeyInput.isPressed(1) && subIndex > 0) {
      subIndex -= 1;
    }
    if (KeyInput.isPressed(2) && subIndex < 3) {
      subIndex += 1;
    }
    if (KeyInput.isPressed(131072)) {
      pushState(0);
    }
    // With no points left, confirm simply returns to the tabs.
    if (KeyInput.isPressed(327680) && Game.heroes[0].stats[14] <= 0) {
      pushState(0);
    }
    // Stat 14 holds unspent points, and each confirm spends one. Row 0 adds 20 to stats 4 and 5,
    // row 1 adds 10 to stats 6 and 7, row 2 adds 1 to stat 8, and row 3 adds 1 to stat 9.
    if (KeyInput.isPressed(327680) && Game.heroes[0].stats[14] > 0) {
      Game.heroes[0].stats[14] -= 1;
      switch (subIndex) {
      case 0: 
        Game.heroes[0].stats[4] += 20;
        Game.heroes[0].stats[5] += 20;
        return;
      case 1: 
        Game.heroes[0].stats[6] += 10;
        Game.heroes[0].stats[7] += 10;
        return;
      case 2: 
        Game.heroes[0].stats[8] += 1;
        return;
      case 3: 
        Game.heroes[0].stats[9] += 1;
        break;
      default:
        break;
      }
    }
  }

  /**
   * Draws hero stats at fixed coordinates, with stats 4/5 and 6/7 as slash-joined pairs and the
   * unspent points of stat 14 in red. It also sets the selection like updateStats so the highlight
   * index is valid.
   */
  public static final void drawStats(Graphics g)
  {
    if (subIndex == -1) {
      subIndex = 0;
    }
    drawPanel(g, 1);
    
    UiDraw.drawHighlight(g, 1, 10 + subIndex, new short[] { 0, 0 });
    
    g.setColor(0);
    g.drawString(Game.heroes[0].stats[0] + "", 140, 88, 0);
    g.drawString(Game.heroes[0].stats[12] + "", 140, 107, 0);
    g.drawString(Game.heroes[0].stats[4] + "/" + Game.heroes[0].stats[5], 97, 130, 0);
    g.drawString(Game.heroes[0].stats[6] + "/" + Game.heroes[0].stats[7], 97, 146, 0);
    g.drawString(Game.heroes[0].stats[8] + "", 110, 162, 0);
    g.drawString(Game.heroes[0].stats[9] + "", 110, 178, 0);
    g.drawString(Game.heroes[0].stats[13] + "", 110, 194, 0);
    
    g.setColor(16711680);
    g.drawString(Game.heroes[0].stats[14] + "", 115, 213, 0);
    g.setColor(16777215);
    
    g.drawString("升级", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Rebuilds every inventory table from player.equipment and player.items. Each row holds eleven
   * strings: name, description, info, displayed count, price, icon, id key, level, type, attribute
   * 2 and full count. Row order follows the keys() enumeration of each collection.
   */
  private static final void loadLists()
  {
    Vector equipsOfType0 = new Vector();
    Vector equipsOfType1 = new Vector();
    Vector equipsOfType2 = new Vector();
    Vector equipsOfType3 = new Vector();
    Vector equipsOfType4 = new Vector();
    Vector allEquips = new Vector();

    Enumeration e = player.equipment.keys();
    while (e.hasMoreElements())
    {
      String key = (String)e.nextElement();
      Item item = (Item)player.equipment.get(key);

      // Example: a piece worn in one of stats 27 to 31 with three copies is listed with count 2;
      // with one copy the decrement reaches 0 and it is left out. Unworn pieces skip the decrement
      // and keep their full count.
      int rem = item.counts[2];
      
      // an equipped piece is listed only for the copies beyond the one being worn
      if (((Integer.parseInt(key) != player.stats[27]) && (Integer.parseInt(key) != player.stats[28]) && (Integer.parseInt(key) != player.stats[29]) && (Integer.parseInt(key) != player.stats[30]) && (Integer.parseInt(key) != player.stats[31])) || 
        (--rem != 0)) {

        Vector row = new Vector();

        row.addElement(item.getName());
        row.addElement(item.getDescription());
        row.addElement(item.getInfo());
        row.addElement(String.valueOf(rem));
        row.addElement(String.valueOf(item.getPrice()));
        row.addElement(String.valueOf(item.getIcon()));
        row.addElement(key);
        row.addElement(String.valueOf(item.getLevel()));
        row.addElement(String.valueOf(item.getType()));
        row.addElement(String.valueOf(item.getAttribute(2)));
        // Field 10 keeps the full count even when field 3 was reduced.
        row.addElement(String.valueOf(item.counts[2]));

        // Types 0 to 4 get their own group; any other type is reachable only through allEquipRows.
        switch (item.getType()) {
        case 0: 
          equipsOfType0.addElement(row);
          break;
        case 1: 
          equipsOfType1.addElement(row);
          break;
        case 2: 
          equipsOfType2.addElement(row);
          break;
        case 3: 
          equipsOfType3.addElement(row);
          break;
        case 4: 
          equipsOfType4.addElement(row);
          break;
        }
        
        allEquips.addElement(row);
      }
    }

    equipRowsByType[0] = toRowArray(equipsOfType0);
    equipRowsByType[1] = toRowArray(equipsOfType1);
    equipRowsByType[2] = toRowArray(equipsOfType2);
    equipRowsByType[3] = toRowArray(equipsOfType3);
    equipRowsByType[4] = toRowArray(equipsOfType4);

    allEquipRows = toRowArray(allEquips);

    Vector itemsOfType0 = new Vector();
    Vector itemsOfType1 = new Vector();
    Vector itemsOfType2 = new Vector();
    Vector itemsOfType3 = new Vector();
    Vector itemsOfType4 = new Vector();
    Vector allItems = new Vector();

    // Items are never hidden, and their displayed and full counts are the same.
    for (e = player.items.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      Item item = (Item)player.items.get(key);

      Vector row = new Vector();

      row.addElement(item.getName());
      row.addElement(item.getDescription());
      row.addElement(item.getInfo());
      row.addElement(String.valueOf(item.counts[2]));
      row.addElement(String.valueOf(item.getPrice()));
      row.addElement(String.valueOf(item.getIcon()));
      row.addElement(key);
      row.addElement(String.valueOf(item.getLevel()));
      row.addElement(String.valueOf(item.getType()));
      row.addElement(String.valueOf(item.getAttribute(2)));
      row.addElement(String.valueOf(item.counts[2]));

      switch (item.getType()) {
      case 0: 
        itemsOfType0.addElement(row);
        break;
      case 1: 
        itemsOfType1.addElement(row);
        break;
      case 2: 
        itemsOfType2.addElement(row);
        break;
      case 3: 
        itemsOfType3.addElement(row);
        break;
      case 4: 
        itemsOfType4.addElement(row);
        break;
      }
      
      allItems.addElement(row);
    }

    itemRowsByType[0] = toRowArray(itemsOfType0);
    itemRowsByType[1] = toRowArray(itemsOfType1);
    itemRowsByType[2] = toRowArray(itemsOfType2);
    itemRowsByType[3] = toRowArray(itemsOfType3);
    itemRowsByType[4] = toRowArray(itemsOfType4);
    toRowArray(allItems);

    // Refreshes the equipment description, because the rows under the cursor may have changed.
    updateItemDescription();
  }

  /**
   * Copies a vector into a string array of the same length; each element must be a String.
   */
  public static final String[] toStringArray(Vector v)
  {
    String[] info = new String[v.size()];
    for (int i = 0; i < info.length; i++)
      info[i] = ((String)v.elementAt(i));
    return info;
  }

  /** Converts a vector of row vectors and empties the source vector. */
  public static final String[][] toRowArray(Vector v)
  {
    // Every element must itself be a Vector of Strings.
    String[][] results = new String[v.size()][];
    for (int i = 0; i < results.length; i++) {
      results[i] = toStringArray((Vector)v.elementAt(i));
    }
    v.removeAllElements();
    return results;
  }

  /**
   * Resets the slot list to three rows, reloads the inventory tables and rebuilds equipRows from
   * the worn ids. It runs on entry and again after every change or cancel in the candidate list,
   * which is what closes that list.
   */
  private static void initEquipSwitch()
  {
    equipListSize = equippedIds.length;
    equipHasItem = true;
    equipSubOpen = false;
    listScroll = 0;
    listIndex = 0;

    loadLists();

    // Slot rows read stats 28, 29 and 31; stat 30 is not offered here.
    equippedIds[0] = Game.heroes[0].stats[28];
    equippedIds[1] = Game.heroes[0].stats[29];
    equippedIds[2] = Game.heroes[0].stats[31];

    for (int i = 0; i < equippedIds.length; i++)
    {
      equipRows[i] = new String[7];
      
      // Defaults for an empty slot; the remaining fields stay null and are only read when the id
      // is non-negative.
      equipRows[i][1] = "未装备";
      equipRows[i][3] = (equipRows[i][2] = "");

      if (equippedIds[i] >= 0) {
        Item item = Game.heroes[0].findEquip(equippedIds[i]);
        equipRows[i][0] = String.valueOf(item.getIcon());
        equipRows[i][1] = item.getName();
        equipRows[i][2] = item.getDescription();
        equipRows[i][3] = item.getInfo();
        equipRows[i][4] = String.valueOf(item.getType());
        equipRows[i][5] = String.valueOf(item.getId());
        equipRows[i][6] = String.valueOf(item.getPrice());
      }
    }
  }

  /**
   * Handles the slot list and, when equipSubOpen is set, the candidate list for one slot. The
   * selection moves before the candidate is read, so the stat preview matches the highlighted row
   * in the same frame.
   */
  public static final void updateEquipSwitch()
  {
    if (popupActive) {
      if (KeyInput.anyKeyPressed())
      {
        popupActive = false;
      }
      return;
    }
    
    // Key code 16 jumps to the buy shop in mode 0; the inventory and upgrade screens do the same.
    if (KeyInput.isPressed(16))
    {
      setSubMode((byte)0);
      pushState(11);
      return;
    }

    // The window scrolls up when the cursor passes above the first visible row.
    if (KeyInput.isPressed(1)) {
      if (listIndex > 0) {
        listIndex -= 1;
        if (listIndex < listScroll) {
          listScroll -= 1;
        }
        updateItemDescription();
      }
    }
    
    if (KeyInput.isPressed(2)) {
      if (listIndex < equipListSize - 1) {
        listIndex += 1;
        // Example: with listScroll 0, moving from row 2 to row 3 gives 3 - 0 == 3, so the window
        // shifts to start at row 1.
        if (listIndex - listScroll == 3) {
          listScroll += 1;
        }
        updateItemDescription();
      } 
    }
    
    if (equipSubOpen) {
      // row 0 is "back", the candidates start at row 1
      if (equipHasItem) {
        if (listIndex > 0) {
          // Candidate row i is equipRowsByType[selectedType][i - 1], and field 6 is its id key.
          candidateId = Integer.parseInt(equipRowsByType[selectedType][(listIndex - 1)][6]);
        } else
          candidateId = -1;
        // Recomputed every frame while the list is open; a -1 candidate gives all zeros.
        statDelta = statDelta(equipSelectedId, candidateId);
      } else
      {
        if ((equipListSize > 0) && (listIndex > 0)) {
          candidateId = Integer.parseInt(equipRowsByType[selectedType][(listIndex - 1)][6]);
        } else
          candidateId = -1;
        statDelta = statDelta(equipSelectedId, candidateId);
      }
      
      // Back, and confirm on row 0, both leave the list through initEquipSwitch, which clears
      // equipSubOpen.
      if (KeyInput.isPressed(131072)) {
        statDelta = new short[42];
        initEquipSwitch();
      }
      
      if (KeyInput.isPressed(327680)) {
        if (listIndex == 0) {
          statDelta = new short[42];
          initEquipSwitch();
        }
        else {
          // A refused equip leaves the list open with the level message, and the cursor keeps its
          // place.
          if (!player.equipItem(candidateId)) {
            popupActive = true;
            return;
          }
          equipSelectedId = candidateId;
        }
        
        // After a successful swap the tables are rebuilt, because the worn ids and counts have
        // changed.
        equipSubOpen = false;
        loadLists();
        statDelta = new short[42];
        initEquipSwitch();
      }
      return;
    }

    // In game states 8 and 9, back calls Game.setState(8) instead of returning to the tabs; the
    // upgrade, quest and buy screens follow the same rule.
    if (KeyInput.isPressed(131072)) {
      if (Game.gameState != 9 && Game.gameState != 8) {
        pushState(0);
      } else {
        Game.setState((byte)8);
      }
    }
    
    if (KeyInput.isPressed(327680)) {
      // Opening a slot maps slot rows 0, 1 and 2 to equipment types 1, 2 and 4, and the candidate
      // list starts with the back row.
      equipSubOpen = true;
      switch (listIndex) {
      case 0: 
        selectedType = 1;
        break;
      case 1: 
        selectedType = 2;
        break;
      case 2: 
        selectedType = 4;
        break;
      default:
        break;
      }
      
      // An empty slot starts the preview from nothing; an occupied one uses the worn id from
      // equipRows.
      if (equippedIds[listIndex] < 0) {
        equipHasItem = false;
        equipListSize = (equipRowsByType[selectedType].length + 1);
        equipSelectedId = -1;
      } else {
        equipHasItem = true;
        equipListSize = (equipRowsByType[selectedType].length + 1);
        equipSelectedId = Integer.parseInt(equipRows[listIndex][5]);
      }

      listScroll = 0;
      listIndex = 0;
    }
  }

  /**
   * Draws four hero stats with the preview added: stat 9 plus effect 6, stat 8 plus effect 5, stat
   * 7 plus effect 4, and stat 5 plus effect 2. Example: stat 8 of 12 with effect 5 of -2 draws 10
   * in red.
   */
  public static final void drawEquipSwitch(Graphics g)
  {
    drawPanel(g, 2);
    
    int row = 0;
    
    // Green for a gain, red for a loss, white when unchanged.
    int color = statDelta[6] > 0 ? 65280 : statDelta[6] < 0 ? 16711680 : 16777215;

    UiDraw.drawText(g, Game.heroes[0].stats[9] + statDelta[6] + "", 2, 18, 0, color, -1, 18);
    
    color = statDelta[5] > 0 ? 65280 : statDelta[5] < 0 ? 16711680 : 16777215;

    UiDraw.drawText(g, Game.heroes[0].stats[8] + statDelta[5] + "", 2, 19, 0, color, -1, 19);
    
    color = statDelta[4] > 0 ? 65280 : statDelta[4] < 0 ? 16711680 : 16777215;

    UiDraw.drawText(g, Game.heroes[0].stats[7] + statDelta[4] + "", 2, 20, 0, color, -1, 20);
    
    color = statDelta[2] > 0 ? 65280 : statDelta[2] < 0 ? 16711680 : 16777215;

    UiDraw.drawText(g, Game.heroes[0].stats[5] + statDelta[2] + "", 2, 21, 0, color, -1, 21);

    // In the candidate list, rise and fall markers repeat the sign of each preview value.
    if (equipSubOpen) {
      if (statDelta[6] > 0)
        UiDraw.drawText(g, "升", 2, 38, 0, 65280, -1, 38);
      if (statDelta[6] < 0)
        UiDraw.drawText(g, "降", 2, 38, 0, 16711680, -1, 38);
      if (statDelta[5] > 0)
        UiDraw.drawText(g, "升", 2, 39, 0, 65280, -1, 39);
      if (statDelta[5] < 0)
        UiDraw.drawText(g, "降", 2, 39, 0, 16711680, -1, 39);
      if (statDelta[4] > 0)
        UiDraw.drawText(g, "升", 2, 40, 0, 65280, -1, 40);
      if (statDelta[4] < 0)
        UiDraw.drawText(g, "降", 2, 40, 0, 16711680, -1, 40);
      if (statDelta[2] > 0)
        UiDraw.drawText(g, "升", 2, 41, 0, 65280, -1, 41);
      if (statDelta[2] < 0) {
        UiDraw.drawText(g, "降", 2, 41, 0, 16711680, -1, 41);
      }
      // With no candidates only the back row exists, and it is always highlighted.
      if (equipRowsByType[selectedType].length == 0) {
        row = 0;
        UiDraw.drawHighlight(g, 2, 24, new short[] { 0, 0 });
        
        UiDraw.drawText(g, "返回", 2, 24, 0, 16777215, -1, 24);
        return;
      }
      
      // Three visible rows. Position 0 is the back row and position p shows candidate p - 1; the
      // loop stops after the last candidate.
      for (row = 0; row < 3; row++)
      {
        if (row + listScroll == listIndex) {
          UiDraw.drawHighlight(g, 2, 24 + row, new short[] { 0, 0 });
        }
        
        if (row + listScroll > equipRowsByType[selectedType].length) {
          break;
        }
        
        if (equipHasItem) {
          if (row + listScroll == 0) {
            UiDraw.drawText(g, "返回", 2, 24 + row, 0, 16777215, -1, 24);
          }
          else {
            UiDraw.drawText(g, "装备" + equipRowsByType[selectedType][(row + listScroll - 1)][0], 2, 24 + row, 0, 16777215, -1, 24);
          }
        }
        else if (row + listScroll == 0) {
          UiDraw.drawText(g, "返回", 2, 24 + row, 0, 16777215, -1, 24);
        }
        else
        {
          UiDraw.drawText(g, "装备" + equipRowsByType[selectedType][(row + listScroll - 1)][0], 2, 24 + row, 0, 16777215, -1, 24);
        }
      }

      drawGauge(g, 2, 36, equipListSize, 3, listIndex, 3944224);

      UiDraw.drawText(g, itemDescription, 2, 23, Graphics.TOP | Graphics.HCENTER, 0, -1, 24 + listIndex);
      
      if (popupActive) {
        Dialog.showMessage(g, levelLowMessage, null, null, 16777215, 0);
      }
      return;
    }
    
    // Each slot row shows its label and the worn item's name or the empty marker; the loop stops
    // when the three slots run out.
    for (row = 0; (row < 3) && (equippedIds.length > row + listScroll); row++) {
      if (row + listScroll == listIndex) {
        UiDraw.drawHighlight(g, 2, 24 + row, new short[] { 0, 0 });
      }

      UiDraw.drawText(g, equipRows[(row + listScroll)][1], 2, 29 + row * 3, 0, 16777215, -1, 29);

      UiDraw.drawText(g, slotNames[(row + listScroll)], 2, 27 + row * 3, 0, 16777215, -1, 27);
    }
    
    // The worn item's description is drawn only for an occupied slot.
    if (equippedIds[listIndex] >= 0) {
      UiDraw.drawText(g, equipRows[listIndex][2], 2, 23, 0, 16777215, -1, listIndex);
    }

    UiDraw.drawText(g, itemDescription, 2, 23, Graphics.TOP | Graphics.HCENTER, 0, -1, 24 + listIndex);
    
    drawGauge(g, 2, 36, equipListSize, 3, listIndex, 3944224);
    
    g.setColor(16777215);
    g.drawString("确定", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Sets itemDescription for the highlighted row from the hero's equipment. It leaves a single
   * space on the back row or when the id is not found.
   */
  public static final void updateItemDescription()
  {
    itemDescription = " ";
    if (equipSubOpen) {
      if (listIndex > 0) {
        Item item = (Item)Game.heroes[0].equipment.get(equipRowsByType[selectedType][(listIndex - 1)][6] + "");
        if (item != null) {
          itemDescription = item.getDescription();
        }
        return;
      }
    } else {
      // the third slot shows the item stored at stat index 31
      int slot = listIndex == 2 ? 3 : listIndex;
      // The worn id is looked up by its decimal string, the same key format that loadLists uses.
      Item item = (Item)Game.heroes[0].equipment.get(Game.heroes[0].stats[(28 + slot)] + "");
      if (item != null) {
        itemDescription = item.getDescription();
      }
    }
  }

  /**
   * Opens the inventory on tab 0 with both overlays closed and the cursor at the top, after
   * rebuilding the tables so counts are current.
   */
  public static final void initShop()
  {
    subMenuOpen = (sellPanelOpen = false);
    
    rowScroll = (rowIndex = 0);
    
    shopTab = 0;
    
    loadLists();
    
    selectRows(shopTab);
  }

  /**
   * Overlays are handled first, in the order sell-failure message, sell panel, then use/sell menu.
   * Each returns, so only the top layer sees keys; the bare list handles navigation, tab changes
   * and confirm.
   */
  public static final void updateShop()
  {
    UiDraw.getRect(3, 22);
    
    if (sellFailed) {
      if (KeyInput.anyKeyPressed())
        sellFailed = false;
      return;
    }
    
    if (KeyInput.isPressed(16))
    {
      setSubMode((byte)0);
      pushState(11);
      return;
    }
    
    // Keeps the cursor inside the table after it shrinks; an empty table gives -1, so the
    // row-indexing paths require rowCount > 0.
    if (rowIndex > rowCount - 1) {
      rowIndex = (rowCount - 1);
    }
    
    if (sellPanelOpen)
    {
      // Quantity wraps: with a count of 5, decreasing from 1 gives 5 and increasing from 5 gives
      // 1.
      if (KeyInput.isPressed(4)) {
        if (quantity > 1) {
          quantity -= 1;
        } else {
          quantity = Integer.parseInt(currentRows[rowIndex][3]);
        }
      }
      
      if (KeyInput.isPressed(8)) {
        if (quantity < Integer.parseInt(currentRows[rowIndex][3])) {
          quantity += 1;
        } else {
          quantity = 1;
        }
      }
      
      if (KeyInput.isPressed(327680)) {
        // Tab 1 lists equipment and removes it with removeEquip; the other tabs discard items.
        switch (shopTab) {
        case 1: 
          player.removeEquip(Integer.parseInt(currentRows[rowIndex][6]), quantity);
          break;
        default: 
          player.discardItem(Integer.parseInt(currentRows[rowIndex][6]), quantity);
          break;
        }

        // The rebuild resets the cursor, so the position is saved and clamped again afterwards.
        int savedIndex = rowIndex;
        
        // items sell for half their price
        player.stats[13] += quantity * Integer.parseInt(currentRows[rowIndex][4]) / 2;
        
        // The payment above reads price from the old row, so it must come before the tables are
        // replaced. Example: 3 units at price 25 pay 75 / 2 = 37, rounded down.
        loadLists();
        
        selectRows(shopTab);
        
        sellPanelOpen = false;
        
        rowIndex = savedIndex;
        
        if (rowIndex > rowCount - 1) {
          rowIndex = (rowCount - 1);
        }
      }
      if (KeyInput.isPressed(131072)) {
        sellPanelOpen = false;
      }
      return;
    }
    
    if (subMenuOpen)
    {
      if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
        // Either key toggles between the two options.
        subMenuIndex = subMenuIndex == 0 ? 1 : 0;
      }
      if (KeyInput.isPressed(327680)) {
        switch (subMenuIndex) {
        case 0: 
          int savedIndex = rowIndex;
          
          // Use goes through the hero's items table, keyed by the row's field 6.
          int itemId = Integer.parseInt(currentRows[rowIndex][6]);
          Item item = (Item)Game.heroes[0].items.get(String.valueOf(itemId));
          // Only a successful use of the item with exactly this name triggers the map change
          // below.
          boolean returnToTown = (player.useItemObject(item)) && (item.getName().equals("回城卷轴"));
          
          loadLists();
          
          selectRows(shopTab);
          
          subMenuOpen = false;
          
          rowIndex = savedIndex;
          
          if (rowIndex > rowCount - 1) {
            rowIndex = (rowCount - 1);
          }
          
          // Cuts the menu stack back to the tabs and moves to map 1 at the given position.
          if (returnToTown) {
            pushState(0);
            Game.changeMap(1, 80, 704, 1, false);
          }
          
          break;
        case 1: 
          subMenuOpen = false;
          sellPanelOpen = true;
          quantity = 1;
          break;
        default:
          break;
        }
      }
      
      if (KeyInput.isPressed(131072)) {
        subMenuOpen = false;
      }
      return;
    }
    
    if (KeyInput.isPressed(1)) {
      if (rowIndex > 0) {
        rowIndex -= 1;
        if (rowIndex < rowScroll) {
          rowScroll -= 1;
        }
      }
    }
    
    if (KeyInput.isPressed(2)) {
      // Window of four rows: the scroll moves when the cursor reaches the fifth row from the top.
      if (rowIndex < rowCount - 1) {
        rowIndex += 1;
        if (rowIndex - rowScroll == 4) {
          rowScroll += 1;
        }
      }
    }
    
    // Key codes 4 and 8 cycle tabs 0, 1 and 2 and reset the cursor; tab 3 is never reached this
    // way.
    if (KeyInput.isPressed(4)) {
      if (shopTab > 0) {
        shopTab -= 1;
      } else {
        shopTab = 2;
      }
      selectRows(shopTab);
      
      rowScroll = 0;rowIndex = 0;
    }
    
    if (KeyInput.isPressed(8)) {
      if (shopTab < 2) {
        shopTab += 1;
      } else {
        shopTab = 0;
      }
      selectRows(shopTab);
      
      rowScroll = 0;rowIndex = 0;
    }
    
    // Confirm needs a non-empty table. Tab 0 opens the use/sell menu, while tabs 1 and 2 go
    // straight to selling, refused with a message when the price is not positive.
    if (KeyInput.isPressed(327680) && 
      (rowCount > 0)) {
      switch (shopTab) {
      case 0: 
        subMenuOpen = true;
        subMenuIndex = 0;
        break;
      case 1: 
      {
        Item item = (Item)Game.heroes[0].equipment.get(currentRows[rowIndex][6]);
        if (item.getPrice() > 0) {
          sellPanelOpen = true;
          quantity = 1;
          break;
        }
        sellFailed = true;
        return;
      }
      case 2: 
      case 3: 
      {
        Item item = (Item)Game.heroes[0].items.get(currentRows[rowIndex][6]);
        if (item.getPrice() > 0) {
          sellPanelOpen = true;
          quantity = 1;
          break;
        }
        sellFailed = true;
        return;
      }
      default:
        break;
      }
    }
    if (KeyInput.isPressed(131072)) {
      pushState(0);
    }
  }

  /**
   * Swaps the active tab's highlight frames in for this draw only, then restores -1 so the panel's
   * stored frames stay neutral.
   */
  public static final void drawShop(Graphics g)
  {
    int tabElement = 4 + shopTab;
    UiDraw.setFrame(3, tabElement, UiDraw.getHighlightFrame(3, tabElement));
    UiDraw.setFrameAlt(3, tabElement, UiDraw.getHighlightFrameAlt(3, tabElement));
    drawPanel(g, 3);
    UiDraw.setFrame(3, tabElement, (short)-1);
    UiDraw.setFrameAlt(3, tabElement, (short)-1);
    // Each of up to four rows shows the name and the displayed count; the description and gauge
    // follow the cursor.
    for (int row = 0; row < 4; row++) {
      if (rowCount <= row + rowScroll) break;
      if (row + rowScroll == rowIndex) {
        UiDraw.drawHighlight(g, 3, 22 + row, new short[] { 0, 0 });
      }
      UiDraw.drawText(g, currentRows[(row + rowScroll)][0], 3, 27 + row * 3, 0, 16777215, -1, 27);
      UiDraw.drawText(g, currentRows[(row + rowScroll)][3], 3, 28 + row * 3, 0, 16777215, -1, 28);
    }
    
    if (rowCount > 0) {
      UiDraw.drawText(g, currentRows[rowIndex][1], 3, 18, Graphics.TOP | Graphics.HCENTER, 0, -1, rowIndex);
      drawGauge(g, 3, 39, rowCount, 4, rowIndex, 3944224);
    }
    
    // The use/sell menu uses the same swap-then-restore for its highlighted option.
    if (subMenuOpen) {
      int optionElement = 2 + subMenuIndex;
      
      UiDraw.setFrame(9, optionElement, UiDraw.getHighlightFrame(9, optionElement));
      UiDraw.setFrameAlt(9, optionElement, UiDraw.getHighlightFrameAlt(9, optionElement));
      drawPanel(g, 9);
      UiDraw.setFrame(9, optionElement, (short)-1);
      UiDraw.setFrameAlt(9, optionElement, (short)-1);
    }
    
    if (sellPanelOpen) {
      drawPanel(g, 12);
      UiDraw.drawText(g, "出售", 12, 6, Graphics.TOP | Graphics.HCENTER, 0, -1, 6);
      UiDraw.drawText(g, quantity + "", 12, 4, Graphics.TOP | Graphics.HCENTER, 0, -1, 4);
      // Proceeds use the same half-price integer math as the sale itself.
      UiDraw.drawText(g, quantity * Integer.parseInt(currentRows[rowIndex][4]) / 2 + "", 12, 5, Graphics.TOP | Graphics.HCENTER, 0, -1, 5);
    }

    if (sellFailed) {
      Dialog.showMessage(g, sellFailMessage, null, null, 16777215, 0);
    }
    
    g.setColor(16777215);
    g.drawString("确定", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Points currentRows at one table: tab 0 uses item type 0, tab 1 all equipment, tab 2 item type
   * 4, tab 3 item type 1. Any other tab keeps the previous table. The cursor is reset, and callers
   * that keep their position restore it afterwards.
   */
  public static final void selectRows(int tab)
  {
    switch (tab) {
    case 0: 
      currentRows = itemRowsByType[0];
      break;
    case 1: 
      currentRows = allEquipRows;
      break;
    case 2: 
      currentRows = itemRowsByType[4];
      break;
    case 3: 
      currentRows = itemRowsByType[1];
    }
    
    rowCount = currentRows.length;

    rowIndex = 0;
  }

  /**
   * Loads the scroll icon strip and clears the blocking flags before checkUpgrade recomputes them.
   */
  public static final void initUpgrade()
  {
    scrollImage = Dialog.loadImage("ls", false);
    
    if (shopItems == null) {
      return;
    }
    
    scrollShort = false;
    maxLevelReached = false;
    upgradeBusy = false;
    
    checkUpgrade();
  }

  /**
   * Message flags are modal and checked in a fixed order, and any key clears each one. Dismissing
   * the success message also re-runs checkUpgrade, so the next tier's requirements show.
   */
  public static final void updateUpgrade()
  {
    if (upgradeDone) {
      if (KeyInput.anyKeyPressed()) {
        checkUpgrade();
        upgradeDone = false;
      }
      return;
    }
    
    if (scrollMessageShown) {
      if (KeyInput.anyKeyPressed()) {
        scrollMessageShown = false;
      }
      return;
    }
    
    if (maxMessageShown) {
      if (KeyInput.anyKeyPressed())
        maxMessageShown = false;
      return;
    }
    
    if (confirmPending) {
      if (KeyInput.anyKeyPressed()) {
        confirmPending = false;
        checkUpgrade();
      }
      return;
    }
    
    if (levelLow) {
      if (KeyInput.anyKeyPressed())
        levelLow = false;
      return;
    }
    
    if (KeyInput.isPressed(16))
    {
      setSubMode((byte)0);
      pushState(11);
      return;
    }

    if (KeyInput.isPressed(131072)) {
      if (Game.gameState != 9 && Game.gameState != 8) {
        if (Game.returnToGame) {
          Game.setState((byte)4);
          Game.returnToGame = false;
        } else
          pushState(0);
      } else {
        Game.setState((byte)8);
      }
    }

    // Confirm is refused with a message when checkUpgrade found the weapon at maximum, too few
    // scrolls, or the weapon level not below the hero level.
    if (KeyInput.isPressed(327680)) {
      if (maxLevelReached) {
        maxMessageShown = true;
        return;
      }
      if (scrollShort) {
        scrollMessageShown = true;
        return;
      }
      if (levelShort) {
        levelLow = true;
        return;
      }
      
      // The success message is raised before the tier logic and stays until any key.
      upgradeBusy = true;
      upgradeDone = true;
      confirmPending = false;
      
      // each tier of ten levels consumes its own scroll kind and adds more attack
      if (Game.heroes[0].stats[32] <= 39) {
        // Example: at weapon level 15, two of item 4106 are discarded, stat 8 gains 4, and the
        // level becomes 16.
        if (Game.heroes[0].stats[32] < 10) {
          Game.heroes[0].discardItem(4105, 1);
          Game.heroes[0].stats[8] += 3;
        } else if (Game.heroes[0].stats[32] < 20) {
          Game.heroes[0].discardItem(4106, 2);
          Game.heroes[0].stats[8] += 4;
        } else if (Game.heroes[0].stats[32] < 30) {
          Game.heroes[0].discardItem(4107, 3);
          Game.heroes[0].stats[8] += 5;
        } else if (Game.heroes[0].stats[32] < 40) {
          Game.heroes[0].discardItem(4108, 4);
          Game.heroes[0].stats[8] += 6;
        }

        Game.heroes[0].stats[32] += 1;
      }

      if (upgradeBusy) {
        upgradeDone = true;
        return;
      }
      confirmPending = true;
      
      return;
    }
    
    // Without a confirm, the requirements are re-evaluated every frame, so scroll counts changed
    // elsewhere are picked up.
    checkUpgrade();
  }

  /**
   * Shows the weapon level (MAX at 40), the scrolls needed and held for the current tier, and the
   * total attack bonus so far; at level 40 no tier block is drawn.
   */
  public static final void drawUpgradeInfo(Graphics g)
  {
    drawPanel(g, 4);
    String levelText;
    if (Game.heroes[0].stats[32] == 40) {
      levelText = "MAX";
    } else {
      levelText = "" + Game.heroes[0].stats[32];
    }
    g.drawString("由龙剑" + levelText + "级", 120, 105, Graphics.TOP | Graphics.HCENTER);
    if (Game.heroes[0].stats[32] < 10) {
      g.drawString("需要1级卷轴1个", 120, 150, Graphics.TOP | Graphics.HCENTER);
      g.drawString("现有" + scrollCount + "个", 120, 170, Graphics.TOP | Graphics.HCENTER);
      // The bonus formulas add up the per-level gains of updateUpgrade: 3 per level up to 10, then
      // 4, 5 and 6. Example: level 23 shows 70 + 3 * 5 = 85.
      g.drawString("攻击力+" + Game.heroes[0].stats[32] * 3, 120, 210, Graphics.TOP | Graphics.HCENTER);
      
      // Each tier draws a different 21 by 21 region of the scroll strip near the top of the panel.
      g.drawRegion(scrollImage, 46, 0, 21, 21, 0, 119, 86, Graphics.VCENTER | Graphics.HCENTER);
    } else if (Game.heroes[0].stats[32] < 20) {
      g.drawString("需要2级卷轴2个", 120, 150, Graphics.TOP | Graphics.HCENTER);
      g.drawString("现有" + scrollCount + "个", 120, 170, Graphics.TOP | Graphics.HCENTER);
      g.drawString("攻击力+" + (30 + (Game.heroes[0].stats[32] - 10) * 4), 120, 210, Graphics.TOP | Graphics.HCENTER);
      
      g.drawRegion(scrollImage, 23, 0, 21, 21, 0, 119, 86, Graphics.VCENTER | Graphics.HCENTER);
    } else if (Game.heroes[0].stats[32] < 30) {
      g.drawString("需要3级卷轴3个", 120, 150, Graphics.TOP | Graphics.HCENTER);
      g.drawString("现有" + scrollCount + "个", 120, 170, Graphics.TOP | Graphics.HCENTER);
      g.drawString("攻击力+" + (70 + (Game.heroes[0].stats[32] - 20) * 5), 120, 210, Graphics.TOP | Graphics.HCENTER);
      
      g.drawRegion(scrollImage, 69, 0, 21, 21, 0, 119, 86, Graphics.VCENTER | Graphics.HCENTER);
    } else if (Game.heroes[0].stats[32] < 40) {
      g.drawString("需要4级卷轴4个", 120, 150, Graphics.TOP | Graphics.HCENTER);
      g.drawString("现有" + scrollCount + "个", 120, 170, Graphics.TOP | Graphics.HCENTER);
      g.drawString("攻击力+" + (120 + (Game.heroes[0].stats[32] - 30) * 6), 120, 210, Graphics.TOP | Graphics.HCENTER);
      
      g.drawRegion(scrollImage, 92, 0, 21, 21, 0, 119, 86, Graphics.VCENTER | Graphics.HCENTER);
    }

    if (scrollMessageShown) {
      Dialog.showMessage(g, scrollShortMessage, null, null, 16777215, 0);
    }

    if (upgradeDone) {
      Dialog.showMessage(g, successMessage, null, null, 16777215, 0);
    }
    
    if (maxMessageShown) {
      Dialog.showMessage(g, maxLevelMessage, null, null, 16777215, 0);
    }
    
    if (confirmPending) {
      Dialog.showMessage(g, upgradeFailMessage, "确定", "取消", 16777215, 0);
    }
    
    if (levelLow) {
      Dialog.showMessage(g, "人物等级不足，无法强化！", null, null, 16777215, 0);
    }
    
    g.setColor(16777215);
    g.drawString("升级", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Recomputes the upgrade preconditions from weapon level (stat 32) and hero level (stat 0).
   * Example: weapon level 12 needs 2 scrolls counted by getItemCount(1), so holding 1 sets
   * scrollShort.
   */
  public static final void checkUpgrade()
  {
    // Equal levels already block, so the weapon must stay below the hero's level.
    levelShort = Game.heroes[0].stats[32] >= Game.heroes[0].stats[0];
    
    // At 40 it returns early, leaving scrollShort and the counts unchanged; only initUpgrade
    // clears maxLevelReached.
    if (Game.heroes[0].stats[32] == 40) {
      maxLevelReached = true;
      return;
    }
    
    if (Game.heroes[0].stats[32] < 10) {
      requiredScrolls = 1;
      scrollCount = Game.heroes[0].getItemCount(0);
    } else if (Game.heroes[0].stats[32] < 20) {
      requiredScrolls = 2;
      scrollCount = Game.heroes[0].getItemCount(1);
    } else if (Game.heroes[0].stats[32] < 30) {
      requiredScrolls = 3;
      scrollCount = Game.heroes[0].getItemCount(2);
    } else if (Game.heroes[0].stats[32] < 40) {
      requiredScrolls = 4;
      scrollCount = Game.heroes[0].getItemCount(3);
    }
    if (requiredScrolls > scrollCount) {
      scrollShort = true;
      return;
    }
    
    scrollShort = false;
  }
  
  /**
   * Back returns to the tabs, or calls Game.setState(8) in game states 8 and 9.
   */
  public static final void updateQuest()
  {
    if (KeyInput.isPressed(131072))
    {
      if (Game.gameState == 9 || Game.gameState == 8) {
        Game.setState((byte)8);
        return;
      }
      pushState(0);
    }
  }

  /**
   * Quest texts come in pairs: entry 2n is the title, drawn on one line, and entry 2n + 1 is the
   * body, wrapped into a box. Example: questIndex 3 uses entries 6 and 7.
   */
  public static final void drawQuest(Graphics g)
  {
    drawPanel(g, 6);
    
    g.setColor(1193046);
    g.drawString("主线任务：", 55, 85, Graphics.TOP | Graphics.LEFT);

    g.drawString(Game.questTexts[(Game.questIndex << 1)], 55, 120, Graphics.TOP | Graphics.LEFT);

    Dialog.drawWrapped(g, Game.questTexts[((Game.questIndex << 1) + 1)], 55, 190, 125, 50);

    g.setColor(16777215);
    
    g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * The mode is read by the next loadBuyList, so it must be set before pushState(11) for the shop
   * to list the right stock.
   */
  public static final void setSubMode(byte mode)
  {
    shopMode = mode;
  }

  /**
   * Clears both result messages and the purchase panel, then starts on tab 0 at the top before
   * loading stock.
   */
  public static final void initBuyShop()
  {
    buyNoMoney = false;
    buySucceeded = false;
    buyCost = 0;
    buyQuantity = 0;
    buyPanelOpen = false;
    
    buyTab = 0;
    buyIndex = 0;
    buyScroll = 0;
    loadBuyList();
  }

  /**
   * Result messages block input until any key, then the quantity panel takes over, then the list.
   * Quantity stays at 1 or more and has no upper bound here; the money check happens on confirm.
   */
  public static final void updateBuyShop()
  {
    if (buySucceeded) {
      if (KeyInput.anyKeyPressed())
        buySucceeded = false;
      return;
    }
    
    if (buyNoMoney) {
      if (KeyInput.anyKeyPressed())
        buyNoMoney = false;
      return;
    }
    
    if (buyPanelOpen) {
      if (KeyInput.isPressed(4))
      {
        if (buyQuantity > 1) {
          buyQuantity -= 1;
        }
      }
      
      if (KeyInput.isPressed(8)) {
        buyQuantity += 1;
      }
      // Integer percentage math. Example: price 50, quantity 3 and rate 80 give 50 * 3 * 80 / 100
      // = 120.
      buyCost = (Integer.parseInt(buyRows[buyIndex][4]) * buyQuantity * priceRate / 100);
      if (KeyInput.isPressed(327680)) {
        buyPanelOpen = false;
        // Gold in stat 13 must cover the cost; otherwise nothing is added or deducted.
        if (buyCost > player.stats[13]) {
          buyNoMoney = true;
        } else {
          buySucceeded = true;
          player.stats[13] -= buyCost;
          // Each unit is added with its own call.
          switch (buyTab) {
          case 0: 
            for (int i = 0; i < buyQuantity; i++) {
              player.addEquip(buyItems[buyIndex]);
            }
            break;
          case 1: 
            for (int i = 0; i < buyQuantity; i++) {
              player.addItem(buyItems[buyIndex]);
            }
            break;
          }
        }
      }
      // Back cancels the panel and clears quantity and cost.
      if (KeyInput.isPressed(131072)) {
        buyPanelOpen = false;
        
        buyQuantity = 0;
        buyCost = 0;
      }
      return;
    }
    
    // Key code 4 or 8 flips between the two tabs and reloads the stock from the top.
    if ((KeyInput.isPressed(4)) || (KeyInput.isPressed(8))) {
      buyTab = (buyTab == 0 ? 1 : 0);
      loadBuyList();
      buyScroll = 0;
      buyIndex = 0;
    }
    
    if (KeyInput.isPressed(1)) {
      if (buyIndex > 0) {
        buyIndex -= 1;
        if (buyIndex < buyScroll) {
          buyScroll -= 1;
        }
      }
    }
    
    if (KeyInput.isPressed(2)) {
      if (buyIndex < buyCount - 1) {
        buyIndex += 1;
        // The scroll moves when the cursor is buyPageSize rows below the window top.
        if (buyIndex - buyScroll == buyPageSize) {
          buyScroll += 1;
        }
      }
    }
    
    // Only mode 0 supports purchases; other modes only allow leaving, to state 10.
    if (shopMode == 0)
    {
      if (KeyInput.isPressed(131072)) {
        if (Game.gameState != 9 && Game.gameState != 8) {
          // With Game.returnToGame set, back clears the discount and returns to game state 4.
          if (Game.returnToGame) {
            if (Game.discountActive) Game.discountActive = false;
            Game.setState((byte)4);
            Game.returnToGame = false;
          }
          else {
            pushState(0);
          }
        } else {
          Game.setState((byte)8);
        }
      }
      if (KeyInput.isPressed(327680)) {
        buyQuantity = 1;
        buyPanelOpen = true;
        return;
      }
    }
    else if (KeyInput.isPressed(131072)) {
      // State 10 runs initBuyShop on entry but has no update or draw.
      pushState(10);
    }
  }

  /**
   * Draws the stock rows with their icons, prices and the gold total, then any open panel or
   * message on top.
   */
  public static final void drawBuyShop(Graphics g)
  {
    Game.drawBackground(g, 0);
    drawPanel(g, 11);
    
    UiDraw.drawHighlight(g, 11, buyTab + 10, null);
    
    switch (buyTab) {
    case 0: 
      g.drawImage(Game.equipTabImage, 57, 76, 0);
      break;
    case 1: 
      g.drawImage(Game.itemTabImage, 95, 76, 0);
      break;
    }
    
    UiDraw.drawText(g, player.stats[13] + "", 11, 28, Graphics.TOP | Graphics.HCENTER, 16777215, -1, 28);

    for (int row = 0; row < buyPageSize; row++) {
      if (buyCount <= row + buyScroll) break;
      if (row + buyScroll == buyIndex) {
        UiDraw.drawHighlight(g, 11, 23 + row, new short[] { 0, 0 });
      }
      UiDraw.drawText(g, buyRows[(row + buyScroll)][0], 11, 31 + row * 2, 0, 16777215, -1, 37);
      
      int icon = Integer.parseInt(buyRows[(row + buyScroll)][5]);
      // The icon value is used as the cursor animation, so the cursor moves once per row and ends
      // on the last visible one.
      showCursorAt(11, 30 + row * 2, icon);

      // Prices are hidden in mode 1. The list shows the list price unless the discount is on,
      // while buyCost always applies priceRate.
      if (shopMode != 1) {
        if (!Game.discountActive) {
          UiDraw.drawText(g, buyRows[(row + buyScroll)][4], 11, 40 + row, 0, 16777215, -1, 40);
        }
        else {
          String price = Integer.parseInt(buyRows[(row + buyScroll)][4]) * priceRate / 100 + "";
          UiDraw.drawText(g, price, 11, 40 + row, 0, 16777215, -1, 40);
        }
      }
    }
    
    // The description and gauge are drawn only when stock exists, because buyIndex indexes
    // buyRows.
    if (buyCount > 0) {
      UiDraw.drawText(g, buyRows[buyIndex][1], 11, 19, Graphics.TOP | Graphics.HCENTER, 0, -1, buyIndex);
      
      drawGauge(g, 11, 29, buyCount, buyPageSize, buyIndex, 3944224);
    }

    if (buyPanelOpen) {
      if (shopMode == 0) {
        drawPanel(g, 12);
        UiDraw.drawText(g, buyRows[buyIndex][0], 12, 6, Graphics.TOP | Graphics.HCENTER, 0, -1, 6);
        UiDraw.drawText(g, buyQuantity + "", 12, 4, Graphics.TOP | Graphics.HCENTER, 0, -1, 4);
        UiDraw.drawText(g, buyCost + "", 12, 5, Graphics.TOP | Graphics.HCENTER, 0, -1, 5);
      } else {
        System.out.println("短代商店");
      }
    }

    if (buySucceeded)
    {
      drawPanel(g, 8);
      
      UiDraw.drawText(g, buyMessages[0], 8, 2, Graphics.TOP | Graphics.HCENTER, 1193046, -1, buyMessageLine);
    }

    if (buyNoMoney) {
      Dialog.showMessage(g, "金钱不足", null, null, 16777215, -1);
    }
    
    g.setColor(16777215);
    
    // The soft-key labels are hidden while the no-money message is shown.
    if (!buyNoMoney) {
      g.drawString("确定", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  /**
   * Fetches stock for the current mode and tab, sets the price rate, and builds rows in the same
   * eleven-field layout as loadLists, with field 6 taken from the item id.
   */
  public static final void loadBuyList()
  {
    buyItems = Item.listForShop(shopMode, (byte)buyTab);
    
    priceRate = Item.getPriceRate(shopMode);
    // The discount overrides the mode's own rate.
    if (Game.discountActive) priceRate = 80;
    buyCount = buyItems.length;
    
    Vector rows = new Vector();
    
    for (int i = 0; i < buyItems.length; i++) {
      Item item = buyItems[i];

      Vector row = new Vector();

      row.addElement(item.getName());
      row.addElement(item.getDescription());
      row.addElement(item.getInfo());
      row.addElement(String.valueOf(item.counts[2]));
      row.addElement(String.valueOf(item.getPrice()));
      row.addElement(String.valueOf(item.getIcon()));
      row.addElement(String.valueOf(item.getId()));
      row.addElement(String.valueOf(item.getLevel()));
      row.addElement(String.valueOf(item.getType()));
      row.addElement(String.valueOf(item.getAttribute(2)));
      row.addElement(String.valueOf(item.counts[2]));

      rows.addElement(row);
    }

    buyRows = toRowArray(rows);
  }
}
