/*
 * A Mixin config plugin that also registers itself as a global Mixin error handler when its config
 * loads. Every mixin in its config is applied, with no refmap, no target filtering and no extra
 * mixin list. After MixinScriptTypes is applied to its target enum, postApply adds code to the end
 * of the static initializer. That code builds an extra TICKFIX constant, passes it with the
 * existing $VALUES array to ExtraScriptHook.register, and stores the returned array back as
 * $VALUES. The error handler suppresses a single known failure: the InvalidInjectionException from
 * the Custom NPCs JEI event handler mixin on JEI's GuiEventHandler. Every other error keeps its
 * default action.
 */
package top.symebex.compat;

import static org.objectweb.asm.Opcodes.ARRAYLENGTH;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.INVOKESPECIAL;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.PUTSTATIC;
import static org.objectweb.asm.Opcodes.RETURN;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.injection.throwables.InvalidInjectionException;

public final class LegacyJeiMixinGuard implements IMixinConfigPlugin, IMixinErrorHandler {
    @Override
    public void onLoad(String mixinPackage) {
        // Registering by class name lets Mixin create its own handler instance. Its callbacks then
        // see errors from every config, which is why onApplyError checks the config name.
        Mixins.registerErrorHandlerClass(this.getClass().getName());
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
        // postApply runs once for each applied mixin, so every other mixin passes through
        // unchanged.
        if (!mixinClassName.equals("top.symebex.mixin.MixinScriptTypes"))
            return;
        // Append a TICKFIX constant to the enum at the end of its static initializer
        // and let ExtraScriptHook rebuild the $VALUES array with it.
        String values = "[L" + targetClass.name + ";";
        // orElseThrow fails the transform if no static initializer exists; a compiled enum always
        // has one.
        MethodNode clinit = targetClass.methods.stream().filter(m -> m.name.equals("<clinit>")).findFirst()
                .orElseThrow();
        AbstractInsnNode tail = clinit.instructions.getLast();
        // Walks back from the last node past any trailing label or frame nodes to the final
        // RETURN. The added code therefore runs after the original constants and $VALUES have been
        // assigned.
        while (tail.getOpcode() != RETURN)
            tail = tail.getPrevious();
        InsnList append = new InsnList();
        append.add(new TypeInsnNode(NEW, targetClass.name));
        append.add(new InsnNode(DUP));
        append.add(new LdcInsnNode("TICKFIX"));
        append.add(new FieldInsnNode(GETSTATIC, targetClass.name, "$VALUES", values));
        // The new ordinal is the current array length. For example, with 6 existing constants
        // TICKFIX gets ordinal 6, the next free slot.
        append.add(new InsnNode(ARRAYLENGTH));
        append.add(new LdcInsnNode("tickfix"));
        // Compiled enum constructors take the name and ordinal first, so this descriptor requires
        // the target enum to declare a constructor with one String parameter; here it receives
        // "tickfix".
        append.add(new MethodInsnNode(INVOKESPECIAL, targetClass.name, "<init>",
                "(Ljava/lang/String;ILjava/lang/String;)V", false));
        // The stack now holds the new constant and the old array, which are the two arguments
        // register takes.
        append.add(new FieldInsnNode(GETSTATIC, targetClass.name, "$VALUES", values));
        append.add(new MethodInsnNode(INVOKESTATIC, "top/symebex/script/ExtraScriptHook", "register",
                "(L" + targetClass.name + ";" + values + ")" + values, false));
        append.add(new FieldInsnNode(PUTSTATIC, targetClass.name, "$VALUES", values));
        clinit.instructions.insertBefore(tail, append);
        // Peak stack depth is five: the new object, its dup, the name, the array or its length,
        // and the id. maxStack is raised to at least that.
        clinit.maxStack = Math.max(clinit.maxStack, 5);
    }

    // Ignores the injection failure of Custom NPCs' JEI event handler mixin.
    @Override
    public IMixinErrorHandler.ErrorAction onApplyError(String targetClassName, Throwable throwable,
            IMixinInfo mixinInfo, IMixinErrorHandler.ErrorAction defaultAction) {
        if ("mezz.jei.gui.events.GuiEventHandler".equals(targetClassName)
                && "noppes.npcs.mixin.MixinJEIEventHandler".equals(mixinInfo.getClassName())
                && "customnpcs.mixins.json".equals(mixinInfo.getConfig().getName())
                && throwable instanceof InvalidInjectionException) {
            // NONE lets loading continue with the JEI handler mixin unapplied, instead of treating
            // the error as fatal.
            return IMixinErrorHandler.ErrorAction.NONE;
        }
        return defaultAction;
    }

    @Override
    public IMixinErrorHandler.ErrorAction onPrepareError(IMixinConfig config, Throwable throwable,
            IMixinInfo mixinInfo, IMixinErrorHandler.ErrorAction defaultAction) {
        // Preparation errors are never intercepted.
        return defaultAction;
    }
}
