/*
 * Targets EnumScriptType with an empty body, so it adds no members or injections.
 */
package top.symebex.mixin;

import noppes.npcs.constants.EnumScriptType;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = EnumScriptType.class, remap = false)
public abstract class MixinScriptTypes {
}
