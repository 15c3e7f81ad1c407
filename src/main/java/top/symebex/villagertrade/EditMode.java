package top.symebex.villagertrade;

import net.minecraft.world.item.trading.Merchant;

/**
 * 编辑模式开关: 为 true 时 {@link EditableMerchantMenu#tryMoveItems(int)} 只记录被点击的条目索引,
 * 不移动物品。 The editor's merchant result slot then also takes items and pays nothing when
 * emptied, and its costs do not recompute the result (MixinMerchantContainerEditMode,
 * MixinMerchantResultSlotEditMode); other merchants are left alone.
 */
public class EditMode {
    /**
     * Static, so one switch is shared by every menu. volatile makes a write on one thread visible
     * to readers on others.
     */
    public static volatile boolean active = false;

    /** True while edit mode is on and the merchant is the editor's own. */
    public static boolean appliesTo(Merchant merchant) {
        return active && merchant instanceof EditableMerchant;
    }
}
