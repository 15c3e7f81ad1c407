// Stand-in for Minecraft's GameRenderer: the camera and light texture; the shared core shaders are not loaded here.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer implements AutoCloseable {
    // Core shaders come from a resource pack at run time; none are loaded in this stand-in.
    private static ShaderInstance positionShader;
    private static ShaderInstance positionColorShader;
    private static ShaderInstance positionTexShader;
    private static ShaderInstance positionTexColorShader;
    private static ShaderInstance rendertypeLinesShader;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public void resize(int width, int height) {
    }

    // The host draws the level here, then binds the main target again before the GUI.
    public void render(net.minecraft.client.DeltaTracker deltaTracker, boolean renderLevel) {
        if (renderLevel && minecraft.level != null) {
            minecraft.getMainRenderTarget().bindWrite(true);
        }
    }

    public static ShaderInstance getPositionShader() {
        return positionShader;
    }

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }

    public static ShaderInstance getPositionTexShader() {
        return positionTexShader;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return positionTexColorShader;
    }

    public static ShaderInstance getRendertypeLinesShader() {
        return rendertypeLinesShader;
    }

    @Override
    public void close() {
    }
}
