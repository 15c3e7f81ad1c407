// Stand-in for NeoForge's ConfigurationScreen: only what this project uses.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

// The generic config screen for the configs registered on a mod container; it draws nothing here.
public class ConfigurationScreen extends Screen {
    protected final ModContainer mod;
    protected final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("fml.configuration.title", mod.getModId()));
        this.mod = mod;
        this.parent = parent;
    }
}
