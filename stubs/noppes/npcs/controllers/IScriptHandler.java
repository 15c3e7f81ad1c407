// Stand-in for the NPC mod's IScriptHandler: only what this project uses.
package noppes.npcs.controllers;

import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.Event;
import noppes.npcs.constants.EnumScriptType;

public interface IScriptHandler {
    void runScript(EnumScriptType type, Event event);

    boolean isClient();

    boolean getEnabled();

    void setEnabled(boolean enabled);

    String getLanguage();

    void setLanguage(String language);

    List<ScriptContainer> getScripts();

    String noticeString();

    Map<Long, String> getConsoleText();

    void clearConsole();
}
