// Stand-in for NeoForge FML's EventBusSubscriber: only what this project uses.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

// Follows NeoForge 21.1.181 and later, which puts each listener on the bus of its event.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    // The physical sides on which the class's static listeners get registered.
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        // NeoForge.EVENT_BUS
        GAME,
        // the mod's own bus
        MOD
    }
}
