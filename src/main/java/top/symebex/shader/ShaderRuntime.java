/*
 * Sends shader lifecycle calls to ClientShaders only when running on the client, and picks the
 * ShaderManager instance that matches the current side.
 */
package top.symebex.shader;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.util.thread.SidedThreadGroups;

import top.symebex.shader.client.ClientShaders;

/**
 * 按当前线程与物理端选择客户端或服务端实现；非客户端时生命周期操作为空操作。
 */
public final class ShaderRuntime {

    private ShaderRuntime() {
    }

    public static boolean client() {
        // Both checks are needed. On a client install the integrated server runs in the SERVER
        // thread group and must get false, while a dedicated server fails the dist check.
        return Thread.currentThread().getThreadGroup() != SidedThreadGroups.SERVER
                && FMLEnvironment.dist == Dist.CLIENT;
    }

    public static ShaderManager manager() {
        // Server-thread code gets ShaderManager.SERVER even in single-player.
        return client() ? ClientShaders.MANAGER : ShaderManager.SERVER;
    }

    public static boolean isLoaded(String id) {
        return client() && ClientShaders.isLoaded(id);
    }

    public static boolean load(String id) {
        return client() && ClientShaders.load(id);
    }

    public static boolean unload(String id) {
        return client() && ClientShaders.unload(id);
    }

    public static boolean reload(String id) {
        return client() && ClientShaders.reload(id);
    }

    public static void reloadAll() {
        if (client()) ClientShaders.reloadAll();
    }

    public static String[] loaded() {
        return client() ? ClientShaders.loaded() : new String[0];
    }
}
