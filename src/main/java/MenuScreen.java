/*
 * Runs the game's title sequence and main menu as a Screen. loadResources loads the images and
 * animations, then each update moves a timed sequence from stageOpen through stageClose to
 * stageMain, where a menu of seven choices is shown. Input is read from GameCanvas.keyCode at the
 * start of update. handleKey sends it to the credits view, the scrolling intro text, the main menu
 * or the sub-menu picked by mode. enterMode prepares that sub-menu, and paint draws the view
 * chosen by showingCredits, showingIntro and inSubMenu, checked in that order. reset drops the
 * loaded resources, so loadResources must run again before the screen is used.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {
    /**
     * Single shared instance made by getInstance; the public constructors can still make others,
     * and the no-argument one leaves canvas null.
     */
    static MenuScreen instance = null;
    private GameCanvas canvas = null;

    public MenuScreen() {
    }

    /**
     * Creates the instance on the first call only; a canvas passed on later calls is ignored and
     * the first one is kept.
     */
    public static MenuScreen getInstance(GameCanvas canvas) {
       if(instance == null)
          instance = new MenuScreen(canvas);
       return instance;
    }

    public MenuScreen(GameCanvas canvas){
        this.canvas = canvas;
    }
    //过场
    private final byte stageOpen = 0, stageFlash = 1, stageTitleIn = 2, stageSwap = 3, stageRunIn = 4, stageClose = 5, stageMain = 99;
    /**
     * -1 matches no case in update or paint, so nothing of the sequence runs or draws until
     * loadResources sets stageOpen.
     */
    private byte stage = -1;//当前过场阶段
    /**
     * Wraps over 0..lastIndex and also picks the sub-menu: 0 intro text, 1 save list, 2 and 6 exit
     * prompts, 3 music, 4 and 5 scrolling text.
     */
    private int mode;//主菜单当前选项
    /**
     * Meaning depends on mode: save slot 0..2 in mode 1, row 0 (on/off) or 1 (volume) in mode 3,
     * and the scroll position in modes 4 and 5.
     */
    private int cursor;//内容选中菜项
    private int rows = 7;//主菜单可选项数目
    private int lastIndex;//最后一个可选项
    //资源
    private Image menuText = null,//主菜单文字图
    menuBg = null,//菜单背景
    titleImage = null,//标题图
    musicImage = null,//音乐图
    bgImage = null;//子菜单背景
    private Animation menuAnim = null,//主菜单底框动画
    introAnim = null,//开场动画
    renAnim1 = null,//角色循环动画
    renAnim2 = null,//角色登场动画
    pageAnim = null;//飘落页面动画
    /**
     * Each of the three pages holds x, y and an animation frame from 0 to 5; update moves them and
     * puts them back at the right edge when they leave the screen.
     */
    private int[][] pagePos = null;//[片][X,Y,当前播放帧]
    private Image tgImage = null;//tg图标
    private int rowHeight;//菜单项高
    private int menuWidth;//菜单宽
    private boolean inSubMenu = false;//是否进入子菜单
    private String[] options = null;
    private static int frameCount = 0;
    private boolean musicOn;
    /**
     * Changed in steps of 10 and held to 0..100 by update.
     */
    private int volume = GameConfig.defaultVolume;

    private boolean showingIntro = false;
    private Image[] startImages = null;
    private int startIndex = 0;
    /**
     * Y of the first intro line; starts at the canvas height and drops one pixel per update.
     */
    int scrollY;
    private Image exitImage = null;
    private Image dialogImage = null;
    /**
     * Returns to stage -1 with mode and cursor at 0 and drops every image and animation reference;
     * showingCredits, startIndex and volume keep their values.
     */
    public void reset() {
        cursor = 0;
        mode = 0;
        stage = -1;
        if (exitImage != null) {
            exitImage = null;
        }
        if (dialogImage != null) {
            dialogImage = null;
        }
        options = null;
        if (tgImage != null) {
            tgImage = null;
        }
        if (menuText != null) {
            menuText = null;
        }
        if (menuAnim != null) {
            menuAnim = null;
        }
        inSubMenu = false;
        if (menuBg != null) {
            menuBg = null;
        }
        if (titleImage != null) {

            titleImage = null;
        }
        if (introAnim != null) {
            introAnim = null;
        }
        if (renAnim1 != null) {
            renAnim1 = null;
        }
        if (renAnim2 != null) {
            renAnim2 = null;

        }
        if (pageAnim != null) {
            pageAnim = null;
        }
        if (startImages != null) {
            startImages = null;
        }
        if (musicImage != null) {
            musicImage = null;
        }
        if (bgImage != null) {
            bgImage = null;
        }
        if (pagePos != null) {
            pagePos = null;
        }
    }

    /**
     * Must run before update or paint, which read pagePos, menuAnim and the rowHeight and
     * menuWidth values set here.
     */
    public void loadResources() {
        startImages = new Image[2];
        showingCredits = false;
        stage = stageOpen;
        mode = 0;
        pageAnim = new Animation("/menu/page.ani");
        pagePos = new int[3][3];
        for (int i = 0; i < 3; i++) {
            // Each page starts past the right edge by DrawUtil.random(screenWidth), at y 60 minus
            // DrawUtil.random(30), on a random first frame.
            pagePos[i][0] = canvas.screenWidth + DrawUtil.random(canvas.screenWidth);
            pagePos[i][1] = 60 - DrawUtil.random(30);
            pagePos[i][2] = DrawUtil.random(6);
        }
        if (titleImage == null)
            titleImage = DrawUtil.loadImage(titleImage, "/menu/title1.png");

        introAnim = new Animation("/menu/mo.ani");
        bgImage = DrawUtil.loadImage(bgImage, "/UIbg.png");
        musicImage = DrawUtil.loadImage(musicImage, "/music.png");
        lastIndex = rows - 1;//最后一个可选项下标
        menuText = DrawUtil.loadImage(menuText, "/menu/menutext.png");
        menuAnim = new Animation("/menu/menudi.ani");
        // menuText is split into seven equal rows; for a 140-pixel-high image rowHeight is 20, and
        // paint draws the row picked by mode.
        rowHeight = menuText.getHeight() / rows;
        menuWidth = menuText.getWidth();
        if (GameCanvas.tgVisible) {
            tgImage = DrawUtil.loadImage(tgImage, "/tg.png");
        }
        menuBg = DrawUtil.loadImage(menuBg, "/menu/menubg.png");
        // The page positions above were computed from screenWidth as it was before this refresh.
        canvas.screenWidth = canvas.getWidth();
        canvas.screenHeight = canvas.getHeight();
        // Starts the stageOpen frame counter at 0, overriding the field's initial 2.
        timer = 0;
    }

    int timer = 2;

    int fadeColor = 0;
    public void update() {
        frameCount++;
        // Keys run before the stage logic, so a skip key reaches stageMain and the volume clamp
        // below applies in the same update.
        if(GameCanvas.keyCode != 0)
            handleKey();
        // Credits and intro text take over the whole update, so stage timers and page motion pause
        // while they show.
        if(showingCredits){
            updateCredits();
            return;
        }
        if(showingIntro){
            updateIntro();
            return;
        }
        switch (stage) {
            case stageOpen://画面开场
            {
                // The intro animation gains one frame every third tick; when timer reaches its
                // last frame index (frame count minus 1) the ren animations load and the flash
                // begins.
                if (canvas.tick % 3 == 0)
                    timer++;
                if (timer == Animation.getFrameCount(introAnim, 0) - 1) {
                    introAnim = null;//mo动画
                    renAnim2 = new Animation("/menu/ren2.ani");
                    renAnim1 = new Animation("/menu/ren1.ani");
                    timer = 0;
                    fadeColor = 0;
                    stage = stageFlash;
                }
            }
            break;
            case stageFlash: {
                //闪白2帧
                timer++;
                // timer counts updates here: on 1 to 3 the screen is filled with fadeColor 0, on 4
                // and 5 with white, and at 6 the stage changes.
                if (timer == 4)
                    fadeColor = 0xFFFFFF;
                else if (timer == 6) {
                    stage = stageTitleIn;
                    timer = 0;
                }
            }
            break;
            case stageTitleIn:
            {
                // renAnim2 gains one frame every fourth tick; when it ends it is dropped and
                // pageAnim is loaded again.
                if (canvas.tick % 4 == 0)
                    timer++;
                if (timer == Animation.getFrameCount(renAnim2, 0) - 1) {
                    renAnim2 = null;//ren2结束
                    pageAnim = new Animation("/menu/page.ani");
                    timer = 0;

                    stage = stageSwap;
                }
            }
            break;
            case stageSwap: {
                timer++;
                // Pages drift over the background for 30 updates before the menu frame runs in.
                if (timer == 30) {
                    timer = 0;

                    stage = stageRunIn;
                }
            }
            break;
            case stageRunIn: {
                if (canvas.tick % 2 == 0)
                    timer++;
                // menuAnim plays once, one frame every second tick; a 10-frame animation ends when
                // timer reaches 9.
                if (timer == Animation.getFrameCount(menuAnim, 0) - 1) {//menudi结束
                    timer = 0;

                    stage = stageClose;
                }
            }
            break;
            case stageClose: {
                timer++;
                // Eight updates of white fill come before the main menu.
                if (timer == 8) {//过场至主菜单
                    timer = 0;
                    stage = stageMain;
                }
            }
            break;
        }
        // Pages move only in these three stages, the same stages in which paint draws them.
        if (stage == stageSwap || stage == stageRunIn || stage == stageMain) {//切换动画
            for (int i = 0; i < 3; i++) {
                //随机移动
                pagePos[i][0] -= (3 + DrawUtil.random(3));
                pagePos[i][1] += DrawUtil.random(5);
                // A page past the left edge or below the screen goes back to screenWidth + 20 with
                // a new y; its frame keeps counting.
                if (pagePos[i][0] < 0 || pagePos[i][1] > canvas.screenHeight) {
                    pagePos[i][0] = canvas.screenWidth + 20;
                    pagePos[i][1] = 60 - DrawUtil.random(30);
                }
                // The frame advances on ticks where tick % 3 is 1 and wraps from 6 to 0, so it
                // stays in 0..5.
                if (canvas.tick % 3 == 1)
                    //推进动画帧
                    pagePos[i][2] += 1;
                if (pagePos[i][2] == 6)
                    pagePos[i][2] = 0;
            }
        }
        // In the music sub-menu cursor wraps over 0..1 and volume is held to 0..100; e.g. 100
        // raised by 10 becomes 100 again before paint.
        if (inSubMenu && mode == 3) {
            if (cursor < 0)
                cursor = 1;
            else if (cursor > 1)
                cursor = 0;
            if (volume < 0)
                volume = 0;
            else if (volume > 100)
                volume = 100;
        }
    }

    /**
     * Chooses one view per frame with the same order as update: credits, then intro text, then the
     * stage sequence or the sub-menu for mode.
     */
    public void paint(Graphics g) {
        if (showingCredits) {
            drawCredits(g);
            return;
        }
        if (showingIntro) {
            drawIntro(g);
            return;
        }
        if (!inSubMenu) {    //绘制过场动画
            switch (stage) {
                case stageOpen: {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                    Animation.draw(introAnim, g, canvas.screenWidth / 2, canvas.screenHeight / 2, 0, timer, false);
                }
                break;
                case stageFlash: {
                    g.setColor(fadeColor);
                    g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                }
                break;
                case stageTitleIn:
                {
                    g.setColor(0x000000);
                    g.drawImage(menuBg, 0, 0, 0);
                    Animation.draw(renAnim1, g, canvas.screenWidth / 2 + 25, canvas.screenHeight / 2, 0, 0, false);
                    // The black fill hides renAnim1 for renAnim2 frames 0 to 6; after that
                    // renAnim1 shows behind it.
                    if (timer < 7)
                        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                    Animation.draw(renAnim2, g, canvas.screenWidth / 2, canvas.screenHeight / 2, 0, timer, false);

                }
                break;
                case stageSwap: {
                    g.drawImage(menuBg, 0, 0, 0);
                    // renAnim1 cycles frames 0, 1 and 2, changing every third tick.
                    Animation.draw(renAnim1, g, canvas.screenWidth / 2 + 25, canvas.screenHeight / 2, 0, canvas.tick / 3 % 3, false);
                    for (int i = 0; i < 3; i++) {
                        Animation.draw(pageAnim, g, pagePos[i][0], pagePos[i][1], 0, pagePos[i][2], false);
                    }
                }
                break;
                case stageRunIn: {
                    g.drawImage(menuBg, 0, 0, 0);
                    Animation.draw(renAnim1, g, canvas.screenWidth / 2 + 25, canvas.screenHeight / 2, 0, canvas.tick / 3 % 3, false);
                    Animation.draw(menuAnim, g, 120, canvas.screenHeight / 2 + 125, 0, timer, false);
                    for (int i = 0; i < 3; i++) {
                        Animation.draw(pageAnim, g, pagePos[i][0], pagePos[i][1], 0, pagePos[i][2], false);
                    }
                }
                break;
                case stageClose: {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                }
                break;
                case stageMain:

                {
                    g.drawImage(menuBg, 0, 0, 0);
                    Animation.draw(renAnim1, g, canvas.screenWidth / 2 + 25, canvas.screenHeight / 2, 0, canvas.tick / 3 % 3, false);
                    g.drawImage(titleImage, 20, 20, 0);
                    // Unlike stageRunIn, menuAnim is drawn with argument 1 and frames 0..3 looping
                    // every third tick.
                    Animation.draw(menuAnim, g, 120, canvas.screenHeight / 2 + 125, 1, canvas.tick / 3 % 4, false);
                    // The menu text is centered horizontally, and mode passed as the frame index
                    // selects which row of menuText is drawn.
                    DrawUtil.drawFrame(g, menuText, (canvas.screenWidth - menuWidth) / 2, canvas.screenHeight / 2 + 114, menuWidth, rowHeight, mode);
                    if (GameCanvas.tgVisible) {
                        g.drawImage(tgImage, canvas.screenWidth - tgImage.getWidth(), canvas.screenHeight - tgImage.getHeight(), 0);
                    }

                    for (int i = 0; i < 3; i++) {
                        Animation.draw(pageAnim, g, pagePos[i][0], pagePos[i][1], 0, pagePos[i][2], false);
                    }
                }
                break;
            }
        } else {
            // Modes 2 and 6 draw only their prompt box, without the sub-menu background.
            if (mode != 2 && mode != 6) {
                g.drawImage(bgImage, 0, 0, 0);
                DrawUtil.drawBox(g, 0, 0, canvas.screenWidth, canvas.screenHeight, false, 2);
            }
            switch (mode) {
                case 1: {
                    DrawUtil.drawList(canvas, options, g, cursor, 10, 10, canvas.screenWidth - 20, canvas.screenHeight - 20, true);
                    GameMain.drawSoftKeys(g, 0);
                    // While archiveEmpty is set, a centered message box covers the list;
                    // confirming on an empty slot turns it on and off.
                    if(archiveEmpty) {
                        DrawUtil.drawBox(g, 0, (canvas.screenHeight - (GameCanvas.fontHeight + 10)) / 2, canvas.screenWidth, GameCanvas.fontHeight + 10, true, 3);
                        g.setColor(0x000000);
                        g.drawString("存档无", (canvas.screenWidth - GameCanvas.font.stringWidth("存档无")) / 2, (canvas.screenHeight - (GameCanvas.fontHeight)) / 2, 0);
                    }
                }
                break;
                case 2:
                case 6: {
                    String text = "退出游戏？";
                    if (mode == 2) {
                        text = "是否连接网络，并退出游戏？";
                    }
                    // The box is 20 pixels wider than the text and 30 high, centered with >> 1; on
                    // a 240-wide screen a 160-pixel text gives x 30 and width 180.
                    DrawUtil.drawBox(g, (canvas.screenWidth - GameCanvas.font.stringWidth(text) - 20) >> 1, (canvas.screenHeight - 30) >> 1, (GameCanvas.font.stringWidth(text) + 20), 30, true, 2);
                    DrawUtil.drawText(g, text, (canvas.screenWidth - GameCanvas.font.stringWidth(text)) >> 1, (canvas.screenHeight - GameCanvas.fontHeight) >> 1, 0, 0xffffff, 0);
                    GameMain.drawSoftKeys(g, 0);
                }
                break;
                case 3://音乐
                {
                    g.setColor(0xffffff);
                    // This highlight sits behind the on label in the left half or the off label in
                    // the right half, following musicOn; its width is five characters.
                    g.fillRect((canvas.screenWidth / 2 - (GameCanvas.charWidth * 5)) / 2 + (musicOn ? 0 : canvas.screenWidth / 2), (canvas.screenHeight / 2 - GameCanvas.fontHeight) / 2 - 2, (GameCanvas.charWidth * 5), GameCanvas.fontHeight + 4);
                    // A second highlight marks the volume label when cursor is 1; with cursor 0
                    // only the on/off highlight shows.
                    if (cursor == 1)
                        g.fillRect((canvas.screenWidth / 2 - (GameCanvas.charWidth * 4)) / 2, canvas.screenHeight / 2 - GameCanvas.fontHeight / 2 - 2, (GameCanvas.charWidth * 4), GameCanvas.fontHeight + 4);
                    g.setColor(0x000000);
                    g.drawString("音乐开", (canvas.screenWidth / 2 - (GameCanvas.charWidth * 3)) / 2, (canvas.screenHeight / 2 - GameCanvas.fontHeight) / 2, 0);
                    g.drawString("音乐关", (canvas.screenWidth / 2 - (GameCanvas.charWidth * 3)) / 2 + canvas.screenWidth / 2, (canvas.screenHeight / 2 - GameCanvas.fontHeight) / 2, 0);
                    g.drawString("音量", (canvas.screenWidth / 2 - (GameCanvas.charWidth * 2)) / 2, canvas.screenHeight / 2 - GameCanvas.fontHeight / 2, 0);
                    g.setColor(0xffffff);
                    // Ten bars. The first level (volume / 10) are filled, the bar at that index is
                    // red, and the rest are outlined. Bar j is barStep * j + 10 tall, and every bar's
                    // bottom lies at screenHeight - 10. With a screen width of 240, barWidth is 11,
                    // bar 0 starts at x 15 and bar 9 ends at 224.
                    int level = volume / 10;
                    int barWidth = (canvas.screenWidth - 20) / 20;
                    int barStep = (canvas.screenHeight - 20) / 22;
                    for (int j = 0; j < 10; j++) {
                        if (j < level) {
                            g.fillRect(barWidth / 2 + 10 + (barWidth * j * 2), canvas.screenHeight - 20 - (barStep * j), barWidth, barStep * j + 10);
                        } else if (j == level) {
                            g.setColor(0xff0000);
                            g.fillRect(barWidth / 2 + 10 + (barWidth * j * 2), canvas.screenHeight - 20 - (barStep * j), barWidth, barStep * j + 10);
                            g.setColor(0xffffff);
                        } else {
                            g.drawRect(barWidth / 2 + 10 + (barWidth * j * 2), canvas.screenHeight - 20 - (barStep * j), barWidth, barStep * j + 10);
                        }
                    }
                    GameMain.drawSoftKeys(g, 0);
                }
                break;
                case 4://帮助
                case 5:
                {
                    g.setColor(0xFFFFFF);
                    // Whatever drawScrollText returns becomes cursor each frame, and the key
                    // handler then adds or subtracts 1 from that value.
                    cursor = DrawUtil.drawScrollText(canvas, g, options, cursor, 10, 10, canvas.screenWidth - 20, canvas.screenHeight - 20, false);
                    GameMain.drawSoftKeys(g, 1);
                }
                break;
            }

        }
    }



    /**
     * Clears introLines so drawCredits builds its own text, and loads the two images it draws;
     * update and handleKey then go to the credits handlers.
     */
    void showCredits(){
        introLines = null;
        dialogImage = DrawUtil.loadImage(dialogImage, "/g/12.png");
        exitImage = DrawUtil.loadImage(exitImage, "/g/exit.png");
        showingCredits = true;
    }
    String[] introLines;
    /**
     * Starts the text just below the screen and loads both header images; startIndex chooses which
     * one is shown.
     */
    void showIntro(){
        scrollY = canvas.getHeight();
        startImages[0] = DrawUtil.loadImage(startImages[0], "/menu/start1.png");
        startImages[1] = DrawUtil.loadImage(startImages[1], "/menu/start2.png");
        String s = canvas.readText("/intro");
        // The first character of the text read from /intro is dropped before wrapping to the
        // canvas width minus 10.
        introLines = DrawUtil.wrapText(s.substring(1, s.length()), canvas.getWidth() - 10, GameMain.instance);
        showingIntro = true;
    }

    void drawIntro(Graphics g) {
        int baseColor = g.getColor();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        g.setColor(255, 255, 255);
        int lineHeight = GameCanvas.font.getHeight();
        // Each line sits lineHeight + 3 below the previous one, starting at scrollY.
        for (int i = 0; i < introLines.length; i++) {
            g.drawString(introLines[i], 5, scrollY + i * (lineHeight + 3), 0);
        }
        g.setColor(0, 0, 0);
        // Black bands, as high as the header image at the top and one line at the bottom, cover
        // the text that scrolls under the header and the skip label.
        g.fillRect(0, 0, canvas.getWidth(), startImages[startIndex].getHeight());
        if(startImages[startIndex] != null)
        g.drawImage(startImages[startIndex], (canvas.screenWidth - startImages[startIndex].getWidth()) / 2, 0, 0);
        g.fillRect(0, canvas.screenHeight - lineHeight, canvas.getWidth(), lineHeight);
        g.setColor(255, 255, 255);
        g.drawString("跳过", canvas.screenWidth - GameCanvas.font.stringWidth("跳过"), canvas.screenHeight - lineHeight, 0);
        g.setColor(baseColor);
    }


    void drawCredits(Graphics g){
        // The credits text is wrapped once and reused on later frames.
        if(introLines == null)
            introLines = DrawUtil.wrapText("更多精彩游戏& &尽在游戏频道& &wap.gamesite.example", canvas.screenWidth - 10, GameMain.instance);

        g.drawImage(exitImage, (canvas.screenWidth - exitImage.getWidth()) >> 1, (canvas.getHeight() - exitImage.getHeight()) >> 1, 0);

        // Frames 3 and 2 of dialogImage, 17 pixels high, are drawn at the bottom right and bottom
        // left corners.
        DrawUtil.drawFrame(g, dialogImage, canvas.screenWidth - 40, canvas.screenHeight - 17, dialogImage.getWidth(), 17, 3);
        DrawUtil.drawFrame(g, dialogImage, 0, canvas.getHeight() - 17, dialogImage.getWidth(), 17, 2);

        // Centers the text block vertically: on a 320-pixel canvas with a 16-pixel font and 5
        // lines, startY is (320 - 80) / 2 = 120.
        int startY = (this.canvas.getHeight() - GameCanvas.font.getHeight() * introLines.length) / 2;

        g.setColor(255, 255, 255);
        for (int i = 0; i < introLines.length; i++) {

            g.drawString(introLines[i], (canvas.getWidth() - GameCanvas.font.stringWidth(introLines[i])) / 2,
                startY + i * GameCanvas.font.getHeight(), 0);
        }




    }

    boolean showingCredits = false;
    void updateIntro() {

        scrollY--;
        int lineHeight = GameCanvas.font.getHeight();
        // The scroll restarts from the bottom once scrollY falls below 60 minus the text height;
        // with 20 lines of 16 pixels, that happens at -261.
        if (scrollY < 60 - introLines.length * lineHeight) {
            scrollY = canvas.getHeight();
        }
        // Switches to the second header image once timer passes 100, the 101st update after
        // stageMain set it to 0; it never switches back.
        if(startIndex != 1) {
            timer++;
            if(timer > 20 * 5)
                startIndex = 1;
        }

    }

    void updateCredits(){
    }

    /**
     * Code 64 leaves the intro text: GameCanvas.state becomes 0 and reset drops the menu
     * resources; other codes are ignored.
     */
    void handleIntroKey(){
        switch (GameCanvas.keyCode) {
            case 64:
                GameCanvas.state = 0;
                showingIntro = false;
                reset();
        }

    }
    /**
     * Codes 16, 32 and 4096 release the canvas and ask the platform to open a link, and errors
     * from either step are ignored; code 64 exits the game.
     */
    void handleCreditsKey(){
        switch (GameCanvas.keyCode) {
            case 16:
            case 32:
            case 4096:
                try {
                    this.canvas.release();
                } catch (Exception e) {
                }
                try {
                    this.canvas.midlet.platformRequest("http://go.gamesite.example/gcomm1/portal/spchannel.do?url=http://games.gamesite.example/wap/s.do?j=3channel");
                } catch (ConnectionNotFoundException e) {
                }
            break;
            case 64:
                canvas.exitGame();
                break;
        }



    }

    /**
     * Prepares the sub-menu for mode before handleKey sets inSubMenu; modes 2 and 6 need nothing
     * here.
     */
    public void enterMode(){
        switch (mode) {

            case 0:
                showIntro();

                break;
            case 1:
                // The three save names from canvas.saveNames become the list; cursor selects the
                // slot.
                options = new String[3];
        options[0] = canvas.saveNames[0];
                options[1] = canvas.saveNames[1];
            options[2] = canvas.saveNames[2];
                break;
            case 3:
                // The toggle starts from the global setting and is written back only on confirm.
                musicOn = GameMain.musicEnabled;
                break;
            case 4:
                // The help text also loses its first character and is wrapped to the screen width
                // minus 40.
                String helpText = canvas.readText("/help");
                options = DrawUtil.wrapText(helpText.substring(1, helpText.length()), canvas.screenWidth - 40, canvas);
                break;
            case 5:
                options = DrawUtil.wrapText(canvas.aboutText, canvas.screenWidth - 40, canvas);
                break;

        }

    }

    /**
     * Set while the empty-slot message is shown; in the save list it blocks cursor moves and back
     * until confirm clears it.
     */
    boolean archiveEmpty = false;
    public void handleKey(){
        if(showingCredits){
            handleCreditsKey();
            return;
        }
        if(showingIntro) {
            handleIntroKey();
            return ;
        }
        if(!inSubMenu){

            // During the sequence, codes 16, 32 and 4096 jump straight to stageMain, loading the
            // title and renAnim1 if needed; menuAnim and pageAnim already exist from
            // loadResources.
            if(stage != stageMain) {
                switch (GameCanvas.keyCode) {
                    case 16:
                    case 32:
                    case 4096:
                        stage = stageMain;
                        if (titleImage == null)
                            titleImage = DrawUtil.loadImage(titleImage, "/menu/title1.png");
                        if (renAnim1 == null)
                            renAnim1 = new Animation("/menu/ren1.ani");
                        timer = 0;
                        break;
                }
            } else {
                switch (GameCanvas.keyCode) {
                    case 1:
                    case 4:
                    case 512:
                    case 2048:
                        // Up codes wrap from 0 to lastIndex (6), and the down codes below wrap
                        // from 6 to 0.
                        mode -= 1;
                        if(mode < 0)
                            mode = lastIndex;
                        break;
                    case 2:
                    case 8:
                    case 8192:
                    case 32768:
                        mode += 1;
                        if(mode > lastIndex)
                            mode = 0;
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        enterMode();
                        inSubMenu = true;
                        break;
                }
            }
        } else {
            // Modes 1, 4 and 5 share the list handling in the else branch; 2, 6 and 3 are handled
            // here.
            if(mode != 1 && mode != 4 && mode != 5) {
                // Confirm in mode 2 releases the canvas and opens a link, and in mode 6 shows
                // credits; either way the prompt then closes.
                if (mode == 2 || mode == 6) {
                    switch (GameCanvas.keyCode) {
                        case 16:
                        case 32:
                        case 4096:
                            if (mode == 2) {
                                try {
                                    canvas.release();
                                } catch (Exception e) {
                                }
                                try {
                                    canvas.midlet.platformRequest("http://go.gamesite.example/gcomm1/portal/spchannel.do?url=http://games.gamesite.example/wap/s.do?j=3channel");
                                } catch (ConnectionNotFoundException e) {
                                }
                            } else {
                                showCredits();
                            }
                            break;
                        case 64:
                            break;
                        // Other codes are discarded and the prompt stays open; only confirm and
                        // code 64 reach inSubMenu = false.
                        default:
                            canvas.resetKeys();
                            return;
                    }
                    inSubMenu = false;
                } else if(mode == 3){
                    // Up and down pick row 0 or 1 and are clamped, not wrapped; left and right
                    // flip musicOn on row 0 or change volume by 10 on row 1.
                    switch(GameCanvas.keyCode) {
                        case 1:
                        case 512:
                            cursor--;
                            if (cursor < 0) {
                                cursor = 0;
                            }
                            break;
                        case 2:
                        case 32768:
                            cursor++;
                            if (cursor > 1)
                                cursor = 1;
                            break;
                        case 4:
                        case 2048:
                            if (cursor == 0) {
                                if (musicOn) {
                                    musicOn = false;
                                } else
                                    musicOn = true;
                            } else
                                volume -= 10;
                            break;
                        case 8:
                        case 8192:
                            if(cursor == 0) {
                                if (musicOn) {
                                    musicOn = false;
                                } else
                                    musicOn = true;
                            }   else
                                volume += 10;
                            break;
                        case 16:
                        case 32:
                        case 4096:
                            // Confirm gives the volume to the sound player, stores musicEnabled,
                            // and calls play with 0 when on and -1 when off.
                            GameMain.sound.setVolume(volume);
                            GameMain.musicEnabled = musicOn;
                            if (musicOn) {
                                GameMain.sound.play((byte) 0, -1);
                            } else {
                                GameMain.sound.play((byte) -1, -1);
                            }
                            inSubMenu = false;
                            options = null;
                            break;
                        // Back leaves GameMain untouched, though the edited volume stays in this
                        // field for the next visit.
                        case 64:
                            inSubMenu = false;
                            options = null;
                            break;
                    }

                }
            } else {
                // Save list (mode 1) and text pages (modes 4 and 5); cursor wraps over 0..2 only
                // in mode 1.
                switch(GameCanvas.keyCode) {
                    case 1:
                    case 4:
                    case 512:
                    case 2048:
                        if(archiveEmpty)
                            return;
                        cursor -= 1;
                        if(mode == 1 && cursor < 0) cursor = 2;
                        break;
                    case 2:
                    case 8:
                    case 8192:
                    case 32768:
                        if(archiveEmpty)
                            return;
                        cursor += 1;
                        if(mode == 1 && cursor > 2)
                            cursor = 0;
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        if(mode == 1) {
                            // A slot whose name ends with 空 toggles the message instead of
                            // loading; any other slot sets GameCanvas.loadSlot to the cursor and
                            // state to 0.
                            if (options[cursor].endsWith("空")) {
                                archiveEmpty = !archiveEmpty;
                            } else {
                                GameCanvas.state = 0;
                                GameCanvas.loadSlot = cursor;
                            }
                            break;
                        }
                        break;
                    // Back is ignored while the message is up; otherwise it closes the page and
                    // resets cursor for the next sub-menu.
                    case 64:
                        if(archiveEmpty)
                            return;
                        inSubMenu = false;
                        options = null;
                        cursor = 0;
                        break;

                }
            }

        }
        canvas.resetKeys();
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onSizeChanged(int w, int h) {

    }

    public void onPointerPressed(int x, int y) {

    }
}
