/*
 * Runs the game's screen flow on a 320x240 full-screen MIDP canvas. A byte state picks what
 * paint() draws and how keyPressed() and pointerPressed() react, and setState() moves between
 * screens while resetting the shared counters. Most drawing goes through Draw calls that queue
 * sprites, which flushSprites() sorts by depth and draws at the end of each paint. The static
 * field frame serves as each screen's animation tick and, on the help, fight menu and mode select
 * screens, as the page or cursor. Touches are hit-tested against button rectangles and turned into
 * the same key codes, while a bit mask tracks held keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主画布类
 * 处理游戏渲染、输入响应、状态管理等核心功能
 */
public final class GameCanvas extends Canvas {
    public static final int SCREEN_WIDTH = 320;
    public static final int SCREEN_HEIGHT = 240;
    /**
     * Font.getFont(face, style, size) with the system face and plain style, where size 8 is
     * SIZE_SMALL, 0 is SIZE_MEDIUM and 16 is SIZE_LARGE; paint() sets FONT_SMALL at the start of
     * every frame.
     */
    protected static final Font FONT_SMALL = Font.getFont(0, 0, 8);
    protected static final Font FONT_MEDIUM = Font.getFont(0, 0, 0);
    protected static final Font FONT_LARGE = Font.getFont(0, 0, 16);
    /**
     * Negative codes compared against keyPressed's keyCode and mapped to mask bits in keyToMask;
     * KEY_RIGHT and KEY_RIGHT_ALT share -4, so either name matches the same press.
     */
    public static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7, KEY_FIRE = -5, KEY_RIGHT_ALT = -4;
    /**
     * These values equal the character codes of lowercase letters, except KEY_HASH, which is '#'.
     * keyPressed treats T, B, F, H and G as alternates for up, down, left, right and fire.
     */
    public static final byte KEY_M = 109, KEY_R = 114, KEY_T = 116, KEY_Y = 121, KEY_F = 102, KEY_G = 103, KEY_H = 104, KEY_V = 118, KEY_B = 98, KEY_N = 110, KEY_STAR = 117, KEY_POUND = 106, KEY_HASH = 35;
    // 游戏状态定义
    protected static final byte STATE_SOUND_PROMPT = -4, STATE_LOGO = -3, STATE_SPLASH_1 = -2, STATE_SPLASH_2 = -1, STATE_PRESS_ANY_KEY = 0, STATE_TITLE = 1, STATE_MAIN_MENU = 2, STATE_STATS = 3, STATE_DIFFICULTY = 4, STATE_HELP = 5, STATE_GAME = 7, STATE_PAUSE = 9, STATE_FIGHTER_SELECT = 12, STATE_VERSUS = 13, STATE_DIALOG = 14, STATE_ABOUT = 15, STATE_FIGHT_MENU = 16, STATE_EXTRA = 19, STATE_FADE_OPEN = 20, STATE_FADE_CLOSE = 21, STATE_HIDDEN = 24, STATE_MATCH_WON = 25, STATE_MATCH_LOST = 26, STATE_MODE_SELECT = 27, STATE_PROGRESS = 28, STATE_SHOWCASE = 29, STATE_INTRO = 30;

    /**
     * state selects the branch in paint(), keyPressed() and pointerPressed(). prevState is the
     * screen left by the last setState() call, and it is where the help, difficulty, dialog and
     * exit screens return.
     */
    static byte state = GameCanvas.STATE_LOGO, prevState = GameCanvas.STATE_SOUND_PROMPT;
    /**
     * Counter zeroed by setState(). Animated screens advance it once per paint, the help screen
     * uses it as the page index, and the fight menu and mode select use it as the highlighted row,
     * so a value left by one screen means nothing in the next.
     */
    static int frame = 0;
    static byte lastKey;
    /**
     * Set by assignPlayer() to a value from 0 to 4.
     */
    static int randomPick = 0;
    /**
     * Play mode. Mode select sets 1 for its first row, 0 for its second and 2 for its third. In
     * mode 0 the map picks the challenger and the opponent comes from order; in 1 and 2 both
     * fighters are picked on the map.
     */
    static byte mode = 0;
    GameCore game;
    SmsSender smsSender;
    /**
     * Set by the constructor to the canvas being built, giving static code a way to reach it.
     */
    static GameCanvas instance;
    static int introTick;
    static boolean resumeFlag;
    /**
     * moving is true while the main menu carousel animates toward selected. moveStep counts its
     * steps, and moveDir is +1 or -1 for the scroll direction. selIndex is the entry drawn at rest
     * and only catches up with selected when the animation ends.
     */
    boolean moving;
    static int moveStep = 0, selected;
    int moveDir;
    int selIndex;
    String[] digitLabels = {"0", "1", "2", "4", "5", "6", "7"};
    /**
     * cursor is the highlighted fighter, 0 to 4, on the map. cursorTick counts the three paints of
     * the portrait slide-in, and animFrame cycles the four frames of the highlight animation.
     */
    static int cursor, cursorTick = 0, animFrame = 0;
    /**
     * For each fighter slot, the x and y of its tile on the map; offsetTable holds where the bands
     * of image 16 go for the highlighted slot. Both are indexed by cursor and by the picks, so
     * they need an entry for each of the five fighters.
     */
    short[][] positionTable = {{3, 7}, {14, 39}, {25, 72}, {36, 105}, {47, 139}};
    short[][] offsetTable = {{0, 5}, {0, 38}, {0, 71}, {0, 104}, {0, 137}};
    /**
     * leftPick and rightPick are -1 until a fighter is picked in modes 1 and 2, and pickTimer
     * counts down the paints between the second pick and the VS screen. fadeTimer is the tick of
     * drawScrollingImage and is zeroed when the map cursor moves.
     */
    static int pickTimer, leftPick, rightPick, fadeTimer;
    static final int MAX_CHOICES = 2;
    /**
     * Instance offsets used by the intro and press-any-key layouts; the methods there also take
     * offsetX and offsetY parameters, which carry the background scroll.
     */
    int offsetX = 32;
    int offsetY = 50;
    /**
     * Six values drawn by drawStats in the order of its labels, so the array must keep at least
     * six entries.
     */
    public static int[] scores = new int[6];
    /**
     * Reset to 1 by every setState(); the difficulty screen only changes difficulty while it is 1.
     */
    static int menuPhase = 1;
    /**
     * Shown eight per page by drawHelp: 30 lines give pages of 8, 8, 8 and 6.
     */
    static final String[] helpLines = {
            "怎么才能让别人", "信服自己是武林", "至尊呢？没错！就",
            "是“超级街头霸主”", "的格斗！让人热血", "沸腾的方式！用最",
            "直接的招式打倒他，", "因为这里是", "“拳王”诞生", "的地方！",
            "操作说明", "左软键:", "确定/中途菜单", "右软键:返回/暂停",
            "方向键左: 左移", "方向键右: 右移",
            "双击可快速移动", "方向键上/数字键2:跳跃", "数字键1/数字键3:左跳/右跳",
            "数字键5:攻击", "数字键7:技能1", "数字键9:技能2",
            "数字键0:暴气", "数字键8为超必杀", "当必杀豆大于一颗",
            "施放超必杀时", "扣除两颗必杀豆", "",
            "擂台模式玩家可自", "由选择对手"
    };
    final int maxStep = 8;
    /**
     * Recomputed on each help paint; keyPressed reads the value from the last paint to bound page
     * turns.
     */
    private int helpPages;
    private static final String[] aboutLines = {"示例游戏代理发行", "客服电话：", "000-00000000", "客服邮箱：", "service@publisher.example", "开发:示例工作室"};
    static byte teacherStep;
    /**
     * order is the opponent sequence from shuffleOrder, and orderPos is the next index
     * assignPlayer reads. choices holds the two fighter indices for the VS screen and the dialogs,
     * the left fighter first.
     */
    byte[] order;
    int orderPos;
    byte[] choices;
    byte lastChoice = 0;
    static int dialogIdx;
    /**
     * One row per fighter, indexed by the values in choices. On the VS screen the first fighter
     * speaks column 0 and the second fighter speaks column 1; columns 2 and 3 are the first
     * fighter's lines after a match.
     */
    static String[][] dialogLines = {{"佛山黄飞鸿前来赐教!", "胜者为王，败者为寇接招吧!", "承让,承让!", "看来还是我技不如人!"}, {"丐帮帮主苏乞儿前来赐教!", "忍字最后一句，忍无可忍，就无须再忍!", "习武是用来强身健体,不是用来争权夺利的!", "看来我还是学术不精啊!"}, {"西关武馆苏黑虎前来赐教!", "既来之,则安之!", "杀心可息，匡扶正义之心不可息!", "今日一战在下心服口服!"}, {"鹤阳拳隐林前来赐教!", "说自己是英雄不一定有用，是英雄的人自己不会说!", "以德服人,这才是正道!\t", "看来我果真老了……"}, {"洪拳铁桥三梁坤前来赐教!", "在这里让我们来场真正的对决吧！", "武功的高低是指武功修为，而不是杀人的伎俩!", "我会勤学苦练打败你的！"}};
    /**
     * The dialog code uses the literals 8 and 16, which equal LINE_CHARS and LINE_CHARS times
     * DIALOG_MAX_LINES: eight characters per line and two lines per page.
     */
    static final byte LINE_CHARS = 8;
    static final byte DIALOG_MAX_LINES = 2;
    /**
     * dialogText is the whole line being shown. textStart is the first character of the current
     * page, and textEnd is the end of the revealed part, which grows by one per paint up to
     * textStart + 16. textSpeaker picks the portrait and name, and textRight puts them on the
     * right.
     */
    static String dialogText;
    static int textStart, textEnd, textSpeaker;
    static boolean textRight;
    /**
     * Slide-in step of the dialog portrait, from 0 to 3.
     */
    static int portraitIdx = 0;
    public boolean soundOn = false;
    /**
     * Chooses which post-match quote startQuote() opens; a dialog that closes outside the VS
     * screen sets it to 2, which ends the quotes.
     */
    int dialogStage;
    boolean pauseFlag = false;
    /**
     * savedState is the state to restore after the canvas was hidden. hidden stops a second
     * hideNotify() from overwriting it with STATE_HIDDEN.
     */
    byte savedState;
    boolean hidden;
    /**
     * Bit set of held keys, one bit per key from keyToMask; keyPressed sets bits and keyReleased
     * clears them.
     */
    static int keyMask;
    /**
     * Read by the activation screens: 1 shows the success text and lets the right soft key go on
     * to the splash, while 0 shows the error and leads to the retry prompt.
     */
    static int gameFlag = 0;
    protected static final byte STATE_ACTIVATE_PROMPT = 50, STATE_ACTIVATION_RESULT = 51, STATE_RETRY_PROMPT = 52, STATE_EXIT_PROMPT = 70, STATE_MORE_GAMES_PROMPT = 71;
    public static int pointerIndex = -1;
    /**
     * Touch rectangles as {x, y, width, height}, hit-tested with both edges included by inRect.
     * buttonsMain are the four in-game action buttons; buttonsMenu and buttonsTwo stand for the
     * left and right soft keys, and buttonsBack for the right one alone.
     */
    static short[][] buttonsMain = { {113, 210, 23, 19}, {139, 210, 23, 19}, {165, 210, 23, 19}, {191, 210, 23, 19}};
    static short[][] buttonsMenu = { {0, 210, 25, 30}, {290, 210, 25, 30}};
    static short[][] buttonsBack = { {290, 210, 25, 30}};
    static short[][] buttonsTwo = { {0, 210, 25, 30}, {290, 210, 25, 30}};
    static short[][] buttonsSmall = { {40, 265, 50, 30}, {150, 265, 50, 30}};
    static short[][] buttonsSingle = { {198, 210, 23, 19}};

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        // The GameCore is created before the SmsSender, which is built around it, and the saved
        // game is loaded before Menus.init() runs.
        this.game = new GameCore();
        this.smsSender = new SmsSender(this.game);
        this.game.loadGame();
        Menus.init();
    }

    /**
     * 设置游戏状态
     * @param newState 新的游戏状态
     */
    public static void setState(byte newState) {
        // Every screen starts with its counters zeroed; screens that animate by frame rely on this
        // to replay from the start each time they are entered.
        frame = 0;
        // Leaving the hidden state does not overwrite prevState, so a resumed screen still returns
        // where it did before. After setState(prevState), prevState holds the screen just left, so
        // two back steps in a row swap between the same pair of screens.
        if (state != STATE_HIDDEN) {
            prevState = state;
        }
        state = newState;
        cursorTick = 0;
        teacherStep = 0;
        menuPhase = 1;
        introTick = 0;
    }

    /**
     * Places the left label two pixels in from the left edge and the right label two pixels in
     * from the right edge, three pixels above the bottom, both shifted by the given offsets.
     */
    private void drawSoftKeys(String leftText, String rightText, int offsetX, int offsetY, int alpha) {
        Draw.draw((byte) 4, leftText, offsetX + 2, offsetY + SCREEN_HEIGHT - 3, 36, 0xFFFFFF, alpha);
        Draw.draw((byte) 4, rightText, offsetX + SCREEN_WIDTH - 2, offsetY + SCREEN_HEIGHT - 3, 40, 0xFFFFFF, alpha);
    }

    /**
     * Draws one 108x18 label from image 35; label n is the row that starts 18*n pixels down, so
     * slot 10 starts at y 180.
     */
    public void drawMenuLabel(int x, int y, int slotIndex, int alpha) {
        Draw.draw(35, x, y, 0, 18 * slotIndex, 108, 18, 20, (byte) 0, 20);
    }

    private void drawMainMenu(int offsetX, int offsetY, int alpha) {
        Background.drawBackground(3, offsetY + 43, 4, alpha);
        Draw.draw((byte) 1, 0, 0, SCREEN_WIDTH, 43, true, 20, 0, 100);
        // Maps the entries 0 to 4 to label rows in image 35; selIndex and selected index this
        // array, not the image.
        byte[] menuOrder = {0, 10, 2, 3, 4};
        int maxIndex = menuOrder.length - 1;
        int direction = 3;
        int rowSpacing = 15;
        int colSpacing = 30;
        int leftPadding = 8;
        // rowOffset centres the selected label vertically. rowSpacing is the horizontal indent of
        // each neighbour and colSpacing its vertical distance, so the list bends to the right away
        // from the centre.
        int rowOffset = Background.screenHeight / 2 - 9;
        int baseX = offsetX;
        int baseY = offsetY;
        // At rest three labels are drawn: the selected one at the centre and its wrapped
        // neighbours 30 px above and below, indented 15 px.
        if (!this.moving) {
            drawMenuLabel(baseX + leftPadding, baseY + rowOffset, menuOrder[this.selIndex], 0);
            drawMenuLabel(baseX + leftPadding + rowSpacing, baseY + rowOffset - colSpacing, menuOrder[this.selIndex - 1 < 0 ? maxIndex : this.selIndex - 1], 16);
            drawMenuLabel(baseX + leftPadding + rowSpacing, baseY + rowOffset + colSpacing, menuOrder[this.selIndex + 1 > maxIndex ? 0 : this.selIndex + 1], 16);
        } else {
            // While moving, five labels shift by moveStep thirds of the spacing. With moveStep 1,
            // each moves 15*1/3 = 5 px across and 30*1/3 = 10 px vertically, with the sign set by
            // moveDir. The two extra labels are the entries two away, which slide into view.
            drawMenuLabel(baseX + leftPadding + moveStep * rowSpacing / direction, baseY + rowOffset - moveStep * colSpacing / direction * moveDir, menuOrder[this.selIndex], 16);
            drawMenuLabel(baseX + leftPadding + rowSpacing + moveStep * rowSpacing / direction * moveDir, baseY + rowOffset - colSpacing - moveStep * colSpacing / direction * moveDir, menuOrder[this.selIndex - 1 < 0 ? maxIndex : this.selIndex - 1], 16);
            drawMenuLabel(baseX + leftPadding + rowSpacing * 2 + moveStep * rowSpacing / direction * moveDir, baseY + rowOffset - colSpacing * 2 - moveStep * colSpacing / direction * moveDir, menuOrder[this.selIndex - 2 < 0 ? (this.selIndex == 0 ? maxIndex - 1 : maxIndex) : this.selIndex - 2], 16);
            drawMenuLabel(baseX + leftPadding + rowSpacing - moveStep * rowSpacing / direction * moveDir, baseY + rowOffset + colSpacing - moveStep * colSpacing / direction * moveDir, menuOrder[this.selIndex + 1 > maxIndex ? 0 : this.selIndex + 1], 16);
            drawMenuLabel(baseX + leftPadding + rowSpacing - leftPadding + rowSpacing * 2 - moveStep * rowSpacing / direction * moveDir, baseY + rowOffset + colSpacing * 2 - moveStep * colSpacing / direction * moveDir, menuOrder[this.selIndex + 2 > maxIndex ? (this.selIndex + 1 > maxIndex ? 1 : 0) : this.selIndex + 2], 16);
            // moveStep starts at 1, so two animated paints use steps 1 and 2. When it reaches 3
            // the carousel stops and selIndex takes the new selection, and the at-rest layout is
            // drawn from the next paint.
            ++moveStep;
            if (moveStep == direction) {
                this.moving = false;
                this.selIndex = selected;
            }
        }

        ++frame;
    }

    private void drawFightMenu(int offsetX, int offsetY, int alpha) {
        Draw.draw(25, offsetX, offsetY, 20, (byte) 0, alpha);
        byte[] menuItems = {6, 2, 5};
        int rowStart = 35;

        for(int slot = 0; slot < menuItems.length; ++slot) {
            // frame is the highlighted row, which is drawn 30 px further left than the others.
            // Rows sit 33 px apart from y 35.
            int bgOffset = slot == frame ? 0 : 30;
            Draw.draw(36, offsetX + bgOffset + Background.screenWidth, offsetY + rowStart + 33 * slot, 24, (byte) 0, alpha);
            Draw.draw(37, offsetX + bgOffset + Background.screenWidth - 30 + 12, offsetY + rowStart + 33 * slot - 4, 24, (byte) 0, alpha);
            Draw.draw(35, offsetX + bgOffset + Background.screenWidth - 10, offsetY + rowStart + 33 * slot + 4, 0, 18 * menuItems[slot], 108, 18, 24, (byte) 0, alpha);
        }

        this.drawSoftKeys("确定", " ", offsetX, offsetY, alpha);
    }

    private void drawModeSelect(int offsetX, int offsetY, int alpha) {
        Draw.draw(25, offsetX, offsetY, 20, (byte) 0, alpha);
        // Same layout as drawFightMenu but with rows from y 55, using label rows 7, 8 and 9; frame
        // is the highlighted row that keyPressed maps to a mode.
        byte[] menuItems = {7, 8, 9};
        int rowStart = 55;

        for(int slot = 0; slot < menuItems.length; ++slot) {
            int bgOffset = slot == frame ? 0 : 30;
            Draw.draw(36, offsetX + bgOffset + Background.screenWidth, offsetY + rowStart + 33 * slot, 24, (byte) 0, alpha);
            Draw.draw(37, offsetX + bgOffset + Background.screenWidth - 30 + 12, offsetY + rowStart + 33 * slot - 4, 24, (byte) 0, alpha);
            Draw.draw(35, offsetX + bgOffset + Background.screenWidth - 10, offsetY + rowStart + 33 * slot + 4, 0, 18 * menuItems[slot], 108, 18, 24, (byte) 0, alpha);
        }

        this.drawSoftKeys("确定", "返回", offsetX, offsetY, 3000);
    }

    public void fillBackground(int color) {
        // Queues a rectangle covering the whole 320x240 screen in the given colour.
        Draw.draw((byte) 1, 0, 0, 320, 240, true, 20, color, 0);
    }

    private void drawSplash(Graphics g, int splash) {
        switch (splash) {
            case STATE_LOGO:
                // frame is 0 after setState, so the image shows on paints 1 to 9. On the tenth
                // paint a simulated press of '0' runs the keyPressed branch of the current state,
                // which moves on to the next screen.
                ++frame;
                if (frame < 10) {
                    fillBackground(0xFFFFFF);
                    Draw.draw(38, 160, 120, 3, (byte) 0, 20);
                    break;
                }
                keyPressed('0');
                break;
            case STATE_SPLASH_1:
                ++frame;
                if (frame < 10) {
                    fillBackground(0xFFFFFF);
                    Draw.draw(69, 160, 120, 3, (byte) 0, 20);
                    break;
                }
                keyPressed('0');
                break;
            case STATE_SPLASH_2:
                ++frame;
                if (frame < 10) {
                    fillBackground(0xFFFFFF);
                    Draw.draw(70, 160, 120, 3, (byte) 0, 20);
                    break;
                }
                keyPressed('0');
                break;
            default:
                break;
        }

    }

    private void drawMapScene(int offsetX, int offsetY) {
        Draw.draw(25, offsetX, offsetY, 20, (byte) 0, 0);
        Draw.draw(8, offsetX + 2, offsetY + 4 + 20, 20, (byte) 0, 0);
        // Source rectangles in image 16: a 31 px band, a 2 px strip and a second 31 px band. The
        // second band marks the highlighted row, and the strip is drawn just above and below it
        // further down.
        short[][] shadowRegions = {{0, 0, 320, 31}, {0, 31, 320, 2}, {0, 33, 320, 31}};
        Draw.draw(16, offsetX + this.offsetTable[cursor][0], offsetY + this.offsetTable[cursor][1] + 1 + 20, shadowRegions[2], 20, (byte) 0, 1);
        int layerCount = 1;
        int repeatCount = 2;

        for(int layer = 0; layer < layerCount; ++layer) {
            // layerX moves 10 px left per tick and wraps every 240 px, and the two copies 240 px
            // apart keep the band filled. At tickCount 5 it is -50, so the copies start at -50 and
            // 190. baseY is a horizontal position: the scroll x plus layerX.
            int layerX = -((GameMIDlet.tickCount * 10 + 88 * layer) % 240);
            int baseY = this.game.background.scrollX + layerX;
            int layerY = 31 * layer + this.game.background.scrollY;

            for(int i = 0; i < repeatCount; ++i) {
                Draw.draw(16, offsetX + this.offsetTable[cursor][0] + baseY + i * 240, offsetY + this.offsetTable[cursor][1] + 1 + layerY + 20, shadowRegions[0], 20, (byte) 0, 1);
            }
        }

        // Each fighter's tile comes from image 17 at x 43*i; the highlighted tile uses the top row
        // of the sheet and the others use the row 31 px down.
        for(int i = 0; i < 5; ++i) {
            Draw.draw(17, offsetX + this.positionTable[i][0], offsetY + this.positionTable[i][1] + 20, 43 * i, cursor == i ? 0 : 31, 43, 31, 20, (byte) 0, 1);
        }

        short[][] nodeFrames = {{0, 0, 43, 31}, {43, 0, 43, 31}, {86, 0, 43, 31}, {129, 0, 43, 31}};
        // The highlight animation steps to the next of its four frames on every paint.
        Draw.draw(15, offsetX + this.positionTable[cursor][0], offsetY + this.positionTable[cursor][1] + 20, nodeFrames[animFrame], 20, (byte) 0, 1);
        ++animFrame;
        if (animFrame > 3) {
            animFrame = 0;
        }

        Draw.draw(16, offsetX + this.offsetTable[cursor][0], offsetY + this.offsetTable[cursor][1] - 1 + 20, shadowRegions[1], 20, (byte) 0, 1);
        Draw.draw(16, offsetX + this.offsetTable[cursor][0], offsetY + this.offsetTable[cursor][1] + 33 + 20, shadowRegions[1], 20, (byte) 0, 1);
        byte[] characterIcons = {53, 54, 55, 56, 57};
        // The portrait enters from the right: its x is 440, 400, 360 and then 320 as cursorTick
        // goes from 0 to 3, where it stops.
        Draw.draw(characterIcons[cursor], offsetX + 320 + 120 - 40 * cursorTick, offsetY + 240, 40, (byte) 0, 1);
        short[][] characterNames = {{0, 0, 52, 31}, {0, 31, 52, 29}, {0, 60, 100, 28}, {0, 89, 76, 28}, {0, 117, 76, 30}};
        Draw.draw(40, offsetX + 320 - 10, offsetY + 240 - 20, characterNames[cursor], 40, (byte) 0, 1);
        if (cursorTick < 3) {
            ++cursorTick;
        }

        // In the two-pick modes, markers show the picks: the left pick at the top-left of its tile
        // from the left half of image 44, and the right pick near the bottom-right from the right
        // half.
        if (mode == 1 || mode == 2) {
            if (leftPick != -1) {
                Draw.draw(44, offsetX + positionTable[leftPick][0] + 10, offsetY + positionTable[leftPick][1] + 20, 0, 0, 13, 10, 20, (byte) 0, 1);
            }

            if (rightPick != -1) {
                Draw.draw(44, offsetX + positionTable[rightPick][0] + 32, offsetY + positionTable[rightPick][1] + 31 + 20, 13, 0, 13, 10, 40, (byte) 0, 1);
            }

            // After the second pick, pickTimer waits 3 paints before the pair is stored in choices
            // and the VS screen (state 13) starts.
            if (rightPick != -1 && pickTimer > 0) {
                --pickTimer;
                if (pickTimer == 0) {
                    Draw.reset();
                    this.choices = new byte[]{(byte)leftPick, (byte)rightPick};
                    setState(STATE_VERSUS);
                }
            }
        }

        if (mode == 2) {
        }

        this.drawSoftKeys("确定", "返回", offsetX, offsetY, 3000);
    }

    /**
     * Draws an image scrolling upward inside a clipped band, restarting from the bottom once it has left the top.
     */
    public static void drawScrollingImage(byte imageId, int x, int top, int height, int layer) {
        int imageY = top + height - 2 * fadeTimer;
        int width = Draw.getImage(imageId).getWidth();
        int imageHeight = Draw.getImage(imageId).getHeight();
        // Once the image is entirely above the band, it restarts at the bottom edge with fadeTimer
        // 0; on that paint the visible height is 0.
        if (imageY < top - imageHeight) {
            imageY = top + height;
            fadeTimer = 0;
        }
        // With top 50, height 100 and a 40 px image: at fadeTimer 10, imageY is 130 and 20 px
        // show. At fadeTimer 60, imageY is 30, clipTop is 20 and the lower 20 px show from y 50.
        // The image wraps once imageY drops below 10.
        int clipTop = Math.max(top - imageY, 0);
        int visibleHeight = Math.min(top + height, imageY + imageHeight) - Math.max(top, imageY);
        Draw.draw(imageId, x, Math.max(top, imageY), 0, clipTop, width, visibleHeight, 20, (byte) 0, layer);
        fadeTimer++;
    }

    public static void drawWrappedText(String s, int x, int y, int color, int layer, int maxChars) {
        int start = 0;
        int line = 0;
        int len = s.length();
        int end;

        // The loop runs at least once, so an empty string still draws one empty line. A
        // 20-character string with maxChars 8 gives lines of 8, 8 and 4 characters at y, y+18 and
        // y+36. maxChars must be positive: with 0 and a non-empty string, end never passes start.
        do {
            end = Math.min(start + maxChars, len);
            Draw.draw((byte) 4, s.substring(start, end), x, y + line * 18, 20, color, layer);
            start = end;
            ++line;
        } while(end < len);

    }

    public void drawIntro(int offsetX, int offsetY, int alpha) {
        Draw.draw(25, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        // Frames 0 to 3: image 22 slides in from the right 44 px per paint, its centre x going
        // from 336 to 204, with three strips of image 27 moving with it. From frame 4 it rests at
        // the centre.
        if (frame >= 0 && frame <= 3) {
            Draw.draw(22, offsetX + 160 + 176 - frame * 44, offsetY + 120, 3, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 23 - frame * 44, offsetY + this.offsetY + 101, 2, 4, 90, 1, 20, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 34 - frame * 44, offsetY + this.offsetY + 158, 2, 4, 90, 1, 20, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 15 - frame * 44, offsetY + this.offsetY + 178, 2, 4, 90, 1, 20, (byte) 0, alpha);
        } else if (frame >= 4) {
            Draw.draw(22, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        }

        // Frames 4 to 7: image 23 slides in from the left in 44 px steps in the same way, and
        // rests at the centre from frame 8.
        if (frame >= 4 && frame <= 7) {
            Draw.draw(23, offsetX + 160 + this.offsetX - 176 + (frame - 4) * 44, offsetY + 120, 3, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX - 176 + 149 + (frame - 4) * 44, offsetY + this.offsetY + 82, 2, 4, 90, 1, 24, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX - 176 + 163 + (frame - 4) * 44, offsetY + this.offsetY + 77, 2, 4, 90, 1, 24, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX - 176 + 144 + (frame - 4) * 44, offsetY + this.offsetY + 94, 2, 4, 90, 1, 24, (byte) 0, alpha);
        } else if (frame >= 8) {
            Draw.draw(23, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        }

        // Frames 9 to 12: image 24 moves in diagonally from the upper right, 44 px left and down
        // per paint, with six pieces of image 27. From frame 13 it rests at this.offsetX,
        // this.offsetY + 87 relative to the scroll.
        if (frame >= 9 && frame <= 12) {
            Draw.draw(24, offsetX + this.offsetX + 176 - (frame - 9) * 44, offsetY + this.offsetY + 87 - 176 + (frame - 9) * 44, 20, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 17 - (frame - 9) * 44, offsetY + this.offsetY + 87 - 176 + 25 + (frame - 9) * 44, 105, 26, 51, 27, 36, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 54 - (frame - 9) * 44, offsetY + this.offsetY + 87 - 176 + 29 + (frame - 9) * 44, 105, 26, 51, 27, 36, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 72 - (frame - 9) * 44, offsetY + this.offsetY + 87 - 176 + 34 + (frame - 9) * 44, 105, 26, 51, 27, 36, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 83 - (frame - 9) * 44, offsetY + this.offsetY + 87 - 176 + 29 + (frame - 9) * 44, 105, 26, 51, 27, 36, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 101 - (frame - 9) * 44, offsetY + this.offsetY + 87 - 176 + 24 + (frame - 9) * 44, 105, 26, 51, 27, 36, (byte) 0, alpha);
            Draw.draw(27, offsetX + this.offsetX + 176 + 118 - (frame - 9) * 44, offsetY + this.offsetY + 87 - 176 + 48 + (frame - 9) * 44, 105, 26, 51, 27, 36, (byte) 0, alpha);
        } else if (frame > 12) {
            Draw.draw(24, offsetX + this.offsetX + 176 - 176, offsetY + this.offsetY + 87 - 176 + 176, 20, (byte) 0, alpha);
        }

        // Image 28 appears after frame 18, and image 26 is drawn over the rest on every paint.
        if (frame > 18) {
            Draw.draw(28, offsetX + 160, offsetY + 240 - this.offsetY, 33, (byte) 0, alpha);
        }

        Draw.draw(26, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        ++frame;
        // The intro lasts 22 paints; its final layout is the one drawPressAnyKey repeats.
        if (frame == 22) {
            setState(STATE_PRESS_ANY_KEY);
            Draw.reset();
        }

    }

    public void drawPressAnyKey(int offsetX, int offsetY, int alpha) {
        Draw.draw(25, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        Draw.draw(22, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        Draw.draw(23, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        Draw.draw(24, offsetX + this.offsetX + 176 - 176, offsetY + this.offsetY + 87 - 176 + 176, 20, (byte) 0, alpha);
        Draw.draw(28, offsetX + 160, offsetY + 240 - this.offsetY, 33, (byte) 0, alpha);
        Draw.draw(26, offsetX + 160, offsetY + 120, 3, (byte) 0, alpha);
        // The prompt shows for two ticks out of every four: tickCount 0 and 1 give 0, while 2 and
        // 3 give 1.
        if (GameMIDlet.tickCount % 4 / 2 == 0) {
            Draw.draw((byte) 4, "按任意键", offsetX + 160, offsetY + 240 - 5, 33, 0xFFFFFF, alpha);
        }

    }

    public void drawStats(int offsetX, int offsetY, int alpha) {
        String[] labels = {"生命奖励", "时间奖励", "完美奖励", "最大连击", "本局得分", "总分"};
        ++frame;
        // Shown for 29 paints. On the 30th, players[1]'s maxCombo is cleared and the screen closes
        // through the fade of state 21.
        if (frame != 30) {
            Draw.draw((byte) 1, this.game.background.scrollX, this.game.background.scrollY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, alpha - 1);

            // Labels and scores pair by index in rows 30 px apart, with labels left of the centre
            // and values right of it.
            for(int i = 0; i < labels.length; ++i) {
                Draw.draw((byte) 4, labels[i], offsetX + Background.screenWidth / 2 - 60, offsetY + Background.screenHeight / 2 - 55 + i * 30, 36, 16776092, alpha);
                Draw.draw((byte) 4, "" + scores[i], offsetX + Background.screenWidth / 2 + 60, offsetY + Background.screenHeight / 2 - 55 + i * 30, 40, 16776092, alpha);
            }
            return;
        }
        this.game.players[1].maxCombo = 0;
        setState(STATE_FADE_CLOSE);

    }

    public void drawProgress(int offsetX, int offsetY, int alpha) {
        Draw.draw((byte) 1, offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, alpha);
        Draw.draw((byte) 1, offsetX + 160 - 40, offsetY + 240 - 20, 80, 4, false, 36, 8858921, alpha);
        // The filled bar grows 8 px per paint and reaches 80 px, the full outline width, at frame
        // 10.
        Draw.draw((byte) 1, offsetX + 160 - 40, offsetY + 240 - 20, frame * 8, 4, true, 36, 14438219, alpha);
        // game.handlePhase runs its three phases on frames 0, 2 and 4, one phase per paint.
        switch (frame) {
            case 0:
                this.game.handlePhase(0);
                break;
            case 2:
                this.game.handlePhase(1);
                break;
            case 4:
                this.game.handlePhase(2);
                break;
            case 10:
                // setState zeroes frame, but the increment below still runs, so the showcase
                // starts at frame 1.
                setState(STATE_SHOWCASE);
                break;
            default:
                break;
        }

        ++frame;
    }

    protected void paint(Graphics g) {
        g.setFont(FONT_SMALL);
        // Most branches translate g by minus the background scroll and pass the scroll as offsets,
        // so the two cancel and screens lay out in screen coordinates.
        switch (state) {
            case STATE_SOUND_PROMPT:
                this.drawSoundPrompt();
                break;
            case STATE_LOGO:
                Menus.drawLogo(g);
                ++frame;
                break;
            case STATE_SPLASH_1:
                this.drawSplash(g, STATE_SPLASH_1);
                break;
            case STATE_SPLASH_2:
                this.drawSplash(g, STATE_SPLASH_2);
                break;
            case STATE_PRESS_ANY_KEY:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawPressAnyKey(this.game.background.scrollX, this.game.background.scrollY, 10);
                break;
            case STATE_TITLE:
                this.drawTitleFlash();
                break;
            case STATE_MAIN_MENU:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawMainMenu(this.game.background.scrollX, this.game.background.scrollY, 0);
                break;
            case STATE_STATS:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawStats(this.game.background.scrollX, this.game.background.scrollY, 1000);
                break;
            case STATE_DIFFICULTY:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawDifficulty(g, this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_HELP:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawHelp(g, this.game.background.scrollX, this.game.background.scrollY);
                break;
            // The match updates before it paints, so each frame shows the new state; a pause
            // request is only acted on after that frame is drawn.
            case STATE_GAME:
                this.fillBackground(0);
                this.game.updateGame();
                this.game.paint(g);
                if (this.pauseFlag) {
                    setState(STATE_PAUSE);
                }

                ++frame;
                break;
            // Both states draw the same pause overlay. Clearing pauseFlag here keeps the game
            // branch from pausing again right after a resume.
            case STATE_PAUSE:
            case STATE_HIDDEN:
                Draw.draw((byte) 1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 100);
                Draw.draw((byte) 4, "暂停", 160, 120, 17, 0xFFFFFF, 100);
                Draw.draw((byte) 4, "继续", 318, 237, 40, 0xFFFFFF, 100);
                this.pauseFlag = false;
                break;
            case STATE_FIGHTER_SELECT:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawMapScene(this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_VERSUS:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawVersus(this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_DIALOG:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                // The dialog is drawn over the screen that opened it, either the VS screen or
                // the slide.
                if (prevState == STATE_VERSUS) {
                    this.drawVersus(this.game.background.scrollX, this.game.background.scrollY);
                } else {
                    this.drawSlide(this.game.background.scrollX, this.game.background.scrollY);
                }

                // The text box sits at the bottom of the screen: y is the scroll y plus 240.
                this.drawDialogText(this.game.background.scrollX, this.game.background.scrollY + 240);
                break;
            case STATE_ABOUT:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawAbout(g, this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_FIGHT_MENU:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawFightMenu(this.game.background.scrollX, this.game.background.scrollY, 3000);
                break;
            case STATE_FADE_OPEN:
                // The match is painted under the bars of fadeIn as they open.
                this.game.paint(g);
                this.fadeIn(this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_FADE_CLOSE:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.fadeOut(this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_MATCH_WON:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawSlide(this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_MATCH_LOST:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawSlide(this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_MODE_SELECT:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawModeSelect(this.game.background.scrollX, this.game.background.scrollY, 0);
                break;
            case STATE_PROGRESS:
                this.drawProgress(this.game.background.scrollX, this.game.background.scrollY, 10);
                break;
            case STATE_SHOWCASE:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.fillBackground(0);
                if (this.game.background.animTimer > 0) {
                    --this.game.background.animTimer;
                    this.game.background.drawToggle();
                }

                this.game.stopInput();
                this.game.drawFighters();
                Draw.draw((byte) 4, "跳过", this.game.background.scrollX + Background.screenWidth, this.game.background.scrollY + Background.screenHeight, 40, 16777215, 1);
                // When selected is 5, no fighter is touched. Otherwise the fighter updates only after
                // the background's animTimer has run out, but it is drawn every frame.
                if (this.game.selected != 5) {
                    if (this.game.background.animTimer <= 0) {
                        this.game.fighters[this.game.selected].update();
                    }

                    this.game.fighters[this.game.selected].draw();
                }
                break;
            case STATE_INTRO:
                g.translate(-this.game.background.scrollX, -this.game.background.scrollY);
                this.drawIntro(this.game.background.scrollX, this.game.background.scrollY, 10);
                break;
            // States 34 and 99 have no named constant. 34 draws the purchase screen and 99 the
            // price dialog, both from SmsSender; keyPressed handles 99.
            case 34:
                this.smsSender.drawPurchaseScreen(this.game.background.scrollX, this.game.background.scrollY);
                break;
            case STATE_ACTIVATE_PROMPT:
                g.translate(0, 0);
                this.fillBackground(0);
                Menus.drawActivatePrompt();
                break;
            case STATE_ACTIVATION_RESULT:
                g.translate(0, 0);
                this.fillBackground(0);
                this.drawActivationResult(0, 0);
                break;
            case STATE_RETRY_PROMPT:
                g.translate(0, 0);
                this.fillBackground(0);
                Menus.drawRetryPrompt(g);
                break;
            case STATE_EXIT_PROMPT:
                Menus.drawExitPrompt(g);
                break;
            case STATE_MORE_GAMES_PROMPT:
                Menus.drawMoreGamesPrompt(g);
                break;
            case 99:
                this.fillBackground(0);
                this.smsSender.drawPriceDialog(this.game.background.scrollX, this.game.background.scrollY);
                break;
            default:
                break;
        }

        // Everything queued during this paint is sorted and drawn here, through g with any
        // translation set above.
        this.flushSprites(g);
    }

    public void drawDifficulty(Graphics g, int offsetX, int offsetY) {
        this.drawBottomBar(offsetX, offsetY, 3000);
        // The difficulty text only shows when the screen was opened from the main menu. difficulty
        // indexes the three labels, so it must stay from 0 to 2.
        if (prevState == STATE_MAIN_MENU) {
            Draw.draw((byte) 4, "难度", 150 + offsetX, 70 + offsetY, 24, 0xFFFFFF, 3000);
            String[] difficultyStrings = {"简单", "中等", "困难"};
            Draw.draw((byte) 4, difficultyStrings[this.game.difficulty], 170 + offsetX, 70 + offsetY, 20, 16711680, 3000);
            Draw.draw(58, offsetX + 160 - 50, offsetY + 70, 24, (byte) 0, 3000);
        }

    }

    private void drawHelp(Graphics g, int offsetX, int offsetY) {
        this.drawBottomBar(offsetX, offsetY, 3000);
        // With 30 lines this gives (30 - 1) / 8 + 1 = 4 pages.
        this.helpPages = (helpLines.length - 1) / 8 + 1;
        // An out-of-range page wraps: frame 5 becomes 9 % 4 = 1, and -1 becomes 3. Values below
        // -helpPages stay negative.
        if (frame >= this.helpPages || frame < 0) {
            frame = (frame + this.helpPages) % this.helpPages;
        }

        int startIndex = frame * 8;
        String header = "游戏帮助";
        Draw.draw((byte) 4, header, offsetX + 160 + 1, offsetY + 30, 17, 0xFFFFFF, 3000);

        for(int i = 0; i < 8 && startIndex + i < helpLines.length; ++i) {
            Draw.draw((byte) 4, helpLines[startIndex + i], offsetX + 20, offsetY + 80 + i * 20, 36, 0xFFFFFF, 3000);
        }

        // The arrows show that a previous or a next page exists.
        if (frame != 0) {
            Draw.draw((byte) 4, "<<", offsetX + 160 - 1, offsetY + 220, 24, 0xFFFFFF, 3000);
        }

        if (frame != this.helpPages - 1) {
            Draw.draw((byte) 4, ">>", offsetX + 160 + 1, offsetY + 220, 20, 0xFFFFFF, 3000);
        }

    }

    public void drawBottomBar(int offsetX, int offsetY, int alpha) {
        Draw.draw(25, offsetX, offsetY, 20, (byte) 0, alpha);
        // Only the difficulty screen gets a left soft key label; every other screen passes an
        // empty one.
        if (state == STATE_DIFFICULTY) {
            this.drawSoftKeys("更改", "返回", offsetX, offsetY, alpha);
        } else {
            this.drawSoftKeys("", "返回", offsetX, offsetY, alpha);
        }

    }

    private void drawAbout(Graphics g, int offsetX, int offsetY) {
        this.drawBottomBar(offsetX, offsetY, 0);
        Draw.draw((byte) 4, "关      于", offsetX + 160, offsetY + 20, 1 | 16, 0xFFFFFF, 1);

        for(int i = 0; i < aboutLines.length; ++i) {
            Draw.draw((byte) 4, aboutLines[i], offsetX + 160, offsetY + 45 + i * 20, 1 | 16, 0xFFFFFF, 1);
        }

    }

    public boolean matchesFlag(int keyCode, int alignment) {
        // True when keyCode is 1 and alignment is 1, or when keyCode is anything else and
        // alignment is 0.
        if (keyCode == 1) {
            return alignment == 1;
        } else {
            return alignment == 0;
        }
    }

    public void keyReleased(int keyCode) {
        // The mask bit is cleared before the state handling, so isKeyHeld already reports the key
        // as up when the game sees the release.
        releaseKeyMask(keyCode);
        switch (state) {
            case STATE_GAME:
                this.game.onPointer(keyCode);
                break;
            default:
                break;
        }

    }

    public void keyPressed(int keyCode) {
        // The mask is updated first, so isKeyHeld reports the key as down while the handlers below
        // run; drawSplash also comes through here with '0', which maps to no bit.
        pressKeyMask(keyCode);
        switch (state) {
            case STATE_SOUND_PROMPT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_LOGO);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_G:
                        this.soundOn = true;
                        setState(STATE_LOGO);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_LOGO:
                Menus.onKey(keyCode);
                break;
            case STATE_SPLASH_1:
                setState(STATE_SPLASH_2);
                break;
            case STATE_SPLASH_2:
                Draw.reset();
                setState(STATE_PROGRESS);
                break;
            case STATE_PRESS_ANY_KEY:
                setState(STATE_MAIN_MENU);
                break;
            case STATE_MAIN_MENU:
                // Keys are ignored while the carousel animates, so selected is never more than one
                // step ahead of selIndex.
                if (this.moving) {
                    return;
                }

                switch (keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_G:
                        // selected indexes menuOrder in drawMainMenu. Entry 0 opens mode select
                        // with frame 0, so its first row is highlighted. The pick reset only
                        // matters when an earlier session left mode at 1 or 2; mode select resets
                        // the picks again when a row is chosen.
                        switch (selected) {
                            case 0:
                                setState(STATE_MODE_SELECT);
                                if (mode == 1 || mode == 2) {
                                    pickTimer = 3;
                                    leftPick = -1;
                                    rightPick = -1;
                                }
                                break;
                            case 1:
                                GameMIDlet.display.show();
                                break;
                            case 2:
                                setState(STATE_HELP);
                                break;
                            case 3:
                                setState(STATE_ABOUT);
                                break;
                            case 4:
                                setState(STATE_EXIT_PROMPT);
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                    case KEY_B:
                        // selected wraps over 0..4, the same five entries as menuOrder in
                        // drawMainMenu. moveStep starts at 1 because step 0 gives the same
                        // layout as at rest.
                        selected = selected > 0 ? selected - 1 : 4;
                        moving = true;
                        moveStep = 1;
                        moveDir = -1;
                        break;
                    case KEY_UP:
                    case KEY_T:
                        selected = selected < 4 ? selected + 1 : 0;
                        moving = true;
                        moveStep = 1;
                        moveDir = 1;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_DIFFICULTY:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(prevState);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_G:
                        // setState leaves menuPhase at 1, so each confirm steps difficulty through
                        // 0, 1, 2 and back to 0.
                        switch (menuPhase) {
                            case 1:
                                this.game.difficulty = (this.game.difficulty + 1) % 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_HELP:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(prevState);
                        break;
                    case KEY_RIGHT:
                    case KEY_H:
                        // Page turns stop at the ends. helpPages is the value from the last paint,
                        // and it is 0 before the help screen is first drawn, which blocks moving
                        // right.
                        if (frame < this.helpPages - 1) {
                            ++frame;
                        }
                        break;
                    case KEY_LEFT:
                    case KEY_F:
                        if (frame > 0) {
                            --frame;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_GAME:
                this.game.onKey(keyCode);
                break;
            case STATE_PAUSE:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // state is assigned directly rather than through setState, so prevState
                        // stays as it is and the counters are not reset again.
                        state = STATE_GAME;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_FIGHTER_SELECT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // In mode 0 the right soft key leaves at once. In modes 1 and 2 it first
                        // undoes the left pick and then leaves, and after the right pick it does
                        // nothing while pickTimer runs.
                        if (mode != 1 && mode != 2) {
                            Draw.reset();
                            setState(STATE_MODE_SELECT);
                            break;
                        }
                        if (rightPick == -1) {
                            if (leftPick == -1) {
                                Draw.reset();
                                setState(STATE_MODE_SELECT);
                            } else {
                                leftPick = -1;
                            }
                        }
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_G:
                        // Mode 0 uses the cursor as the challenger, takes the first opponent from
                        // its order and goes straight to the VS screen. In modes 1 and 2 the first
                        // press sets leftPick and the second sets rightPick, after which
                        // drawMapScene starts the VS screen.
                        dialogIdx = 0;
                        switch (mode) {
                            case 0:
                                Draw.reset();
                                this.shuffleOrder(cursor);
                                this.assignPlayer(cursor);
                                setState(STATE_VERSUS);
                                break;
                            case 1:
                            case 2:
                                if (rightPick == -1) {
                                    if (leftPick == -1) {
                                        leftPick = cursor;
                                    } else {
                                        rightPick = cursor;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                    case KEY_B:
                        // The cursor wraps over the five fighters; adding 5 before the % turns 0 -
                        // 1 into 4. Zeroing cursorTick replays the portrait slide-in.
                        cursor = (cursor + 1) % 5;
                        cursorTick = 0;
                        fadeTimer = 0;
                        break;
                    case KEY_UP:
                    case KEY_T:
                        cursor = (cursor - 1 + 5) % 5;
                        cursorTick = 0;
                        fadeTimer = 0;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_DIALOG:
                switch (keyCode) {
                    case KEY_FIRE:
                    case KEY_G:
                        int length = dialogText.length();
                        // Once the whole text has been revealed, a press closes the dialog. After
                        // the VS screen (state 13) it moves dialogIdx to the next line;
                        // otherwise it sets dialogStage to 2. Either way it returns to the screen
                        // that opened the dialog.
                        if (textEnd >= length) {
                            if (prevState == STATE_VERSUS) {
                                ++dialogIdx;
                            } else {
                                this.dialogStage = 2;
                            }

                            setState(prevState);
                            break;
                        }
                        // Before a page is fully revealed, a press shows it at once, up to 16
                        // characters. On a full page, a press starts the next page at textEnd,
                        // which drawDialogText reveals one character per paint. For a 20-character
                        // line: the first page is 0 to 16, the next is 16 to 20, and a third press
                        // closes the dialog.
                        if (textEnd < textStart + 16) {
                            textEnd = Math.min(textStart + 16, length);
                            break;
                        }
                        textStart = textEnd;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_ABOUT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_MAIN_MENU);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_FIGHT_MENU:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_GAME);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_G:
                        // frame is the highlighted row: 0 resumes the match, 1 opens help and 2
                        // returns to the main menu.
                        switch (frame) {
                            case 0:
                                setState(STATE_GAME);
                                break;
                            case 1:
                                setState(STATE_HELP);
                                break;
                            case 2:
                                Draw.reset();
                                setState(STATE_MAIN_MENU);
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                    case KEY_B:
                        // The rows wrap over 0 to 2 in both directions.
                        frame = frame + 1 > 2 ? 0 : frame + 1;
                        break;
                    case KEY_UP:
                    case KEY_T:
                        frame = frame - 1 < 0 ? 2 : frame - 1;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_HIDDEN:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        this.hidden = false;
                        // state is still STATE_HIDDEN at this point, so setState leaves prevState
                        // untouched.
                        setState(this.savedState);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_MODE_SELECT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_MAIN_MENU);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_G:
                        // Row 0 gives mode 1, row 1 gives mode 0 and row 2 gives mode 2; the
                        // two-pick modes start with no picks and a timer of 3.
                        switch (frame) {
                            case 0:
                                mode = 1;
                                pickTimer = 3;
                                leftPick = -1;
                                rightPick = -1;
                                setState(STATE_FIGHTER_SELECT);
                                break;
                            case 1:
                                mode = 0;
                                setState(STATE_FIGHTER_SELECT);
                                break;
                            case 2:
                                mode = 2;
                                pickTimer = 3;
                                leftPick = -1;
                                rightPick = -1;
                                setState(STATE_FIGHTER_SELECT);
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                    case KEY_B:
                        frame = frame + 1 > 2 ? 0 : frame + 1;
                        break;
                    case KEY_UP:
                    case KEY_T:
                        frame = frame - 1 < 0 ? 2 : frame - 1;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_SHOWCASE:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        Draw.reset();
                        setState(STATE_INTRO);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_ACTIVATE_PROMPT:
            case STATE_RETRY_PROMPT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        GameMIDlet.quit();
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_NUM5:
                        setState(STATE_ACTIVATION_RESULT);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_ACTIVATION_RESULT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // gameFlag 0 leads to the retry prompt, and any other value goes on to the
                        // first splash.
                        if (gameFlag == 0) {
                            setState(STATE_RETRY_PROMPT);
                        } else {
                            setState(STATE_SPLASH_1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_EXIT_PROMPT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_MORE_GAMES_PROMPT);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_NUM5:
                        // Cancelling the exit prompt returns to the screen it was opened from.
                        setState(prevState);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_MORE_GAMES_PROMPT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        GameMIDlet.quit();
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_NUM5:
                        GameMIDlet.display.show();
                        GameMIDlet.quit();
                        break;
                    default:
                        break;
                }
                break;
            case 99:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // While sending is set, the right soft key is ignored; otherwise it zeroes
                        // frame and shows the failure. The left soft key sets sending.
                        if (SmsSender.sending) {
                            return;
                        }

                        frame = 0;
                        this.smsSender.showFailure();
                        break;
                    case KEY_SOFT_LEFT:
                        SmsSender.sending = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    public void shuffleOrder(int challenger) {
        // Each row lists the other four fighters in index order, with the challenger last;
        // challenger 2 gives {0, 1, 3, 4, 2}. challenger must be from 0 to 4.
        this.order = new byte[][]{{1, 2, 3, 4, 0}, {0, 2, 3, 4, 1}, {0, 1, 3, 4, 2}, {0, 1, 2, 4, 3}, {0, 1, 2, 3, 4}}[challenger];
        this.orderPos = 0;
    }

    public void assignPlayer(int challenger) {
        // Pairs the challenger with the next opponent from order and moves orderPos on, so up to
        // five calls after shuffleOrder stay in range.
        this.choices = new byte[]{(byte)challenger, this.order[this.orderPos]};
        ++this.orderPos;
        // The unsigned shift clears the sign bit, so the remainder is always from 0 to 4.
        randomPick = (byte)((this.game.random.nextInt() >>> 1) % 5);
    }

    private void flushSprites(Graphics g) {
        this.sortSprites();

        for(int i = 0; i < Draw.spriteCount; ++i) {
            Draw.draw(g, Draw.spriteOrder[i]);
        }

        // Resetting the count empties the queue, so each paint draws only what it queued itself.
        Draw.spriteCount = 0;
    }

    // Insertion sort of the queued sprites by depth
    private void sortSprites() {
        // An entry moves only when its depth is strictly lower than the one before it, so equal
        // depths keep their queued order and a queue already in order costs one comparison per
        // entry. Depths 5, 1, 3 are drawn in the order 1, 3, 5.
        for(int i = 1; i < Draw.spriteCount; ++i) {
            if (Draw.spriteZ[Draw.spriteOrder[i]] < Draw.spriteZ[Draw.spriteOrder[i - 1]]) {
                int key = Draw.spriteOrder[i];
                int j = i - 1;

                do {
                    Draw.spriteOrder[j + 1] = Draw.spriteOrder[j];
                    --j;
                } while(j >= 0 && Draw.spriteZ[key] < Draw.spriteZ[Draw.spriteOrder[j]]);

                Draw.spriteOrder[j + 1] = key;
            }
        }

    }

    public void startVersusLine() {
        switch (dialogIdx) {
            case 0:
                startDialog(dialogLines[this.choices[0]][0], this.choices[0], true);
                break;
            case 1:
                startDialog(dialogLines[this.choices[1]][1], this.choices[1], false);
                break;
            default:
                break;
        }

    }

    public void drawVersus(int offsetX, int offsetY) {
        // Opening and closing a dialog both go through setState, which zeroes frame, so the whole
        // slide-in plays again under each line and after it.
        if (frame == 0) {
            Draw.reset();
        }

        int flashColor = 0;
        // From frame 5 the background flashes white on odd frames: 5, 7, 9, 11 and 13.
        if (frame > 4 && frame % 2 == 1) {
            flashColor = 16777215;
        }

        Draw.draw((byte) 1, offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, flashColor, 0);
        // The portraits slide 54 px per paint for six paints: the first fighter's x goes from 320
        // to -4, and the second's from 0 to 324.
        int progress = Math.min(frame, 6);
        byte[] iconIds = {53, 54, 55, 56, 57};
        // choices must hold two fighter indices from 0 to 4 before this screen is shown.
        Draw.draw(iconIds[this.choices[0]], offsetX + SCREEN_WIDTH - 54 * progress, offsetY, 20, (byte) 1, 1);
        Draw.draw(iconIds[this.choices[1]], offsetX + 54 * progress, offsetY + SCREEN_HEIGHT, 40, (byte) 0, 1);
        if (frame > 0) {
            Draw.draw(64, offsetX + 38 * progress, offsetY + 120 + 17, 40, (byte) 0, 4);
        }

        ++frame;
        // Lasts 14 paints, then opens the next dialog line; after both lines (dialogIdx 2) it moves
        // to the title flash (state 1). As the dialog's backdrop it changes nothing.
        if (frame >= 14 && state == STATE_VERSUS) {
            if (dialogIdx < 2) {
                this.startVersusLine();
            } else {
                setState(STATE_TITLE);
            }
        }

    }

    static void startDialog(String text, int speaker, boolean isFirst) {
        dialogText = text;
        textStart = 0;
        textEnd = 0;
        textSpeaker = speaker;
        // The first speaker goes on the left and the other on the right.
        textRight = !isFirst;
        // setState records the current screen as prevState, which the dialog returns to when it
        // closes. portraitIdx is reset after it, so the portrait slides in again.
        setState(STATE_DIALOG);
        portraitIdx = 0;
    }

    public void drawDialogText(int offsetX, int offsetY) {
        this.drawCharacterPortrait(offsetX, offsetY - 50, textSpeaker);
        int start = textStart;
        int lineEnd = 0;
        int end;

        // Draws the revealed part of the page in lines of 8 characters, 18 px apart. With
        // textStart 0 and textEnd 11, it draws characters 0 to 8 and then 8 to 11. When textEnd
        // equals textStart, one empty line is drawn.
        do {
            end = Math.min(start + 8, textEnd);
            Draw.draw((byte) 4, dialogText.substring(start, end), offsetX + 40, offsetY - 18 + lineEnd * 18 - 1, 36, 0xFFFFFF, 3000);
            start = end;
            ++lineEnd;
        } while(end < textEnd);

        // One more character is revealed per paint, until the page holds 16 characters or the text
        // ends.
        if (textEnd < Math.min(textStart + 16, dialogText.length())) {
            ++textEnd;
        }

    }

    public void drawCharacterPortrait(int offsetX, int offsetY, int characterIdx) {
        // A negative index draws nothing and leaves portraitIdx unchanged.
        if (characterIdx >= 0) {
            byte[] portraitIds = {53, 54, 55, 56, 57};
            String[] nameStrings = {"黄飞鸿", "苏乞儿", "苏黑虎", "王隐林", "梁坤"};
            // On the right the portrait slides left 35 px per paint, starting 105 px beyond the
            // right edge; on the left it slides right from -105. After three paints it rests at
            // the edge. The name is drawn at a fixed y of 40.
            if (textRight) {
                Draw.draw(portraitIds[characterIdx], offsetX + SCREEN_WIDTH + 105 - 35 * portraitIdx, offsetY, 40, (byte) 1, 100);
                Draw.draw((byte) 4, nameStrings[characterIdx], offsetX + SCREEN_WIDTH - 2, 40, 40, 0xFFFFFF, 101);
            } else {
                Draw.draw(portraitIds[characterIdx], offsetX - 105 + 35 * portraitIdx, offsetY, 36, (byte) 0, 100);
                Draw.draw((byte) 4, nameStrings[characterIdx], offsetX + 2, 40, 36, 0xFFFFFF, 101);
            }

            if (portraitIdx < 3) {
                ++portraitIdx;
            }
        }

    }

    private void fadeIn(int offsetX, int offsetY) {
        if (frame < 4) {
            // Two black bars, one from the top and one from the bottom, shrink from 120 px to 80,
            // 40 and then 0 over frames 0 to 3, uncovering the match; frame 4 starts play.
            int fadeHeight = 120 * (3 - frame) / 3;
            Draw.draw((byte) 1, offsetX, offsetY, SCREEN_WIDTH, fadeHeight, true, 20, 0, 1000);
            Draw.draw((byte) 1, offsetX, offsetY + SCREEN_HEIGHT, SCREEN_WIDTH, fadeHeight, true, 36, 0, 1000);
            ++frame;
            return;
        }
        setState(STATE_GAME);

    }

    private void fadeOut(int offsetX, int offsetY) {
        if (frame < 4) {
            // The reverse of fadeIn: heights of 0, 40, 80 and 120 px, after which game.finishRound()
            // takes over.
            int fadeHeight = 120 * frame / 3;
            Draw.draw((byte) 1, offsetX, offsetY, SCREEN_WIDTH, fadeHeight, true, 20, 0, 1000);
            Draw.draw((byte) 1, offsetX, offsetY + SCREEN_HEIGHT, SCREEN_WIDTH, fadeHeight, true, 36, 0, 1000);
            ++frame;
            return;
        }
        // frame stops at 4, so finishRound() is called on every paint while the state stays here.
        this.game.finishRound();

    }

    public void onIdle() {
    }

    private void drawSoundPrompt() {
        this.fillBackground(0);
        // The left label answers yes and the right one no, matching the soft keys handled in
        // keyPressed.
        Draw.draw(59, 147, 115, 36, (byte) 0, 10);
        Draw.draw((byte) 4, "开启声音？", 160, 125, 17, 0xFFFFFF, 10);
        Draw.draw((byte) 4, "是", 10, 234, 36, 0xFFFFFF, 10);
        Draw.draw((byte) 4, "否", 310, 234, 40, 0xFFFFFF, 10);
    }

    private void drawTitleFlash() {
        this.fillBackground(0);
        int centerX = 160;
        int centerY = 120;
        int step = 8;
        int delta = step * frame;
        // A white line spreads from the centre 8 px each way per paint; at frame 10 it runs from x
        // 80 to x 240.
        Draw.draw((byte) 3, centerX - delta, centerY, centerX + delta, centerY, 20, 0xFFFFFF, 0);
        switch (frame) {
            case 1:
                this.game.onGameEvent(0);
                break;
            case 10:
                this.game.onGameEvent(1);
                break;
            case 15:
                this.game.onGameEvent(2);
                break;
            case 20:
                // Returning skips the increment, so the fade starts from the frame 0 that setState
                // just set.
                setState(STATE_FADE_OPEN);
                return;
            default:
                break;
        }

        ++frame;
    }

    public void startQuote() {
        // dialogStage 0 and 1 show lines 2 and 3 of the first fighter, both on the left. Stage 2,
        // set when a dialog closes outside the VS screen, starts nothing.
        switch (dialogStage) {
            case 0:
                startDialog(dialogLines[choices[0]][2], choices[0], true);
                break;
            case 1:
                startDialog(dialogLines[choices[0]][3], choices[0], true);
                break;
            default:
                break;
        }

    }

    public void drawSlide(int offsetX, int offsetY) {
        Draw.reset();
        // As the dialog's backdrop it only blanks the screen. Otherwise the bars close over 12
        // paints, then the quote shows, and once it is closed (dialogStage 2) the main menu follows.
        if (state == STATE_DIALOG) {
            Draw.draw((byte) 1, offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 0);
        } else if (frame < 12) {
            // The bars grow 10 px per paint from the top and the bottom, reaching 110 px each at
            // frame 11.
            Draw.draw((byte) 1, offsetX, offsetY, SCREEN_WIDTH, frame * 10, true, 20, 0, 1000);
            Draw.draw((byte) 1, offsetX, offsetY + SCREEN_HEIGHT - frame * 10, SCREEN_WIDTH, frame * 10, true, 20, 0, 1000);
            ++frame;
        } else if (this.dialogStage == 2) {
            setState(STATE_MAIN_MENU);
        } else {
            this.startQuote();
        }

    }

    public void showNotify() {
        if (state > 0) {
        }

    }

    public void hideNotify() {
        if (state > 0) {
        }

        // Only the first hide saves the state, so a second hide before resuming keeps the screen
        // to return to.
        if (!this.hidden) {
            this.savedState = state;
        }

        this.hidden = true;
        // state is set directly rather than through setState, so frame and prevState keep the
        // values of the hidden screen; the right soft key in the hidden state restores savedState.
        state = STATE_HIDDEN;
    }

    public static int keyToMask(int key) {
        // Each mapped key has its own bit, so several keys can be held at once, and unmapped keys
        // give 0, leaving keyMask unchanged. Pressing up and fire gives 1 | 64 = 65; releasing up
        // then leaves 64.
        switch (key) {
            case KEY_SOFT_RIGHT:
                return 32;
            case KEY_SOFT_LEFT:
                return 16;
            case KEY_FIRE:
                return 64;
            case KEY_RIGHT:
                return 8;
            case KEY_LEFT:
                return 4;
            case KEY_DOWN:
                return 2;
            case KEY_UP:
                return 1;
            case KEY_B:
                return 32768;
            case KEY_F:
                return 2048;
            case KEY_G:
                return 4096;
            case KEY_H:
                return 8192;
            case KEY_M:
                return 128;
            case KEY_N:
                return 65536;
            case KEY_R:
                return 256;
            case KEY_T:
                return 512;
            case KEY_V:
                return 16384;
            case KEY_Y:
                return 1024;
            default:
                return 0;
        }
    }

    public static boolean isKeyHeld(int key) {
        return (keyMask & keyToMask(key)) != 0;
    }

    public static void pressKeyMask(int key) {
        keyMask |= keyToMask(key);
    }

    public static void releaseKeyMask(int key) {
        keyMask &= ~keyToMask(key);
    }

    public void drawActivationResult(int offsetX, int offsetY) {
        // frame works as a small step machine here: on frame 3 a Menus instance is started, frame
        // 5 waits until Menus.done is set, and every other frame advances by one.
        if (frame == 3) {
            (new Menus(this.game)).start();
            ++frame;
        } else if (frame == 5) {
            if (Menus.done) {
                ++frame;
            }
        } else if (frame == 6) {
            ++frame;
        } else if (frame == 7) {
            ++frame;
        } else {
            ++frame;
        }

        Draw.draw((byte) 1, offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 1);
        // Until frame 10 only a wait message shows; the footer with the back label appears after
        // frame 20.
        if (frame < 10) {
            Draw.draw((byte) 4, "请稍后", offsetX + 160, offsetY + 120 - 10 + 2, 17, 16777215, 1200);
        } else {
            if (frame > 20) {
                Menus.drawFooter("", "返回");
            }

            // gameFlag 1 shows success, with the price from Menus.prices when result is not 0.
            // Otherwise, status -1 shows a network error together with errorText, and any other
            // status must index errorMessages.
            if (gameFlag == 1) {
                if (Menus.result == 0) {
                    Draw.draw((byte) 4, "激活成功,", offsetX + 160, offsetY + 35, 17, 16777215, 1200);
                    Draw.draw((byte) 4, "本次激活不收费", offsetX + 160, offsetY + 60, 17, 16777215, 1200);
                } else {
                    Draw.draw((byte) 4, "游戏开通成功,", offsetX + 160, offsetY + 40, 17, 16777215, 1200);
                    Draw.draw((byte) 4, "本次消费" + Menus.prices[Menus.priceIdx] + "元", offsetX + 160, offsetY + 60, 17, 16777215, 1200);
                }
            } else {
                Draw.draw((byte) 4, Menus.status == -1 ? "联网错误" : Menus.errorMessages[Menus.status][1], offsetX + 160, offsetY + 120 - 10 + 2, 17, 16777215, 1200);
                if (Menus.status == -1) {
                    Draw.draw((byte) 4, Menus.errorText, offsetX + 5, offsetY + 120 - 10 + 2 + 30, 20, 16777215, 1200);
                }
            }
        }

    }

    public void onResume() {
    }

    public static boolean inRect(int mx, int my, int rx, int ry, int rw, int rh) {
        // Both edges count: a button at x 113 with width 23 covers x 113 to 136.
        return mx <= rx + rw && mx >= rx && my <= ry + rh && my >= ry;
    }

    public static int hitTestButton(int x, int y, short[][] buttons) {
        // Returns the index of the first rectangle that contains the point, or -1 if none does.
        for(int i = 0; i < buttons.length; ++i) {
            if (inRect(x, y, buttons[i][0], buttons[i][1], buttons[i][2], buttons[i][3])) {
                return i;
            }
        }

        return -1;
    }

    public void pointerPressed(int x, int y) {
        System.out.println("gameStatus:" + state);
        // Touches become key presses for the current screen, so the keyPressed rules apply to them
        // unchanged.
        switch (state) {
            case STATE_SOUND_PROMPT:
                switch (hitTestButton(x, y, buttonsMenu)) {
                    case 0:
                        this.keyPressed(KEY_SOFT_LEFT);
                        break;
                    case 1:
                        this.keyPressed(KEY_SOFT_RIGHT);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_LOGO:
            case STATE_HELP:
            case STATE_PAUSE:
            case STATE_ABOUT:
            case STATE_HIDDEN:
            case STATE_SHOWCASE:
                switch (hitTestButton(x, y, buttonsBack)) {
                    case 0:
                        this.keyPressed(KEY_SOFT_RIGHT);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_DIFFICULTY:
            case STATE_FIGHTER_SELECT:
            case STATE_FIGHT_MENU:
            case STATE_MODE_SELECT:
                switch (hitTestButton(x, y, buttonsTwo)) {
                    case 0:
                        this.keyPressed(KEY_SOFT_LEFT);
                        break;
                    case 1:
                        this.keyPressed(KEY_SOFT_RIGHT);
                        break;
                    default:
                        break;
                }
                break;
            case STATE_GAME:
                // The four action buttons send V, N, B and M straight to the game, bypassing
                // keyPressed and keyMask; pointerIndex keeps the button that was hit, or -1.
                pointerIndex = hitTestButton(x, y, buttonsMain);
                switch (pointerIndex) {
                    case 0:
                        this.game.onKey(KEY_V);
                        break;
                    case 1:
                        this.game.onKey(KEY_N);
                        break;
                    case 2:
                        this.game.onKey(KEY_B);
                        break;
                    case 3:
                        this.game.onKey(KEY_M);
                        break;
                    default:
                        break;
                }

                // The same touch is then tested against the soft key buttons.
                switch (hitTestButton(x, y, buttonsSmall)) {
                    case 0:
                        this.keyPressed(KEY_SOFT_LEFT);
                        break;
                    case 1:
                        this.keyPressed(KEY_SOFT_RIGHT);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
