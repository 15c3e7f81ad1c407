/*
 * Adds two rotation flags to every mark, exposed through MarkRotation. The renderer reads them to
 * spin the mark. MixinMarkData passes marks to MarkRotation.read and write to load and save them.
 */
package top.symebex.mixin;

import noppes.npcs.controllers.data.MarkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.marks.MarkRotation;

@Mixin(value = MarkData.Mark.class, remap = false)
public abstract class MixinMarkRotation implements MarkRotation {

    @Unique private boolean symebex$horizontal;
    @Unique private boolean symebex$vertical;

    @Override
    public boolean symebex$horizontal() {
        return this.symebex$horizontal;
    }

    @Override
    public boolean symebex$vertical() {
        return this.symebex$vertical;
    }

    /**
     * Both flags are always set together; each defaults to false until this is called.
     */
    @Override
    public void symebex$rotation(boolean horizontal, boolean vertical) {
        this.symebex$horizontal = horizontal;
        this.symebex$vertical = vertical;
    }
}
