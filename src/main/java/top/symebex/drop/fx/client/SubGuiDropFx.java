/*
 * Edits a list of particle effect configs, each pairing a particle registry id with a capped list
 * of shape presets. All edits go to editCopy, which is filled in the constructor. The particle
 * list sets selectedParticleId, and the shape gallery adds or selects a preset by type. The text
 * fields write into the selected ShapePreset when they lose focus, and each change submits a
 * background prefetch of that preset's samples. Every selection or deletion runs the same three
 * steps in order: reload the field text, set the enabled state, then rebuild the list entries.
 * Each frame, render moves the parameter widgets to match the parameter list's scroll, and save
 * passes copies of the non-empty configs to sink unless Cancel was pressed.
 */
package top.symebex.drop.fx.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

import top.symebex.drop.fx.DropFxCaps;
import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.ShapePreset;
import top.symebex.drop.fx.ShapeType;
import top.symebex.drop.fx.runtime.DropFxSampler;
import top.symebex.drop.fx.runtime.FxComputePool;

/**
 * 客户端: 粒子+多形状特效编辑器. 左: 粒子选择; 右上: 形状库; 右下: 当前选中形状参数编辑.
 * 参数写回各自 ShapePreset, 关闭时经 sink 回写.
 */
@SuppressWarnings("deprecation")
public class SubGuiDropFx extends GuiBasic implements ITextfieldListener {

    /**
     * Text field ids given to GuiTextFieldNop and read back through getTextField and textfield.id;
     * applyField switches on them, so each value must be unique.
     */
    private static final int FIELD_RADIUS = 100;
    private static final int FIELD_ROTSPD = 101;
    private static final int FIELD_ROT = 102;
    private static final int FIELD_INSET_AMT = 103;
    private static final int FIELD_DURATION = 104;
    private static final int FIELD_DENSITY = 105;
    private static final int FIELD_OX = 106;
    private static final int FIELD_OY = 107;
    private static final int FIELD_OZ = 108;
    // X/Z 轴旋转速度与角度, 与 RotSpeed/Rotation 组成三轴控制
    private static final int FIELD_ROTSPDX = 109;
    private static final int FIELD_ROTX = 110;
    private static final int FIELD_ROTSPDZ = 111;
    private static final int FIELD_ROTZ = 112;

    /**
     * Colours used by panel(): the inner fill, the light top and left bevel, and the dark bottom
     * and right bevel.
     */
    private static final int BG_FILL = 0xFFC6C6C6;
    private static final int BG_LIGHT = 0xFFFFFFFF;
    private static final int BG_DARK = 0xFF555555;
    // 列表区压暗一层
    private static final int LIST_DARK = 0x80000000;
    /**
     * Pixel height of one parameter row. It is the ParamList item height and also the row step in
     * syncParamWidgets and renderParamTooltip, so labels, fields and tooltips line up.
     */
    private static final int PARAM_ROW = 18;
    /**
     * Thirteen text-field rows plus the shape-switch row. It must not exceed the length of
     * TIP_ROW_KEYS, because renderParamTooltip indexes that array with any row below this value.
     */
    private static final int PARAM_ROWS = 14;
    // 参数行 i 的 tooltip 翻译键, 顺序与 ParamList.Entry.render 的 switch(row) 一致:
    // 0半径 1旋转速度 2旋转(初始) 3俯仰速度RotSpeedX 4俯仰角RotationX 5侧倾速度RotSpeedZ 6侧倾角RotationZ
    // 7外扩/内缩 8持续 9密度 10Ox 11Oy 12Oz 13形状切换
    private static final String[] TIP_ROW_KEYS = {
        "symebex.dropfx.tip.radius",
        "symebex.dropfx.tip.rotspeed",
        "symebex.dropfx.tip.rotation",
        "symebex.dropfx.tip.rotspeedx",
        "symebex.dropfx.tip.rotationx",
        "symebex.dropfx.tip.rotspeedz",
        "symebex.dropfx.tip.rotationz",
        "symebex.dropfx.tip.insetamt",
        "symebex.dropfx.tip.duration",
        "symebex.dropfx.tip.density",
        "symebex.dropfx.tip.ox",
        "symebex.dropfx.tip.oy",
        "symebex.dropfx.tip.oz",
        "symebex.dropfx.tip.shape",
    };

    /** 形状库预览: 每种形状用固定种子采样 24 点, 类初始化时生成一次. */
    private static final double[][][] SHAPE_PREVIEW;

    static {
        // Preview index i matches ShapeType ordinal i, and the gallery relies on this when it maps
        // a clicked cell back through ShapeType.values()[idx].
        ShapeType[] all = ShapeType.values();
        SHAPE_PREVIEW = new double[all.length][][];
        for (int i = 0; i < all.length; i++) {
            java.util.List<double[]> out = new java.util.ArrayList<>();
            // Each shape gets a fresh RandomSource seeded with 0, so its thumbnail comes out the
            // same on every run.
            all[i].sample(24, net.minecraft.util.RandomSource.create(0L), out);
            SHAPE_PREVIEW[i] = out.toArray(new double[0][]);
        }
    }

    /**
     * Receives the edited list in save; when it is null, save returns without writing anything.
     */
    private final Consumer<List<DropFxConfig>> sink;
    /** 可选的"飞行时显示特效"开关 sink; 为 null 时不显示该按钮. */
    private final Consumer<Boolean> followSink;
    /** 开关当前值 (是/否 按钮编辑, 确定时回写 followSink). */
    private boolean followProjectile;
    /**
     * Holds the copy() results of the incoming configs. Every selection, add, delete and field
     * method works on this list, not on currentFxs.
     */
    private final List<DropFxConfig> editCopy = new ArrayList<>();
    /**
     * Sorted registry ids shown in the left list, filled once in the constructor.
     */
    private final List<String> particleIds = new ArrayList<>();

    /**
     * Id of the particle being edited, or null. It may name a particle that has no config in
     * editCopy yet; addShape creates that config on demand.
     */
    private String selectedParticleId = null;
    /**
     * Index into the current config's shapes, or -1 for none. currentShape bounds-checks it, so an
     * out-of-range value reads as no shape.
     */
    private int selectedShapeIndex = -1;
    /**
     * Set only by the Cancel button, so that save skips the write-back.
     */
    private boolean cancelled = false;

    /**
     * The three list widgets are created on the first init and reused on later calls; each init
     * only re-places them and adds them again.
     */
    private ParticleList particleList;
    private ShapeGallery shapeGallery;
    private ParamList paramList;
    private net.minecraft.client.gui.components.Button insetButton; // 内缩/外扩 切换
    private net.minecraft.client.gui.components.Button prevShapeBtn; // 上一个形状
    private net.minecraft.client.gui.components.Button nextShapeBtn; // 下一个形状

    /**
     * Variant without the follow-projectile toggle. It passes a null followSink, so no toggle
     * button is built and save calls only sink.
     */
    public SubGuiDropFx(Consumer<List<DropFxConfig>> sink, List<DropFxConfig> currentFxs) {
        this(sink, currentFxs, false, null);
    }

    public SubGuiDropFx(Consumer<List<DropFxConfig>> sink, List<DropFxConfig> currentFxs,
                        boolean followProjectile, Consumer<Boolean> followSink) {
        this.sink = sink;
        this.followSink = followSink;
        this.followProjectile = followProjectile;
        // The screen edits copies, so changes reach the caller only through the sink in save.
        for (DropFxConfig c : currentFxs) editCopy.add(c.copy());
        // 打开时先归一化编辑副本
        DropFxCaps.sanitize(editCopy, "特效编辑器打开");
        // 400 px is wide enough for the two 196-px panel columns that render draws at gl+2 and
        // gl+202.
        this.imageWidth = 400;
        this.imageHeight = 256;
        // render paints its own panels, so the default background is turned off.
        this.drawDefaultBackground = false;
        this.closeOnEsc = true;

        List<String> ids = new ArrayList<>();
        // Every registered particle type is listed, including ones the entries later mark as
        // unusable and draw in grey.
        for (ResourceLocation id : BuiltInRegistries.PARTICLE_TYPE.keySet()) ids.add(id.toString());
        ids.sort(Comparator.naturalOrder());
        particleIds.addAll(ids);
    }

    @Override
    public void init() {
        super.init();
        // All positions below, and those in render, read guiTop after this shift, so the 8-px
        // offset applies to the whole screen.
        this.guiTop += 8; // 整体下移 8px
        int gl = this.guiLeft, gt = this.guiTop;

        // Created only when still null, so a repeated init keeps the same instance and only moves
        // it and adds it again.
        if (particleList == null) particleList = new ParticleList();
        particleList.place(gl + 6, gt + 18);
        this.addRenderableWidget(particleList);

        if (shapeGallery == null) shapeGallery = new ShapeGallery();
        shapeGallery.place(gl + 206, gt + 16);
        this.addRenderableWidget(shapeGallery);

        if (paramList == null) paramList = new ParamList();
        paramList.place(gl + 206, gt + 120);
        this.addRenderableWidget(paramList);

        // 参数控件: 创建一次, 布局(x/y/enabled)每帧由 syncParamWidgets 随滚动同步
        addTextField(field(FIELD_RADIUS, 0, 0, 70));
        addTextField(field(FIELD_ROTSPD, 0, 0, 70));
        addTextField(field(FIELD_ROT, 0, 0, 70));
        addTextField(field(FIELD_ROTSPDX, 0, 0, 70));
        addTextField(field(FIELD_ROTX, 0, 0, 70));
        addTextField(field(FIELD_ROTSPDZ, 0, 0, 70));
        addTextField(field(FIELD_ROTZ, 0, 0, 70));
        addTextField(field(FIELD_INSET_AMT, 0, 0, 70));
        addTextField(field(FIELD_DURATION, 0, 0, 70));
        addTextField(field(FIELD_DENSITY, 0, 0, 70));
        addTextField(field(FIELD_OX, 0, 0, 70));
        addTextField(field(FIELD_OY, 0, 0, 70));
        addTextField(field(FIELD_OZ, 0, 0, 70));
        // 内缩/外扩: 原地切换 inset, 模式名直接写在按钮上
        insetButton = net.minecraft.client.gui.components.Button.builder(Component.translatable(currentInsetLabelKey()), b -> {
                    // Does nothing without a selected shape. Otherwise it flips the flag, relabels
                    // the button from the new value and prefetches the changed preset.
                    ShapePreset s = currentShape();
                    if (s == null) return;
                    s.inset = !s.inset;
                    b.setMessage(Component.translatable(currentInsetLabelKey()));
                    prefetchCurrent();
                }).bounds(0, 0, 54, 18).build();
        addRenderableWidget(insetButton);
        // 形状切换: 在已添加的形状间 < > 循环, 不必每次回中间图库点
        prevShapeBtn = net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("<"), b -> cycleShape(-1)).bounds(0, 0, 12, 18).build();
        nextShapeBtn = net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal(">"), b -> cycleShape(1)).bounds(0, 0, 12, 18).build();
        addRenderableWidget(prevShapeBtn);
        addRenderableWidget(nextShapeBtn);

        // Done only closes the screen; the write-back itself lives in save.
        addRenderableWidget(net.minecraft.client.gui.components.Button
                .builder(Component.translatable("gui.done"), b -> close())
                .bounds(gl + 206, gt + 218, 40, 20).build());
        // Cancel sets the flag before closing, so save returns before calling sink or followSink.
        addRenderableWidget(net.minecraft.client.gui.components.Button
                .builder(Component.translatable("gui.cancel"), b -> { cancelled = true; close(); })
                .bounds(gl + 250, gt + 218, 40, 20).build());
        // Removes the selected preset; it has no effect when no shape is selected.
        addRenderableWidget(net.minecraft.client.gui.components.Button
                .builder(Component.translatable("symebex.dropfx.delshape"), b -> deleteShape())
                .bounds(gl + 294, gt + 218, 48, 20).build());
        // Removes all configs of the selected particle.
        addRenderableWidget(net.minecraft.client.gui.components.Button
                .builder(Component.translatable("symebex.dropfx.delparticle"), b -> deleteParticle())
                .bounds(gl + 346, gt + 218, 52, 20).build());
        // 飞行时是否显示特效 (是/否). 仅 followSink 非空时显示.
        if (followSink != null) {
            // The toggle only flips the local flag and its label; followSink receives the value in
            // save.
            addRenderableWidget(net.minecraft.client.gui.components.Button
                    .builder(followLabel(), b -> {
                        followProjectile = !followProjectile;
                        b.setMessage(followLabel());
                    })
                    .bounds(gl + 6, gt + 218, 192, 20).build());
        }

        // Field text is loaded before enabling, and list entries are rebuilt so they capture the
        // current selection. Widgets are then positioned once so they are in place before render
        // first runs.
        refreshFieldsFromShape();
        updateFieldEnabled();
        rebuildLists();
        syncParamWidgets();
    }

    /** "飞行时显示特效"开关文案: 是/否. */
    private net.minecraft.network.chat.Component followLabel() {
        // The yes or no word is passed as an argument to the fxFollow translation, chosen from
        // followProjectile.
        return Component.translatable("symebex.projectile.fxFollow", Component.translatable(followProjectile ? "gui.yes" : "gui.no"));
    }

    /**
     * Builds a float-only field with range -100..100 and default 0, then widens or narrows the
     * range for duration, density and the three angle fields. These ranges match the clamps in
     * applyField.
     */
    private GuiTextFieldNop field(int id, int x, int y, int width) {
        // The height of 16 matches the y + 16 visibility test in placeXY.
        GuiTextFieldNop box = new GuiTextFieldNop(id, this, x, y, width, 16, "");
        box.floatsOnly = true;
        box.setMinMaxDefault(-100, 100, 0);
        if (id == FIELD_DURATION) {
            // Duration is counted in ticks with a default of 20; applyField also rounds it to a
            // whole number.
            box.setMinMaxDefault(1, DropFxCaps.MAX_DURATION_TICKS, 20);
        } else if (id == FIELD_DENSITY) {
            // 密度下限 0.01, 默认 1, 上限 100
            box.setMinMaxDefault(0.01F, 100, 1);
        } else if (id == FIELD_ROT || id == FIELD_ROTX || id == FIELD_ROTZ) {
            // 角度字段范围 [-360,360]
            box.setMinMaxDefault(-360, 360, 0);
        }
        return box;
    }

    /** 同步参数文本框与"形状切换"按钮: x/y 取自随 scroll 变化的行基准.
     *  每帧调用让控件随滚动移动; 越出 ParamList 视口的文本框禁用, 按钮隐藏. */
    private void syncParamWidgets() {
        // Before init has created paramList there is nothing to place.
        if (paramList == null) return;
        double sc = paramList.getScrollAmount();
        int base = paramList.top() + 4; // row i 顶部(未滚动) = base + i*PARAM_ROW
        int top = paramList.top(), bot = paramList.bottom();
        int lx = paramList.left();
        // Each field sits 100 px into its row and 1 px below the row top. For example, the
        // duration field in row 8 lands at top + 4 + 144 + 1 = top + 149, minus the scroll.
        placeXY(FIELD_RADIUS, lx + 100, base + 0 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_ROTSPD, lx + 100, base + 1 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_ROT, lx + 100, base + 2 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_ROTSPDX, lx + 100, base + 3 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_ROTX, lx + 100, base + 4 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_ROTSPDZ, lx + 100, base + 5 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_ROTZ, lx + 100, base + 6 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_INSET_AMT, lx + 100, base + 7 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_DURATION, lx + 100, base + 8 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_DENSITY, lx + 100, base + 9 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_OX, lx + 100, base + 10 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_OY, lx + 100, base + 11 * PARAM_ROW + 1, sc, top, bot);
        placeXY(FIELD_OZ, lx + 100, base + 12 * PARAM_ROW + 1, sc, top, bot);
        // The button row is row 13, at top + 4 + 234 + 1 = top + 239 unscrolled. To fit fully
        // inside the 92-px list it needs 239 - sc + 18 <= 92, which means a scroll of at least 165
        // px.
        int buttonRowY = base + 13 * PARAM_ROW + 1 - (int) sc;
        // A row that is only partly inside the viewport counts as outside, so the buttons
        // disappear rather than spill over the list edge.
        boolean buttonRowVisible = buttonRowY >= top && buttonRowY + 18 <= bot;
        // The x offsets 118, 132 and 150 place <, > and the 54-px inset button side by side to the
        // right of the row's type label.
        if (prevShapeBtn != null) { prevShapeBtn.setX(lx + 118); prevShapeBtn.setY(buttonRowY); prevShapeBtn.visible = buttonRowVisible; }
        if (nextShapeBtn != null) { nextShapeBtn.setX(lx + 132); nextShapeBtn.setY(buttonRowY); nextShapeBtn.visible = buttonRowVisible; }
        if (insetButton != null) { insetButton.setX(lx + 150); insetButton.setY(buttonRowY); insetButton.visible = buttonRowVisible; }
    }

    /**
     * Moves one text field to its scrolled position. The field is enabled only when its full 16-px
     * height is inside the list viewport and a shape is selected.
     */
    private void placeXY(int fieldId, int x, int yUnscrolled, double sc, int top, int bot) {
        GuiTextFieldNop b = getTextField(fieldId);
        if (b == null) return;
        // Truncating the scroll the same way as the button row keeps fields and buttons moving
        // together.
        int y = yUnscrolled - (int) sc;
        b.setX(x); b.setY(y);
        b.enabled = (y >= top && y + 16 <= bot) && currentShape() != null;
    }

    /**
     * Linear search by id that returns the first match; if two configs shared an id, only the
     * first would be edited here.
     */
    private DropFxConfig currentConfig() {
        for (DropFxConfig c : editCopy) if (c.particleId.equals(selectedParticleId)) return c;
        return null;
    }

    /**
     * Returns null when the selected particle has no config or the index is out of range, and
     * every caller treats that as nothing to edit.
     */
    private ShapePreset currentShape() {
        DropFxConfig c = currentConfig();
        if (c == null || selectedShapeIndex < 0 || selectedShapeIndex >= c.shapes.size()) return null;
        return c.shapes.get(selectedShapeIndex);
    }

    /**
     * A particle counts as configured only if it has at least one shape; this decides the border
     * drawn on its row in the particle list.
     */
    private boolean particleConfigured(String id) {
        for (DropFxConfig c : editCopy) if (c.particleId.equals(id) && !c.shapes.isEmpty()) return true;
        return false;
    }

    // ---------------- 选择与增删 ----------------

    private void selectParticle(String id) {
        // The shape index is reset because indices belong to the previous particle's config; no
        // prefetch runs, since no shape is selected afterwards.
        selectedParticleId = id;
        selectedShapeIndex = -1;
        refreshFieldsFromShape();
        updateFieldEnabled();
        rebuildLists();
    }

    /**
     * Unlike selectParticle, this also prefetches samples for the newly selected preset.
     */
    private void selectShape(int index) {
        selectedShapeIndex = index;
        refreshFieldsFromShape();
        updateFieldEnabled();
        rebuildLists();
        prefetchCurrent();
    }

    /** 以当前形状的快照在后台预取采样, 让预览及时更新. */
    private void prefetchCurrent() {
        ShapePreset s = currentShape();
        if (s == null) return;
        // The background task receives the result of s.copy() instead of the preset that the
        // fields keep writing to.
        ShapePreset snapshot = s.copy();
        FxComputePool.submit(() -> DropFxSampler.prefetch(snapshot));
    }

    /** 追加一个默认的圆形预设. */
    private void addShape() {
        addShape(ShapeType.CIRCLE);
    }

    /** 追加指定形状类型的新预设到当前粒子; 每个粒子最多 32 个形状. */
    private void addShape(ShapeType type) {
        // When the selected particle has no config yet, a new one is created and appended. With no
        // particle selected, nothing is added.
        DropFxConfig c = currentConfig();
        if (c == null) {
            if (selectedParticleId == null) return;
            c = new DropFxConfig(selectedParticleId);
            editCopy.add(c);
        }
        // At the cap, the click does nothing and the current selection stays as it was.
        if (c.shapes.size() >= DropFxCaps.MAX_SHAPES_PER_CONFIG) return;
        ShapePreset p = new ShapePreset();
        p.type = type;
        c.shapes.add(p);
        // The new preset is last in the list, so its index becomes the selection.
        selectShape(c.shapes.size() - 1);
    }

    /** 在已添加形状间 < > 循环切换 (dir=-1 上一个 / +1 下一个); 不必每次回中间图库. */
    private void cycleShape(int dir) {
        DropFxConfig c = currentConfig();
        if (c == null || c.shapes.isEmpty()) return;
        int n = c.shapes.size();
        // Adding n before the last modulo keeps the result non-negative. With n = 3 and nothing
        // selected (-1), > gives (-1 + 1 + 3) % 3 = 0 and < gives (-1 - 1 + 3) % 3 = 1. From index
        // 0, < wraps to 2.
        int idx = ((selectedShapeIndex % n) + dir + n) % n;
        selectShape(idx);
    }

    private void deleteShape() {
        DropFxConfig c = currentConfig();
        if (c == null || selectedShapeIndex < 0 || selectedShapeIndex >= c.shapes.size()) return;
        // Removal shifts later indices down, which is why the selection is cleared below instead
        // of kept.
        c.shapes.remove(selectedShapeIndex);
        // A config left with no shapes is dropped, so the particle stops counting as configured.
        // The particle itself stays selected.
        if (c.shapes.isEmpty()) editCopy.remove(c);
        selectedShapeIndex = -1;
        refreshFieldsFromShape();
        updateFieldEnabled();
        rebuildLists();
    }

    private void deleteParticle() {
        if (selectedParticleId == null) return;
        // Removes every config with this id, not only the first one.
        editCopy.removeIf(c -> c.particleId.equals(selectedParticleId));
        selectedParticleId = null;
        selectedShapeIndex = -1;
        refreshFieldsFromShape();
        updateFieldEnabled();
        rebuildLists();
    }

    // ---------------- 字段(写当前形状) ----------------

    private void applyField(int id, String text) {
        // Parses the text and stores the clamped value in the matching preset field. With no
        // selected shape, or with text that does not parse, the preset is left unchanged.
        ShapePreset s = currentShape();
        if (s == null) return;
        double v;
        // Blank or non-numeric text makes parseDouble throw, and the value is then dropped.
        try { v = Double.parseDouble(text.trim()); } catch (NumberFormatException ex) { return; }
        switch (id) {
            case FIELD_RADIUS: s.radius = clamp(v, -100, 100); break;
            case FIELD_ROTSPD: s.rotSpeed = clamp(v, -100, 100); break;
            case FIELD_ROT: s.rotation = clamp(v, -360, 360); break;
            case FIELD_INSET_AMT: s.insetAmount = clamp(v, -100, 100); break;
            // Rounded first, then clamped. For example, 12.6 becomes 13 and 0 becomes 1.
            case FIELD_DURATION: s.durationTicks = (int) clamp(Math.round(v), 1, DropFxCaps.MAX_DURATION_TICKS); break;
            // Density has a positive floor, so 0 or -5 is stored as 0.01.
            case FIELD_DENSITY: s.density = clamp(v, 0.01, 100); break;
            case FIELD_OX: s.offsetX = clamp(v, -100, 100); break;
            case FIELD_OY: s.offsetY = clamp(v, -100, 100); break;
            case FIELD_OZ: s.offsetZ = clamp(v, -100, 100); break;
            case FIELD_ROTSPDX: s.rotSpeedX = clamp(v, -100, 100); break;
            case FIELD_ROTX: s.rotationX = clamp(v, -360, 360); break;
            case FIELD_ROTSPDZ: s.rotSpeedZ = clamp(v, -100, 100); break;
            case FIELD_ROTZ: s.rotationZ = clamp(v, -360, 360); break;
            // Ids not listed here change nothing, but still reach the prefetch below.
            default: break;
        }
        // 参数改动后在后台预取新预览
        prefetchCurrent();
    }

    /**
     * Copies the current preset's values into the fields, or empties all of them when no shape is
     * selected. The inset button is not a text field, so its label is refreshed here separately.
     */
    private void refreshFieldsFromShape() {
        ShapePreset s = currentShape();
        if (insetButton != null) insetButton.setMessage(Component.translatable(currentInsetLabelKey()));
        set(FIELD_RADIUS, s == null ? "" : fmt(s.radius));
        set(FIELD_ROTSPD, s == null ? "" : fmt(s.rotSpeed));
        set(FIELD_ROT, s == null ? "" : fmt(s.rotation));
        set(FIELD_ROTSPDX, s == null ? "" : fmt(s.rotSpeedX));
        set(FIELD_ROTX, s == null ? "" : fmt(s.rotationX));
        set(FIELD_ROTSPDZ, s == null ? "" : fmt(s.rotSpeedZ));
        set(FIELD_ROTZ, s == null ? "" : fmt(s.rotationZ));
        set(FIELD_INSET_AMT, s == null ? "" : fmt(s.insetAmount));
        set(FIELD_DURATION, s == null ? "" : String.valueOf(s.durationTicks));
        set(FIELD_DENSITY, s == null ? "" : fmt(s.density));
        set(FIELD_OX, s == null ? "" : fmt(s.offsetX));
        set(FIELD_OY, s == null ? "" : fmt(s.offsetY));
        set(FIELD_OZ, s == null ? "" : fmt(s.offsetZ));
    }

    /**
     * Fields that do not exist yet, because init has not run, are skipped.
     */
    private void set(int id, String v) {
        GuiTextFieldNop b = getTextField(id);
        if (b != null) b.setValue(v);
    }

    /**
     * Turns all thirteen fields on or off together based on whether a shape is selected; placeXY
     * narrows this every frame by viewport position.
     */
    private void updateFieldEnabled() {
        boolean on = currentShape() != null;
        for (int id : new int[]{FIELD_RADIUS, FIELD_ROTSPD, FIELD_ROT, FIELD_ROTSPDX, FIELD_ROTX, FIELD_ROTSPDZ, FIELD_ROTZ, FIELD_INSET_AMT, FIELD_DURATION,
                FIELD_DENSITY, FIELD_OX, FIELD_OY, FIELD_OZ}) {
            GuiTextFieldNop b = getTextField(id);
            if (b != null) b.enabled = on;
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield == null) return;
        applyField(textfield.id, textfield.getValue());
    }

    /**
     * With no shape selected, the label falls back to the outset key.
     */
    private String currentInsetLabelKey() {
        ShapePreset s = currentShape();
        return (s != null && s.inset) ? "symebex.dropfx.inset" : "symebex.dropfx.outset";
    }

    private static double clamp(double v, double min, double max) { return Math.max(min, Math.min(max, v)); }
    /**
     * Whole numbers print without decimals and all others with two, so 3.0 gives 3 and 2.456 gives
     * 2.46. Infinite values skip the long cast, and Locale.ROOT keeps the '.' separator that
     * parseDouble in applyField expects.
     */
    private static String fmt(double v) {
        if (v == Math.rint(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    @Override
    public void save() {
        if (cancelled || sink == null) return;
        List<DropFxConfig> result = new ArrayList<>();
        for (DropFxConfig c : editCopy)
            if (!c.shapes.isEmpty()) result.add(c.copy()); // 仅输出非空粒子(空 shapes 跳过)
        sink.accept(result);
        // 开关与特效列表一并回写 (仅 followSink 非空).
        if (followSink != null) followSink.accept(followProjectile);
    }

    // ---------------- 列表控件: 即时应用选中/点选 ----------------

    private final class ParticleList extends ObjectSelectionList<ParticleList.Entry> {
        /**
         * A 192x172 viewport with 18-px rows; the y given here is replaced by place.
         */
        ParticleList() { super(Minecraft.getInstance(), 192, 172, 0, 18); }
        void place(int x, int y) { this.setPosition(x, y); }
        @Override protected void renderListBackground(GuiGraphics g) { /* 面板已画底 */ }
        @Override protected void renderListSeparators(GuiGraphics g) { /* 无 */ }
        /**
         * Selection is shown as a border drawn in Entry.render instead.
         */
        @Override protected void renderSelection(GuiGraphics g, int top, int width, int height, int outer, int inner) { /* 自绘选中 */ }
        /**
         * The scrollbar is drawn 6 px inside the right edge.
         */
        @Override protected int getScrollbarPosition() { return this.getRight() - 6; }
        int left() { return this.getX(); }
        int top() { return this.getY(); }
        int right() { return this.getRight(); }
        int bottom() { return this.getBottom(); }
        /**
         * Leaves 12 px of the width for the scrollbar.
         */
        @Override public int getRowWidth() { return this.width - 12; }

        /**
         * Recreates every entry, because each entry computes its flags once in its constructor;
         * this is how changes to selection or editCopy become visible.
         */
        void rebuild() {
            this.clearEntries();
            for (String id : particleIds) this.addEntry(new Entry(id));
        }

        final class Entry extends ObjectSelectionList.Entry<Entry> {
            final String id;
            /**
             * All flags are fixed at construction and only change through rebuild.
             */
            final boolean usable;
            final boolean configured;
            final boolean selected;

            Entry(String id) {
                this.id = id;
                // Only types that are themselves ParticleOptions count as usable; other rows are
                // drawn grey and ignore clicks.
                net.minecraft.core.particles.ParticleType<?> t =
                        BuiltInRegistries.PARTICLE_TYPE.get(net.minecraft.resources.ResourceLocation.parse(id));
                this.usable = t instanceof net.minecraft.core.particles.ParticleOptions;
                this.configured = particleConfigured(id);
                this.selected = id.equals(selectedParticleId);
            }

            @Override public net.minecraft.network.chat.Component getNarration() {
                return net.minecraft.network.chat.Component.literal(id);
            }

            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovering, float partialTick) {
                Font font = Minecraft.getInstance().font;
                // Text colour shows three states: usable and selected, usable, and unusable.
                int textColor = usable ? (selected ? 0x55FFFF : 0xE0E0E0) : 0x808080;
                int ix = left + 2, iy = top + (height - 8) / 2;
                // 图标: 先查静态表, 未命中再动态渲染, 都没有则画 "?"
                ParticleIconLookup.Icon icon = ParticleIconLookup.of(id);
                if (icon != null) {
                    g.blit(icon.texture(), ix, iy, 8, 8, 0f, 0f,
                            icon.srcW(), icon.srcH(), icon.texW(), icon.texH());
                } else if (!DynamicParticleIcon.tryBlit(g, ix, iy, id)) {
                    g.drawString(font, "?", left + 4, iy, 0xFFFF55, false);
                }
                String s = id;
                // 按列表可用宽截断(每字符≈5px), 防长 ID 溢出到边框外
                int maxChars = (width - 16) / 5;
                // With the row width of 180, maxChars = 164 / 5 = 32, so a 40-character id shows
                // 32 characters plus an ellipsis. Math.max keeps at least one character in a very
                // narrow row.
                if (s.length() > maxChars) s = s.substring(0, Math.max(1, maxChars)) + "…";
                g.drawString(font, s, left + 14, iy, textColor, false);
                // Configured takes priority over selected, so a selected particle that already has
                // shapes shows the configured border. Rows that are neither get no frame.
                int border = configured ? 0xFFFFAA00 : (selected ? 0xFF00AAAA : 0x00000000);
                if (border != 0) {
                    // Four fills draw a 1-px frame around the row.
                    g.fill(left, top, left + width, top + 1, border);
                    g.fill(left, top + height - 1, left + width, top + height, border);
                    g.fill(left, top, left + 1, top + height, border);
                    g.fill(left + width - 1, top, left + width, top + height, border);
                }
            }

            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                // A click on an unusable row returns false, so it neither selects the row nor
                // consumes the click.
                if (usable) { selectParticle(id); return true; }
                return false;
            }
        }
    }

    /** 形状库画廊: 自定义格子网格 (无原生按钮底), 每格 32x32 画形状预览, 名字压在底部.
     *  点格子: 已添加该形状则选中, 否则加入. */
    private final class ShapeGallery extends net.minecraft.client.gui.components.AbstractWidget {
        private static final int CELL = 32;
        private static final int GAP = 1;      // 格间 1px
        /**
         * Cells are placed by column width in both directions, so each row is also 33 px tall.
         */
        private static final int COL_W = CELL + GAP; // 33
        private static final int ROWS = 2;
        private static final int BAR_H = 6;
        private final int viewW = 192;
        /**
         * The viewport is 65 px high: two 32-px rows plus one gap.
         */
        private final int viewH = CELL * ROWS + GAP;
        /**
         * Horizontal scroll in pixels, kept within [0, maxScroll] by clampScroll.
         */
        private double scrollX;     // 水平滚动像素
        /**
         * Thumb x recorded at press time; -1 means no drag is in progress, which mouseDragged
         * checks.
         */
        private int dragThumbX = -1; // 拖拽起始
        private double dragStartMouseX; // 按下时鼠标 X

        /**
         * The height adds 8 px below the two rows for the scrollbar track: the bar starts at viewH
         * + 1 and is 6 px tall, giving 72.
         */
        ShapeGallery() {
            super(0, 0, 192, CELL * ROWS + 8, net.minecraft.network.chat.Component.empty());
        }

        @Override
        public void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput out) { /* 无 */ }

        void place(int x, int y) { this.setX(x); this.setY(y); }

        /**
         * Ceiling division, so 7 shapes over 2 rows need (7 + 1) / 2 = 4 columns.
         */
        private int cols() { return (SHAPE_PREVIEW.length + ROWS - 1) / ROWS; }
        private int contentW() { return cols() * COL_W; }
        private int maxScroll() { return Math.max(0, contentW() - this.viewW); }
        private void clampScroll() { scrollX = Math.max(0, Math.min(scrollX, maxScroll())); }
        /**
         * The thumb takes the viewport's share of the content, with a 20-px minimum. For example,
         * content 429 px wide gives 192 * 192 / 429 = 85.
         */
        private int thumbW() { return Math.max(20, (viewW * viewW) / Math.max(1, contentW())); }
        /**
         * Maps scrollX linearly onto the free part of the track, and returns 0 when nothing can
         * scroll.
         */
        private int thumbX() {
            int t = maxScroll();
            return t <= 0 ? 0 : (int) ((viewW - thumbW()) * scrollX / t);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
            if (!this.active || !this.visible) return false;
            this.scrollX -= delta * COL_W;
            clampScroll();
            return true;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only the left button is handled.
            if (!this.active || !this.visible || button != 0) return false;
            int sx = this.getX(), sy = this.getY();
            // 底部滚动条: 点轨道跳一页, 点滑块后拖拽跟随(见 mouseDragged)
            int barY = sy + viewH + 1;
            // Track clicks count only when there is something to scroll. The thumb hit test uses
            // the thumb position before any page jump.
            if (mouseY >= barY && mouseY < barY + BAR_H && maxScroll() > 0) {
                int thumbX = thumbX();
                // Recording the thumb x and mouse x lets a press on the thumb turn into a drag
                // that follows the mouse.
                dragThumbX = thumbX;
                dragStartMouseX = mouseX;
                if (mouseX >= sx + thumbX && mouseX < sx + thumbX + thumbW())
                    return true; // 按下滑块，等拖拽
                scrollX += mouseX < sx + thumbX ? -viewW : viewW; // 跳一页
                clampScroll();
                // After a page jump, the drag origin becomes the new thumb position, so dragging
                // on from the track starts there.
                dragThumbX = thumbX();
                return true;
            }
            // Clicks outside the 192x65 grid are left to other widgets.
            if (mouseX < sx || mouseX >= sx + viewW || mouseY < sy || mouseY >= sy + viewH) return false;
            // 竖排两行滚动: col 横向滚动, row 上下两排
            int col = (int) ((mouseX - sx + scrollX) / COL_W);
            // Rows are 33 px tall, so the 1-px gap under a cell counts as part of that cell's row.
            int row = (int) ((mouseY - sy) / COL_W);
            if (row < 0 || row >= ROWS || col < 0 || col >= cols()) return false;
            int idx = col * ROWS + row; // 竖排: 每 ROWS 个一列, col = idx/ROWS, row = idx%ROWS
            // When the shape count is odd, the last column is half empty, and clicks on its empty
            // cell fall through here.
            if (idx < 0 || idx >= SHAPE_PREVIEW.length) return false;
            ShapeType type = ShapeType.values()[idx];
            // 已添加该类型 -> 切换选择, 否则新加
            DropFxConfig c = currentConfig();
            if (c != null) {
                // The first preset of this type in the current config is selected.
                for (int i = 0; i < c.shapes.size(); i++)
                    if (c.shapes.get(i).type == type) { selectShape(i); return true; }
            }
            // addShape does nothing when no particle is selected or the cap is reached, but the
            // click is still consumed.
            addShape(type);
            return true;
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (dragThumbX < 0 || maxScroll() <= 0) return false; // dragThumbX<0 = 没在拖滑块
            int track = viewW - thumbW();
            // The thumb's left edge at press time (dragThumbX) moves by the mouse's travel since the
            // press, then is mapped from track pixels to scroll pixels. clampScroll keeps the result in [0,
            // maxScroll].
            double rel = (dragThumbX + mouseX - dragStartMouseX) / Math.max(1, track);
            // For example, with a 107-px track, the thumb pressed at 0 and the mouse moved 53 px,
            // rel is about 0.495, so scrollX becomes about half of maxScroll.
            scrollX = rel * maxScroll();
            clampScroll();
            return true;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) { dragThumbX = -1; return false; }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.getInstance().font;
            DropFxConfig cfg = currentConfig();
            // Null when no shape is selected, so no cell gets the selected border.
            ShapeType selType = currentShape() == null ? null : currentShape().type;
            int sx = this.getX(), sy = this.getY();
            // Clips cells that are partly scrolled out of view; the scrollbar is drawn after
            // clipping is turned off.
            g.enableScissor(sx, sy, sx + viewW, sy + viewH);
            for (int i = 0; i < SHAPE_PREVIEW.length; i++) {
                int col = i / ROWS, row = i % ROWS;
                int cx = sx + col * COL_W - (int) scrollX, cy = sy + row * COL_W;
                // Cells entirely outside the viewport are skipped; partly visible ones are drawn
                // and clipped.
                if (cx + CELL < sx || cx > sx + viewW) continue;
                ShapeType type = ShapeType.values()[i];
                g.fill(cx, cy, cx + CELL, cy + CELL, 0xFF2A2A2A);
                // 当前选中=青框, 已添加该形状=金框, 否则按悬停变亮
                boolean added = cfg != null && cfg.shapes.stream().anyMatch(s -> s.type == type);
                // Border priority is selected, then added to the current config, then hovered,
                // then plain.
                int border = type == selType ? 0xFF00AAAA
                        : added ? 0xFFFFAA00
                        : (mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL ? 0xFFFFFFFF : 0xFF505050);
                g.fill(cx, cy, cx + CELL, cy + 1, border);
                g.fill(cx, cy + CELL - 1, cx + CELL, cy + CELL, border);
                g.fill(cx, cy, cx + 1, cy + CELL, border);
                g.fill(cx + CELL - 1, cy, cx + CELL, cy + CELL, border);
                // The preview is centred horizontally and placed 11 px down, which leaves the
                // bottom of the cell for the name.
                drawShapePreview(g, cx + CELL / 2, cy + 11, i);
                String name = net.minecraft.network.chat.Component.translatable("symebex.dropfx.shape." + type.name()).getString();
                int w = font.width(name);
                // Centres the name; Math.max keeps a name wider than 32 px from starting left of
                // the cell.
                g.drawString(font, name, cx + Math.max(1, (CELL - w) / 2), cy + CELL - 9, 0xE0E0E0, false);
            }
            g.disableScissor();
            // 底部滚动条: 轨道 + 滑块 (内容宽 > 视口宽时显示)
            if (maxScroll() > 0) {
                int barY = sy + viewH + 1;
                // The track is BAR_H - 1 px tall, which leaves a 1-px gap beneath it.
                g.fill(sx, barY, sx + viewW, barY + BAR_H - 1, LIST_DARK);
                g.fill(sx + thumbX(), barY, sx + thumbX() + thumbW(), barY + BAR_H - 1, 0xFFAAAAAA);
            }
        }

        /**
         * Plots each sample as a 2x2 dot at 8 px per unit. Unless the type is a scattered fill, it
         * then joins consecutive points with 1-px lines, and closed types also join the last point
         * back to the first.
         */
        private void drawShapePreview(GuiGraphics g, int cx, int cy, int shapeIndex) {
            double[][] pts = SHAPE_PREVIEW[shapeIndex];
            if (pts == null || pts.length == 0) return;
            ShapeType type = ShapeType.values()[shapeIndex];
            int scale = 8, color = 0xFFE8E8E8;
            // DISC / RANDOM / SQUARE_FILL / GRID 为散点填充(非连续轮廓): 只画点不连线.
            boolean dotsOnly = type == ShapeType.DISC || type == ShapeType.RANDOM
                    || type == ShapeType.SQUARE_FILL || type == ShapeType.GRID;
            boolean closed = isClosedShape(type);

            for (int i = 0; i < pts.length; i++) {
                // Only the x and y of each point are used, so a point (1, -0.5) lands 8 px right
                // of and 4 px above the centre.
                int px = cx + (int) Math.round(pts[i][0] * scale);
                int py = cy + (int) Math.round(pts[i][1] * scale);
                g.fill(px - 1, py - 1, px + 1, py + 1, color);
            }
            if (dotsOnly) return; // 不连线

            // Open outlines have one segment fewer, so the modulo below never wraps for them. For
            // example, 24 points give 24 segments closed and 23 open.
            int segs = closed ? pts.length : pts.length - 1;
            for (int i = 0; i < segs; i++) {
                double[] a = pts[i];
                double[] b = pts[(i + 1) % pts.length];
                int x0 = cx + (int) Math.round(a[0] * scale);
                int y0 = cy + (int) Math.round(a[1] * scale);
                int x1 = cx + (int) Math.round(b[0] * scale);
                int y1 = cy + (int) Math.round(b[1] * scale);
                // The step count equals the longer axis distance, so every pixel along that axis
                // gets a dot, and a zero-length segment draws a single pixel.
                int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
                for (int s = 0; s <= steps; s++) {
                    double f = steps == 0 ? 0 : (double) s / steps;
                    int px = (int) Math.round(x0 + (x1 - x0) * f);
                    int py = (int) Math.round(y0 + (y1 - y0) * f);
                    g.fill(px, py, px + 1, py + 1, color);
                }
            }
        }

    }

    /** 是否连续轮廓(采样首尾相接). */
    private static boolean isClosedShape(ShapeType t) {
        switch (t) {
            case CIRCLE: case SQUARE: case TRIANGLE: case PENTAGON: case HEXAGON:
            case PENTA_STAR: case HEX_STAR: case DIAMOND: case RECT_FRAME:
            case ELLIPSE: case HEART: case RING_DOTS: case DIAMOND_STAR: return true;
            default: return false;
        }
    }

    /** 参数列表: 每行画标签, 对应的文本框/按钮由 syncParamWidgets 随滚动同步位置. */
    private final class ParamList extends ObjectSelectionList<ParamList.Entry> {
        /**
         * A 92-px viewport with rows of PARAM_ROW pixels, so only about five of the fourteen rows
         * show at once and the list scrolls.
         */
        ParamList() { super(Minecraft.getInstance(), 192, 92, 0, PARAM_ROW); }
        void place(int x, int y) { this.setPosition(x, y); }
        @Override protected void renderListBackground(GuiGraphics g) { /* 面板已画底 */ }
        @Override protected void renderListSeparators(GuiGraphics g) { /* 无 */ }
        /**
         * No selection highlight, since rows only carry labels.
         */
        @Override protected void renderSelection(GuiGraphics g, int top, int width, int height, int outer, int inner) { /* 无 */ }
        @Override protected int getScrollbarPosition() { return this.getRight() - 6; }
        int left() { return this.getX(); }
        int top() { return this.getY(); }
        int right() { return this.getRight(); }
        int bottom() { return this.getBottom(); }
        /**
         * Rows span the full width; the fields placed by syncParamWidgets sit 100 px in.
         */
        @Override public int getRowWidth() { return this.width; }

        /**
         * Adds one entry per row index. Labels and the shape summary are read at render time, so
         * the entries do not store any selection state.
         */
        void rebuild() {
            this.clearEntries();
            for (int i = 0; i < PARAM_ROWS; i++) this.addEntry(new Entry(i));
        }

        final class Entry extends ObjectSelectionList.Entry<Entry> {
            final int row;
            Entry(int row) { this.row = row; }

            @Override public net.minecraft.network.chat.Component getNarration() {
                return net.minecraft.network.chat.Component.literal("");
            }

            @Override
            public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovering, float partialTick) {
                Font font = Minecraft.getInstance().font;
                int c = 0xE0E0E0;
                // Centres the 8-px text in the 18-px row: (18 - 8) / 2 = 5 px down.
                int ly = top + (height - 8) / 2;
                // The row order must match the field rows in syncParamWidgets and the order of
                // TIP_ROW_KEYS.
                switch (row) {
                    case 0: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.radius"), left + 2, ly, c, false); break;
                    case 1: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.rotspeed"), left + 2, ly, c, false); break;
                    case 2: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.rotation"), left + 2, ly, c, false); break;
                    case 3: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.rotspeedx"), left + 2, ly, c, false); break;
                    case 4: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.rotationx"), left + 2, ly, c, false); break;
                    case 5: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.rotspeedz"), left + 2, ly, c, false); break;
                    case 6: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.rotationz"), left + 2, ly, c, false); break;
                    case 7: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.insetamt"), left + 2, ly, c, false); break;
                    case 8: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.duration"), left + 2, ly, c, false); break;
                    case 9: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.density"), left + 2, ly, c, false); break;
                    case 10: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.ox"), left + 2, ly, c, false); break;
                    case 11: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.oy"), left + 2, ly, c, false); break;
                    case 12: g.drawString(font, net.minecraft.network.chat.Component.translatable("symebex.dropfx.oz"), left + 2, ly, c, false); break;
                    // Row 13 shows the type and its position. The third of four presets of a
                    // CIRCLE shows "CIRCLE 3/4", a config with no shape selected shows "- 0/4",
                    // and no config shows "- 0/0".
                    default: {
                        ShapePreset s = currentShape();
                        DropFxConfig cfg = currentConfig();
                        int n = cfg == null ? 0 : cfg.shapes.size();
                        String t = (s == null ? "-" : s.type.name()) + " " + (n == 0 ? 0 : selectedShapeIndex + 1) + "/" + n;
                        g.drawString(font, t, left + 2, ly, c, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * particleList is used without a null check, so this must run only after init has created it;
     * paramList is checked.
     */
    private void rebuildLists() {
        particleList.rebuild();
        if (paramList != null) paramList.rebuild();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int gl = this.guiLeft, gt = this.guiTop;
        // 先铺面板底, 控件/列表由 super 画在其上
        panel(g, gl + 2, gt + 2, 196, 204);
        if (followSink != null) panel(g, gl + 2, gt + 212, 196, 36); // [显示特效]独立行
        panel(g, gl + 202, gt + 2, 196, 100);   // 形状库
        panel(g, gl + 202, gt + 106, 196, 142); // 参数 + 底部按钮
        // 列表内容区压暗
        darken(g, particleList.left(), particleList.top(), particleList.right(), particleList.bottom());
        darken(g, shapeGallery.getX(), shapeGallery.getY(), shapeGallery.getX() + shapeGallery.getWidth(), shapeGallery.getY() + shapeGallery.getHeight());
        darken(g, paramList.left(), paramList.top(), paramList.right(), paramList.bottom());
        syncParamWidgets(); // 文本框/钮位置 = list scroll + 基准
        super.render(g, mouseX, mouseY, partialTick);
        // 标题与当前粒子名
        Font f = Minecraft.getInstance().font;
        g.drawString(f, Component.translatable("symebex.dropfx.title"), gl + 6, gt + 6, 0x404040, false);
        g.drawString(f, Component.translatable("symebex.dropfx.shapes"), gl + 206, gt + 6, 0x404040, false);
        g.drawString(f, Component.translatable("symebex.dropfx.params"), gl + 206, gt + 110, 0x404040, false);
        DropFxConfig cfg = currentConfig();
        // Shows the config's id, else the selected id, else "-". When a config exists, the two ids
        // are equal.
        String who = cfg != null ? cfg.particleId : (selectedParticleId != null ? selectedParticleId : "-");
        // Drawn at gt + 194, inside the left panel and just below the particle list, which ends at
        // gt + 190.
        g.drawString(f, who, gl + 6, gt + 194, 0x404040, false);
        renderParamTooltip(g, mouseX, mouseY);
    }

    /**
     * Maps mouse y back to a row using the same top + 4 base and scroll as syncParamWidgets. A
     * mouse 30 px below the top with no scroll gives (30 - 4) / 18 = 1, the rotation-speed row.
     */
    private void renderParamTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (paramList == null) return;
        int left = paramList.left(), right = paramList.right();
        int top = paramList.top(), bot = paramList.bottom();
        if (mouseX < left || mouseX >= right || mouseY < top || mouseY >= bot) return;
        // 悬停参数行时显示该行说明
        int row = (int) ((mouseY - (top + 4) + paramList.getScrollAmount()) / PARAM_ROW);
        // The top 4-px band truncates to row 0; the upper bound rejects positions below the last
        // row.
        if (row < 0 || row >= PARAM_ROWS) return;
        net.minecraft.network.chat.Component tip =
                net.minecraft.network.chat.Component.translatable(TIP_ROW_KEYS[row]);
        noppes.npcs.client.gui.util.GuiTooltipUtils.renderTooltip(
                g, Minecraft.getInstance().font, tip, mouseX, mouseY);
    }

    /**
     * Draws a black frame 4 px out, the fill, then 2-px light bevels on the top and left and dark
     * ones on the bottom and right, with a 1-px black line left between the fill and each bevel.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xFF000000);
        g.fill(x, y, x + w, y + h, BG_FILL);
        g.fill(x - 3, y - 3, x + w + 3, y - 1, BG_LIGHT);
        g.fill(x - 3, y - 3, x - 1, y + h + 3, BG_LIGHT);
        g.fill(x - 1, y + h + 1, x + w + 3, y + h + 3, BG_DARK);
        g.fill(x + w + 1, y - 3, x + w + 3, y + h + 3, BG_DARK);
    }

    /**
     * A translucent layer over the panel fill, drawn before the widgets so list content sits on
     * top of it.
     */
    private void darken(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.fill(x0, y0, x1, y1, LIST_DARK);
    }
}
