/*
 * Exposes read access to the twelve JobPuppet.PartConfig values of a puppet job: mainhand,
 * offhand, helmet, chestplate, leggings and boots, plus a second set of the same six with a 2
 * suffix.
 */
package top.symebex.puppet;

import noppes.npcs.roles.JobPuppet;

/**
 * 访问傀儡装备部件配置字段
 */
public interface JobPuppetAccessor {
    JobPuppet.PartConfig symebex$getMainhand();
    JobPuppet.PartConfig symebex$getOffhand();
    JobPuppet.PartConfig symebex$getHelmet();
    JobPuppet.PartConfig symebex$getChestplate();
    JobPuppet.PartConfig symebex$getLeggings();
    JobPuppet.PartConfig symebex$getBoots();
    JobPuppet.PartConfig symebex$getMainhand2();
    JobPuppet.PartConfig symebex$getOffhand2();
    JobPuppet.PartConfig symebex$getHelmet2();
    JobPuppet.PartConfig symebex$getChestplate2();
    JobPuppet.PartConfig symebex$getLeggings2();
    JobPuppet.PartConfig symebex$getBoots2();
}
