/*
 * Turns an ApiText into display text, resolving translatable keys with their arguments through the
 * game's translations and returning other values as they are.
 */
package bin.symebex.script.client;

import net.minecraft.network.chat.Component;

import top.symebex.api.script.ApiText;

public final class ApiTextClient {
    private ApiTextClient() {}

    public static String resolve(ApiText text) {
        return text.translatable()
            ? Component.translatable(text.value(), text.arguments().toArray()).getString()
            : text.value();
    }
}
