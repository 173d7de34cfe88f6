/*
 * Handles the SMS purchase. The constructor loads four purchase flags from record 1 of a record
 * store. saveAccount sends account to number on its own thread and reports progress in loginStep.
 * resetLogin writes the flags back and returns loginStep to 0, and render draws the pay screen for
 * the current step. load reads a text resource into lines and keeps its stream open until close is
 * called.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信计费：读取 /sms.txt，发送购买短信，保存购买记录并绘制计费界面（状态 8）
 */
public final class TextResource {

    private static final String STORE = "tnsports";
    /**
     * render indexes this array with GameCanvas.menuIndex, so the menu's game index must stay
     * within 0..3.
     */
    private static final String[] GAME_NAMES = {"终极冲刺", "极限跨栏", "蛮力铅球", "超级跳跃"};

    // 1 已购买, 2 未购买；slotOne..slotThree 对应菜单中的第 2-4 个游戏
    public int loginState = 2;
    public int slotOne = 2;
    public int slotTwo = 2;
    public int slotThree = 2;

    // 0 询问, 1 发送中, 2 发送成功, 3 发送失败
    public volatile int loginStep = 0;

    // 短信内容
    public String account;
    private String number;
    private InputStream in;

    public TextResource() {
        try {
            // Opening with create set to true makes an empty store on first launch, and the
            // defaults of 2 then stay.
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                // Record 1 holds the four flags in the same order that resetLogin writes them.
                byte[] flags = rs.getRecord(1);
                loginState = flags[0];
                slotOne = flags[1];
                slotTwo = flags[2];
                slotThree = flags[3];
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            GameDraw.logError("TextResource", e);
        }
    }

    // 按行读取 UTF-8 文本资源
    public final String[] load(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            in = getClass().getResourceAsStream(name);
            // A missing resource gives a null stream, which makes the reader throw; the catch then
            // leaves the result empty.
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int c;
            // Splits on '\n' and drops every '\r', so "a\r\nb\n" gives {"a", "b"} and "a\n\nb"
            // gives {"a", "", "b"}.
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
        } catch (Exception e) {
            GameDraw.logError("TextResource", e);
        }
        // Keeps a last line that has no newline, while a trailing newline adds no empty line.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            GameDraw.logError("TextResource", e);
        }
        in = null;
    }

    public final void setAccount(String number) {
        this.number = number;
    }

    // 另起线程发送短信 account 到 number
    public final void saveAccount() {
        // Set before the thread starts, so render shows the sending step at once; the field is
        // volatile so that the worker's 2 or 3 reaches the drawing thread.
        loginStep = 1;
        new Thread() {
            public void run() {
                try {
                    MessageConnection conn = (MessageConnection) Connector.open("sms://" + number);
                    try {
                        TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                        message.setPayloadText(account);
                        conn.send(message);
                    } finally {
                        conn.close();
                    }
                    // Reached only when open, send and close have all succeeded; any exception
                    // sets 3 instead.
                    loginStep = 2;
                } catch (Exception e) {
                    GameDraw.logError("TextResource", e);
                    loginStep = 3;
                }
            }
        }.start();
    }

    // 保存购买记录
    public final void resetLogin() {
        loginStep = 0;
        try {
            byte[] flags = {(byte) loginState, (byte) slotOne, (byte) slotTwo, (byte) slotThree};
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // Overwrites record 1 once it exists, and otherwise adds it as the first record of an
            // empty store, which is the record the constructor reads.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, flags, 0, flags.length);
            } else {
                rs.addRecord(flags, 0, flags.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            GameDraw.logError("TextResource", e);
        }
    }

    public final void resetSlot() {
        resetLogin();
    }

    public final void clearSession() {
        loginStep = 0;
    }

    // 计费界面
    public final void render(Graphics g) {
        g.setColor(0x0D4F6F);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFCD05);
        switch (loginStep) {
            case 0: {
                // While the full game is unbought (loginState 2) the prompt offers activation;
                // after that it names the game picked in the menu.
                GameDraw.drawText(g, loginState == 2 ? "激活正式版游戏" : "开启《" + GAME_NAMES[GameCanvas.menuIndex] + "》", 120, 120, 17);
                GameDraw.drawText(g, "需发送一条短信", 120, 150, 17);
                GameDraw.drawText(g, "确定", 4, 316, 36);
                GameDraw.drawText(g, "返回", 236, 316, 40);
                break;
            }
            case 1: {
                GameDraw.drawText(g, "发送中...", 120, 150, 17);
                break;
            }
            case 2: {
                GameDraw.drawText(g, "发送成功", 120, 150, 17);
                break;
            }
            case 3: {
                GameDraw.drawText(g, "发送失败", 120, 150, 17);
                break;
            }
        }
    }
}
