/*
 * Client screen for editing smithing recipes. It shows a scroll list of recipe names from
 * SmithingClientData and a name field with id 30, with buttons that create, remove and save
 * recipes or set availability, shapeless and name-only flags. Selection is tracked by both
 * selectedId and selectedName. Clicking a name loads that recipe's flags into the screen and tells
 * the server which id is selected. Saving sends the name, flags and availability in one packet and
 * sets pendingSave, so refreshFromServer can find the saved recipe by name. Every rebuild goes
 * through init, which rereads the name field first so typed text survives.
 */
package top.symebex.smithing.client;

import bin.cnpcplus.smelting.client.GuiIconToggleButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.SubGuiNpcAvailability;
import noppes.npcs.client.gui.util.GuiContainerNPCInterface2;
import noppes.npcs.controllers.data.Availability;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import org.slf4j.LoggerFactory;

import top.symebex.craftingview.RecipeAvailability;
import top.symebex.smithing.ContainerSmithingRecipes;
import top.symebex.smithing.SmithingLayout;
import top.symebex.smithing.SmithingRecipeData;
import top.symebex.smithing.network.PacketSmithingRemove;
import top.symebex.smithing.network.PacketSmithingRequestList;
import top.symebex.smithing.network.PacketSmithingSave;
import top.symebex.smithing.network.PacketSmithingSelect;

/**
 * 锻造配方编辑 GUI：配方列表、名称输入框，以及新增/删除/保存/可用性/无序等按钮。
 */
public class GuiNpcSmithingRecipes extends GuiContainerNPCInterface2<ContainerSmithingRecipes> implements ICustomScrollListener {

    /** 槽位背景纹理 */
    private static final ResourceLocation SLOT_TEX =
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/slot.png");
    /** 锻造台 GUI 材质，用于渲染锤子图标与箭头 */
    private static final ResourceLocation SMITHING_TEX =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/smithing.png");

    private GuiCustomScrollNop scroll;
    private final ContainerSmithingRecipes container;
    private final List<SmithingRecipeData> recipes = new ArrayList<>();
    private String selectedName = null;
    /**
     * -1 means no stored recipe is selected: either nothing is selected or an unsaved draft is
     * open. Only ids of 0 or more are sent for select or remove.
     */
    private int selectedId = -1;
    /**
     * The availability button (90) and the shapeless toggle (91) use literal ids below.
     */
    private static final int BTN_NEW = 3, BTN_REMOVE = 4, BTN_SAVE = 2, BTN_NAMEONLY = 5;
    /** 新建未保存草稿标记 (尚未写入Registry) */
    private boolean draft = false;
    /** 保存后等待服务端回列表, 收到后按名定位选中并加载 */
    private boolean pendingSave;
    private boolean nameOnly = false;
    /** 无序配方开关 */
    private boolean shapeless;

    /** 可用性设置数据 */
    private Availability availability = new Availability();

    public GuiNpcSmithingRecipes(ContainerSmithingRecipes container, Inventory inv, Component titleIn) {
        super(NoppesUtil.getLastNpc(), container, inv, titleIn);
        this.container = container;
        this.drawDefaultBackground = false;
        this.setBackground("inventorymenu.png");
        this.imageWidth = 420;
        this.imageHeight = 250;
        this.title = "";
        // 顶部菜单的下移量，单位像素
        this.menuYOffset = 0;
        // 如果缓存为空则主动向服务端请求配方列表
        boolean cacheEmpty = SmithingClientData.get().isEmpty();
        if (cacheEmpty) {
            PacketDistributor.sendToServer(new PacketSmithingRequestList());
        }
    }

    @Override
    public void init() {
        // init rebuilds every widget, so the current field text is captured first. This only
        // happens once a name is selected, so a fresh screen keeps selectedName null and lets
        // refreshScroll auto-select.
        if (selectedName != null && getTextField(30) != null) {
            selectedName = getTextField(30).getValue();
        }
        super.init();
        // super.init() 会将 guiLeft/guiTop 重置为居中值并用常量重设 topPos/leftPos，
        // 这里再跟随 SmithingLayout 的实时偏移重新计算并覆盖，使界面（含文本框指向的
        // guiLeft/guiTop 以及由 container 读取的 leftPos/topPos）整体移动。
        this.guiLeft = (this.width - this.imageWidth) / 2 + SmithingLayout.guiOffsetX();
        this.guiTop = (this.height - this.imageHeight) / 2 + SmithingLayout.guiOffsetY();
        this.leftPos = this.guiLeft;
        this.topPos = this.guiTop;
        // super.init laid the menu bar out at the old position, so it is moved again here.
        repositionMenu();

        // The scroll is created once and kept across rebuilds, so its list and selection survive
        // each init.
        if (this.scroll == null) {
            this.scroll = new GuiCustomScrollNop(this, 0);
        }
        this.scroll.setSize(130, 180);
        this.scroll.guiLeft = this.guiLeft + 172;
        this.scroll.guiTop = this.guiTop + 8;
        this.addScroll(this.scroll);

        // This runs before the name field is added, so a recipe auto-selected here puts its name
        // into selectedName, which nameText then uses for the new field.
        refreshScroll();

        this.addTextField(new GuiTextFieldNop(30, this, guiLeft + SmithingLayout.nameX(), guiTop + SmithingLayout.nameY(),
                160, 20, nameText()));

        int bx = guiLeft + SmithingLayout.btnX();
        int by = guiTop + SmithingLayout.btnY();
        int bs = SmithingLayout.btnSpacing();
        this.addButton(new GuiButtonNop(this, BTN_NEW, bx, by, 84, 20, "gui.add"));
        this.addButton(new GuiButtonNop(this, BTN_REMOVE, bx, by + bs, 84, 20, "gui.remove"));
        this.addButton(new GuiButtonNop(this, BTN_SAVE, bx, by + bs * 2, 84, 20, "gui.save"));
        this.addButton(new GuiButtonNop(this, 90, bx, by + bs * 3, 84, 20, "availability.options"));
        // The toggle starts at index 1 when the flag is on, so its label matches the current state
        // after each rebuild.
        this.addButton(new GuiButtonNop(this, 91, bx, by + bs * 4, 84, 20,
                new String[]{"symebex.shapeless.off", "symebex.shapeless.on"}, shapeless ? 1 : 0));

        // 仅名称显示: 图标开关
        // 仅在草稿或有选中配方时显示
        if (draft || selectedId >= 0) {
            this.addButton(new GuiIconToggleButton(this, BTN_NAMEONLY, guiLeft + SmithingLayout.nameOnlyX(),
                    guiTop + SmithingLayout.nameOnlyY(), SmithingLayout.nameOnlyWidth(),
                    SmithingLayout.nameOnlyHeight(), new ItemStack(Items.NAME_TAG), nameOnly,
                    Component.translatable("symebex.nameonly")));
        }
    }

    private String notice = null;
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        // The warning is hidden while a sub GUI such as the availability editor is open.
        if (hasSubGui()) return;
        if (notice != null) {
            // Drawn below the button column: five spacings down from the first button row, plus
            // six pixels.
            graphics.drawString(font, notice, guiLeft + SmithingLayout.btnX(),
                    guiTop + SmithingLayout.btnY() + SmithingLayout.btnSpacing() * 5 + 6, 0xFFFF5555, false);
        }
    }

    /**
     * 在 super.init() 之后通过反射，用当前 guiLeft/guiTop 与 menuYOffset 重新 initGui
     * 基类的私有菜单(menu)，使菜单条与整体布局(包含 guiOffsetX/Y)同步。失败时仅记录日志。
     */
    private void repositionMenu() {
        try {
            // The base class keeps its menu in a private field, so reflection is used to reach it.
            // If the field or initGui(int, int, int) cannot be found, the exception is logged and
            // the menu stays where super.init put it.
            Field f = GuiContainerNPCInterface2.class.getDeclaredField("menu");
            f.setAccessible(true);
            Object menu = f.get(this);
            if (menu == null) return;
            Method m = menu.getClass().getMethod("initGui", int.class, int.class, int.class);
            m.invoke(menu, guiLeft, guiTop + menuYOffset, imageWidth);
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex")
                    .error("\u953b\u9020\u754c\u9762\u9876\u90e8\u83dc\u5355\u91cd\u5b9a\u4f4d\u5931\u8d25\uff08\u754c\u9762\u6574\u4f53\u504f\u79fb\u5c06\u4e0d\u5f71\u54cd\u83dc\u5355\u6761\uff09", e);
        }
    }

    private String nameText() {
        // Unsaved text in selectedName wins over the cached recipe name. An unknown id or a null
        // name gives an empty field.
        if (selectedName != null) return selectedName;
        SmithingRecipeData d = SmithingClientData.byId(selectedId);
        return d == null ? "" : (d.name == null ? "" : d.name);
    }

    private void refreshScroll() {
        recipes.clear();
        recipes.addAll(SmithingClientData.get());
        List<String> names = new ArrayList<>();
        for (SmithingRecipeData d : recipes) names.add(d.name);
        scroll.setList(names);
        // When nothing is selected and the list is not empty, the first recipe is selected, loaded
        // and reported to the server, so the screen opens on a recipe.
        if (selectedName != null) {
            scroll.setSelected(selectedName);
        } else if (!names.isEmpty()) {
            scroll.setSelected(names.get(0));
            selectedName = names.get(0);
            loadRecipe(0);
            if (selectedId >= 0) PacketDistributor.sendToServer(new PacketSmithingSelect(selectedId));
        }
    }

    private void loadRecipe(int index) {
        // An index outside the list clears the selection instead: id -1, empty name, default
        // availability and flags off. loadRecipe(-1) and an index equal to recipes.size() both
        // take that branch.
        shapeless = index >= 0 && index < recipes.size() && recipes.get(index).shapeless;
        if (index >= 0 && index < recipes.size()) {
            SmithingRecipeData d = recipes.get(index);
            selectedId = d.id;
            selectedName = d.name;
            // Loading a recipe ends any wait for a save reply; the out-of-range branch leaves
            // pendingSave as it was.
            pendingSave = false;
            this.nameOnly = d.nameOnly;
            // The availability is copied, so edits in the sub GUI stay on this screen until the
            // next save.
            this.availability = RecipeAvailability.copy(d.availability);
            this.draft = false;
            // The field may not exist yet while init is running, hence the null check.
            if (getTextField(30) != null) getTextField(30).setValue(d.name == null ? "" : d.name);
        } else {
            selectedId = -1;
            draft = false;
            nameOnly = false;
            if (getTextField(30) != null) getTextField(30).setValue("");
            availability = new Availability();
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // 无序开关：仅记录值，保存时随 PacketSmithingSave 上传
        if (button.id == 91) {
            // This returns before the name field is read, so toggling shapeless leaves
            // selectedName unchanged.
            shapeless = button.getValue() == 1;
            return;
        }

        // A new draft or a removal starts with shapeless off; pressing remove with nothing
        // selected keeps the flag.
        if (button.id == BTN_NEW || (button.id == BTN_REMOVE && selectedId >= 0)) {
            shapeless = false;
        }
        // Typed text is captured before any branch calls init, which would rebuild the field from
        // selectedName.
        if (getTextField(30) != null) selectedName = getTextField(30).getValue();

        if (button.id == 90) {
            GuiTextFieldNop.unfocus();
            // The sub GUI gets this screen's current availability object, the same one later
            // written into the save packet.
            setSubGui(new SubGuiNpcAvailability(availability));
            return;
        }

        if (button.id == BTN_NEW) {
            pendingSave = false;
            availability = new Availability();
            // Selecting -1 tells the server that no stored recipe is selected while the draft is
            // edited.
            PacketDistributor.sendToServer(new PacketSmithingSelect(-1));
            selectedId = -1;
            draft = true;
            nameOnly = false;
            // The draft name takes a suffix from the clock: a time ending in 12345 ms gives 12345
            // % 100000 = 12345, so the name is new12345.
            selectedName = "new" + (System.currentTimeMillis() % 100000L);
            if (getTextField(30) != null) getTextField(30).setValue(selectedName);
            // The screen is rebuilt so the name-only toggle appears for the draft.
            init();
        } else if (button.id == BTN_REMOVE) {
            pendingSave = false;
            // With no stored recipe selected, remove only clears pendingSave. After a removal the
            // screen is not rebuilt here, and the null selectedName lets the next refreshScroll
            // pick the first recipe.
            if (selectedId >= 0) {
                PacketDistributor.sendToServer(new PacketSmithingRemove(selectedId));
                selectedId = -1;
                draft = false;
                nameOnly = false;
                selectedName = null;
                availability = new Availability();
            }
        } else if (button.id == BTN_SAVE) {
            saveRecipe();
        } else if (button.id == BTN_NAMEONLY) {
            nameOnly = button.getValue() == 1;
        }
    }

    /**
     * 保存锻造配方：任一输入槽有物品且输出槽有物品时向服务端发送保存包，
     * 否则显示提示信息。
     */
    private void saveRecipe() {
        // At least one of template, base and addition is required, plus an output; otherwise the
        // notice is set and nothing is sent.
        boolean anyInput = !container.getTemplate().isEmpty()
                || !container.getBase().isEmpty()
                || !container.getAddition().isEmpty();
        if (!anyInput || container.getOutput().isEmpty()) {
            notice = Component.translatable("symebex.smithing.need4").getString();
            return;
        }
        notice = null;

        SmithingRecipeData d = new SmithingRecipeData();
        d.id = selectedId;
        d.nameOnly = this.nameOnly;
        String name = getTextField(30) != null ? getTextField(30).getValue() : "";
        // Blank names become new. An unsaved draft named new then gets a clock suffix, so a time
        // ending in 4321 ms gives new4321; a stored recipe may keep the plain name.
        d.name = (name != null && !name.trim().isEmpty()) ? name.trim() : "new";
        if (d.name.equals("new") && d.id < 0) {
            d.name = "new" + (System.currentTimeMillis() % 10000L);
        }
        // Names are cut to 64 characters, and the cut name is stored in selectedName so the
        // server's reply can be matched.
        if (d.name.length() > 64) d.name = d.name.substring(0, 64);
        selectedName = d.name;
        // refreshFromServer looks for this name once the updated list arrives.
        pendingSave = true;
        PacketDistributor.sendToServer(new PacketSmithingSave(d.id, d.name, d.nameOnly, shapeless,
                this.availability.save(minecraft.level.registryAccess(), new CompoundTag())));
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop guiCustomScroll) {
        // Loads the first recipe whose name equals the clicked entry and tells the server its id
        // if it is stored. The screen is then rebuilt so the field and toggles show that recipe.
        if (scroll.getSelected() == null) return;
        selectedName = scroll.getSelected();
        for (int n = 0; n < recipes.size(); n++) {
            if (recipes.get(n).name.equals(selectedName)) { loadRecipe(n); break; }
        }
        if (selectedId >= 0) PacketDistributor.sendToServer(new PacketSmithingSelect(selectedId));
        init();
    }

    /** 服务端下发新列表后刷新；保存等待中则按名称定位并加载刚保存的配方 */
    public void refreshFromServer() {
        recipes.clear();
        recipes.addAll(SmithingClientData.get());
        // Without a pending save the current selection is kept. With one, the first recipe with
        // the matching name is loaded, which also clears pendingSave; if no name matches, the flag
        // stays set.
        if (pendingSave && selectedName != null) {
            for (int i = 0; i < recipes.size(); i++) {
                SmithingRecipeData d = recipes.get(i);
                if (selectedName.equals(d.name)) {
                    loadRecipe(i);
                    break;
                }
            }
        }
        // init runs refreshScroll, which fills the scroll again from the same client cache.
        init();
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) { }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTicks, mouseX, mouseY);

        // 槽位背景，坐标由 container.slotRenderX/Y 提供
        drawSlotBgAt(graphics, 0);
        drawSlotBgAt(graphics, 1);
        drawSlotBgAt(graphics, 2);
        drawSlotBgAt(graphics, 3);

        // 锤子图标
        graphics.blit(SMITHING_TEX, guiLeft + SmithingLayout.hammerX(), guiTop + SmithingLayout.hammerY(), 7, 8, 30, 30);
        // 右箭头
        graphics.blit(SMITHING_TEX, guiLeft + SmithingLayout.arrowX(), guiTop + SmithingLayout.arrowY(), 68, 49, 22, 15);
    }

    private void drawSlotBgAt(GuiGraphics graphics, int slotIndex) {
        int sx = container.slotRenderX(slotIndex);
        int sy = container.slotRenderY(slotIndex);
        // The 18-pixel frame starts one pixel up and left of the slot position, around the
        // 16-pixel item area.
        graphics.blit(SLOT_TEX, leftPos + sx - 1, topPos + sy - 1, 0, 0, 18, 18);
    }
}
