// Stand-in for the NPC mod's GuiTransportSelection: only what this project uses.
package noppes.npcs.client.gui.player;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketPlayerTransport;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

// The transporter's list of unlocked locations (scroll 0); "travel" (button 0) asks to go there.
public class GuiTransportSelection extends GuiNPCInterface implements ICustomScrollListener {
    // This screen keeps its own size and position fields, set from the base screen's in init.
    protected int imageWidth = 176;
    protected int guiLeft;
    protected int guiTop;
    private GuiCustomScrollNop scroll;

    public GuiTransportSelection(EntityNPCInterface npc) {
        super(npc);
        this.drawDefaultBackground = false;
        setBackground("smallbg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.imageWidth = imageWidth;
        super.imageHeight = 222;
        super.init();
        guiLeft = super.guiLeft;
        guiTop = super.guiTop;
        addLabel(new GuiLabel(0, "transporter.locations", guiLeft + 10, guiTop + 6));
        addButton(new GuiButtonNop(this, 0, guiLeft + 10, guiTop + 192, 156, 20, "transporter.travel"));
        if (scroll == null) {
            scroll = new GuiCustomScrollNop(this, 0);
        }
        scroll.setSize(156, 165);
        scroll.guiLeft = guiLeft + 10;
        scroll.guiTop = guiTop + 20;
        addScroll(scroll);
        getButton(0).setEnabled(scroll.hasSelected());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (drawDefaultBackground) {
            renderBackground(graphics, mouseX, mouseY, partialTicks);
        }
        super.render(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0 && scroll.getSelected() != null) {
            Packets.sendServer(new SPacketPlayerTransport(scroll.getSelected()));
            close();
        }
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        getButton(0).setEnabled(scroll.hasSelected());
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
        buttonEvent(getButton(0));
    }

    // The location names the player may travel to, and their ids.
    public void setData(Vector<String> list, Map<String, Integer> data) {
        scroll.setList(new ArrayList<>(list));
    }

    public void setSelected(String selected) {
        scroll.setSelected(selected);
    }

    @Override
    public void save() {
    }
}
