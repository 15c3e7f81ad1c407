/*
 * Builds a scrollable settings screen of labelled rows, each a section header, a text box or a
 * true/false toggle, and returns to the screen that opened it. Client-side and NPC AI rows write
 * straight into their ForgeConfigSpec values from widget callbacks as the user edits. Server-side
 * rows instead keep their values in fields and boxes, and these are sent as packets only when Done
 * runs saveAll. layoutRows and the render override share one row geometry (ROW_H, top 30, left 20,
 * label column 130) and the scroll offset. m_7856_ must run first, because it fills rows and
 * contentHeight, which scrolling and drawing read.
 */
package top.symebex.config.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

import top.symebex.config.SymeBexConfigData;
import top.symebex.config.SymeBexServerConfig;
import top.symebex.config.NpcAiOptimizerConfig;
import top.symebex.config.NpcInteractionConfig;
import top.symebex.config.ServerConfigAccess;
import top.symebex.config.network.ConfigPacketHandler;
import top.symebex.config.network.PacketNpcInteractionConfig;
import top.symebex.config.network.PacketUpdateServerConfig;
import top.symebex.perf.Config;

public class SymeBexConfigScreen extends Screen {

    /**
     * A row with both box and toggle null is a header and is drawn in a different colour. Each add
     * method fills exactly one of the two for value rows.
     */
    private record Row(String label, EditBox box, Button toggle) {
        static Row header(String label) {
            return new Row(label, null, null);
        }

        boolean isHeader() {
            return box == null && toggle == null;
        }
    }

    /**
     * Row pitch in pixels, shared by layout, drawing and scrolling. For example, 30 rows give a
     * contentHeight of 660.
     */
    private static final int ROW_H = 22;
    private final Screen parent;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixel offset subtracted from every row's y. m_6050_ keeps it between 0 and maxScroll.
     */
    private double scroll;
    private int contentHeight;

    /**
     * Set in m_7856_ only when f_96541_, its f_91073_ and m_91403_() are all non-null. It gates
     * the server toggles, the server boxes and every packet sent.
     */
    private boolean serverEditable;
    private boolean serverRealArmor;
    private boolean allowInvisibleInteraction;
    /**
     * Set only by the invisible-NPC toggle, so saveAll sends that packet only after the user
     * actually flipped it.
     */
    private boolean interactionChanged;
    /**
     * The server int boxes have no change callback, so their text is read only once, in
     * saveServerConfig.
     */
    private EditBox serverTeleportRangeBox;
    private EditBox serverMaxHiredBox;

    public SymeBexConfigScreen(Screen parent) {
        super(Component.m_237115_("symebex.config.client.title"));
        this.parent = parent;
    }

    private static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    @Override
    protected void m_7856_() {
        // rows is cleared and scroll reset so that a repeated call rebuilds the list from scratch
        // instead of appending duplicate rows.
        rows.clear();
        scroll = 0;
        serverEditable = this.f_96541_ != null && this.f_96541_.f_91073_ != null
                && this.f_96541_.m_91403_() != null;
        interactionChanged = false;
        allowInvisibleInteraction = ServerConfigAccess.bool(
                NpcInteractionConfig.ALLOW_INVISIBLE_NPC_INTERACTION, false);

        addHeader(tr("symebex.config.client.header.interaction"));
        // addServerBool returns its button so that a tooltip can be chained onto this one toggle.
        addServerBool(tr("symebex.config.interaction.allowInvisibleNpc"), allowInvisibleInteraction,
                v -> {
                    allowInvisibleInteraction = v;
                    interactionChanged = true;
                }).m_257544_(Tooltip.m_257550_(Component.m_237115_(
                        "symebex.config.interaction.allowInvisibleNpc.tooltip")));

        addHeader(tr("symebex.config.client.header.main"));
        addBool(tr("symebex.config.client.main.craftingView"), SymeBexConfigData.CraftingViewEnabled);
        addBool(tr("symebex.config.client.main.inventoryFaction"), SymeBexConfigData.InventoryFactionTab);
        addBool(tr("symebex.config.client.main.inventoryQuest"), SymeBexConfigData.InventoryQuestTab);
        addBool(tr("symebex.config.client.main.wandHitbox"), SymeBexConfigData.WandNpcHitboxes);
        addString(tr("symebex.config.client.main.craftingCategories"), SymeBexConfigData.CraftingCategories);
        addString(tr("symebex.config.client.main.recipeFuzzy"), SymeBexConfigData.RecipeFuzzyMatchRules);
        addDouble(tr("symebex.config.client.main.dialogNpcScale"), SymeBexConfigData.DialogNpcScale);
        addInt(tr("symebex.config.client.main.dialogNpcX"), SymeBexConfigData.DialogNpcPosX);
        addInt(tr("symebex.config.client.main.dialogNpcY"), SymeBexConfigData.DialogNpcPosY);
        addDouble(tr("symebex.config.client.main.dialogOptionScale"), SymeBexConfigData.DialogOptionScale);
        addInt(tr("symebex.config.client.main.dialogOptionX"), SymeBexConfigData.DialogOptionPosX);
        addInt(tr("symebex.config.client.main.dialogOptionY"), SymeBexConfigData.DialogOptionPosY);
        addInt(tr("symebex.config.client.main.dialogOptionSpacing"), SymeBexConfigData.DialogOptionSpacing);
        addBool(tr("symebex.config.client.main.bardWandRange"), SymeBexConfigData.BardWandRange);
        addDouble(tr("symebex.config.client.main.bardVolume"), SymeBexConfigData.BardVolume);
        addInt(tr("symebex.config.client.main.bardWatchdog"), SymeBexConfigData.BardWatchdogSeconds);

        // The header text switches to a locked variant when serverEditable is false, while the
        // server rows below are still listed.
        addHeader(tr(serverEditable ? "symebex.config.client.header.server"
                : "symebex.config.client.header.serverLocked"));
        serverRealArmor = ServerConfigAccess.bool(SymeBexServerConfig.RealArmorEnabled, false);
        addServerBool(tr("symebex.config.client.server.realArmor"), serverRealArmor, v -> serverRealArmor = v);
        serverTeleportRangeBox = addServerInt(tr("symebex.config.client.server.followerRange"),
                ServerConfigAccess.integer(SymeBexServerConfig.FollowerTeleportRange, 12));
        serverMaxHiredBox = addServerInt(tr("symebex.config.client.server.maxHired"),
                ServerConfigAccess.integer(SymeBexServerConfig.MaxHiredNpcs, 30));

        addHeader(tr("symebex.config.client.header.perf"));
        addDouble(tr("symebex.config.client.perf.shadow"), Config.shadowValue());
        addBool(tr("symebex.config.client.perf.outline"), Config.outlineEnabledValue());
        addInt(tr("symebex.config.client.perf.outlineCapacity"), Config.outlineCapacityValue());
        addBool(tr("symebex.config.client.perf.preview"), Config.previewEnabledValue());
        addDouble(tr("symebex.config.client.perf.budget"), Config.budgetMillisValue());
        addInt(tr("symebex.config.client.perf.blocks"), Config.blocksPerFrameValue());

        addHeader(tr("symebex.config.client.header.npcai"));
        addBool(tr("symebex.config.client.ai.enabled"), NpcAiOptimizerConfig.ENABLED);
        addInt(tr("symebex.config.client.ai.targetInterval"), NpcAiOptimizerConfig.TARGET_SEARCH_INTERVAL_TICKS);
        addBool(tr("symebex.config.client.ai.stagger"), NpcAiOptimizerConfig.STAGGER_TARGET_SEARCHES);
        addInt(tr("symebex.config.client.ai.aggroCap"), NpcAiOptimizerConfig.MAX_EFFECTIVE_AGGRO_RANGE);
        addBool(tr("symebex.config.client.ai.updateEvent"), NpcAiOptimizerConfig.UPDATE_EVENT_WHEN_SCRIPTS_DISABLED);
        addInt(tr("symebex.config.client.ai.updateInterval"), NpcAiOptimizerConfig.UPDATE_EVENT_INTERVAL_TICKS);
        addBool(tr("symebex.config.client.ai.collideScan"), NpcAiOptimizerConfig.COLLIDE_SCAN_WHEN_SCRIPTS_DISABLED);
        addInt(tr("symebex.config.client.ai.collideInterval"), NpcAiOptimizerConfig.COLLIDE_SCAN_INTERVAL_TICKS);
        // Computed after the last row is added, because m_6050_ uses it to bound scrolling.
        contentHeight = rows.size() * ROW_H;

        // The Done button sits centred: x is width/2 − 100 for a 200-wide button, and y is 26
        // pixels above the bottom. It saves everything before switching back to parent.
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> {
            saveAll();
            f_96541_.m_91152_(parent);
        }).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 26, 200, 20).m_253136_());

        // Widgets are created at 0,0, so this pass is what first places them.
        layoutRows();
    }

    private void addHeader(String label) {
        rows.add(Row.header(label));
    }

    private void addString(String label, ForgeConfigSpec.ConfigValue<String> value) {
        EditBox box = new EditBox(this.f_96547_, 0, 0, 140, 18, Component.m_237113_(label));
        String cur = value.get();
        box.m_94144_(cur == null ? "" : cur);
        box.m_94199_(2048);
        // Every keystroke is written straight into the config value, so edits take effect without
        // waiting for Done.
        box.m_94151_(t -> value.set(t));
        rows.add(new Row(label, box, null));
        this.m_142416_(box);
    }

    private void addInt(String label, ForgeConfigSpec.IntValue value) {
        EditBox box = new EditBox(this.f_96547_, 0, 0, 80, 18, Component.m_237113_(label));
        box.m_94144_(String.valueOf(value.get()));
        box.m_94199_(16);
        box.m_94151_(t -> {
            // Text that does not parse, such as an empty box or "12a", is ignored. The config
            // value then keeps the last number that did parse.
            try { value.set(Integer.parseInt(t.trim())); } catch (NumberFormatException ignored) {}
        });
        rows.add(new Row(label, box, null));
        this.m_142416_(box);
    }

    private void addDouble(String label, ForgeConfigSpec.DoubleValue value) {
        EditBox box = new EditBox(this.f_96547_, 0, 0, 80, 18, Component.m_237113_(label));
        box.m_94144_(String.valueOf(value.get()));
        box.m_94199_(16);
        box.m_94151_(t -> {
            try { value.set(Double.parseDouble(t.trim())); } catch (NumberFormatException ignored) {}
        });
        rows.add(new Row(label, box, null));
        this.m_142416_(box);
    }

    private void addBool(String label, ForgeConfigSpec.BooleanValue value) {
        // A one-element array lets the click lambda flip and remember the state, since a captured
        // local could not be reassigned.
        boolean[] state = new boolean[]{value.get()};
        Button btn = Button.m_253074_(Component.m_237113_(state[0] ? "true" : "false"), b -> {
            state[0] = !state[0];
            value.set(state[0]);
            b.m_93666_(Component.m_237113_(state[0] ? "true" : "false"));
        }).m_252987_(0, 0, 56, 18).m_253136_();
        rows.add(new Row(label, null, btn));
        this.m_142416_(btn);
    }

    private Button addServerBool(String label, boolean initial, Consumer<Boolean> setter) {
        boolean[] state = new boolean[]{initial};
        Button btn = Button.m_253074_(Component.m_237113_(initial ? "true" : "false"), b -> {
            state[0] = !state[0];
            setter.accept(state[0]);
            b.m_93666_(Component.m_237113_(state[0] ? "true" : "false"));
        }).m_252987_(0, 0, 56, 18).m_253136_();
        // f_93623_ takes serverEditable, so the toggle follows the same gate that saveAll uses
        // before sending anything.
        btn.f_93623_ = serverEditable;
        rows.add(new Row(label, null, btn));
        this.m_142416_(btn);
        return btn;
    }

    private EditBox addServerInt(String label, int initial) {
        EditBox box = new EditBox(this.f_96547_, 0, 0, 80, 18, Component.m_237113_(label));
        box.m_94144_(String.valueOf(initial));
        // Eight characters are allowed here, against 16 for the client number boxes.
        box.m_94199_(8);
        box.m_94186_(serverEditable);
        rows.add(new Row(label, box, null));
        this.m_142416_(box);
        return box;
    }

    /**
     * The perf and crafting-view configs are applied first. The interaction packet goes out only
     * when the server is editable and the toggle changed. The server values and the AI config are
     * saved after that.
     */
    private void saveAll() {
        Config.apply();
        top.symebex.craftingview.Config.reload();
        if (serverEditable && interactionChanged) {
            ConfigPacketHandler.CHANNEL.sendToServer(
                    new PacketNpcInteractionConfig(allowInvisibleInteraction));
        }
        saveServerConfig();
        saveAiOptimizerConfig();
    }

    private void saveAiOptimizerConfig() {
        // Returns without saving when f_96541_ or its m_91092_() is null. Any Throwable from
        // SPEC.save() is swallowed, so Done always reaches the screen switch.
        if (this.f_96541_ == null || this.f_96541_.m_91092_() == null) {
            return;
        }
        try {
            NpcAiOptimizerConfig.SPEC.save();
        } catch (Throwable ignored) {
            return;
        }
    }

    private void saveServerConfig() {
        if (!serverEditable) {
            return;
        }
        // Unparseable text falls back to 12 (or 30 below) before Mth.m_14045_ applies the bounds.
        // For example, "abc" becomes 12, and "200" goes in with limits 1 and 64.
        int range = Mth.m_14045_(parseInt(serverTeleportRangeBox.m_94155_(), 12), 1, 64);
        int maxHired = Mth.m_14045_(parseInt(serverMaxHiredBox.m_94155_(), 30), 1, 10000);
        // The realArmor toggle, the range and maxHired all travel in one packet, even when only
        // one of them changed.
        ConfigPacketHandler.CHANNEL.sendToServer(new PacketUpdateServerConfig(serverRealArmor, range, maxHired));
    }

    /**
     * Surrounding spaces are trimmed, so " 20 " parses as 20. Any failure yields the fallback
     * rather than an exception.
     */
    private static int parseInt(String raw, int fallback) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void layoutRows() {
        int top = 30;
        int left = 20;
        int labelWidth = 130;
        int boxX = left + labelWidth;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // The row's y is 30 + i·22 − scroll. For example, i = 3 with scroll 10 gives 86.
            int y = top + i * ROW_H - (int) scroll;
            // A row counts as visible if any part of it falls between 28 and height − 30. The same
            // band is used for the scissor and the skip test when rendering.
            boolean visible = y + ROW_H > 28 && y < this.f_96544_ - 30;
            if (row.box != null) {
                row.box.f_93624_ = visible;
                // Boxes sit 2 pixels below the row top and toggles sit 1 pixel below, each
                // starting at x = 150.
                row.box.m_264152_(boxX, y + 2);
            }
            if (row.toggle != null) {
                row.toggle.f_93624_ = visible;
                row.toggle.m_264152_(boxX, y + 1);
            }
        }
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Visible space is height − 60. For example, 40 rows (880 pixels) on a 240-high screen
        // give a maxScroll of 700.
        double maxScroll = Math.max(0, contentHeight - (this.f_96544_ - 60));
        // Each unit of delta moves one ROW_H, and a positive delta reduces scroll. The result is
        // clamped to 0..maxScroll, and layoutRows then moves the widgets to match.
        scroll = Math.max(0, Math.min(maxScroll, scroll - delta * ROW_H));
        layoutRows();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // A 2-pixel bar at y 24–26 separates the title from the list.
        graphics.m_280509_(0, 24, this.f_96543_, 26, 0xFF404040);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        int top = 30;
        int left = 20;
        int boxX = left + 130;
        // The scissor band 28..height−30 matches the visibility test, so partly scrolled labels
        // are clipped. m_280618_ below closes it before super draws the widgets.
        graphics.m_280588_(0, 28, this.f_96543_, this.f_96544_ - 30);
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int y = top + i * ROW_H - (int) scroll;
            if (y + ROW_H <= 28 || y >= this.f_96544_ - 30) {
                continue;
            }
            // Header labels are drawn in 0xFFAA00 and value labels in white, both 7 pixels below
            // the row top.
            if (row.isHeader()) {
                graphics.m_280056_(this.f_96547_, row.label, left, y + 7, 0xFFAA00, false);
            } else {
                graphics.m_280056_(this.f_96547_, row.label, left, y + 7, 0xFFFFFF, false);
            }
        }
        graphics.m_280618_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Leaving this way skips saveAll. Client values already set by the callbacks stay set, but
        // no server packet is sent.
        this.f_96541_.m_91152_(parent);
    }
}
