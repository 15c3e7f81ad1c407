/*
 * A client editor for one station kind's recipes, built around a working recipe called editing.
 * init rebuilds every widget from editing. Before each rebuild, button action or incoming update,
 * capture copies the text fields back into editing. Buttons and list clicks send StationPacket
 * requests that carry an operation number, the kind and an NBT payload. The server's reply comes
 * through the static accept method, which replaces the CLIENT mirror and, when the open screen
 * shows that kind, applies the notice and result and then runs init again.
 */
package top.symebex.station;

import bin.cnpcplus.smelting.client.GuiIconToggleButton;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.SubGuiNpcAvailability;
import noppes.npcs.client.gui.util.GuiContainerNPCInterface2;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import org.slf4j.LoggerFactory;

import top.symebex.client.gui.SubGuiQuestSettings;

public final class StationScreen extends GuiContainerNPCInterface2<StationMenu>
        implements ICustomScrollListener {
    private final StationMenu container;
    /**
     * Always a fresh recipe or a copy() of a mirror entry, so edits never touch CLIENT entries
     * until they come back from the server.
     */
    private StationRecipe editing = new StationRecipe();

    private GuiCustomScrollNop list;
    private String notice = "";
    private int result;
    /**
     * Records which recipe the fields currently show. Every path that swaps editing sets it to
     * MIN_VALUE first, so the next init fills the fields from the new recipe instead of capturing
     * the stale field text into it.
     */
    private int displayedId = Integer.MIN_VALUE;

    public StationScreen(StationMenu container, Inventory inventory, Component title) {
        super(NoppesUtil.getLastNpc(), container, inventory, title);
        this.container = container;
        this.imageWidth = 420;
        this.imageHeight = 250;
        this.menuYOffset = 0;
        this.drawDefaultBackground = false;
        this.setBackground("inventorymenu.png");
    }

    @Override
    public void init() {
        // Field text is captured only while the same recipe is still displayed. On the first init
        // the fields do not exist yet, and capture's null checks skip them.
        if (this.displayedId == this.editing.id) {
            this.capture();
        }
        this.displayedId = this.editing.id;
        super.init();
        this.guiLeft = (this.width - this.imageWidth) / 2;
        this.guiTop = (this.height - this.imageHeight) / 2 + 28;
        this.leftPos = this.guiLeft;
        this.topPos = this.guiTop;

        try {
            // Reaches the private menu field by reflection and calls its initGui, so the menu is
            // placed against the guiLeft and guiTop set just above. If this fails, the error is
            // logged and the rest of the screen is still built.
            java.lang.reflect.Field f = GuiContainerNPCInterface2.class
                    .getDeclaredField("menu");
            f.setAccessible(true);

            Object menu = f.get(this);
            menu.getClass().getMethod("initGui", int.class, int.class, int.class)
                    .invoke(menu, this.guiLeft,
                            this.guiTop + this.menuYOffset,
                            this.imageWidth);
        } catch (ReflectiveOperationException e) {
            LoggerFactory.getLogger("symebex").error("Station menu positioning failed", e);
        }

        this.addTextField(new GuiTextFieldNop(30, this, this.guiLeft + 8,
                this.guiTop + 8, 160, 20, this.editing.name));

        if (this.container.kind == 1) {
            this.addLabel(new GuiLabel(1, "symebex.station.inputs", this.guiLeft + 8, this.guiTop + 30));
            this.addLabel(new GuiLabel(2, "symebex.station.outputs", this.guiLeft + 110, this.guiTop + 30));
        }

        // The field id decides which value capture writes: id 32 is grindstone experience, limited
        // to -32767 to 32767 with default 0, and id 31 is time for the other kinds, limited to 1
        // to 100000 with default 200.
        int fieldId = this.container.kind == 0 ? 32 : 31;
        this.addTextField(new GuiTextFieldNop(fieldId, this, this.guiLeft + 8,
                this.guiTop + 92, 40, 18, Integer.toString(this.container.kind == 0 ? this.editing.experience : this.editing.time)));
        this.getTextField(fieldId).floatsOnly = true;
        this.getTextField(fieldId).setMinMaxDefault(
                this.container.kind == 0 ? -32767.0F : 1.0F,
                this.container.kind == 0 ? 32767.0F : 100000.0F,
                this.container.kind == 0 ? 0.0F : 200.0F);

        // The scroll list is created once and reused across rebuilds; only its size, position,
        // entries and selection are refreshed.
        if (this.list == null) {
            this.list = new GuiCustomScrollNop(this, 0);
        }

        this.list.setSize(130, 204);
        this.list.guiLeft = this.guiLeft + 178;
        this.list.guiTop = this.guiTop + 8;
        // Entries are written as "id name" in CLIENT order, and scrollClicked relies on that
        // order. After a captured rename, the selection string matches no entry, so nothing is
        // highlighted.
        this.list.setUnsortedList(StationRecipes.CLIENT
                .getOrDefault(this.container.kind, List.of()).stream().map(r -> r.id + " " + r.name).toList());
        this.list.setSelected(this.editing.id + " " + this.editing.name);
        this.addScroll(this.list);

        // These become buttons 10 to 13 in this order, 24 pixels apart, and buttonEvent dispatches
        // on those ids.
        String[] labels = { "gui.add", "gui.remove", "gui.save", "availability.options" };
        for (int i = 0; i < labels.length; i++) {
            this.addButton(new GuiButtonNop(this, 10 + i, this.guiLeft + 314,
                    this.guiTop + 8 + 24 * i, 98, 20, labels[i]));
        }

        this.addButton(new GuiIconToggleButton(this, 14, this.guiLeft + 54,
                this.guiTop + 91, 20, 20, new ItemStack(Items.NAME_TAG),
                this.editing.nameOnly,
                Component.translatable("symebex.nameonly")));

        // No shapeless toggle is offered for campfire, in line with StationRecipes.accepts, which
        // ignores shapeless for kind 2.
        if (this.container.kind != 2) {
            this.addButton(new GuiButtonNop(this, 15, this.guiLeft + 78,
                    this.guiTop + 91, 90, 20, new String[] {
                            "symebex.shapeless.off",
                            "symebex.shapeless.on" },
                    this.editing.shapeless ? 1 : 0));
            this.getButton(15).setTooltip(Tooltip.create(
                    Component.translatable("symebex.shapeless.tooltip")));
        }
    }

    /**
     * Text that does not parse as a float is ignored, and the int cast truncates toward zero, so
     * "12.9" becomes 12 and "-3.7" becomes -3.
     */
    private void capture() {
        if (this.getTextField(30) != null) {
            this.editing.name = this.getTextField(30).getValue();
        }

        if (this.getTextField(31) != null && this.getTextField(31).isFloat()) {
            this.editing.time = (int) this.getTextField(31).getFloat();
        }

        if (this.getTextField(32) != null && this.getTextField(32).isFloat()) {
            this.editing.experience = (int) this.getTextField(32).getFloat();
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Unfocusing and capturing first puts the latest typed text into editing, so Save sends
        // what is on screen.
        GuiTextFieldNop.unfocus();
        this.capture();

        if (button.id == 10) {
            this.displayedId = Integer.MIN_VALUE;
            this.editing = new StationRecipe();
            // The name uses the last five digits of the clock, so a time ending in 12345 gives
            // "new12345". Operation 2 is then sent with id -1, the same operation a list click
            // sends with a real id.
            this.editing.name = "new"
                    + (System.currentTimeMillis() % 100000);
            this.notice = "";
            this.send(2, -1);
            this.init();
        } else if (button.id == 11) {
            // Only the id is sent. The local editing is replaced only when accept later reports
            // result 2.
            this.send(4, this.editing.id);
        } else if (button.id == 12) {
            this.notice = "";
            // Save sends the full metadata of editing under operation 3, and the server's reply
            // arrives through accept.
            PacketDistributor.sendToServer(new top.symebex.station.StationPacket(3, this.container.kind,
                    this.editing.saveMetadata(this.minecraft.level.registryAccess())),
                    new CustomPacketPayload[0]);
        } else if (button.id == 13) {
            // The sub-GUI edits this recipe's availability object; when it closes, subGuiClosed
            // captures the fields and rebuilds.
            this.setSubGui(new SubGuiNpcAvailability(this.editing.availability));
        } else if (button.id == 14) {
            // The toggles change editing only; nothing reaches the server until Save.
            this.editing.nameOnly = button.getValue() == 1;
        } else if (button.id == 15) {
            this.editing.shapeless = button.getValue() == 1;
        }
    }

    @Override
    public void subGuiClosed(Screen screen) {
        this.capture();
        this.init();
    }

    private void send(int operation, int id) {
        CompoundTag data = new CompoundTag();
        data.putInt("Id", id);
        PacketDistributor.sendToServer(new top.symebex.station.StationPacket(operation, this.container.kind, data),
                new CustomPacketPayload[0]);
    }

    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        int index = scroll.getSelectedIndex();
        List<StationRecipe> recipes = StationRecipes.CLIENT
                .getOrDefault(this.container.kind, List.of());

        // The index maps to CLIENT order because the list was filled unsorted from that same list;
        // an out-of-range index, such as with no selection, is ignored.
        if (index >= 0 && index < recipes.size()) {
            this.displayedId = Integer.MIN_VALUE;
            // A copy, so edits made in the screen do not change the mirrored recipe.
            this.editing = recipes.get(index).copy();
            this.send(2, this.editing.id);
            this.init();
        }
    }

    public void scrollDoubleClicked(String selected, GuiCustomScrollNop scroll) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);

        // Station artwork is hidden while a sub-GUI is open.
        if (this.hasSubGui()) {
            return;
        }

        if (this.container.kind == 1) {
            ResourceLocation brewing = ResourceLocation
                    .parse("minecraft:textures/gui/container/brewing_stand.png");
            graphics.blit(brewing, this.guiLeft + 13, this.guiTop + 47, 54, 30, 64, 30);
            graphics.blit(brewing, this.guiLeft + 108, this.guiTop + 47, 54, 30, 64, 30);
        } else if (this.container.kind == 0) {
            graphics.blit(ResourceLocation.parse("minecraft:textures/gui/container/grindstone.png"),
                    this.guiLeft + 30, this.guiTop + 35, 30, 15, 116, 56);
        }

        if (this.container.kind != 0) {
            // Slot frames are drawn for the first recipeSlots slots of brewing and campfire. The
            // arrow sits at a y offset of 68 for brewing and 62 for campfire.
            for (int i = 0; i < this.container.recipeSlots; i++) {
                Slot slot = this.container.getSlot(i);
                graphics.blit(ResourceLocation.parse("customnpcs:textures/gui/slot.png"),
                        this.leftPos + slot.x - 1, this.topPos + slot.y - 1, 0, 0, 18, 18);
            }
            graphics.blit(ResourceLocation.parse("minecraft:textures/gui/container/furnace.png"),
                    this.guiLeft + 81, this.guiTop + (this.container.kind == 1 ? 68 : 62), 176, 14, 24, 16);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        if (this.hasSubGui()) {
            return;
        }

        if (!this.notice.isEmpty()) {
            graphics.drawWordWrap(this.font, Component.translatable(this.notice),
                    this.guiLeft + 314, this.guiTop + 108, 98,
                    this.result > 0 ? 0x55FF55 : 0xFF5555);
        }

        // This hover area matches the numeric field at guiLeft + 8, guiTop + 92, which is 40 by 18
        // pixels.
        if (mouseY >= this.guiTop + 92 && mouseY < this.guiTop + 110
                && mouseX >= this.guiLeft + 8 && mouseX < this.guiLeft + 48) {
            graphics.renderTooltip(this.font,
                    Component.translatable(this.container.kind == 0
                            ? "symebex.station.experience" : "symebex.station.time"),
                    mouseX, mouseY);
        }
    }

    public static void accept(int kind, List<StationRecipe> recipes, CompoundTag data) {
        StationRecipes.CLIENT.put(kind, recipes);
        SubGuiQuestSettings.refreshCraftRecipes();
        if (Minecraft.getInstance().screen instanceof StationScreen screen
                && screen.container.kind == kind) {
            // Capturing before any swap keeps unsaved typing when the update concerns a different
            // recipe.
            screen.capture();

            // The notice and result apply only when the update names the recipe being edited;
            // otherwise just the list is refreshed. Result 1 reloads the copy whose id equals
            // SelectedId, and if several share that id the last one wins. If none matches, the
            // captured editing stays as it is, but the fields are refilled from it. Result 2
            // clears the editor to a blank recipe.
            if (data.contains("EditedId") && data.getInt("EditedId") == screen.editing.id) {
                screen.notice = data.getString("Notice");
                screen.result = data.getInt("Result");

                if (screen.result == 1) {
                    screen.displayedId = Integer.MIN_VALUE;

                    for (StationRecipe recipe : recipes) {
                        if (recipe.id == data.getInt("SelectedId")) {
                            screen.editing = recipe.copy();
                        }
                    }
                } else if (screen.result == 2) {
                    screen.displayedId = Integer.MIN_VALUE;
                    screen.editing = new StationRecipe();
                }
            }

            // The rebuild also refreshes the list entries from the new mirror, even when the
            // update was for a different recipe.
            screen.init();
        }
    }
}
