/*
 * Exposes ParticleEngine's private spriteSets map through the ParticleEngineSpriteAccess
 * interface, so a ParticleEngine can be cast to that interface to read it. The wildcard value type
 * allows reading entries but not inserting through this view.
 */
package bin.symebex.mixin.drop;

import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import top.symebex.drop.fx.client.ParticleEngineSpriteAccess;

@Mixin(value = ParticleEngine.class, remap = false)
public interface ParticleEngineSpriteAccessor extends ParticleEngineSpriteAccess {

    @Override
    @Accessor("spriteSets")
    Map<ResourceLocation, ?> symebex$getSpriteSets();
}
