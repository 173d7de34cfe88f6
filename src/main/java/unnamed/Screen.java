package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 各小游戏模块的顶层接口。
 * 定义游戏循环各阶段接口：每帧更新逻辑与渲染；各分场景实现。
 */
public interface Screen {
  // Renders the current frame to the screen. | 渲染画面
  void render(Graphics g);

  // Updates the logic for the current frame. | 更新逻辑
  void update();

  /**
   * Called before the canvas switches to state 7 for this screen.
   */
  void enter(); //  进入小游戏
}
