/*
 * Opens the player-facing dialog, quest log and quest completion screens with edited copies of the
 * data, so the text can be seen as players see it. dialog snapshots the speaking NPC's spawn data,
 * rebuilds a client-side NPC from it through npc, and shows a copy of the dialog. quest shows a
 * log or completion screen for a quest copy. The nested screen subclasses add a back button with
 * id 900 or close on their own buttons instead of their usual actions.
 */
package top.symebex.text.client;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

import noppes.npcs.CustomEntities;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.client.gui.player.GuiQuestCompletion;
import noppes.npcs.client.gui.player.GuiQuestLog;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;

import top.symebex.text.PreviewTextData;
import top.symebex.text.StyledText;

public final class PlayerTextPreview {
    private PlayerTextPreview() {}

    public static Screen dialog(EntityNPCInterface source, Dialog dialog, StyledText text) {
        // A copy of the spawn data is tagged with the entity type id so npc can recreate the same
        // type.
        CompoundTag snapshot = source == null ? null : source.writeSpawnData().copy();
        if (snapshot != null) snapshot.putString("SymeBexPreviewType",
                BuiltInRegistries.ENTITY_TYPE.getKey(source.getType()).toString());
        // With a null source, npc gets null and builds a default custom NPC without reading spawn
        // data.
        EntityNPCInterface npc = npc(snapshot);
        // Null comes back only when there is no client level or player.
        if (npc == null) return null;
        if (source != null) npc.setPos(source.getX(), source.getY(), source.getZ());
        return new TraditionalDialog(npc, PreviewTextData.dialog(
                Minecraft.getInstance().player.registryAccess(), dialog, text));
    }

    public static Screen quest(Quest source, StyledText text, boolean log) {
        // The player supplies the registry access and is the base for the quest log screen.
        if (Minecraft.getInstance().player == null) return null;
        Quest copy = PreviewTextData.quest(Minecraft.getInstance().player.registryAccess(), source, text, log);
        return log ? new QuestLog(copy) : new Completion(copy);
    }

    /**
     * A stored type is used only if it is in the customnpcs namespace and creates an
     * EntityNPCInterface. An unknown or missing id, or any other type, falls back to
     * EntityCustomNpc.
     */
    public static EntityNPCInterface npc(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return null;
        EntityNPCInterface copy = null;
        if (data != null) {
            EntityType<?> type = EntityType.byString(data.getString("SymeBexPreviewType")).orElse(null);
            if (type != null && "customnpcs".equals(BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace())
                    && type.create(mc.level) instanceof EntityNPCInterface npc) copy = npc;
        }
        if (copy == null) copy = new EntityCustomNpc(CustomEntities.entityCustomNpc, mc.level);
        if (data != null) {
            // The preview copy gets no role and no job, except job 9
            CompoundTag snapshot = data.copy();
            // These changes apply to a copy, so the caller's tag is not modified.
            snapshot.putInt("Role", 0);
            if (snapshot.getInt("Job") != 9) snapshot.putInt("Job", 0);
            copy.readSpawnData(snapshot);
        }
        return copy;
    }

    /**
     * Esc closes the screen, and button 900 is placed at the top left.
     */
    private static void back(GuiBasic gui) {
        gui.closeOnEsc = true;
        gui.addButton(new GuiButtonNop(gui, 900, 8, 8, 110, 20, "symebex.text.backToEdit"));
    }

    public static final class TraditionalDialog extends GuiDialogInteract {
        TraditionalDialog(EntityNPCInterface npc, Dialog dialog) { super(npc, dialog); }
        /**
         * Left empty, so the preview does not change mouse grabbing.
         */
        public void grabMouse(boolean grab) {}
        public void init() { super.init(); back(this); }
        /**
         * The back button is hit-tested here for the left button before the base dialog handles
         * the click.
         */
        public boolean mouseClicked(double x, double y, int button) {
            GuiButtonNop back = getButton(900);
            if (button == 0 && back != null && x >= back.getX() && x < back.getX() + back.getWidth()
                    && y >= back.getY() && y < back.getY() + back.getHeight()) {
                close();
                return true;
            }
            return super.mouseClicked(x, y, button);
        }
        public boolean keyPressed(int key, int scan, int modifiers) {
            // 256 is the Escape key code. Every key is consumed, and only Escape or the inventory
            // key closes the screen.
            if (key == 256 || isInventoryKey(key)) close();
            return true;
        }
        /**
         * Only the back button acts; dialog option buttons do nothing in the preview.
         */
        public void buttonEvent(GuiButtonNop button) { if (button.id == 900) close(); }
    }

    public static final class QuestLog extends GuiQuestLog {
        public final Quest draft;
        QuestLog(Quest quest) { super(Minecraft.getInstance().player); draft = quest; }
        public void init() {
            activeQuests.clear();
            super.init();
            for (GuiEventListener child : new ArrayList<>(children())) {
                // Only buttons are kept as children; other widgets are removed.
                if (!(child instanceof GuiButtonNop)) removeWidget(child);
            }
            // When nothing is selected yet, the draft's title is selected in list 0 and the click
            // handler runs as if it were clicked. The back button is added only on an init where a
            // quest is already selected.
            if (selectedQuest == null) {
                GuiCustomScrollNop scroll = getScroll(0);
                scroll.setSelected(draft.title);
                scrollClicked(0, 0, 0, scroll);
            } else back(this);
        }
        public void buttonEvent(GuiButtonNop button) { if (button.id == 900) close(); }
    }

    public static final class Completion extends GuiQuestCompletion {
        Completion(Quest quest) { super(quest); }
        public void init() { super.init(); closeOnEsc = true; }
        /**
         * Button 0 closes the preview; others go to the base screen.
         */
        public void buttonEvent(GuiButtonNop button) { if (button.id == 0) close(); else super.buttonEvent(button); }
    }
}
