package top.symebex.drop.fx.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/**
 * 运行时从原版粒子图集抓取粒子精灵并画进 GUI（仅客户端）。
 *
 * 通过 {@link ParticleEngineSpriteAccess} 读出 {@link net.minecraft.client.particle.ParticleEngine}
 * 的 {@link ResourceLocation} → {@link SpriteSet} 映射，取第一帧的 {@link TextureAtlasSprite}
 * 画进 GUI。任何一环取不到即返回 false，调用方回退到文字图标。
 */
final class DynamicParticleIcon {

    private DynamicParticleIcon() {}

    /**
     * 尝试把粒子 {@code particleId} 的第一帧精灵画进 GUI。成功画出返回 true，
     * 任何失败（映射缺失、精灵缺失、异常）一律返回 false 走回退，绝不抛错。
     */
    static boolean tryBlit(GuiGraphics g, int x, int y, String particleId) {
        // Any Throwable in the lookup or the draw lands in the catch below and returns false, so
        // callers only ever see true or false.
        try {
            Minecraft mc = Minecraft.getInstance();
            ParticleEngine engine = mc.particleEngine;
            if (engine == null) return false;
            ResourceLocation id = ResourceLocation.tryParse(particleId);
            if (id == null) return false;

            // If the engine does not implement ParticleEngineSpriteAccess, this cast throws and
            // the catch returns false.
            Object setObj = ((ParticleEngineSpriteAccess) engine).symebex$getSpriteSets().get(id);
            // An id missing from the map yields null, which also fails this pattern match.
            if (!(setObj instanceof SpriteSet set)) return false;

            // 取第一帧。
            TextureAtlasSprite sprite = set.get(0, 1);
            if (sprite == null) return false;

            // 用精灵自身 UV 画进 8×8。
            g.blit(x, y, 0, 8, 8, sprite);
            return true;
        } catch (Throwable t) {
            return false; // 静默回退
        }
    }
}
