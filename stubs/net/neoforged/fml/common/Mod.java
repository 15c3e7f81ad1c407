// Stand-in for NeoForge FML's Mod: only what this project uses.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    // The mod id.
    String value();

    // The physical sides on which this entry class is constructed.
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
