/**
 * Settings the game starts with.
 */
public class GameConfig {
    static final int defaultVolume = 60;//默认音量
}
