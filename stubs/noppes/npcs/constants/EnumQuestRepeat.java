// Stand-in for the NPC mod's EnumQuestRepeat: only what this project uses.
package noppes.npcs.constants;

public enum EnumQuestRepeat {
    NONE, REPEATABLE, MCDAILY, MCWEEKLY, RLDAILY, RLWEEKLY
}
