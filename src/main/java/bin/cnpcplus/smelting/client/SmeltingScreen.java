package bin.cnpcplus.smelting.client;

import bin.cnpcplus.smelting.ContainerSmeltingRecipes;
import bin.cnpcplus.smelting.SmeltingClientData;
import bin.cnpcplus.smelting.SmeltingRecipeData;
import bin.cnpcplus.smelting.network.PacketSmeltingAction;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.SubGuiNpcAvailability;
import noppes.npcs.client.gui.util.GuiContainerNPCInterface2;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import top.symebex.client.gui.SubGuiQuestSettings;

/**
 * Smelting recipe editor: the list, the input, fuel and output slots, name, cook time and
 * experience, the blasting/smoking/generic-fuel/name-only toggles, availability, add, remove and
 * save. Edits go to the server as PacketSmeltingAction; the reply arrives through accept.
 */
public class SmeltingScreen extends GuiContainerNPCInterface2<ContainerSmeltingRecipes> implements ICustomScrollListener {
    private static final ResourceLocation FURNACE = ResourceLocation.parse("minecraft:textures/gui/container/furnace.png");
    private final ContainerSmeltingRecipes container;
    private SmeltingRecipeData editing = new SmeltingRecipeData();
    private GuiCustomScrollNop list;
    /** Set when editing was replaced, so init does not copy the old recipe's field text into it. */
    private boolean loaded = true;
    /** A save was sent; the next list names the stored recipe, which is then shown. */
    private boolean pendingSave;
    /** The list was requested on opening; its reply shows the container's selected recipe. */
    private boolean awaitingList;
    private String notice = "";

    public SmeltingScreen(ContainerSmeltingRecipes container, Inventory inventory, Component title) {
        super(NoppesUtil.getLastNpc(), container, inventory, title);
        this.container = container;
        this.imageWidth = 420;
        this.imageHeight = 250;
        this.menuYOffset = 0;
        this.drawDefaultBackground = false;
        this.setBackground("inventorymenu.png");
        for (SmeltingRecipeData d : SmeltingClientData.get()) if (d.id == container.selectedId) editing = d.copy();
        awaitingList = SmeltingClientData.get().isEmpty();
        if (awaitingList)
            PacketDistributor.sendToServer(new PacketSmeltingAction(PacketSmeltingAction.LIST, -1, "",
                    200.0F, 0, false, false, false, false));
    }

    @Override
    public void init() {
        if (!loaded) capture();
        loaded = false;
        super.init();
        addTextField(new GuiTextFieldNop(30, this, guiLeft + 8, guiTop + 8, 160, 20, editing.name));
        addTextField(new GuiTextFieldNop(31, this, guiLeft + 8, guiTop + 92, 40, 18, Float.toString(editing.cookTime)));
        getTextField(31).floatsOnly = true;
        getTextField(31).setMinMaxDefault(0.01F, 100000.0F, 200.0F);
        addTextField(new GuiTextFieldNop(32, this, guiLeft + 52, guiTop + 92, 40, 18, Integer.toString(editing.experience)));
        getTextField(32).floatsOnly = true;
        getTextField(32).setMinMaxDefault(-32767.0F, 32767.0F, 0.0F);

        if (list == null) list = new GuiCustomScrollNop(this, 0);
        list.setSize(130, 204);
        list.guiLeft = guiLeft + 176;
        list.guiTop = guiTop + 8;
        // Unsorted, so a row index is the index in SmeltingClientData, which scrollClicked uses.
        list.setUnsortedList(SmeltingClientData.get().stream().map(r -> r.id + " " + r.name).toList());
        list.setSelected(editing.id + " " + editing.name);
        addScroll(list);

        // Button ids 10 to 13, as buttonEvent reads them.
        String[] labels = {"gui.add", "gui.remove", "gui.save", "availability.options"};
        for (int i = 0; i < labels.length; i++)
            addButton(new GuiButtonNop(this, 10 + i, guiLeft + 314, guiTop + 8 + 24 * i, 98, 20, labels[i]));
        toggle(14, 130, 32, Items.BLAST_FURNACE, editing.blastAllowed, "symebex.smelting.blasting");
        toggle(15, 152, 32, Items.SMOKER, editing.smokerAllowed, "symebex.smelting.smoking");
        toggle(16, 130, 56, Items.COAL, editing.genericFuelAllowed, "symebex.smelting.genericfuel");
        toggle(17, 152, 56, Items.NAME_TAG, editing.nameOnly, "symebex.nameonly");
    }

    private void toggle(int id, int x, int y, net.minecraft.world.item.Item icon, boolean on, String tooltip) {
        addButton(new GuiIconToggleButton(this, id, guiLeft + x, guiTop + y, 20, 20, new ItemStack(icon), on,
                Component.translatable(tooltip)));
    }

    /** Copies the field text into the edited recipe; text that is no number keeps the old value. */
    private void capture() {
        if (getTextField(30) == null) return;
        editing.name = getTextField(30).getValue();
        // The save payload carries at most 64 characters, so the name is cut there.
        if (editing.name.length() > 64) editing.name = editing.name.substring(0, 64);
        if (getTextField(31).isFloat()) editing.cookTime = getTextField(31).getFloat();
        if (getTextField(32).isFloat()) editing.experience = (int) getTextField(32).getFloat();
    }

    private void load(SmeltingRecipeData recipe) {
        editing = recipe;
        awaitingList = false;
        loaded = true;
        notice = "";
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        GuiTextFieldNop.unfocus();
        capture();
        switch (button.id) {
            case 10 -> {
                load(new SmeltingRecipeData());
                // The last five digits of the clock, e.g. 1234567 ms gives "new34567".
                editing.name = "new" + (System.currentTimeMillis() % 100000);
                send(PacketSmeltingAction.SELECT);
                init();
            }
            case 11 -> {
                if (editing.id >= 0) send(PacketSmeltingAction.REMOVE);
            }
            case 12 -> {
                // The server stores the stacks of its own copy of the slots; both must be filled.
                if (container.getInput().isEmpty() || container.getOutput().isEmpty()) {
                    notice = "symebex.smelting.need";
                    return;
                }
                notice = "";
                pendingSave = true;
                send(PacketSmeltingAction.SAVE);
            }
            case 13 -> setSubGui(new SubGuiNpcAvailability(editing.availability));
            case 14 -> editing.blastAllowed = button.getValue() == 1;
            case 15 -> editing.smokerAllowed = button.getValue() == 1;
            case 16 -> editing.genericFuelAllowed = button.getValue() == 1;
            case 17 -> editing.nameOnly = button.getValue() == 1;
            default -> { }
        }
    }

    private void send(int action) {
        PacketDistributor.sendToServer(new PacketSmeltingAction(action, editing.id, editing.name, editing.cookTime,
                editing.experience, editing.blastAllowed, editing.smokerAllowed, editing.genericFuelAllowed,
                editing.nameOnly, editing.availability.save(minecraft.level.registryAccess(), new CompoundTag())));
    }

    @Override
    public void subGuiClosed(Screen screen) {
        init();
    }

    @Override
    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        int index = scroll.getSelectedIndex();
        List<SmeltingRecipeData> recipes = SmeltingClientData.get();
        // Guards against no selection and rows of an older list.
        if (index < 0 || index >= recipes.size()) return;
        load(recipes.get(index).copy());
        send(PacketSmeltingAction.SELECT);
        init();
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    /** Client side of PacketSmeltingSync: keeps the list and refreshes an open editor. */
    public static void accept(List<SmeltingRecipeData> recipes, int selectedId) {
        SmeltingClientData.set(recipes, selectedId);
        SubGuiQuestSettings.refreshCraftRecipes();
        if (!(Minecraft.getInstance().screen instanceof SmeltingScreen screen)) return;
        screen.capture();
        SmeltingRecipeData shown = null;
        // After this editor's save the stored recipe is shown; otherwise the edited one, while it
        // still exists (a removed recipe leaves a blank editor).
        int id = screen.pendingSave && selectedId >= 0 ? selectedId
                : screen.awaitingList ? screen.container.selectedId : screen.editing.id;
        for (SmeltingRecipeData d : recipes) if (d.id == id) shown = d;
        if (shown != null && (id == selectedId || screen.awaitingList)) {
            screen.pendingSave = false;
            screen.load(shown.copy());
        } else if (shown == null && screen.editing.id >= 0) {
            screen.load(new SmeltingRecipeData());
        }
        screen.awaitingList = false;
        screen.init();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        if (hasSubGui()) return;
        // The vanilla furnace's slots, flame and arrow, under the three recipe slots.
        graphics.blit(FURNACE, leftPos + 30, topPos + 32, 50, 12, 95, 60);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (hasSubGui()) return;
        if (!notice.isEmpty())
            graphics.drawWordWrap(font, Component.translatable(notice), guiLeft + 314, guiTop + 108, 98, 0xFF5555);
        // The number fields are 40 by 18 at (8, 92) and (52, 92).
        if (mouseY >= guiTop + 92 && mouseY < guiTop + 110 && mouseX >= guiLeft + 8 && mouseX < guiLeft + 92)
            graphics.renderTooltip(font, Component.translatable(mouseX < guiLeft + 52
                    ? "symebex.smelting.cooktime" : "symebex.smelting.experience"), mouseX, mouseY);
    }
}
