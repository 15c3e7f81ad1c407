/*
 * The contract a host GUI implements so panel parts such as row buttons can read and change its
 * selection, visible names, scroll offset and per-name metadata. The display text and location
 * removal have default implementations.
 */
package top.symebex.transport.client;

import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * 传送面板 UI 适配：面板组件经此接口读写宿主 GUI 的选中项、可见行、滚动偏移与行元数据。
 */
public interface ITransportPanelUI {
    String symebex$getSelected();

    void symebex$setSelected(String name);

    List<String> symebex$getVisibleNames();

    int symebex$getOffset();

    void symebex$setOffset(int offset);

    CompoundTag symebex$getMeta(String name);

    /** 行显示串；缺省=行名本身。 */
    default String symebex$getDisplay(String name) {
        return name;
    }

    /** 移除给定位号集合对应的位置；缺省空操作。 */
    default void symebex$removeLocations(Set<Integer> ids) {}
}
