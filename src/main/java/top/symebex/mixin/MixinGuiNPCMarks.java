/*
 * Replaces the marks editor with a paged list that holds four marks per page, and shows a live
 * preview of the selected mark on a copy of the NPC. The constructor hook moves the marks into a
 * fresh MarkData bound to the same NPC, and every later edit goes to that object. The init and
 * buttonEvent hooks cancel the originals: init rebuilds the rows for the current page, and
 * buttonEvent finds the row from the button id. After each change, symebex$refreshPreview copies
 * the selected mark onto the preview entity, and render draws that entity in a panel on the right.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.client.gui.SubGuiNpcAvailability;
import noppes.npcs.client.gui.advanced.GuiNPCMarks;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.controllers.data.MarkData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonBiDirectional;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.SafeEntityPreview;
import top.symebex.client.gui.SubGuiColorWheel;
import top.symebex.marks.MarkRotation;
import top.symebex.marks.client.MarkTypes;
import top.symebex.text.client.PlayerTextPreview;

@Mixin(value = GuiNPCMarks.class, remap = false)
public abstract class MixinGuiNPCMarks extends GuiNPCInterface2 {
    @Shadow private MarkData data;
    @Shadow private MarkData.Mark selectedMark;

    @Unique private int symebex$page;
    @Unique private EntityNPCInterface symebex$preview;

    protected MixinGuiNPCMarks(EntityNPCInterface npc) {
        super(npc);
    }

    /**
     * Runs after the original constructor. It reads data's NBT into a new MarkData whose entity is
     * set through MarkDataAccess, so the marks are edited on a separate object built from that
     * saved state. It then selects the first mark, if there is one.
     */
    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void symebex$draft(EntityNPCInterface npc, CallbackInfo ci) {
        CompoundTag saved = data.getNBT();
        data = new MarkData();
        ((MarkDataAccess) data).symebex$entity(npc);
        data.setNBT(saved);
        if (!data.marks.isEmpty()) {
            selectedMark = data.marks.get(0);
        }
    }

    @Inject(method = "init", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$rows(CallbackInfo ci) {
        // The original init body is cancelled below, so the base screen setup has to be called
        // here directly.
        super.init();
        // Clamps the page to the range 0 to (size-1)/4. For example, 9 marks allow pages 0 to 2.
        // Paging past the end or deleting marks therefore falls back to the last page.
        symebex$page = Math.max(0, Math.min(symebex$page, Math.max(0, (data.marks.size() - 1) / 4)));
        for (int row = 0; row < 4 && symebex$page * 4 + row < data.marks.size(); row++) {
            MarkData.Mark mark = data.marks.get(symebex$page * 4 + row);
            int y = guiTop + 8 + row * 38;
            // Each row uses ids row*10+1 to row*10+7, so the fourth row's ids end at 37.
            // buttonEvent recovers the row as id/10 and the action as id%10.
            int id = row * 10;
            // A stored type outside MarkTypes.NAMES is shown as type 0.
            int type = mark.type >= 0 && mark.type < MarkTypes.NAMES.length ? mark.type : 0;
            addButton(new GuiButtonBiDirectional(this, id + 1, guiLeft + 6, y, 90, 18, MarkTypes.NAMES, type));
            // Shows the low 24 bits as six hex digits, so 0xFF00FF00 becomes "00FF00". The same
            // value is used as the button's text colour.
            addButton(new GuiButtonNop(this, id + 2, guiLeft + 98, y, 49, 18, String.format("%06X", mark.color & 16777215)));
            getButton(id + 2).setFGColor(mark.color & 16777215);
            addButton(new GuiButtonNop(this, id + 3, guiLeft + 149, y, 91, 18, "availability.options"));
            addButton(new GuiButtonNop(this, id + 4, guiLeft + 242, y, 26, 18, "X"));

            // Assumes that every Mark also implements MarkRotation. Otherwise this cast throws.
            MarkRotation rotation = (MarkRotation) mark;
            addButton(new GuiButtonNop(this, id + 5, guiLeft + 6, y + 19, 91, 18,
                    new String[]{"symebex.mark.horizontalOff", "symebex.mark.horizontalOn"},
                    rotation.symebex$horizontal() ? 1 : 0));
            addButton(new GuiButtonNop(this, id + 6, guiLeft + 99, y + 19, 91, 18,
                    new String[]{"symebex.mark.verticalOff", "symebex.mark.verticalOn"},
                    rotation.symebex$vertical() ? 1 : 0));
            addButton(new GuiButtonNop(this, id + 7, guiLeft + 192, y + 19, 76, 18, "symebex.text.preview"));
        }
        addButton(new GuiButtonNop(this, 700, guiLeft + 6, guiTop + 169, 60, 20, "gui.add"));
        addButton(new GuiButtonNop(this, 701, guiLeft + 72, guiTop + 169, 24, 20, "<", symebex$page > 0));
        // Next is enabled only when a mark exists beyond this page. With 8 marks on page 1, 2*4 <
        // 8 is false.
        addButton(new GuiButtonNop(this, 702, guiLeft + 244, guiTop + 169, 24, 20, ">", (symebex$page + 1) * 4L < data.marks.size()));
        symebex$refreshPreview();
        ci.cancel();
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$edit(GuiButtonNop button, CallbackInfo ci) {
        // Cancelled first, so the original handler never runs for any button.
        ci.cancel();
        if (button.id == 700) {
            selectedMark = data.new Mark();
            data.marks.add(selectedMark);
            // Jumps to the page that holds the new last mark.
            symebex$page = (data.marks.size() - 1) / 4;
            init();
            return;
        }
        if (button.id == 701 || button.id == 702) {
            // The page is not bounds-checked here; init clamps it.
            symebex$page += button.id == 701 ? -1 : 1;
            init();
            return;
        }
        // Works out the mark from the page and the row. For example, button 23 on page 2 gives
        // index 2*4+2 = 10.
        int index = symebex$page * 4 + button.id / 10;
        // Ids outside 1 to 37, or rows with no mark, are ignored.
        if (button.id < 1 || button.id > 37 || index >= data.marks.size()) {
            return;
        }
        // The clicked row becomes the selection, so the preview follows it.
        MarkData.Mark mark = selectedMark = data.marks.get(index);
        MarkRotation rotation = (MarkRotation) mark;
        switch (button.id % 10) {
            case 1 -> mark.type = button.getValue();
            // The wheel's callback writes the chosen colour straight into this mark.
            case 2 -> setSubGui(new SubGuiColorWheel(mark.color, color -> mark.color = color));
            case 3 -> setSubGui(new SubGuiNpcAvailability(mark.availability));
            case 4 -> {
                data.marks.remove(index);
                // Selects the mark that moved into the removed slot, or the new last mark.
                // Removing index 4 of 5 marks selects index 3.
                selectedMark = data.marks.isEmpty() ? null : data.marks.get(Math.min(index, data.marks.size() - 1));
                init();
            }
            // Each toggle changes one axis and passes the other axis through unchanged.
            case 5 -> rotation.symebex$rotation(button.getValue() == 1, rotation.symebex$vertical());
            case 6 -> rotation.symebex$rotation(rotation.symebex$horizontal(), button.getValue() == 1);
            default -> {
            }
        }
        symebex$refreshPreview();
    }

    /**
     * When a sub-screen closes, init rebuilds the rows so they show values changed there, such as
     * the new colour.
     */
    @Inject(method = "subGuiClosed", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$closeColor(Screen gui, CallbackInfo ci) {
        init();
        ci.cancel();
    }

    /**
     * Builds the preview entity only once, from a copy of the NPC's spawn data plus extra display
     * keys. On each call it writes data's NBT to the preview with the mark list cut down to the
     * selected mark, whose availability is replaced by an empty tag. If nothing is selected, the
     * preview gets an empty list.
     */
    @Unique
    private void symebex$refreshPreview() {
        if (symebex$preview == null && npc != null) {
            CompoundTag display = npc.writeSpawnData().copy();
            display.putString("SymeBexPreviewType", BuiltInRegistries.ENTITY_TYPE.getKey(npc.getType()).toString());
            display.putBoolean("NoLivingAnimation", true);
            display.putInt("ShowName", 1);
            symebex$preview = PlayerTextPreview.npc(display);
        }
        if (symebex$preview == null) return;
        CompoundTag tag = data.getNBT();
        ListTag list = new ListTag();
        int index = data.marks.indexOf(selectedMark);
        if (index >= 0) {
            // Type 10 is NBT's compound tag id. This assumes the saved list keeps the same order
            // as data.marks.
            CompoundTag mark = tag.getList("marks", 10).getCompound(index).copy();
            mark.put("availability", new CompoundTag());
            list.add(mark);
        }
        tag.put("marks", list);
        MarkData.get(symebex$preview).setNBT(tag);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        if (hasSubGui()) return;
        // The page count is size/4 rounded up, with a minimum of 1, so 9 marks display "1/3  (9)".
        g.drawString(font, symebex$page + 1 + "/" + Math.max(1L, (data.marks.size() + 3L) / 4L)
                + "  (" + data.marks.size() + ")", guiLeft + 103, guiTop + 175, 2105376, false);
        g.fill(guiLeft + 276, guiTop + 7, guiLeft + 412, guiTop + 193, 0xFF000000);
        if (symebex$preview == null) return;
        // The scissor keeps the preview inside the black panel. The finally block turns it off
        // even if rendering throws.
        g.enableScissor(guiLeft + 277, guiTop + 8, guiLeft + 411, guiTop + 192);
        try {
            // The rotations are reset every frame, so the preview always faces the same way.
            symebex$preview.setYRot(180.0F);
            symebex$preview.setXRot(0.0F);
            symebex$preview.yHeadRotO = 180.0F;
            symebex$preview.yHeadRot = 180.0F;
            symebex$preview.yBodyRotO = 180.0F;
            symebex$preview.yBodyRot = 180.0F;
            SafeEntityPreview.inventory(g, guiLeft + 344, guiTop + 178, 36, new Quaternionf().rotateZ((float) Math.PI), new Quaternionf(), symebex$preview);
        } finally {
            g.disableScissor();
        }
    }

    @Override
    public void removed() {
        // Drops the preview entity when the screen closes.
        symebex$preview = null;
        super.removed();
    }

    /**
     * Clearing the preview on save makes the next refresh rebuild it from the NPC's current spawn
     * data.
     */
    @Inject(method = "save", at = @At("HEAD"), require = 1)
    private void symebex$releasePreview(CallbackInfo ci) { symebex$preview = null; }
}
