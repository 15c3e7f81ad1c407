/*
 * Mixin accessor interface that reads twelve PartConfig fields of JobPuppet, so the puppet package
 * can reach them through JobPuppetAccessor. The fields are two sets of the same six slots:
 * mainhand, offhand, helmet, chestplate, leggings and boots, then the same names ending in 2. Each
 * getter returns the job's own object, not a copy, so changing it changes the job.
 */
package top.symebex.mixin;

import noppes.npcs.roles.JobPuppet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import top.symebex.puppet.JobPuppetAccessor;

/**
 * Gives JobPuppetAccessor its implementation: the equipment part configs of a puppet job.
 */
@Mixin(value = JobPuppet.class, remap = false)
public interface JobPuppetAccess extends JobPuppetAccessor {
    /**
     * With remap false the names are looked up literally in JobPuppet, so a field renamed there
     * makes the mixin fail to apply.
     */
    @Override
    @Accessor("mainhand")
    JobPuppet.PartConfig symebex$getMainhand();

    @Override
    @Accessor("offhand")
    JobPuppet.PartConfig symebex$getOffhand();

    @Override
    @Accessor("helmet")
    JobPuppet.PartConfig symebex$getHelmet();

    @Override
    @Accessor("chestplate")
    JobPuppet.PartConfig symebex$getChestplate();

    @Override
    @Accessor("leggings")
    JobPuppet.PartConfig symebex$getLeggings();

    @Override
    @Accessor("boots")
    JobPuppet.PartConfig symebex$getBoots();

    /**
     * The fields ending in 2 form the second set of slots and are read the same way as the first.
     */
    @Override
    @Accessor("mainhand2")
    JobPuppet.PartConfig symebex$getMainhand2();

    @Override
    @Accessor("offhand2")
    JobPuppet.PartConfig symebex$getOffhand2();

    @Override
    @Accessor("helmet2")
    JobPuppet.PartConfig symebex$getHelmet2();

    @Override
    @Accessor("chestplate2")
    JobPuppet.PartConfig symebex$getChestplate2();

    @Override
    @Accessor("leggings2")
    JobPuppet.PartConfig symebex$getLeggings2();

    @Override
    @Accessor("boots2")
    JobPuppet.PartConfig symebex$getBoots2();
}
