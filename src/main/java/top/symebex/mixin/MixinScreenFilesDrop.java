package top.symebex.mixin;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.transport.client.TransportDropHandler;

/**
 * Forwards files dropped onto any screen to the transport drop handler;
 * the screen's own handling still runs afterwards.
 * 将拖入任意界面的文件转发给传输拖放处理器，界面自身的处理随后照常执行。
 */
@Mixin(value = Screen.class, remap = false)
public abstract class MixinScreenFilesDrop {
    /**
     * The hook is not cancellable, so every drop reaches the handler first and the screen still
     * gets the same paths. This holds even on screens that ignore drops.
     */
    @Inject(method = "onFilesDrop", at = @At("HEAD"))
    private void symebex$forward(List<Path> paths, CallbackInfo ci) {
        TransportDropHandler.accept(paths);
    }
}
