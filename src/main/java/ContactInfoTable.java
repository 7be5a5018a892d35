/**
 * 联系信息与剧情文本表
 *
 */
public final class ContactInfoTable {
    /**
     * Seven display strings; the mail address is split across the last two entries, so those
     * entries read correctly only when joined or shown on consecutive lines.
     */
    public static final String[] contactInfo = {
        "示例互动娱乐",
        "工作室",
        "www.studio.example",
        "客服电话及邮件：",
        "000-00000000",
        "service@",
        "studio.example"
    };

    /**
     * Each inner array holds exactly one string, so a paragraph is read as storyParagraphs[i][0].
     */
    public static final String[][] storyParagraphs = {
            {"一道夺目的光芒照亮了夜空,唤醒了在悲凄 “亡灵”城堡里，沉睡着的邪恶之龙，它嘶吼的诅咒，一声声在虚空中飘荡，在荒芜之地掀起了恐怖的战争。两个游侠为了阻止这场战争，踏上了刺杀邪恶之龙的路程……"},
            {"玛伊格和艾尔雅，步入奇幻森林，被眼前美丽景象所吸引，殊不知那些黑暗势力以逼近他们…等待他们的又是一场生于死的考验。"},
            {"在森林深处发现了遗失的城堡,传出令人战栗的吼叫，年轻的侠侣丝毫没有退缩，他们坚信一定能打倒邪恶之龙，并肩进入城堡…"},
            {"龙：“是谁闯入了我的房间？”玛伊格和艾尔雅：“是我们！”龙：“人类？你们这些渺小又懦弱的生物，自己送上门来，就拿你们作为我的夜宵吧！”玛伊格和艾尔雅：“俗，老套的台词了……”龙：“...。”"},
            {""}
    };

}
