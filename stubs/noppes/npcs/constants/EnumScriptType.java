// Stand-in for the NPC mod's EnumScriptType: only what this project uses.
package noppes.npcs.constants;

import java.util.Arrays;

public enum EnumScriptType {
    INIT("init"),
    TICK("tick"),
    INTERACT("interact"),
    DIALOG("dialog"),
    DAMAGED("damaged"),
    KILLED("died"),
    ATTACK("meleeAttack"),
    TARGET("target"),
    COLLIDE("collide"),
    KILLS("kill"),
    DIALOG_CLOSE("dialogClose"),
    TIMER("timer"),
    TARGET_LOST("targetLost"),
    ROLE("role"),
    LOGIN("login"),
    LOGOUT("logout"),
    BROKEN("broken"),
    CLICKED("clicked"),
    RAIN("rainFilled"),
    REDSTONE("redstone"),
    DOOR_TOGGLE("doorToggle"),
    TOSSED("toss"),
    PICKEDUP("pickedUp"),
    FALLEN_UPON("fallenUpon"),
    DIALOG_OPTION("dialogOption"),
    QUEST_START("questStart"),
    QUEST_COMPLETED("questCompleted"),
    QUEST_TURNED_IN("questTurnIn"),
    FACTION_UPDATE("factionUpdate"),
    PROJECTILE_TICK("projectileTick"),
    PROJECTILE_IMPACT("projectileImpact"),
    CUSTOM_GUI_BUTTON("customGuiButton"),
    CUSTOM_GUI_CLOSED("customGuiClosed"),
    SCRIPT_COMMAND("scriptCommand");

    public final String function;

    // Hook sets per script handler kind; not final, the project appends to them.
    public static EnumScriptType[] npcScripts = {INIT, TICK, INTERACT, DIALOG, DAMAGED, KILLED, ATTACK,
        TARGET, COLLIDE, KILLS, DIALOG_CLOSE, TIMER, TARGET_LOST, ROLE};
    public static EnumScriptType[] playerScripts = {INIT, TICK, INTERACT, DAMAGED, KILLED, ATTACK, KILLS,
        DIALOG, DIALOG_OPTION, DIALOG_CLOSE, TIMER, LOGIN, LOGOUT, TOSSED, PICKEDUP, QUEST_START,
        QUEST_COMPLETED, QUEST_TURNED_IN, FACTION_UPDATE, PROJECTILE_TICK, PROJECTILE_IMPACT, CUSTOM_GUI_BUTTON,
        CUSTOM_GUI_CLOSED, SCRIPT_COMMAND};
    public static EnumScriptType[] blockScripts = {INIT, TICK, INTERACT, COLLIDE, TIMER, BROKEN, CLICKED,
        RAIN, REDSTONE, FALLEN_UPON};
    public static EnumScriptType[] doorScripts = {INIT, TICK, INTERACT, COLLIDE, TIMER, BROKEN, CLICKED,
        DOOR_TOGGLE, REDSTONE};
    public static EnumScriptType[] itemScripts = {INIT, TICK, INTERACT, ATTACK, TOSSED, PICKEDUP};

    EnumScriptType(String function) {
        this.function = function;
    }

    public static boolean contains(EnumScriptType[] types, EnumScriptType type) {
        return Arrays.asList(types).contains(type);
    }
}
