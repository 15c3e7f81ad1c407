/*
 * Holds the texture locations under textures/gui/transporter/ in the symebex namespace, plus the
 * native pixel sizes that renderers divide by when scaling them. icon turns a free-form icon name
 * into a location under icons/, falling back to DEFAULT_ICON. iconNames lists the icon files from
 * the client resource manager on its first call and caches the sorted result.
 */
package top.symebex.transport.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * 传送系统皮肤素材入口：面板、标签、搜索框、列表行、滚动条、图片框等纹理及图标目录。
 */
public final class TransportAssets {
    /**
     * All textures live under this prefix in the symebex namespace.
     */
    private static final String TEX = "textures/gui/transporter/";
    private TransportAssets() {
    }

    /**
     * TEX is a compile-time constant, so it is already usable when the static texture fields below
     * call this during class initialisation.
     */
    private static ResourceLocation rl(String name) {
        return ResourceLocation.fromNamespaceAndPath("symebex", TEX + name);
    }

    public static final ResourceLocation PANEL = rl("panel_main.png");
    public static final ResourceLocation TAB = rl("tab.png");
    public static final ResourceLocation TAB_STAR = rl("tab_star.png");
    public static final ResourceLocation SEARCH_BOX = rl("search_box.png");
    public static final ResourceLocation SEARCH_ICON = rl("search_icon.png");
    public static final ResourceLocation LIST_GUTTER = rl("list_gutter.png");
    public static final ResourceLocation ROW_NORMAL = rl("row_normal.png");
    public static final ResourceLocation ROW_BG = rl("row_bg.png");
    public static final ResourceLocation SCROLL_TRACK = rl("scroll_track.png");
    public static final ResourceLocation SCROLL_THUMB = rl("scroll_thumb.png");
    public static final ResourceLocation CURRENT_PANEL = rl("current_panel.png");
    public static final ResourceLocation CURRENT_ICON = rl("current_icon.png");
    public static final ResourceLocation IMAGE_FRAME = rl("image_frame.png");
    public static final ResourceLocation INTRO_PANEL = rl("intro_panel.png");
    // 默认占位图标（无图标名或名称清洗后为空时使用）：
    public static final ResourceLocation DEFAULT_ICON = rl("default_icon.png");
    /**
     * Row rendering uses the width and height both as the blit size and as divisors when
     * stretching the row art and scaling the label.
     */
    public static final int ROW_TEX_W = 372;
    public static final int ROW_TEX_H = 64; // row_*.png 原生像素
    public static final int ICON_TEX = 256;      // transporter/icons/ 图标纹理尺寸
    public static final int CURRENT_ICON_TEX = 40; // current_icon.png 像素
    /**
     * drawIcon uses this pixel size to scale default_icon.png.
     */
    public static final int DEFAULT_ICON_TEX = 32;

    /**
     * 按名返回图标纹理路径。图标在 transporter/icons/ 下（文件名即图标名，如 shop.png）；
     * 名称去掉 .png 后缀，只保留字母、数字、下划线与连字符。
     */
    public static ResourceLocation icon(String name) {
        if (name == null || name.isEmpty()) {
            return DEFAULT_ICON;
        }
        // Only a lowercase ".png" suffix is removed before filtering; for example "shop v2.png"
        // becomes "shopv2".
        String base = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        StringBuilder sb = new StringBuilder(base.length());
        for (int i = 0; i < base.length(); i++) {
            char c = base.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                sb.append(c);
            }
        }
        // A name made up only of removed characters falls back to the default icon.
        if (sb.length() == 0) {
            return DEFAULT_ICON;
        }
        return ResourceLocation.fromNamespaceAndPath("symebex", TEX + "icons/" + sb + ".png");
    }

    public static final ResourceLocation ICON_DIR = ResourceLocation.fromNamespaceAndPath("symebex", TEX + "icons/");
    /**
     * This stays null until the first call to iconNames. Access is guarded by that method's
     * synchronized lock.
     */
    private static List<String> iconNames;

    /**
     * 枚举资源中 transporter/icons 下全部 .png 的文件名（去扩展名），排序后一次性缓存。
     */
    public static synchronized List<String> iconNames() {
        // Nothing in this class resets the cache, so icons that appear after the first call are
        // not listed.
        if (iconNames != null) {
            return iconNames;
        }
        List<String> out = new ArrayList<String>();
        try {
            ResourceManager rm = Minecraft.getInstance().getResourceManager();
            // listResources returns a map with no defined order, which is why the names are sorted
            // afterwards.
            Map<ResourceLocation, Resource> found = rm.listResources(TEX + "icons", rl -> rl.getPath().endsWith(".png"));
            for (ResourceLocation id : found.keySet()) {
                String file = id.getPath();
                int slash = file.lastIndexOf('/');
                // The directory part is stripped, so files in subfolders appear under their bare
                // name, and duplicate names are kept.
                if (slash >= 0) file = file.substring(slash + 1);
                if (file.endsWith(".png")) file = file.substring(0, file.length() - 4);
                if (!file.isEmpty()) out.add(file);
            }
        } catch (Throwable t) {
            // 资源管理器异常时退化为空列表。
        }
        // Whatever was collected before a failure is still sorted and cached, and that may be
        // nothing.
        Collections.sort(out);
        iconNames = out;
        return iconNames;
    }
}
