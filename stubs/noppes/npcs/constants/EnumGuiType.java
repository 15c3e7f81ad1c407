// Stand-in for the NPC mod's EnumGuiType: only what this project uses.
package noppes.npcs.constants;

public enum EnumGuiType {
    MainMenuDisplay, MainMenuStats, MainMenuInv, MainMenuAdvanced, MainMenuAI, MainMenuGlobal,
    NpcRemote, PlayerFollowerHire, PlayerFollower, PlayerTrader, PlayerTransporter, PlayerBankSmall,
    PlayerAnvil, SetupTrader, SetupFollower, SetupBank, CustomGui, ScriptBlock, ScriptDoor, ScriptItem,
    ScriptPlayers, Script, PlayerMailman, MerchantAdd, Companion, NpcDimensions, MobSpawner;

    // Whether opening this gui creates a server-side container.
    public boolean hasContainer() {
        return this == PlayerFollowerHire || this == PlayerFollower || this == PlayerTrader
            || this == PlayerBankSmall || this == PlayerAnvil || this == SetupTrader || this == SetupFollower
            || this == SetupBank || this == MainMenuInv || this == CustomGui || this == PlayerMailman
            || this == Companion;
    }
}
