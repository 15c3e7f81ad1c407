// Stand-in for the NPC mod's EnumMenuType: only what this project uses.
package noppes.npcs.constants;

public enum EnumMenuType {
    DISPLAY, STATS, INVENTORY, AI, ADVANCED, MODEL
}
