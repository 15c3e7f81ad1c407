/*
 * Overrides mouseScrolled on every container event handler, so that screens implementing
 * QuestObjectiveScrollAccess offer the scroll to their objective list before normal handling.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;

import org.spongepowered.asm.mixin.Mixin;

import top.symebex.client.gui.QuestObjectiveList;
import top.symebex.client.gui.QuestObjectiveScrollAccess;

@Mixin(value = AbstractContainerEventHandler.class, remap = false)
public abstract class MixinAbstractContainerEventHandlerQuestScroll implements ContainerEventHandler {
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Handling stops only when the list is non-null and reports that it consumed the scroll.
        // Otherwise the interface's default behaviour runs unchanged.
        if (this instanceof QuestObjectiveScrollAccess access) {
            QuestObjectiveList list = access.symebex$getObjectiveList();
            if (list != null && list.mouseScrolled(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return ContainerEventHandler.super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }
}
