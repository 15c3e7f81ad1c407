/*
 * Edits drop recipes on the client. The scroll list mirrors DropClientData; picking a row loads
 * that recipe into this screen's fields and sends the selected id to the server. Save checks the
 * container slots and sends the edited recipe as NBT. Every rebuild goes through init, which first
 * reads the typed name back, so editing state lives in fields and widgets are rebuilt from them.
 * After a sync, DropClientSync calls refreshFromServer, which reselects a just-saved recipe by
 * name. Sound, effects and availability are edited in sub screens that write back through
 * subGuiClosed, applyFxCopy or the shared Availability object.
 */
package top.symebex.drop.client;

import bin.cnpcplus.smelting.client.GuiIconToggleButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.SubGuiNpcAvailability;
import noppes.npcs.client.gui.select.GuiSoundSelection;
import noppes.npcs.client.gui.util.GuiContainerNPCInterface2;
import noppes.npcs.controllers.data.Availability;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import org.slf4j.LoggerFactory;

import top.symebex.craftingview.RecipeAvailability;
import top.symebex.drop.ContainerDropRecipes;
import top.symebex.drop.DropLayout;
import top.symebex.drop.DropRecipeData;
import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.client.SubGuiDropFx;
import top.symebex.drop.network.PacketDropRemove;
import top.symebex.drop.network.PacketDropRequestList;
import top.symebex.drop.network.PacketDropSave;
import top.symebex.drop.network.PacketDropSelect;

/**
 * 投掷配方编辑界面：配方列表、名字输入框、名字/音效/视觉效果开关，以及添加/删除/保存/可用性按钮。
 * 使用独立的 Select / Save / Remove 包，与合成站配方互不影响。
 */
public class GuiDropRecipes extends GuiContainerNPCInterface2<ContainerDropRecipes>
		implements ICustomScrollListener {

	/** CNPC 自带的槽位贴图。 */
	private static final ResourceLocation SLOT_TEX =
			ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/slot.png");

	/** 箭头贴图。 */
	private static final ResourceLocation ARROW_TEX =
			ResourceLocation.fromNamespaceAndPath("symebex", "textures/gui/anvil_arrow.png");

	/**
	 * Created on the first init and reused afterwards, so its selection survives each rebuild.
	 */
	private GuiCustomScrollNop scroll;
	private final ContainerDropRecipes container;
	/**
	 * Snapshot of the cache that maps scroll rows back to recipes; both are filled from
	 * DropClientData.get(), so their indexes line up.
	 */
	private final List<DropRecipeData> recipes = new ArrayList<>();
	/**
	 * Name shown in the text field and used to find the matching row; null means nothing is chosen
	 * yet, which lets refreshScroll auto-select the first recipe.
	 */
	private String selectedName = null;
	/**
	 * Id of the loaded recipe, or -1 for no recipe or an unsaved new one; saveRecipe sends it so
	 * the server can tell a new recipe from an update.
	 */
	private int selectedId = -1;

	// 按钮 id
	private static final int BTN_NEW = 3;       // 添加
	private static final int BTN_REMOVE = 4;    // 删除
	private static final int BTN_SAVE = 2;      // 保存

	// 新增控件 id(避开原生)
	private static final int BTN_NAMEONLY = 5;  // 名字开关(Name Only)
	private static final int BTN_SOUND = 6;     // 音效图标开关
	private boolean draft = false;  // 新建草稿：未保存不落入列表
	/**
	 * Set when a save is sent and cleared by loadRecipe; refreshFromServer reselects by name only
	 * while it is true.
	 */
	private boolean pendingSave;    // true=正在保存等回包
	private boolean nameOnly = false;
	private String soundId = "";

	/** 配方可用性条件。 */
	private Availability availability = new Availability();
	/**
	 * Binding data is loaded from the selected recipe and passed back unchanged by saveRecipe.
	 */
	private String bindDim = "";
	private boolean hasBindPos = false;
	private int bindX, bindY, bindZ;

	/** 最终视觉效果列表(编辑中)，由"视觉效果"二级菜单回传。 */
	private final List<DropFxConfig> fxFinal = new ArrayList<>();
	private static final int BTN_FX = 7;

	/** 接收二级菜单回传（深拷贝以免子菜单的列表引用影响主列表）。 */
	public void applyFxCopy(List<DropFxConfig> result) {
		// Replaces the list instead of appending, so removing every effect in the sub menu empties
		// fxFinal and turns the effect toggle off on the next init.
		fxFinal.clear();
		for (DropFxConfig c : result) {
			fxFinal.add(c.copy());
		}
	}

	public GuiDropRecipes(ContainerDropRecipes container, Inventory inv, Component titleIn) {
		super(NoppesUtil.getLastNpc(), container, inv, titleIn);
		this.container = container;
		// 禁用全屏黑底
		this.drawDefaultBackground = false;
		this.setBackground("inventorymenu.png");
		this.imageWidth = 420;
		this.imageHeight = 250;
		this.title = "";
		this.menuYOffset = 0;

		// 本地无缓存 -> 主动向服务端请求一次全量列表；有缓存则用缓存
		boolean cacheEmpty = DropClientData.get().isEmpty();
		// An empty cache, for example after logout cleared it, triggers one full-list request; the
		// reply comes through DropClientSync, which rebuilds this screen if it is still open.
		if (cacheEmpty) {
			PacketDistributor.sendToServer(new PacketDropRequestList());
		}
	}

	@Override
	public void init() {
		// Keeps the typed name before the rebuild so an unsaved edit survives; skipped while
		// selectedName is null so refreshScroll can still auto-select.
		if (selectedName != null && getTextField(30) != null) {
			selectedName = getTextField(30).getValue();
		}
		super.init();
		// 按布局偏移重新计算界面位置，并同步顶部菜单条
		this.guiLeft = (this.width - this.imageWidth) / 2 + DropLayout.guiOffsetX();
		this.guiTop = (this.height - this.imageHeight) / 2 + DropLayout.guiOffsetY();
		this.leftPos = this.guiLeft;
		this.topPos = this.guiTop;
		// Must run after guiLeft/guiTop are final, since the menu is placed from them.
		this.repositionMenu();

		// 配方列表
		if (this.scroll == null) {
			this.scroll = new GuiCustomScrollNop(this, 0);
		}
		this.scroll.setSize(130, 180);
		this.scroll.guiLeft = this.guiLeft + 172;
		this.scroll.guiTop = this.guiTop + 8;
		addScroll(this.scroll);
		// Before the widgets, so they are built from the recipe it may auto-select.
		refreshScroll();

		// 名字输入框
		addTextField(new GuiTextFieldNop(30, this, this.guiLeft + DropLayout.nameX(), this.guiTop + DropLayout.nameY(),
				DropLayout.nameWidth(), 20, nameText()));

		// 名字开关（图标按钮，按开/关切换显示）
		addButton(new GuiIconToggleButton(this, BTN_NAMEONLY, this.guiLeft + DropLayout.switchX(), this.guiTop + DropLayout.switchY(),
				DropLayout.switchW(), DropLayout.switchH(),
				new ItemStack(Items.NAME_TAG), nameOnly, Component.translatable("symebex.nameonly")));

		// 音效开关：ON = 已选定音效
		boolean soundOn = (soundId != null && !soundId.isEmpty());
		addButton(new GuiIconToggleButton(this, BTN_SOUND, this.guiLeft + DropLayout.soundX(), this.guiTop + DropLayout.soundY(),
				DropLayout.switchW(), DropLayout.switchH(),
				new ItemStack(Items.NOTE_BLOCK), soundOn,
				soundOn ? Component.translatable("symebex.drop.sound.set", soundId)
						: Component.translatable("symebex.drop.sound.none"), 0xFF5555FF));

		// 视觉效果开关：ON=已配置视觉效果
		addButton(new GuiIconToggleButton(this, BTN_FX, this.guiLeft + DropLayout.fxX(), this.guiTop + DropLayout.fxY(),
				DropLayout.switchW(), DropLayout.switchH(),
				new ItemStack(Items.GLOWSTONE_DUST), !fxFinal.isEmpty(),
				Component.translatable("symebex.dropfx.tip")));

		// 右侧按钮四个：添加(NEW) / 删除(REMOVE) / 保存(SAVE) / 可用性
		int bx = this.guiLeft + DropLayout.btnX();
		int by = this.guiTop + DropLayout.btnY();
		int bs = DropLayout.btnSpacing();
		addButton(new GuiButtonNop(this, BTN_NEW, bx, by, 84, 20, "gui.add"));
		addButton(new GuiButtonNop(this, BTN_REMOVE, bx, by + bs, 84, 20, "gui.remove"));
		addButton(new GuiButtonNop(this, BTN_SAVE, bx, by + bs * 2, 84, 20, "gui.save"));
		addButton(new GuiButtonNop(this, 108, bx, by + bs * 3, 84, 20, "availability.options"));
	}

	/** 缺料/状态提示。 */
	private String notice = null;

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		super.render(graphics, mouseX, mouseY, partialTicks);
		// Nothing extra is drawn while a sub screen is open, so the notice never shows over it.
		if (this.hasSubGui()) {
			return;
		}
		// 按钮下方的缺料提示（红色）
		if (notice != null) {
			// Placed one button step below the fourth button: btnY + 4*btnSpacing + 6.
			graphics.drawString(font, notice, this.guiLeft + DropLayout.btnX(), this.guiTop + DropLayout.btnY() + DropLayout.btnSpacing() * 4 + 6, 0xFFFF5555, false);
		}
	}

	/**
	 * 把父类 GuiContainerNPCInterface2 的顶部菜单 {@code menu} 按偏移后的 guiLeft/guiTop 重定位。
	 * 父类没有公开的访问方式，只能用反射调用它的 {@code initGui(x,y,w)}。
	 */
	private void repositionMenu() {
		try {
			Field f = GuiContainerNPCInterface2.class.getDeclaredField("menu");
			f.setAccessible(true);
			Object menu = f.get(this);
			// With no menu there is nothing to move.
			if (menu == null) {
				return;
			}
			Method m = menu.getClass().getMethod("initGui", int.class, int.class, int.class);
			m.invoke(menu, this.guiLeft, this.guiTop + menuYOffset, this.imageWidth);
		} catch (Exception e) {
			LoggerFactory.getLogger("symebex")
					.error("掉落物界面顶部菜单重定位失败（界面整体偏移将不影响菜单条）", e);
		}
	}

	private String nameText() {
		if (selectedName != null) {
			return selectedName;
		}
		// Falls back to the cached recipe for selectedId; an unknown id and a null name both give
		// an empty field.
		DropRecipeData d = DropClientData.byId(selectedId);
		return d == null ? "" : (d.name == null ? "" : d.name);
	}

	private void refreshScroll() {
		recipes.clear();
		recipes.addAll(DropClientData.get());
		List<String> names = new ArrayList<>();
		for (DropRecipeData d : recipes) {
			names.add(d.name);
		}
		scroll.setList(names);
		// An existing choice, even an unsaved draft name, is only highlighted. Otherwise the first
		// recipe is loaded and its id is sent, so client and server agree on the selection.
		if (selectedName != null) {
			scroll.setSelected(selectedName);
		} else if (!names.isEmpty()) {
			scroll.setSelected(names.get(0));
			selectedName = names.get(0);
			loadRecipe(0);
			if (selectedId >= 0) {
				PacketDistributor.sendToServer(new PacketDropSelect(selectedId));
			}
		}
	}

	/** 把指定索引的配方载入界面状态（索引越界则重置为空）。 */
	private void loadRecipe(int index) {
		// Effects and availability are copied, so edits never touch the cached recipe objects
		// before a save; clearing pendingSave ends any reselect by name.
		if (index >= 0 && index < recipes.size()) {
			DropRecipeData d = recipes.get(index);
			selectedId = d.id;
			selectedName = d.name;
			pendingSave = false;
			nameOnly = d.nameOnly;
			availability = RecipeAvailability.copy(d.availability);
			soundId = d.soundId == null ? "" : d.soundId;
			bindDim = d.dim == null ? "" : d.dim;
			hasBindPos = d.hasBindPos;
			bindX = d.bindX;
			bindY = d.bindY;
			bindZ = d.bindZ;
			fxFinal.clear();
			for (DropFxConfig c : d.fxs) {
				fxFinal.add(c.copy());
			}
			draft = false;
			if (getTextField(30) != null) {
				getTextField(30).setValue(d.name == null ? "" : d.name);
			}
		} else {
			// This reset branch leaves selectedName and the bind coordinates unchanged.
			selectedId = -1;
			draft = false;
			nameOnly = false;
			soundId = "";
			bindDim = "";
			hasBindPos = false;
			fxFinal.clear();
			if (getTextField(30) != null) {
				getTextField(30).setValue("");
			}
			availability = new Availability();
		}
	}

	@Override
	public void buttonEvent(GuiButtonNop button) {
		// Reads the field first so a typed name is kept when a handler below rebuilds the screen.
		if (this.getTextField(30) != null) {
			selectedName = this.getTextField(30).getValue();
		}
		// 可用性弹窗直接编辑 availability，本页保存时随包上送
		if (button.id == 108) {
			GuiTextFieldNop.unfocus();
			// The sub screen gets this Availability instance itself, so its edits are exactly what
			// saveRecipe sends.
			setSubGui(new SubGuiNpcAvailability(this.availability));
			return;
		}
		if (button.id == BTN_NEW) {
			// 添加：草稿模式，不落入列表/不绑定；保存时才落入
			pendingSave = false;
			availability = new Availability();
			// Tells the server nothing is selected, then fills the form with defaults.
			PacketDistributor.sendToServer(new PacketDropSelect(-1));
			selectedId = -1;
			draft = true;
			nameOnly = false;
			soundId = "";
			bindDim = "";
			hasBindPos = false;
			fxFinal.clear();
			// Example: a clock value ending in 12345678 gives "new45678"; the draft does not join
			// the list until it is saved and synced.
			selectedName = "new" + (System.currentTimeMillis() % 100000L);
			if (this.getTextField(30) != null) {
				this.getTextField(30).setValue(selectedName);
			}
			init();
		} else if (button.id == BTN_REMOVE) {
			pendingSave = false;
			// 删除选中配方
			if (selectedId >= 0) {
				// Only a saved recipe can be removed. The list changes when the server's sync
				// arrives, and the cleared selectedName lets the next refreshScroll pick the first
				// remaining recipe.
				PacketDistributor.sendToServer(new PacketDropRemove(selectedId));
				selectedId = -1;
				draft = false;
				nameOnly = false;
				selectedName = null;
				availability = new Availability();
			}
		} else if (button.id == BTN_SAVE) {
			// 保存
			saveRecipe();
		} else if (button.id == BTN_NAMEONLY) {
			// 名字开关：点击翻转
			nameOnly = !nameOnly;
			// Rebuilding redraws the toggle in its new state.
			init();
		} else if (button.id == BTN_SOUND) {
			// 音效：弹出选音界面
			this.setSubGui(new GuiSoundSelection(soundId == null ? "" : soundId));
		} else if (button.id == BTN_FX) {
			// 视觉效果：打开二级菜单，结果经 applyFxCopy 回写
			this.setSubGui(new SubGuiDropFx(this::applyFxCopy, fxFinal));
		}
	}

	private void saveRecipe() {
		// 至少需要两个输入物品和一个产物
		int filled = 0;
		// Inputs are container slots 0 to 3. Two filled inputs plus an output pass; a single input
		// shows the notice and nothing is sent.
		for (int i = 0; i < 4; i++) {
			if (!container.getInput(i).isEmpty()) {
				filled++;
			}
		}
		if (filled < 2 || container.getOutput().isEmpty()) {
			notice = Component.translatable("symebex.drop.need").getString();
			return;
		}
		notice = null;
		DropRecipeData d = new DropRecipeData();
		d.id = selectedId; // -1 = 新建；>=0 = 更新
		d.nameOnly = nameOnly;
		d.availability = availability;
		d.soundId = soundId == null ? "" : soundId;
		d.dim = bindDim == null ? "" : bindDim;
		d.hasBindPos = hasBindPos;
		d.bindX = bindX;
		d.bindY = bindY;
		d.bindZ = bindZ;
		d.fxs.clear();
		for (DropFxConfig c : fxFinal) {
			d.fxs.add(c.copy());
		}
		// 名字取自输入框，切勿用旧 selectedName 覆盖
		String name = this.getTextField(30) != null ? this.getTextField(30).getValue() : "";
		// Blank or whitespace-only input becomes "new".
		d.name = (name != null && !name.trim().isEmpty()) ? name.trim() : "new";
		if (d.name.equals("new") && d.id < 0) {
			// A new recipe named "new" gets a suffix, for example clock ...1234567 gives "new4567"
			// (1234567 % 10000).
			d.name = "new" + (System.currentTimeMillis() % 10000L);
		}
		if (d.name.length() > 64) {
			// Names are capped at 64 characters after trimming.
			d.name = d.name.substring(0, 64);
		}
		// Keeping the final name lets refreshFromServer find the saved entry, since a new recipe's
		// id is unknown until the server answers.
		selectedName = d.name;
		pendingSave = true;
		PacketDistributor.sendToServer(new PacketDropSave(
				d.toMetadataNBT(minecraft.level.registryAccess())));
	}

	@Override
	public void scrollClicked(double mouseX, double mouseY, int mouseButton, GuiCustomScrollNop guiCustomScroll) {
		// A click that leaves no selection changes nothing.
		if (this.scroll.getSelected() == null) {
			return;
		}
		selectedName = this.scroll.getSelected();
		for (int n = 0; n < recipes.size(); n++) {
			// Rows are matched by name, so if two recipes share a name the first one is loaded.
			if (recipes.get(n).name.equals(selectedName)) {
				loadRecipe(n);
				break;
			}
		}
		if (selectedId >= 0) {
			PacketDistributor.sendToServer(new PacketDropSelect(selectedId));
		}
		init();
	}

	/** 子界面关闭：音效选择回传 selectedResource 的 ID 字符串；视觉效果菜单关闭后重建控件。 */
	@Override
	public void subGuiClosed(Screen subgui) {
		super.subGuiClosed(subgui);
		if (subgui instanceof GuiSoundSelection gss) {
			// A null selectedResource keeps the earlier sound; the rebuild then updates the sound
			// toggle's state and tooltip.
			if (gss.selectedResource != null) {
				this.soundId = gss.selectedResource.toString();
			}
			init();
		}
		if (subgui instanceof SubGuiDropFx) {
			init();
		}
	}

	/** 保存回包：列表刷新；若是保存中(pendingSave)，按名字重新选中该条以免丢失。 */
	public void refreshFromServer() {
		recipes.clear();
		recipes.addAll(DropClientData.get());
		if (pendingSave && selectedName != null) {
			// The cache and recipes share the same order, so index i given to loadRecipe points at
			// the same entry.
			for (int i = 0; i < DropClientData.get().size(); i++) {
				DropRecipeData d = DropClientData.get().get(i);
				if (selectedName.equals(d.name)) {
					loadRecipe(i);
					break;
				}
			}
		}
		// init runs refreshScroll again, so the scroll shows the new list and highlights
		// selectedName.
		init();
	}

	@Override
	public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
		super.renderBg(graphics, partialTicks, mouseX, mouseY);
		// 手动绘制 5 个槽位背景
		drawSlotBgAt(graphics, 0);
		drawSlotBgAt(graphics, 1);
		drawSlotBgAt(graphics, 2);
		drawSlotBgAt(graphics, 3);
		drawSlotBgAt(graphics, 4);
		// 箭头贴图
		graphics.blit(ARROW_TEX, this.guiLeft + DropLayout.arrowX(), this.guiTop + DropLayout.arrowY(),
				0.0F, 0.0F, 22, 15, 22, 15);
	}

	/** 按 slot 的实时 x/y 贴一个 18×18 的槽位背景（含 1px 边框）。 */
	private void drawSlotBgAt(GuiGraphics graphics, int slotIndex) {
		int sx = container.slotRenderX(slotIndex);
		int sy = container.slotRenderY(slotIndex);
		// Drawn one pixel up and left so the 18×18 frame's border surrounds the slot.
		graphics.blit(SLOT_TEX, this.leftPos + sx - 1, this.topPos + sy - 1, 0, 0, 18, 18);
	}
}
