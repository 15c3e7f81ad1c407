/*
 * Adds a string-keyed addPotionEffect to the scripting wrapper for living entities. The name is
 * trimmed and parsed as a resource location, then looked up in the mob effect registry. Unparsable
 * or unknown names throw a CustomNPCsException.
 */
package top.symebex.mixin;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.api.CustomNPCsException;
import noppes.npcs.api.wrapper.EntityLivingBaseWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = EntityLivingBaseWrapper.class, remap = false)
public abstract class MixinLivingPotionStringApi {

    @Unique
    public void addPotionEffect(String name, int duration, int strength, boolean hideParticles) {
        ResourceLocation key = name == null ? null : ResourceLocation.tryParse(name.trim());
        Holder<MobEffect> effect = key == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(key).orElse(null);
        if (effect == null) throw new CustomNPCsException("Unknown potion effect: " + name);

        EntityLivingBaseWrapper self = (EntityLivingBaseWrapper) (Object) this;
        LivingEntity living = (LivingEntity) self.getMCEntity();
        // A duration of zero or less removes the effect instead of adding it.
        if (duration <= 0) living.removeEffect(effect);
        else {
            // Non-instant durations are seconds, capped at 1,000,000 and turned into ticks; 30
            // gives 600 ticks. Instant effects pass the duration through unchanged.
            int amount = effect.value().isInstantenous() ? duration : (duration > 1000000 ? 1000000 : duration) * 20;
            // Strength is clamped to 0 to 255, and hideParticles hides the particles and the icon
            // alike.
            living.addEffect(new MobEffectInstance(effect, amount, Math.max(0, Math.min(255, strength)), false, !hideParticles, !hideParticles));
        }
    }
}
