package top.symebex.anvil;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * 铁砧编辑器的容器: 三个特殊槽 (InputA=0, InputB=1, Result=2) + 玩家背包与热键栏.
 *
 * <p>槽数据通过 {@code recipe} {@link SimpleContainer} 承载, 玩家向三个槽拖入物品来设置.</p>
 *
 * <p>{@link #selectedId} 为当前选中的配方 id, -1 表示未选.</p>
 */
public class ContainerAnvilRecipes extends AbstractContainerMenu {

    /** 编辑区域: 三个特殊槽的容器. */
    public final SimpleContainer recipe = new SimpleContainer(3);

    /** 当前选中配方 id; -1 未选. */
    public int selectedId = -1;

    /** 槽索引 (绝对 menu 槽位). */
    private static final int SLOT_A = 0;
    private static final int SLOT_B = 1;
    private static final int SLOT_OUTPUT = 2;

    /**
     * 预览标记 - 与 SimpleContainer 一一对应. true 表示该槽目前只是预览占位,
     * 关闭 GUI 时不返还给玩家.
     */
    public final boolean[] slotPreview = new boolean[3];

    /** 格子索引别名 (= 同 SLOT_*). */
    public static final int SLOT_INDEX_A      = SLOT_A;
    public static final int SLOT_INDEX_B      = SLOT_B;
    public static final int SLOT_INDEX_OUTPUT = SLOT_OUTPUT;

    /**
     * 客户端构造入口: 从 extraData 读取 selectedId.
     */
    public ContainerAnvilRecipes(int containerId, Inventory playerInventory, net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        // extraData must begin with the VarInt selectedId. Without it, -1 (none selected) is used.
        this(containerId, playerInventory, extraData == null ? -1 : extraData.readVarInt());
    }

    /** 显式构造. */
    public ContainerAnvilRecipes(int containerId, Inventory playerInventory, int selectedId) {
        // Add order fixes menu indices: 0-2 recipe slots, 3-29 inventory, 30-38 hotbar. clicked
        // and removed rely on 0-2 being the recipe slots.
        super(AnvilMenus.TYPE, containerId);
        this.selectedId = selectedId;

        // 三个特殊槽; 坐标取自 AnvilLayout.
        addSlot(new Slot(recipe, SLOT_A, AnvilLayout.slotAX(), AnvilLayout.slotAY()));
        addSlot(new Slot(recipe, SLOT_B, AnvilLayout.slotBX(), AnvilLayout.slotBY()));
        addSlot(new Slot(recipe, SLOT_OUTPUT, AnvilLayout.slotResultX(), AnvilLayout.slotResultY()));

        // 玩家背包 3 行 + 热键栏
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                // Inventory indices run 9..35; row 0, column 0 is index 9 at (8, 113).
                addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18,
                    113 + i * 18));
            }
        }
        for (int j = 0; j < 9; j++) {
            // The hotbar uses inventory indices 0..8, 4 px below the third row (113 + 3*18 + 4 =
            // 171).
            addSlot(new Slot(playerInventory, j, 8 + j * 18, 171));
        }
    }

    /** 铁砧编辑器内部不支持 shift-click. */
    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY makes shift-click do nothing in every slot.
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * 点击模板槽 (0/1/2) 后, 该槽不再视为预览占位.
     */
    @Override
    public void clicked(int slotId, int button, net.minecraft.world.inventory.ClickType clickType,
                        Player player) {
        // A preview copy is discarded before the click, so it can never reach the cursor.
        if (slotId >= 0 && slotId < 3 && slotPreview[slotId]) this.recipe.removeItemNoUpdate(slotId);
        super.clicked(slotId, button, clickType, player);
        // Once clicked, the stack counts as a real item and is given back on close.
        if (slotId >= 0 && slotId < 3) {
            slotPreview[slotId] = false;
        }
    }

    @Override
    public boolean canTakeItemForPickAll(net.minecraft.world.item.ItemStack stack, net.minecraft.world.inventory.Slot slot) {
        // A double-click never gathers a preview copy onto the cursor.
        return !(slot.container == this.recipe && slotPreview[slot.getContainerSlot()]);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /**
     * GUI 关闭: 真物品须放回背包或掉落, 预览占位直接清掉.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server returns items, so nothing is handed back twice.
        if (player.level().isClientSide()) return;
        for (int i = 0; i < 3; i++) {
            net.minecraft.world.item.ItemStack old = this.recipe.getItem(i);
            if (!old.isEmpty()) {
                // The slot is emptied before the stack is returned, so it is not duplicated.
                this.recipe.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
                // Preview placeholders are simply discarded.
                if (!slotPreview[i]) {
                    // 真物品: 背包放不下时掉落
                    if (!player.getInventory().add(old)) {
                        player.drop(old, false);
                    }
                }
            }
        }
    }

    // ── 工具方法 ──

    public net.minecraft.world.item.ItemStack getInputA()  { return this.recipe.getItem(SLOT_A); }
    public net.minecraft.world.item.ItemStack getInputB()  { return this.recipe.getItem(SLOT_B); }
    public net.minecraft.world.item.ItemStack getOutput()  { return this.recipe.getItem(SLOT_OUTPUT); }

    /** 客户端渲染 helper: 槽在 menu 布局中的 x/y; 索引越界时返回 0. */
    public int slotRenderX(int slotIndex) {
        // Out-of-range indices give 0 rather than throwing.
        return slotIndex >= 0 && slotIndex < this.slots.size()
            ? this.slots.get(slotIndex).x : 0;
    }

    public int slotRenderY(int slotIndex) {
        return slotIndex >= 0 && slotIndex < this.slots.size()
            ? this.slots.get(slotIndex).y : 0;
    }
}
