// Stand-in for the NPC mod's GuiScriptInterface: only what this project uses.
package noppes.npcs.client.gui.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiMenuTopButton;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;
import noppes.npcs.shared.client.gui.listeners.ITextChangeListener;

// The script editor. Tab 0 holds the settings (console, language, enabled); tab n edits script
// page n - 1 in text area 3, with the hooks (scroll 1) and the script files to link (scroll 2).
public class GuiScriptInterface extends GuiNPCInterface implements ITextChangeListener, ICustomScrollListener {
    private static final int ADD_TAB = 300;
    private int activeTab;
    public IScriptHandler handler;
    public List<String> methods = new ArrayList<>();
    public Map<String, List<String>> languages = new HashMap<>();

    public GuiScriptInterface() {
        this.imageWidth = 420;
        this.imageHeight = 256;
        this.drawDefaultBackground = true;
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        imageWidth = 420;
        imageHeight = 256;
        super.init();
        List<ScriptContainer> scripts = handler == null ? List.of() : handler.getScripts();
        GuiMenuTopButton settings = new GuiMenuTopButton(this, 0, guiLeft + 4, guiTop - 17, "gui.settings");
        settings.active = activeTab == 0;
        addTopButton(settings);
        GuiMenuTopButton previous = settings;
        for (int i = 0; i < scripts.size(); i++) {
            GuiMenuTopButton tab = new GuiMenuTopButton(this, i + 1, previous, Integer.toString(i + 1));
            tab.active = activeTab == i + 1;
            addTopButton(tab);
            previous = tab;
        }
        if (scripts.size() < 100) {
            addTopButton(new GuiMenuTopButton(this, ADD_TAB, previous, "+"));
        }
        int sideLeft = guiLeft + imageWidth - 104;
        if (activeTab > 0 && activeTab <= scripts.size()) {
            ScriptContainer container = scripts.get(activeTab - 1);
            GuiTextArea area = new GuiTextArea(3, guiLeft + 4, guiTop + 4, imageWidth - 110, imageHeight - 8, container.script);
            area.setListener(this);
            add(area);
            addButton(new GuiButtonNop(this, 100, sideLeft, guiTop + 4, 49, 20, "gui.copy"));
            addButton(new GuiButtonNop(this, 101, sideLeft + 51, guiTop + 4, 49, 20, "gui.paste"));
            addButton(new GuiButtonNop(this, 102, sideLeft, guiTop + 26, 49, 20, "gui.clear"));
            addButton(new GuiButtonNop(this, 105, sideLeft + 51, guiTop + 26, 49, 20, "gui.remove"));
            addButton(new GuiButtonNop(this, 107, sideLeft, guiTop + 48, 100, 20, "script.loadscript"));
            addButton(new GuiButtonNop(this, 99, sideLeft, guiTop + 70, 100, 20, "script.format"));
            GuiCustomScrollNop hooks = new GuiCustomScrollNop(this, 1);
            hooks.setSize(100, 80);
            hooks.guiLeft = sideLeft;
            hooks.guiTop = guiTop + 92;
            hooks.setList(methods);
            addScroll(hooks);
            GuiCustomScrollNop files = new GuiCustomScrollNop(this, 2);
            files.setSize(100, 70);
            files.guiLeft = sideLeft;
            files.guiTop = guiTop + 176;
            files.setUnsortedList(container.scripts);
            addScroll(files);
        } else {
            activeTab = 0;
            GuiTextArea console = new GuiTextArea(3, guiLeft + 4, guiTop + 6, 224, 218, consoleText());
            console.enabled = false;
            add(console);
            int left = guiLeft + 232;
            addLabel(new GuiLabel(1, "script.console", left, guiTop + 6));
            addButton(new GuiButtonNop(this, 100, left, guiTop + 18, 60, 20, "gui.copy"));
            addButton(new GuiButtonNop(this, 102, left + 61, guiTop + 18, 60, 20, "gui.clear"));
            addLabel(new GuiLabel(2, "script.language", left, guiTop + 44));
            List<String> names = new ArrayList<>(languages.keySet());
            String language = handler == null ? "" : handler.getLanguage();
            if (!names.contains(language)) {
                names.add(0, language);
            }
            addButton(new GuiButtonNop(this, 103, left + 61, guiTop + 40, 80, 20, names.toArray(new String[0]),
                    names.indexOf(language)));
            addButton(new GuiButtonNop(this, 104, left, guiTop + 62, 60, 20, new String[] {"gui.disabled", "gui.enabled"},
                    handler != null && handler.getEnabled() ? 1 : 0));
            addButton(new GuiButtonNop(this, 106, left, guiTop + 86, 150, 20, "script.reload"));
            addButton(new GuiButtonNop(this, 109, left, guiTop + 110, 80, 20, "gui.website"));
            addButton(new GuiButtonNop(this, 112, left + 81, guiTop + 110, 80, 20, "gui.forum"));
            addButton(new GuiButtonNop(this, 110, left, guiTop + 132, 80, 20, "script.apidoc"));
            addButton(new GuiButtonNop(this, 111, left + 81, guiTop + 132, 80, 20, "script.apisrc"));
        }
    }

    private String consoleText() {
        if (handler == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Long, String> entry : handler.getConsoleText().entrySet()) {
            builder.append(entry.getValue()).append('\n');
        }
        return builder.toString();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button instanceof GuiMenuTopButton) {
            if (button.id == ADD_TAB) {
                handler.getScripts().add(new ScriptContainer(handler));
                activeTab = handler.getScripts().size();
            } else {
                activeTab = button.id;
            }
            init();
            return;
        }
        switch (button.id) {
            case 102 -> {
                if (activeTab > 0) {
                    handler.getScripts().get(activeTab - 1).script = "";
                } else {
                    handler.clearConsole();
                }
                init();
            }
            case 103 -> handler.setLanguage(button.getMessage().getString());
            case 104 -> handler.setEnabled(button.getValue() == 1);
            case 105 -> {
                handler.getScripts().remove(activeTab - 1);
                activeTab--;
                init();
            }
            case 107 -> {
                // Links the file picked in scroll 2 to the page, or unlinks it.
                ScriptContainer container = handler.getScripts().get(activeTab - 1);
                List<String> files = languages.get(handler.getLanguage());
                GuiCustomScrollNop scroll = getScroll(2);
                String selected = scroll == null ? null : scroll.getSelected();
                if (files != null && selected != null && files.contains(selected)
                        && !container.scripts.remove(selected)) {
                    container.scripts.add(selected);
                }
                init();
            }
            // Copy (100), paste (101), format (99), reload (106) and the link buttons (109-112)
            // end up here and do nothing in this stub; in the mod, copy and paste use the
            // clipboard and the link buttons open web pages.
            default -> {
            }
        }
    }

    @Override
    public void textUpdate(String text) {
        if (activeTab > 0 && handler != null && activeTab <= handler.getScripts().size()) {
            handler.getScripts().get(activeTab - 1).script = text;
        }
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
        if (scroll.id == 1 && get(3) instanceof GuiTextArea area) {
            area.addText("function " + selection + "(event) {\n    \n}\n");
        }
    }

    // Reads the script languages and their files, and the hook names, sent with the script data.
    protected void loadLanguages(CompoundTag compound) {
        languages.clear();
        ListTag list = compound.getList("Languages", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag language = list.getCompound(i);
            List<String> files = new ArrayList<>();
            ListTag scripts = language.getList("Scripts", Tag.TAG_STRING);
            for (int j = 0; j < scripts.size(); j++) {
                files.add(scripts.getString(j));
            }
            languages.put(language.getString("Language"), files);
        }
        methods.clear();
        ListTag hooks = compound.getList("Methods", Tag.TAG_STRING);
        for (int i = 0; i < hooks.size(); i++) {
            methods.add(hooks.getString(i));
        }
    }
}
