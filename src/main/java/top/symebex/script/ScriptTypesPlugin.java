/*
 * Acts only in postApply, after MixinScriptTypes is applied to the enum. It adds bytecode at the
 * end of the enum's static initializer that builds one more instance, passes it and the current
 * $VALUES array to ExtraScriptHook.register, and stores the returned array back into $VALUES. The
 * other hooks return neutral values, and shouldApplyMixin accepts every mixin in the config.
 */
package top.symebex.script;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin syntax cannot add an enum constant. This plugin patches CustomNPCs' EnumScriptType
 * bytecode so a TICKFIX value is synthesized and inserted directly into CustomNPCs' internal
 * $VALUES array, survives values()/valueOf(String), and is appended to all script-type sets.
 */
public final class ScriptTypesPlugin implements IMixinConfigPlugin {
    @Override public void onLoad(String packageName) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode target, String mixinClassName, IMixinInfo mixinInfo) {
        if (!mixinClassName.equals("top.symebex.mixin.MixinScriptTypes")) {
            return;
        }
        String arrayType = "[L" + target.name + ";";
        MethodNode clinit = target.methods.stream()
            .filter(method -> method.name.equals("<clinit>"))
            .findFirst()
            .orElseThrow();
        // Walks back from the last instruction to the final RETURN, so the added code runs after
        // every original constant, script-type set and $VALUES have been initialised.
        AbstractInsnNode returnInstruction = clinit.instructions.getLast();
        while (returnInstruction.getOpcode() != Opcodes.RETURN) {
            returnInstruction = returnInstruction.getPrevious();
        }

        InsnList initialise = new InsnList();
        // Builds new instance("TICKFIX", $VALUES.length, "tickfix"). With N existing constants the
        // ordinal is N, which is exactly the index that register's append gives it.
        initialise.add(new TypeInsnNode(Opcodes.NEW, target.name));
        initialise.add(new InsnNode(Opcodes.DUP));
        initialise.add(new LdcInsnNode("TICKFIX"));
        initialise.add(new FieldInsnNode(Opcodes.GETSTATIC, target.name, "$VALUES", arrayType));
        initialise.add(new InsnNode(Opcodes.ARRAYLENGTH));
        initialise.add(new LdcInsnNode("tickfix"));
        // The descriptor has the enum's own String parameter after the name and ordinal, so it
        // targets that constructor.
        initialise.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, target.name, "<init>", "(Ljava/lang/String;ILjava/lang/String;)V", false));
        initialise.add(new FieldInsnNode(Opcodes.GETSTATIC, target.name, "$VALUES", arrayType));
        initialise.add(new MethodInsnNode(
            Opcodes.INVOKESTATIC,
            "top/symebex/script/ExtraScriptHook",
            "register",
            "(L" + target.name + ";" + arrayType + ")" + arrayType,
            false
        ));
        // register takes the instance and the array from the stack, and its result overwrites
        // $VALUES.
        initialise.add(new FieldInsnNode(Opcodes.PUTSTATIC, target.name, "$VALUES", arrayType));
        clinit.instructions.insertBefore(returnInstruction, initialise);
        // The stack is deepest at five, when the second string is pushed on top of the instance,
        // its duplicate, the name and the ordinal.
        clinit.maxStack = Math.max(clinit.maxStack, 5);
    }
}
