// Stand-in for the NPC mod's ITextChangeListener: only what this project uses.
package noppes.npcs.shared.client.gui.listeners;

// Told by a GuiTextArea whenever its text changes.
public interface ITextChangeListener {
    void textUpdate(String text);
}
