package top.symebex.mixin;

import noppes.npcs.roles.RoleFollower;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import top.symebex.accessor.RoleFollowerOwnerAccess;

/**
 * Exposes RoleFollower's private owner UUID field.
 * 读取 RoleFollower 的私有主人 UUID 字段，不改变原有保存和同步路径。
 */
@Mixin(value = RoleFollower.class, remap = false)
public abstract class MixinRoleFollowerOwnerAccessor implements RoleFollowerOwnerAccess {
    /** Reads the NPC's stored owner UUID. / 读取 NPC 记录的主人 UUID。 */
    @Override
    @Accessor("ownerUUID")
    public abstract String symebex$getOwnerUUID();
}
