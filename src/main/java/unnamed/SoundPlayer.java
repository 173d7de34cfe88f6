/*
 * Plays one MIDI resource at a time through a single Player; play and stop are synchronized and
 * share the player field, and play closes any previous player before it creates a new one.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐播放与开关
 */
public final class SoundPlayer {

    // 音乐开关，默认打开
    public boolean enabled = true;
    private Player player;

    public final void toggle() {
        this.enabled = !this.enabled;
    }

    // 播放资源中的 MIDI，loopCount 为 -1 时无限循环；新的播放替换正在播放的
    public final synchronized void play(String resource, int loopCount) {
        stop();
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            this.player.setLoopCount(loopCount);
            this.player.start();
        } catch (Exception e) {
            // If setLoopCount or start throws, this closes the half-made player so the field is
            // left null.
            stop();
            GameDraw.logError("SoundPlayer", e);
        }
    }

    public final synchronized void stop() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
