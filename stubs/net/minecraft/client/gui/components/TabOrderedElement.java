// Stand-in for Minecraft's TabOrderedElement: the tab order group of a GUI element.
package net.minecraft.client.gui.components;

public interface TabOrderedElement {
    default int getTabOrderGroup() {
        return 0;
    }
}
