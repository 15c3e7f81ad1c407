package top.symebex.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Reads a wrapped line of the host's TextContainer: its offsets in the whole text and its own text.
@Mixin(targets = "noppes.npcs.shared.client.gui.components.TextContainer$LineData", remap = false)
public interface TextLineAccess {
    @Accessor("start")
    int symebex$start();

    @Accessor("end")
    int symebex$end();

    @Accessor("text")
    String symebex$text();
}
