// Stand-in for the NPC mod's GuiSelectionListener: only what this project uses.
package noppes.npcs.shared.client.gui.listeners;

public interface GuiSelectionListener {
    void selected(int id, String name);
}
