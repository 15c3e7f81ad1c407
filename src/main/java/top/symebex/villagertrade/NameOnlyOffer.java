package top.symebex.villagertrade;

/**
 * 挂在 MerchantOffer 上的"仅按名称"标记。
 */
public interface NameOnlyOffer {
    /**
     * The symebex$ prefix keeps these names apart from the implementing class's own members.
     */
    void symebex$setNameOnly(boolean nameOnly);

    boolean symebex$isNameOnly();
}
