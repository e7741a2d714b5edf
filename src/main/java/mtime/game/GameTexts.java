package mtime.game;

/**
 * The game's fixed texts and tables.
 */
public final class GameTexts {
   /**
    * The order is yes, then no.
    */
   public static final String[] yesNoLabels = {"是", "否"};

   /** Help, then about. */
   public static final String[] helpPages = {
      "游戏帮助\r在9x9的棋盘上填入数字1-9，使每一行、每一列和每一个3x3的宫内数字都不重复。\r方向键移动光标，数字键填入数字，再按一次相同数字清除。触屏可点选格子和下方的数字。\r左软键暂停，右软键打开游戏菜单。\r每个场景有6关，完成一关开启下一关，完成一个场景开启下一个场景并获得一张美女图片。\r过关得分由关卡分和时间分组成，用时超过10分钟后每多1分钟减1分时间分，每关保留最高得分。\r游戏限时2小时，超时可选择重新开始本关或返回主菜单。\r在地图上按*键可欣赏已收集的美女图片。\r主菜单的“QQ游戏积分”可查看各场景的最高分，并可免费上传积分参加排名。\r清除存档后将从体验关重新开始。\r暂停：游戏中按左软键暂停，计时停止，确认后继续计时。\r游戏菜单：继续游戏、游戏帮助、声音设置、返回主菜单。\r声音设置：上下键调节音量，左软键开启音乐，右软键关闭音乐。\r激活：完成体验关后发送短信激活完整版，即可进入全部场景。",
      "关于\r数独\r版本 1.0\r客服电话：请见游戏包装说明"};

   /** Frames of the main-menu sprite for the four in-game menu items: continue, help, sound, back to menu. */
   public static final int[] menuItems = {8, 4, 2, 9};

   /** Lower, then louder. */
   public static final String[] volumeLabels = {"小", "大"};

   public static final String trialNotice = "体验结束！激活完整版需发送2条短信（每条2元，不含通信费），是否发送？已发送条数：";

   /**
    * Two halves, with text placed between them when shown.
    */
   public static final String[] retryNotice = {"短信发送成功，已发送", "条，正在发送下一条，请稍候。。。"};

   /** Shown after the save was cleared, and when there is none to clear. */
   public static final String[] saveNotices = {"游戏存档已清除！", "没有游戏存档。"};

   /** From this many minutes on, each minute costs one point of time bonus. */
   public static final int thresholdMinutes = 10;

   /** Base score and time bonus of each level; 0 is the trial. */
   public static final int[][] scoreTable = {
      {100, 50},
      {100, 60}, {110, 60}, {120, 60}, {130, 60}, {140, 60}, {150, 60},
      {160, 70}, {170, 70}, {180, 70}, {190, 70}, {200, 70}, {210, 70},
      {220, 80}, {230, 80}, {240, 80}, {250, 80}, {260, 80}, {270, 80},
      {280, 90}, {290, 90}, {300, 90}, {310, 90}, {320, 90}, {330, 90},
      {340, 100}, {350, 100}, {360, 100}, {370, 100}, {380, 100}, {400, 100}};
}
