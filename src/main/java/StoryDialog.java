/*
 * Plays a story passage from /bin/story.bin over a black full-screen backdrop, either as an upward
 * scroll or as a typed reveal. initStory must run first. It cuts out the passage for storyId,
 * substitutes the first player name for '&', wraps the text to the screen width, and resets the
 * reveal state and scroll speed. paintDialog is then called each frame and advances the text by
 * the canvas frameCount. When the text is done, it clears storyLines, sets the game screen's
 * storyActive to false and moves its textHandler to state 5.
 */
import javax.microedition.lcdui.Graphics;

public final class StoryDialog {

    private String storyText;
    String[] storyLines;
    private short clipHeight;
    /**
     * Scroll mode ends once textY falls to this: y minus the full text height, e.g. y 40 with 10
     * lines of 12 px gives -80.
     */
    private short scrollLimit;
    private short clipX;
    private short clipY;
    /**
     * Top of the first line in scroll mode; starts at the clip's bottom edge (y + height) and
     * decreases.
     */
    private short textY;
    short displayMode; // 1=滚动模式
    /**
     * Line being typed, and index of its last shown character.
     */
    private byte lineIndex;
    private byte charIndex;
    private boolean scrolling = false;
    /**
     * Lifts finished lines by one font height for each line typed past visibleLines.
     */
    private short scrollOffset = 0;
    /**
     * Height of the typed-reveal window, in lines.
     */
    private short visibleLines = 4;

    // 绘制对话框
    public final void paintDialog(Graphics g) {
        int l = BinParser.font.getHeight();
        g.setColor(0x0);
        g.fillRect(0, 0, GameConfig.screenSize[0], GameConfig.screenSize[1]);

        g.setColor(0xFF0000);
        // The listed channel codes put the label bottom-left; all others put it bottom-right.
        if (!GameConfig.channelCode.equals("E2") && !GameConfig.channelCode.equals("E398")
                && !GameConfig.channelCode.equals("L6") && !GameConfig.channelCode.equals("L7") && !GameConfig.channelCode.equals("K1")
                && !GameConfig.channelCode.equals("V8")) {
            g.drawString("\u8df3\u8fc7", GameConfig.screenSize[0] - 2, GameConfig.screenSize[1] - 2,
                    Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            g.drawString("\u8df3\u8fc7", 2, GameConfig.screenSize[1] - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        int i;
        if (displayMode == 1) {
            g.setClip(clipX, clipY, GameConfig.screenSize[0], clipHeight);
            // textY drops by scrollSpeed (2 in this mode) on every second frame, about 1 px per
            // frame.
            if (GameCanvas.gameCanvas.frameCount % 2 == 0) {
                textY -= GameCanvas.gameCanvas.gameScreen.scrollSpeed;
            }
            // Lines draw only while textY is above scrollLimit; on reaching it the story ends as
            // in the typed mode.
            if (textY > scrollLimit) {
                for (i = 0; storyLines != null && i < storyLines.length; i++) {
                    g.setColor(0xFFFFFF);
                    // 滚动模式
                    g.drawString(storyLines[i], GameConfig.screenSize[0] / 2, textY + l * i,
                            Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                GameCanvas.gameCanvas.gameScreen.storyActive = false;
                GameCanvas.gameCanvas.gameScreen.textHandler.setState(5);
                storyLines = null;
            }
            return;
        }
        // Window of visibleLines rows centred vertically, e.g. screen height 320, font 16, 4 rows:
        // top 160-32=128, height 64.
        g.setClip(clipX, GameConfig.screenSize[1] / 2 - (visibleLines * l) / 2, GameConfig.screenSize[0], l
                * visibleLines);
        if (lineIndex <= storyLines.length - 1) {
            // The first visibleLines lines are typed on their own row; later ones are typed on the
            // bottom row while finished lines shift up.
            if (lineIndex <= visibleLines - 1) {
                g.setColor(0xFFFFFF);
                g.drawString(storyLines[lineIndex].substring(0, charIndex + 1), 5,
                        (GameConfig.screenSize[1] / 2 - (visibleLines * l) / 2) + l * lineIndex, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(0xFFFFFF);
                // 显示新行，向上滚动
                g.drawString(storyLines[lineIndex].substring(0, charIndex + 1), 5, (GameConfig.screenSize[1] / 2 - (visibleLines * l) / 2) + l
                        * (visibleLines - 1), Graphics.LEFT | Graphics.TOP);
            }
        }
        // scrolling turns true once the first line is finished, so finished lines are only drawn
        // from then on.
        if (scrolling) {
            for (i = 0; storyLines != null && i < lineIndex; i++) {
                g.setColor(0xFFFFFF);
                // 绘制已显示的行
                g.drawString(storyLines[i], 5, scrollOffset + (GameConfig.screenSize[1] / 2 - (visibleLines * l) / 2) + l * i, Graphics.LEFT
                        | Graphics.TOP);
            }
        }
        // Clip is reset so later painting is not confined to the text window.
        g.setClip(0, 0, GameConfig.screenSize[0], GameConfig.screenSize[1]);
        // One more character every scrollSpeed frames (8 here); once the line is full, the next
        // such frame moves to the next line at character 0.
        if (charIndex < storyLines[lineIndex].length() - 1) {
            if (GameCanvas.gameCanvas.frameCount % GameCanvas.gameCanvas.gameScreen.scrollSpeed == 0) {
                charIndex++;
            }
        } else if (GameCanvas.gameCanvas.frameCount % GameCanvas.gameCanvas.gameScreen.scrollSpeed == 0) {
            scrolling = true;
            lineIndex++;
            if (lineIndex >= visibleLines) {
                scrollOffset -= l;
            }
            charIndex = 0;
        }
        // Ending resets scrolling and scrollOffset but not lineIndex or charIndex, which initStory
        // resets.
        if (lineIndex > storyLines.length - 1) {
            GameCanvas.gameCanvas.gameScreen.storyActive = false;
            GameCanvas.gameCanvas.gameScreen.textHandler.setState(5);
            storyLines = null;
            scrolling = false;
            scrollOffset = 0;
        }
    }

    // 初始化剧情
    public final void initStory(int storyId, int x, int y, int height, int mode) {
        clipX = (short) x;
        clipY = (short) y;
        textY = (short) (height + y);
        displayMode = (short) mode;
        String data = BinParser.readFile("/bin/story.bin");
        storyText = BinParser.getBlock(data, "Story" + storyId + ":", "Story" + storyId + "End");
        if (storyText.indexOf("&") != -1) {
            storyText = DrawUtil.replaceToken(storyText, "&", PlayerData.playerNames[0]);
        }
        // Width is the screen minus 10, matching the 5 px left margin used when drawing.
        storyLines = BinParser.wrapText(storyText, "\r\n", GameConfig.screenSize[0] - 10);
        storyText = null;
        clipHeight = (short) height;
        scrollLimit = (short) (-(storyLines.length * BinParser.font.getHeight()) + y);
        lineIndex = 0;
        charIndex = 0;
        scrolling = false;
        scrollOffset = 0;
        // paintDialog reads this as pixels per step in scroll mode and as frames per character in
        // typed mode.
        if (displayMode == 1) {
            GameCanvas.gameCanvas.gameScreen.scrollSpeed = 2;
        } else {
            GameCanvas.gameCanvas.gameScreen.scrollSpeed = 8;
        }
    }
}
