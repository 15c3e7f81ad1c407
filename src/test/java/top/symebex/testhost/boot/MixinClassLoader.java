package top.symebex.testhost.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

// Loads the stand-ins, the mod and the tests child-first and passes each class through the real
// Mixin transformer, with the mixin configs that neoforge.mods.toml names, as NeoForge does in the
// game. Libraries (Mixin, the event bus, JUnit) stay with the parent loader.
public final class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String BOOT = MixinClassLoader.class.getPackageName() + ".";
    private static MixinClassLoader instance;
    private static List<String> configs;
    private final IMixinTransformer transformer;

    private MixinClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("symebex-mixin", parent);
        this.transformer = transformer;
    }

    public static synchronized MixinClassLoader get() {
        if (instance == null) {
            instance = bootstrap();
        }
        return instance;
    }

    // The mixin configs the mod declares, in the order neoforge.mods.toml lists them.
    public static synchronized List<String> configs() {
        if (configs == null) {
            List<String> found = new ArrayList<>();
            try (InputStream in = MixinClassLoader.class.getClassLoader()
                    .getResourceAsStream("META-INF/neoforge.mods.toml")) {
                String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
                while (m.find()) {
                    found.add(m.group(1));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            configs = List.copyOf(found);
        }
        return configs;
    }

    private static MixinClassLoader bootstrap() {
        MixinBootstrap.init();
        // The integrated client: common and client mixins both apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configs()) {
            Mixins.addConfiguration(config);
        }
        IMixinTransformer transformer = MixinTestService.transformerFactory.createTransformer();
        MixinEnvironment.getDefaultEnvironment().setActiveTransformer(transformer);
        // MixinExtras registers its extensions on the active transformer, so it comes after it.
        MixinExtrasBootstrap.init();
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new MixinClassLoader(MixinClassLoader.class.getClassLoader(), transformer);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = name.startsWith(BOOT) ? null : getParent().getResource(name.replace('.', '/') + ".class");
                // Only classes of the build's own output folders (stand-ins, mod, tests) are ours.
                if (url != null && "file".equals(url.getProtocol())) {
                    c = define(name, url);
                } else {
                    // Classes Mixin makes itself (a mixin's inner and anonymous classes, renamed into
                    // its target) come from the transformer, as in the game.
                    byte[] made = url == null && !name.startsWith(BOOT)
                        ? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name) : null;
                    if (made == null) {
                        return super.loadClass(name, resolve);
                    }
                    c = defineClass(name, made, 0, made.length);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
