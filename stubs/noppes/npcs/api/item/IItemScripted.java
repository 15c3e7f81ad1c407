// Stand-in for the NPC mod's IItemScripted: only what this project uses.
package noppes.npcs.api.item;

public interface IItemScripted extends IItemStack {
    String getTexture();

    void setTexture(String texture);

    int getMaxStackSize();
}
