/*
 * Provides a client screen where anvil recipes held by the server are listed, created, edited and
 * deleted. The list comes from AnvilClientData. Picking an entry loads its name, experience cost,
 * name-only flag, shapeless flag and availability into editor fields, and sends a select packet.
 * The container's two input slots and output slot hold the items. Add, Remove and Save send
 * packets. A list that arrives later through refreshFromServer reselects a saved recipe by name.
 * Editor state lives in fields that outlast init(), which rebuilds every widget from that state
 * and runs again after each selection change.
 */
package top.symebex.anvil.client;

import bin.cnpcplus.smelting.client.GuiIconToggleButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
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
import noppes.npcs.client.gui.util.GuiTooltipUtils;
import noppes.npcs.controllers.data.Availability;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import org.slf4j.LoggerFactory;

import top.symebex.anvil.AnvilLayout;
import top.symebex.anvil.AnvilRecipeData;
import top.symebex.anvil.ContainerAnvilRecipes;
import top.symebex.anvil.network.PacketAnvilRemove;
import top.symebex.anvil.network.PacketAnvilRequestList;
import top.symebex.anvil.network.PacketAnvilSave;
import top.symebex.anvil.network.PacketAnvilSelect;
import top.symebex.craftingview.RecipeAvailability;

/** Native CustomNPCs GUI for editing anvil recipes. */
public class GuiNpcAnvilRecipes extends GuiContainerNPCInterface2<ContainerAnvilRecipes> implements ICustomScrollListener {

    /**
     * Slot frame texture used by drawSlotBgAt behind each of the three slots.
     */
    private static final ResourceLocation SLOT_TEX = ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/slot.png");

    private static final ResourceLocation HAMMER_TEX = ResourceLocation.fromNamespaceAndPath("symebex", "textures/gui/anvil_hammer.png");
    private static final ResourceLocation PLUS_TEX = ResourceLocation.fromNamespaceAndPath("symebex", "textures/gui/anvil_plus.png");
    private static final ResourceLocation ARROW_TEX = ResourceLocation.fromNamespaceAndPath("symebex", "textures/gui/anvil_arrow.png");


    /** Recipe list. */
    private GuiCustomScrollNop scroll;

    /** Container holding the anvil input and output slots. */
    private final ContainerAnvilRecipes container;
    /** Mirrors AnvilClientData order (index -> scroll list index). */
    private final List<AnvilRecipeData> recipes = new ArrayList<>();

    /** Currently selected recipe. */
    private String selectedName = null;
    /**
     * Id of the selected recipe; -1 means nothing is selected or an unsaved draft is open.
     * saveRecipe sends this value as the recipe id.
     */
    private int selectedId = -1;

    /**
     * Widget ids. Buttons 2 to 5, plus 90 (availability) and 91 (shapeless), are handled in
     * buttonEvent. Text field 30 is the name field and 31 is the experience field.
     */
    private static final int BTN_NEW = 3, BTN_REMOVE = 4, BTN_SAVE = 2, BTN_NAMEONLY = 5, FIELD_EXP = 31;

    /** True after Add was clicked, while the new recipe is not saved yet. */
    private boolean draft = false;
    /** Set after clicking Save; the next list refresh reselects the saved recipe by name. */
    private boolean pendingSave;
    /** Current name-only state, mirrored by the toggle button. */
    private boolean nameOnly = false;
    /** Shapeless flag of the edited recipe. */
    private boolean shapeless;
    /** Selected recipe availability. */
    private Availability availability = new Availability();
    /**
     * Experience cost of the edited recipe, default 1. init and buttonEvent read it back from
     * field 31 whenever that field parses as a number.
     */
    private int expCost = 1;

    /**
     * Uses the last NPC from NoppesUtil as the owner. It requests the recipe list only when the
     * cache is empty; otherwise the cached list is shown as it is.
     */
    public GuiNpcAnvilRecipes(ContainerAnvilRecipes container, Inventory inv, Component titleIn) {
        super(NoppesUtil.getLastNpc(), container, inv, titleIn);
        this.container = container;
        this.drawDefaultBackground = false;
        this.setBackground("inventorymenu.png");
        this.imageWidth = 420;
        this.imageHeight = 250;
        this.title = "";
        this.menuYOffset = 0;
        boolean cacheEmpty = AnvilClientData.get().isEmpty();
        if (cacheEmpty) {
            PacketDistributor.sendToServer(new PacketAnvilRequestList());
        }
    }

    @Override
    public void init() {
        // init also runs on resize and after every selection change, so the typed name and cost
        // are read back into state before the widgets are rebuilt. While selectedName is null,
        // nothing is loaded and the fields are ignored.
        if (selectedName != null && getTextField(30) != null) {
            selectedName = getTextField(30).getValue();
        }
        if (selectedName != null && getTextField(FIELD_EXP) != null && getTextField(FIELD_EXP).isFloat()) {
            // The cast truncates toward zero, e.g. 2.9 gives 2. Text that is not numeric keeps the
            // previous expCost.
            expCost = (int) getTextField(FIELD_EXP).getFloat();
        }
        super.init();
        // Recenter the panel with the configured layout offset.
        this.guiLeft = (this.width - this.imageWidth) / 2 + AnvilLayout.guiOffsetX();
        this.guiTop = (this.height - this.imageHeight) / 2 + AnvilLayout.guiOffsetY();
        // leftPos and topPos must match guiLeft and guiTop, because drawSlotBgAt places the slot
        // frames from leftPos and topPos.
        this.leftPos = this.guiLeft;
        this.topPos = this.guiTop;
        // Move top menu after refreshing geometry so its title follows the GUI.
        this.repositionMenu();
        this.renderables.clear();
        this.setBackground("inventorymenu.png");

        // Recipe list.
        if (scroll == null) {
            // The scroll is created once and reused across init calls; only its size and position
            // are set again below.
            scroll = new GuiCustomScrollNop(this, 0);
        }
        scroll.setSize(130, 180);
        scroll.guiLeft = guiLeft + 172;
        scroll.guiTop = guiTop + 8;
        this.addScroll(scroll);
        // Before the widgets, so they are built from the recipe it may auto-select.
        refreshScroll();

        // Name field, with the action buttons below it.
        addTextField(new GuiTextFieldNop(30, this,
                guiLeft + AnvilLayout.nameX(), guiTop + AnvilLayout.nameY(), AnvilLayout.nameWidth(), 20, nameText()));
        // bs is the vertical step between stacked buttons. Five buttons fill rows 0 to 4, and
        // render draws the notice in row 5.
        int bx = guiLeft + AnvilLayout.btnX(), by = guiTop + AnvilLayout.btnY(), bs = AnvilLayout.btnSpacing();
        addButton(new GuiButtonNop(this, BTN_NEW, bx, by, 84, 20, "gui.add"));
        addButton(new GuiButtonNop(this, BTN_REMOVE, bx, by + bs, 84, 20, "gui.remove"));
        addButton(new GuiButtonNop(this, BTN_SAVE, bx, by + bs * 2, 84, 20, "gui.save"));
        addButton(new GuiButtonNop(this, 90, bx, by + bs * 3, 84, 20, "availability.options"));
        addButton(new GuiButtonNop(this, 91, bx, by + bs * 4, 84, 20,
                new String[]{"symebex.shapeless.off", "symebex.shapeless.on"}, shapeless ? 1 : 0));
        // The exp field and the name-only toggle exist only while a recipe is loaded or a draft is
        // open. Otherwise lookups of FIELD_EXP find nothing, and the null checks elsewhere skip
        // it.
        if (draft || selectedId >= 0) {
            addTextField(new GuiTextFieldNop(FIELD_EXP, this,
                    guiLeft + AnvilLayout.expFieldX(), guiTop + AnvilLayout.expFieldY(),
                    AnvilLayout.expFieldWidth(), AnvilLayout.expFieldHeight(), "" + expCost));
            // Range -32767 to 32767 with default 1, the same range saveRecipe clamps to.
            getTextField(FIELD_EXP).setMinMaxDefault(-32767, 32767, 1);
            addButton(new GuiIconToggleButton(this, BTN_NAMEONLY, guiLeft + AnvilLayout.nameOnlyX(),
                    guiTop + AnvilLayout.nameOnlyY(), AnvilLayout.nameOnlyWidth(), AnvilLayout.nameOnlyHeight(),
                    new ItemStack(Items.NAME_TAG), nameOnly,
                    Component.translatable("symebex.nameonly")));
        }
    }

    /**
     * Red error text under the buttons. saveRecipe sets it when a slot is empty and clears it on a
     * complete save.
     */
    private String notice = null;

    /**
     * Parallel arrays: while the field with id TIP_FIELDS[i] is hovered, the tooltip TIP_KEYS[i]
     * is shown.
     */
    private static final int[] TIP_FIELDS = {FIELD_EXP};
    private static final String[] TIP_KEYS = {"symebex.anvil.expcost"};

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        // Skips the notice and tooltips while a sub GUI, such as the availability editor, is open.
        if (hasSubGui()) {
            return;
        }
        if (notice != null) {
            // Drawn 6 px below the top of the sixth button row (btnY + 5 * spacing), under the
            // shapeless button.
            graphics.drawString(font, notice, guiLeft + AnvilLayout.btnX(),
                    guiTop + AnvilLayout.btnY() + AnvilLayout.btnSpacing() * 5 + 6, 0xFFFF5555, false);
        }
        for (int i = 0; i < TIP_FIELDS.length; i++) {
            GuiTextFieldNop tf = getTextField(TIP_FIELDS[i]);
            // The hit test includes getX() and excludes getX() plus width, and likewise for y. The
            // loop stops at the first hovered field.
            if (tf != null && mouseX >= tf.getX() && mouseX < tf.getX() + tf.getWidth()
                    && mouseY >= tf.getY() && mouseY < tf.getY() + tf.getHeight()) {
                GuiTooltipUtils.renderTooltip(graphics, font, Component.translatable(TIP_KEYS[i]), mouseX, mouseY);
                break;
            }
        }
    }

    /** Reposition the top tab menu to match the drawn panel. */
    private void repositionMenu() {
        // Reads the private menu field of GuiContainerNPCInterface2 by reflection and calls its
        // initGui with the offset panel position and width. The tab bar then follows the layout
        // offset that init applies.
        try {
            Field f = GuiContainerNPCInterface2.class.getDeclaredField("menu");
            f.setAccessible(true);
            Object menu = f.get(this);
            if (menu == null) {
                return;
            }
            Method m = menu.getClass().getMethod("initGui", int.class, int.class, int.class);
            m.invoke(menu, this.guiLeft, this.guiTop + this.menuYOffset, this.imageWidth);
        } catch (Exception e) {
            // Any reflection failure is logged, and the menu keeps the position super.init gave
            // it.
            LoggerFactory.getLogger("symebex").error("铁砧界面顶部菜单重定位失败（界面整体偏移将不影响菜单条）", e);
        }
    }

    /**
     * Prefers the name held in state. Otherwise it looks up the selected id in the cache, giving
     * an empty string for no match or a null name.
     */
    private String nameText() {
        if (selectedName != null) {
            return selectedName;
        }
        AnvilRecipeData d = AnvilClientData.byId(selectedId);
        return d == null ? "" : (d.name == null ? "" : d.name);
    }

    /**
     * Copies the cache into recipes so that scroll positions and list indexes refer to the same
     * entries.
     */
    private void refreshScroll() {
        recipes.clear();
        recipes.addAll(AnvilClientData.get());
        List<String> names = new ArrayList<>();
        for (AnvilRecipeData d : recipes) {
            names.add(d.name);
        }
        scroll.setList(names);
        if (selectedName != null) {
            scroll.setSelected(selectedName);
        } else if (!names.isEmpty()) {
            scroll.setSelected(names.get(0));
            selectedName = names.get(0);
            loadRecipe(0);
            // loadRecipe has just set selectedId from the first recipe; the packet is sent only if
            // that id is not negative.
            if (selectedId >= 0) {
                PacketDistributor.sendToServer(new PacketAnvilSelect(selectedId));
            }
        }
    }

    /** Load recipe index into editor state and synchronize the right-side field and toggle. */
    private void loadRecipe(int index) {
        // An index outside the list, such as -1, gives shapeless false and resets the editor
        // through the else branch to an empty, unselected state.
        shapeless = index >= 0 && index < recipes.size() && recipes.get(index).shapeless;
        if (index >= 0 && index < recipes.size()) {
            AnvilRecipeData d = recipes.get(index);
            selectedId = d.id;
            selectedName = d.name;
            // Loading a recipe cancels any reselection still waiting after a save.
            pendingSave = false;
            nameOnly = d.nameOnly;
            expCost = d.expCost;
            availability = RecipeAvailability.copy(d.availability);
            draft = false;
            // When called from init, refreshScroll runs before the fields are added. The new
            // fields then take their text from nameText() and expCost instead.
            if (getTextField(30) != null) {
                getTextField(30).setValue(d.name == null ? "" : d.name);
            }
            if (getTextField(FIELD_EXP) != null) {
                getTextField(FIELD_EXP).setValue("" + d.expCost);
            }
        } else {
            selectedId = -1;
            draft = false;
            nameOnly = false;
            expCost = 1;
            if (getTextField(30) != null) {
                getTextField(30).setValue("");
            }
            availability = new Availability();
            if (getTextField(FIELD_EXP) != null) {
                getTextField(FIELD_EXP).setValue("1");
            }
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // The shapeless toggle only updates state and returns before the text fields are read
        // back.
        if (button.id == 91) {
            shapeless = button.getValue() == 1;
            return;
        }
        // Add always clears shapeless; Remove clears it only when a recipe is selected.
        if (button.id == BTN_NEW || (button.id == BTN_REMOVE && selectedId >= 0)) {
            shapeless = false;
        }
        // Every other button first copies the typed name and cost into state, so an init triggered
        // by the action keeps them.
        if (getTextField(30) != null) {
            selectedName = getTextField(30).getValue();
        }
        if (getTextField(FIELD_EXP) != null && getTextField(FIELD_EXP).isFloat()) {
            expCost = (int) getTextField(FIELD_EXP).getFloat();
        }
        if (button.id == 90) {
            // Unfocuses text fields before opening the availability sub GUI on the editor's
            // availability object, the same object that saveRecipe serialises.
            GuiTextFieldNop.unfocus();
            setSubGui(new SubGuiNpcAvailability(availability));
            return;
        }
        if (button.id == BTN_NEW) {
            pendingSave = false;
            availability = new Availability();
            // Tells the server that no recipe is selected while a draft is being built.
            PacketDistributor.sendToServer(new PacketAnvilSelect(-1));
            selectedId = -1;
            draft = true;
            nameOnly = false;
            expCost = 1;
            // Draft name from the clock modulo 100000; for example, 1234567890123 ms gives
            // new90123.
            selectedName = "new" + (System.currentTimeMillis() % 100000);
            if (getTextField(30) != null) {
                getTextField(30).setValue(selectedName);
            }
            if (getTextField(FIELD_EXP) != null) {
                getTextField(FIELD_EXP).setValue("1");
            }
            // Rebuilds the widgets so the exp field and the name-only toggle appear for the draft.
            init();
        } else if (button.id == BTN_REMOVE) {
            pendingSave = false;
            // With no recipe selected, Remove only clears pendingSave. No init runs here, so the
            // current widgets stay until the next rebuild.
            if (selectedId >= 0) {
                PacketDistributor.sendToServer(new PacketAnvilRemove(selectedId));
                selectedId = -1;
                draft = false;
                nameOnly = false;
                expCost = 1;
                selectedName = null;
                availability = new Availability();
            }
        } else if (button.id == BTN_SAVE) {
            saveRecipe();
        } else if (button.id == BTN_NAMEONLY) {
            // Reads the toggle's new value; 1 means name-only.
            nameOnly = button.getValue() == 1;
        }
    }

    private void saveRecipe() {
        // All three slots must hold items; otherwise a translated notice is shown and nothing is
        // sent.
        if (container.getInputA().isEmpty() || container.getInputB().isEmpty() || container.getOutput().isEmpty()) {
            notice = Component.translatable("symebex.anvil.need").getString();
            return;
        }
        notice = null;
        AnvilRecipeData d = new AnvilRecipeData();
        d.id = selectedId;
        d.nameOnly = nameOnly;
        int exp = 1;
        var expField = getTextField(FIELD_EXP);
        if (expField != null) {
            // Parses the raw text directly. A float is truncated, e.g. 7.8 gives 7, and text that
            // is not numeric falls back to 1.
            try {
                exp = (int) Float.parseFloat(expField.getValue());
            } catch (NumberFormatException ignored) {
                exp = 1;
            }
        }
        // Clamped to the short range, e.g. 40000 becomes 32767 and -50000 becomes -32767.
        d.expCost = Math.max(-32767, Math.min(32767, exp));
        expCost = d.expCost;
        String name = getTextField(30) != null ? getTextField(30).getValue() : "";
        // A null, empty or whitespace-only name becomes new; other names are trimmed.
        d.name = (name == null || name.trim().isEmpty()) ? "new" : name.trim();
        // Only for unsaved recipes, a plain new name gets the clock modulo 10000 added, e.g.
        // ...45678 gives new5678. A saved recipe may keep the name new.
        if (d.name.equals("new") && d.id < 0) {
            d.name = "new" + (System.currentTimeMillis() % 10000);
        }
        // The save payload carries at most 64 characters, so the name is cut there.
        if (d.name.length() > 64) d.name = d.name.substring(0, 64);
        // selectedName and pendingSave let refreshFromServer find this recipe by name once the
        // updated list arrives.
        selectedName = d.name;
        pendingSave = true;
        // The availability is written as NBT using the client level's registry access.
        PacketDistributor.sendToServer(new PacketAnvilSave(d.id, d.name, d.expCost, d.nameOnly, shapeless,
                availability.save(minecraft.level.registryAccess(), new CompoundTag())));
    }

    @Override
    public void scrollClicked(double i, double j, int k, GuiCustomScrollNop guiCustomScroll) {
        // Ignores clicks that leave nothing selected in the scroll.
        if (scroll.getSelected() == null) {
            return;
        }
        selectedName = scroll.getSelected();
        for (int n = 0; n < recipes.size(); n++) {
            // Matching is by name, so when names repeat, the first one in list order is loaded.
            if (recipes.get(n).name.equals(selectedName)) {
                loadRecipe(n);
                break;
            }
        }
        // Only a real recipe id is reported to the server; init then rebuilds the widgets from the
        // loaded state.
        if (selectedId >= 0) {
            PacketDistributor.sendToServer(new PacketAnvilSelect(selectedId));
        }
        init();
    }

    /**
     * Called by AnvilClientSync after the cache has been replaced.
     */
    public void refreshFromServer() {
        recipes.clear();
        recipes.addAll(AnvilClientData.get());
        // After saving, search by name because the server assigns/creates the new ID and broadcasts the full list.
        if (pendingSave && selectedName != null) {
            // Indexes into the cache and into recipes match, because recipes was just copied from
            // it. loadRecipe(i) therefore reads the same entry.
            for (int i = 0; i < AnvilClientData.get().size(); i++) {
                AnvilRecipeData d = AnvilClientData.get().get(i);
                // If no name matches, pendingSave stays true, so the next list update searches
                // again.
                if (selectedName.equals(d.name)) {
                    loadRecipe(i);
                    break;
                }
            }
        }
        // init calls refreshScroll, which copies the cache again and highlights selectedName.
        init();
    }

    /**
     * Double clicks do nothing; scrollClicked handles selection.
     */
    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTicks, mouseX, mouseY);

        // Slot backgrounds for both inputs and the output.
        drawSlotBgAt(graphics, 0);
        // Indexes 1 and 2 are input B and the output; container.slotRenderX and slotRenderY
        // position each frame.
        drawSlotBgAt(graphics, 1);
        drawSlotBgAt(graphics, 2);

        // Decorative sprites relative to guiLeft/guiTop: plus sign, arrow and hammer.
        graphics.blit(PLUS_TEX, guiLeft + AnvilLayout.plusX(), guiTop + AnvilLayout.plusY(), 0, 0, 13, 13, 13, 13);
        // As with the plus sign, the last four size arguments match, so each sprite is drawn whole
        // and unscaled at its texture size.
        graphics.blit(ARROW_TEX, guiLeft + AnvilLayout.arrowX(), guiTop + AnvilLayout.arrowY(), 0, 0, 22, 15, 22, 15);
        graphics.blit(HAMMER_TEX, guiLeft + AnvilLayout.hammerX(), guiTop + AnvilLayout.hammerY(), 0, 0, 30, 30, 30, 30);
    }

    /** Draw one slot background sprite. Slot index: 0=input A, 1=input B, 2=output. */
    private void drawSlotBgAt(GuiGraphics graphics, int slotIndex) {
        // Slot positions come from the container, so each frame follows wherever the container
        // places its slot.
        int sx = container.slotRenderX(slotIndex);
        int sy = container.slotRenderY(slotIndex);
        // The 18 by 18 frame starts one pixel up and to the left of the 16 by 16 item area. For
        // example, a slot at (30, 40) gets its frame at (29, 39) relative to leftPos and topPos.
        graphics.blit(SLOT_TEX, this.leftPos + sx - 1, this.topPos + sy - 1, 0, 0, 18, 18);
    }
}
