// Stand-in for the NPC mod's GuiCreationNewParts: only what this project uses.
package noppes.npcs.client.gui.custom;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import noppes.npcs.ModelData;
import noppes.npcs.client.gui.custom.components.CustomGuiEntityDisplay;
import noppes.npcs.client.gui.custom.interfaces.IGuiComponent;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.parts.MpmPartData;
import noppes.npcs.containers.ContainerCustomGui;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

// The model parts of a custom NPC: a list of the added parts; "edit" opens a part's texture page.
public class GuiCreationNewParts extends GuiNPCInterface implements ICustomScrollListener {
    private ModelData data;
    private GuiCustomScrollNop scroll;
    private int selected = -1;

    public GuiCreationNewParts(EntityCustomNpc npc) {
        super(npc);
        this.data = npc.modelData;
        this.imageWidth = 400;
        this.imageHeight = 220;
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        List<String> names = new ArrayList<>();
        for (MpmPartData part : data.mpmParts) {
            names.add(part.partId.toString());
        }
        scroll = new GuiCustomScrollNop(this, 0);
        scroll.setSize(160, 180);
        scroll.guiLeft = guiLeft + 4;
        scroll.guiTop = guiTop + 4;
        scroll.setUnsortedList(names);
        scroll.setSelectedIndex(selected);
        addScroll(scroll);
        addButton(new GuiButtonNop(this, 1, guiLeft + 170, guiTop + 4, 80, 20, "gui.remove"));
        addButton(new GuiButtonNop(this, 2, guiLeft + 170, guiTop + 26, 80, 20, "selectServer.edit"));
        getButton(1).setEnabled(selected >= 0);
        getButton(2).setEnabled(selected >= 0);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (selected < 0 || selected >= data.mpmParts.size()) {
            return;
        }
        if (button.id == 1) {
            data.mpmParts.remove(selected);
            selected = -1;
            init();
        } else if (button.id == 2) {
            MpmPartData copy = new MpmPartData();
            copy.setNbt(data.mpmParts.get(selected).getNbt());
            setScreen(new TexturePart(copy));
        }
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        selected = scroll.getSelectedIndex();
        init();
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    // A preview of the NPC wearing one part.
    public static class GuiMpmPart implements IGuiComponent {
        private final int id;
        private final int x;
        private final int y;
        private final EntityCustomNpc npc;
        private MpmPartData data;

        public GuiMpmPart(int id, int x, int y, MpmPartData data, EntityCustomNpc npc) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.data = data;
            this.npc = npc;
        }

        @Override
        public int getID() {
            return id;
        }

        @Override
        public void onRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            renderModel(graphics, mouseX, mouseY);
        }

        private void renderModel(GuiGraphics graphics, int mouseX, int mouseY) {
            ResourceLocation skin = npc.textureLocation;
            if (skin == null || data == null) {
                return;
            }
            // In these stubs drawEntity only pushes, moves, scales and pops the pose, so this
            // preview draws nothing, unlike the NPC mod, whose CustomGuiEntityDisplay renders the
            // entity.
            CustomGuiEntityDisplay.drawEntity(graphics, npc, x, y, 1f, 0, mouseX, mouseY, 0, 0, false, false);
        }
    }

    // A preview of the NPC's eyes.
    public static class EyesPart implements IGuiComponent {
        private final int id;
        private final int x;
        private final int y;
        private final EntityCustomNpc npc;

        public EyesPart(int id, int x, int y, EntityCustomNpc npc) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.npc = npc;
        }

        @Override
        public int getID() {
            return id;
        }

        @Override
        public void onRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            renderModel(graphics, mouseX, mouseY);
        }

        private void renderModel(GuiGraphics graphics, int mouseX, int mouseY) {
            ResourceLocation skin = npc.textureLocation;
            if (skin == null) {
                return;
            }
            CustomGuiEntityDisplay.drawEntity(graphics, npc, x, y, 3f, 0, mouseX, mouseY, 0, -40, false, false);
        }
    }

    // The page editing one part (a copy), with its preview; closing writes it back to the model.
    public class TexturePart extends GuiCustom {
        private MpmPartData data;

        public TexturePart(MpmPartData data) {
            super(new ContainerCustomGui(0, inventory(), 0), inventory(), Component.empty());
            this.data = data;
            this.imageWidth = 320;
            this.imageHeight = 200;
        }

        private static Inventory inventory() {
            return Minecraft.getInstance().player.getInventory();
        }

        @Override
        protected void init() {
            super.init();
            components.add(new GuiMpmPart(0, getGuiLeft() + 40, getGuiTop() + 150, data,
                    (EntityCustomNpc) GuiCreationNewParts.this.npc));
        }

        @Override
        public void onClose() {
            for (MpmPartData part : GuiCreationNewParts.this.data.mpmParts) {
                if (part.partId.equals(data.partId)) {
                    part.setNbt(data.getNbt());
                    break;
                }
            }
            Minecraft.getInstance().setScreen(GuiCreationNewParts.this);
        }
    }
}
