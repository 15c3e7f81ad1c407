/*
 * Attributes a script hook name to its source, returning "CNPC", a mod description, or "?" when no
 * single source can be found. For platforms other than ForgeEvent it reads the bytecode of the
 * EnumScriptType class with ASM once and keeps each string constant passed to that enum's
 * constructor as a native hook. For ForgeEvent it builds, once, an index from lower-camel simple
 * class names in all scanned mod files to class names, then resolves a hook by loading candidates
 * that extend Event and asking modSource which mod file holds them. Static state is shared, so
 * hookSource is synchronized.
 */
package bin.symebex.script;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class ScriptHookMetadata {

    private static final String UNKNOWN = "?";
    /**
     * Null until the first non-ForgeEvent lookup, then never read again; it stays empty when the
     * class resource is absent, or partial if reading throws an IOException.
     */
    private static Set<String> nativeHooks;
    /**
     * Per-hook cache for ForgeEvent lookups that also stores "?" results, including one returned
     * while ModList.get() was still null, so a name is resolved at most once.
     */
    private static final Map<String, String> hookSources = new HashMap<>();
    /**
     * Maps each lower-camel simple name to every class name that shares it, built from the mod
     * list present at first use.
     */
    private static Map<String, List<String>> eventCandidates;

    private ScriptHookMetadata() {
    }

    public static synchronized String hookSource(String platform, String method) {
        if (!platform.equals("ForgeEvent")) {
            if (nativeHooks == null) {
                nativeHooks = new HashSet<>();
                try (InputStream stream = ScriptHookMetadata.class.getResourceAsStream("/noppes/npcs/constants/EnumScriptType.class")) {
                    if (stream != null) {
                        new ClassReader(stream).accept(new ClassVisitor(Opcodes.ASM9) {
                            @Override
                            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                                // Only the static initializer constructs the enum constants, so
                                // every other method is skipped.
                                if (!"<clinit>".equals(name)) {
                                    return null;
                                }
                                return new MethodVisitor(Opcodes.ASM9) {
                                    // The last string constant loaded before a constructor call is
                                    // the one recorded, which is the final String argument when it
                                    // is a literal.
                                    private String lastString;

                                    @Override
                                    public void visitLdcInsn(Object constant) {
                                        if (constant instanceof String value) {
                                            lastString = value;
                                        }
                                    }

                                    @Override
                                    public void visitMethodInsn(int opcode, String owner, String invokedName, String invokedDescriptor, boolean isInterface) {
                                        // Matches only the enum constructor taking (String, int,
                                        // String); other constructors are ignored.
                                        if ("noppes/npcs/constants/EnumScriptType".equals(owner)
                                                && "<init>".equals(invokedName)
                                                && "(Ljava/lang/String;ILjava/lang/String;)V".equals(invokedDescriptor)) {
                                            nativeHooks.add(lastString);
                                        }
                                    }
                                };
                            }
                        }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    }
                } catch (IOException ignored) {
                }
            }
            return nativeHooks.contains(method) ? "CNPC" : UNKNOWN;
        }
        return hookSources.computeIfAbsent(method, name -> {
            ModList modList = ModList.get();
            if (modList == null) {
                return UNKNOWN;
            }
            if (eventCandidates == null) {
                eventCandidates = new HashMap<>();
                for (IModFileInfo info : modList.getModFiles()) {
                    for (ModFileScanData.ClassData data : info.getFile().getScanResult().getClasses()) {
                        String className = data.clazz().getClassName();
                        // Drops the package and the '$' of nested classes, so
                        // "a.b.Outer$InnerEvent" becomes "OuterInnerEvent", and the next line
                        // lower-cases the first letter to "outerInnerEvent" to match hook names.
                        String simpleName = className.substring(className.lastIndexOf('.') + 1).replace("$", "");
                        if (!simpleName.isEmpty()) {
                            String hookName = Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1);
                            eventCandidates.computeIfAbsent(hookName, ignored -> new ArrayList<>()).add(className);
                        }
                    }
                }
            }
            Set<String> sources = new HashSet<>();
            for (String className : eventCandidates.getOrDefault(name, List.of())) {
                try {
                    // Passing false loads the class without running its static initializer;
                    // classes that fail to load or link are skipped.
                    Class<?> type = Class.forName(className, false, ScriptHookMetadata.class.getClassLoader());
                    if (Event.class.isAssignableFrom(type)) {
                        sources.add(modSource(className));
                    }
                } catch (ClassNotFoundException | LinkageError ignored) {
                }
            }
            // No candidate, or candidates from different sources, give "?"; several candidates
            // with the same description collapse to one entry in the set.
            return sources.size() == 1 ? sources.iterator().next() : UNKNOWN;
        });
    }

    /**
     * Finds each mod file that contains the class's .class resource and describes its mods as
     * "Display Name [modid]" joined by " / ", or uses the file name when the file lists no mods.
     * Returns "?" when no file holds the class or two files give different descriptions.
     */
    public static String modSource(String className) {
        ModList modList = ModList.get();
        if (modList == null) {
            return UNKNOWN;
        }
        String resourceName = className.replace('.', '/') + ".class";
        String source = null;
        for (IModFileInfo info : modList.getModFiles()) {
            // A file whose lookup throws a RuntimeException is skipped rather than ending the
            // search.
            try {
                if (!Files.isRegularFile(info.getFile().findResource(resourceName))) {
                    continue;
                }
                String mods = info.getMods().stream()
                        .map(mod -> mod.getDisplayName() + " [" + mod.getModId() + "]")
                        .collect(Collectors.joining(" / "));
                if (mods.isEmpty()) {
                    mods = info.getFile().getFileName();
                }
                if (source != null && !source.equals(mods)) {
                    return UNKNOWN;
                }
                source = mods;
            } catch (RuntimeException ignored) {
            }
        }
        return source != null ? source : UNKNOWN;
    }
}
