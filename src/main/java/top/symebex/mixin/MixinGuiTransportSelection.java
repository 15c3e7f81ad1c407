/*
 * Replaces the NPC transport-selection screen's drawing and input with a scaled custom panel: a
 * searchable, sortable destination list, a scrollbar, a current-location card, an image and a
 * description for the selected or current stop. The list flows from setData into the full name
 * list, then applyFilter sorts and filters it, clamps the scroll offset and calls refreshRows to
 * push names into a fixed set of row buttons. init computes the scale and origin first, because
 * every screen-space widget position comes from sx/sy/sw/sh. A cache listener fills the fare
 * state, render recomputes canTravel each frame, and buttonEvent reads it to allow selection and
 * double-click travel.
 */
package top.symebex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.player.GuiTransportSelection;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketPlayerTransport;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.transport.TransportFare;
import top.symebex.transport.TransportOrder;
import top.symebex.transport.TransportPanelStyle;
import top.symebex.transport.client.GuiTransportRowButton;
import top.symebex.transport.client.ITransportPanelUI;
import top.symebex.transport.client.Pinyin;
import top.symebex.transport.client.TransportAssets;
import top.symebex.transport.client.TransportClientCache;
import top.symebex.transport.client.TransportFareConfirmation;
import top.symebex.transport.client.TransportImage;
import top.symebex.transport.client.TransportLayout;
import top.symebex.transport.client.TransportText;
import top.symebex.transport.network.PacketTransportTravel;

/**
 * 将 NPC 传送选择 GUI 换皮：自定义绘制列表、搜索框、滚动条与详情面板。
 */
@Mixin(value = GuiTransportSelection.class, remap = false)
public abstract class MixinGuiTransportSelection extends GuiNPCInterface implements IGuiData, ITransportPanelUI {

	/**
	 * Native list widget; it is only hidden here and the list is kept in the fields below instead.
	 */
	@Shadow(remap = false) private GuiCustomScrollNop scroll;

	/**
	 * Every destination name received through setData, re-sorted on each applyFilter call.
	 */
	@Unique private final List<String> symebex$all = new ArrayList<>();
	/**
	 * Name-to-location-id map from setData; removeLocations uses it to drop names by id.
	 */
	@Unique private final Map<String, Integer> symebex$ids = new HashMap<>();
	/**
	 * Names that match the current search, in sorted order; row i shows filtered[offset + i].
	 */
	@Unique private final List<String> symebex$filtered = new ArrayList<>();

	@Unique private String symebex$selected = "";
	/**
	 * Index into the filtered list of the first visible row; applyFilter and the input handlers
	 * keep it within 0..max(0, filtered size - visible rows).
	 */
	@Unique private int symebex$offset;
	@Unique private String symebex$search = "";
	@Unique private String symebex$lastClick = "";
	/**
	 * Time of the previous row click, paired with lastClick to detect a double click.
	 */
	@Unique private long symebex$lastClickMs;

	// 等比缩放：以设计尺寸 952×535 为基准，按 min(sw/952, sh/535) 整体缩放并居中。
	@Unique private float symebex$scale = 1f;
	/**
	 * Screen-pixel position of the design origin, set by layout so the scaled panel is centred.
	 */
	@Unique private int symebex$originX;
	@Unique private int symebex$originY;

	/**
	 * True between a left click on the scrollbar track and the next mouse release.
	 */
	@Unique private boolean symebex$dragging;
	@Unique private int symebex$dragStartMouseY;
	@Unique private int symebex$dragStartOffset;

	/**
	 * Example at a 480×270 GUI size: fit is about 0.504, times 0.85 gives about 0.4286, within the
	 * clamp, so the panel is about 408×229 pixels and origin becomes (35, 20) after truncation.
	 */
	@Unique
	private void symebex$layout() {
		float sx = this.width / (float) TransportLayout.DESIGN_W;
		float sy = this.height / (float) TransportLayout.DESIGN_H;
		float fit = Math.min(sx, sy);
		// s = clamp(base * fit, min, max)
		float base = 0.85f;
		float min = 0.4f;
		float max = 1.0f;
		symebex$scale = Math.max(min, Math.min(fit * base, max));
		symebex$originX = (int) ((this.width - TransportLayout.DESIGN_W * symebex$scale) / 2f);
		symebex$originY = (int) ((this.height - TransportLayout.DESIGN_H * symebex$scale) / 2f);
	}

	/**
	 * Maps design coordinates to screen pixels with the current scale; width and height are kept
	 * at least 1 so a tiny scale never yields a zero-size widget.
	 */
	@Unique private int symebex$sx(int designX) { return symebex$originX + Math.round(designX * symebex$scale); }
	@Unique private int symebex$sy(int designY) { return symebex$originY + Math.round(designY * symebex$scale); }
	@Unique private int symebex$sw(int designW) { return Math.max(1, Math.round(designW * symebex$scale)); }
	@Unique private int symebex$sh(int designH) { return Math.max(1, Math.round(designH * symebex$scale)); }

	/**
	 * Runs after the native init, hiding the native travel button and scroll list and adding the
	 * custom search field and row buttons at scaled screen positions.
	 */
	@Inject(method = "init", at = @At("TAIL"), require = 1, remap = false)
	private void symebex$rebuild(CallbackInfo ci) {
		GuiTransportSelection self = (GuiTransportSelection) (Object) this;
		GuiButtonNop nativeTravel = self.getButton(0);
		if (nativeTravel != null) { nativeTravel.visible = false; nativeTravel.active = false; }
		if (scroll != null) scroll.visible = false;
		// Drops the native screen's label 0 so it is not drawn over the custom panel.
		self.wrapper.labels.remove(0);

		// Must precede the widget creation below, since sx/sy/sw/sh read the scale and origin it
		// sets.
		symebex$layout();

		GuiTextFieldNop search = new GuiTextFieldNop(TransportLayout.BTN_SEARCH_ID, self, symebex$sx(TransportLayout.SEARCH_FIELD_X), symebex$sy(TransportLayout.SEARCH_FIELD_Y),
				symebex$sw(TransportLayout.SEARCH_FIELD_W), symebex$sh(TransportLayout.SEARCH_FIELD_H), "");
		search.setBordered(false);
		search.setMaxLength(64);
		// Each edit trims the query and re-filters immediately, so the list tracks typing.
		search.setResponder(s -> {
			symebex$search = s == null ? "" : s.trim();
			symebex$applyFilter();
		});
		self.addTextField(search);

		// One button per visible row, spaced by ROW_STRIDE in design units; their ids are the
		// range buttonEvent intercepts.
		for (int i = 0; i < TransportLayout.ROW_VISIBLE; i++) {
			int designY = TransportLayout.ROW_Y + i * TransportLayout.ROW_STRIDE;
			self.addButton(new GuiTransportRowButton(self, TransportLayout.BTN_ROW_ID_BASE + i,
					symebex$sx(TransportLayout.ROW_X), symebex$sy(designY), symebex$sw(TransportLayout.ROW_W), symebex$sh(TransportLayout.ROW_H)));
		}
		symebex$applyFilter();
		// The listener only loads fare data when the cached player root names this screen's NPC,
		// so metadata for another NPC never sets the fare; in every case the list is re-filtered
		// because sort order can depend on new metadata.
		TransportClientCache.setMetaListener(() -> {
			CompoundTag data = TransportClientCache.playerRoot();
			if (self.npc != null && data != null && data.contains("NpcId") && data.getInt("NpcId") == self.npc.getId()) {
				symebex$fareReady = true;
				symebex$fare = data.getCompound("CurrentMeta").getCompound("SymeBexTransportFare");
				// A fare with Enabled false leaves costs empty and travel free.
				symebex$paid = symebex$fare.getBoolean("Enabled");
				symebex$costs = symebex$paid ? TransportFare.items(symebex$fare, Minecraft.getInstance().level.registryAccess()) : List.of();
			}
			symebex$applyFilter();
		});
		// Requested after the listener is registered so the reply is handled by it.
		if (self.npc != null) TransportClientCache.requestMeta(self.npc.getId());
	}

	/**
	 * Sorts all names with the panel's ordering, keeps those whose lowercase name or pinyin form
	 * fuzzily matches the normalized query, then clamps the offset; for example 12 matches with 8
	 * visible rows cuts an offset of 7 down to 4.
	 */
	@Unique
	private void symebex$applyFilter() {
		symebex$filtered.clear();
		symebex$all.sort(TransportOrder.comparator(TransportClientCache.panel(), TransportClientCache::meta, name -> name));
		String q = Pinyin.normalizeQuery(symebex$search);
		for (String name : symebex$all) {
			if (q.isEmpty() || Pinyin.fuzzy(q, name.toLowerCase(Locale.ROOT))
					|| Pinyin.fuzzy(q, Pinyin.normalizeQuery(Pinyin.of(name)))) symebex$filtered.add(name);
		}
		int maxOff = Math.max(0, symebex$filtered.size() - TransportLayout.ROW_VISIBLE);
		if (symebex$offset > maxOff) symebex$offset = maxOff;
		if (symebex$offset < 0) symebex$offset = 0;
		symebex$refreshRows();
	}

	/**
	 * Rows past the end of the filtered list are hidden and given an empty name, which buttonEvent
	 * treats as nothing to select.
	 */
	@Unique
	private void symebex$refreshRows() {
		GuiTransportSelection self = (GuiTransportSelection) (Object) this;
		for (int i = 0; i < TransportLayout.ROW_VISIBLE; i++) {
			GuiButtonNop btn = self.getButton(TransportLayout.BTN_ROW_ID_BASE + i);
			if (btn instanceof GuiTransportRowButton row) {
				int idx = symebex$offset + i;
				if (idx < symebex$filtered.size()) {
					row.visible = true;
					row.entryName = symebex$filtered.get(idx);
				} else {
					row.visible = false;
					row.entryName = "";
				}
			}
		}
	}

	/**
	 * Cancels the native render entirely; panel art is drawn inside a pose translated to the
	 * origin and scaled, so it uses raw design coordinates.
	 */
	@Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 1, remap = false)
	private void symebex$render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
		ci.cancel();
		GuiTransportSelection self = (GuiTransportSelection) (Object) this;
		if (this.drawDefaultBackground) this.renderBackground(graphics, mouseX, mouseY, partialTick);

		PoseStack pose = graphics.pose();
		pose.pushPose();
		pose.translate(symebex$originX, symebex$originY, 0);
		pose.scale(symebex$scale, symebex$scale, 1f);

		graphics.blit(TransportAssets.PANEL, 0, 0, 0, 0, TransportLayout.DESIGN_W, TransportLayout.DESIGN_H, TransportLayout.DESIGN_W, TransportLayout.DESIGN_H);
		graphics.blit(TransportAssets.TAB, TransportLayout.TAB_X, TransportLayout.TAB_Y, 0, 0, TransportLayout.TAB_W, TransportLayout.TAB_H, TransportLayout.TAB_W, TransportLayout.TAB_H);
		CompoundTag panelStyle = TransportClientCache.panel();
		String tabIcon = TransportPanelStyle.tabIcon(panelStyle);
		int tabIconPct = TransportPanelStyle.tabIconSize(panelStyle);
		// The style gives the tab icon size as a percentage of TAB_STAR, and the icon is centred
		// in that square.
		int tabIconSize = Math.round(TransportLayout.TAB_STAR * tabIconPct / 100f);
		int tabIconX = TransportLayout.TAB_STAR_X + (TransportLayout.TAB_STAR - tabIconSize) / 2;
		int tabIconY = TransportLayout.TAB_STAR_Y + (TransportLayout.TAB_STAR - tabIconSize) / 2;
		if (tabIcon.isEmpty()) graphics.blit(TransportAssets.TAB_STAR, tabIconX, tabIconY, 0, 0, tabIconSize, tabIconSize, TransportLayout.TAB_STAR, TransportLayout.TAB_STAR);
		else symebex$drawIcon(graphics, tabIconX, tabIconY, tabIconSize, tabIcon);
		int tabSize = TransportPanelStyle.tabSize(panelStyle);
		TransportText.drawStyled(graphics, Minecraft.getInstance().font, TransportPanelStyle.tabText(panelStyle),
				panelStyle.getString("TabSpans"), TransportLayout.TAB_TEXT_X + TransportPanelStyle.tabX(panelStyle),
				-5 - tabSize / 2 + TransportPanelStyle.tabY(panelStyle),
				tabSize, TransportPanelStyle.tabColor(panelStyle) | 0xFF000000, 0);
		graphics.blit(TransportAssets.SEARCH_BOX, TransportLayout.SEARCH_X, TransportLayout.SEARCH_Y, 0, 0, TransportLayout.SEARCH_W, TransportLayout.SEARCH_H, TransportLayout.SEARCH_W, TransportLayout.SEARCH_H);
		graphics.blit(TransportAssets.SEARCH_ICON, TransportLayout.SEARCH_ICON_X, TransportLayout.SEARCH_ICON_Y, 0, 0, TransportLayout.SEARCH_ICON, TransportLayout.SEARCH_ICON, TransportLayout.SEARCH_ICON, TransportLayout.SEARCH_ICON);
		graphics.blit(TransportAssets.LIST_GUTTER, TransportLayout.LIST_X, TransportLayout.LIST_Y, 0, 0, TransportLayout.LIST_W, TransportLayout.LIST_H, TransportLayout.LIST_W, TransportLayout.LIST_H);
		symebex$drawScrollbar(graphics);
		symebex$drawCurrentPanel(graphics);
		symebex$drawImagePanel(graphics);
		symebex$drawIntro(graphics);
		// Widgets below were placed in screen pixels via sx/sy, so they are drawn after the pose
		// is popped to avoid being scaled twice.
		pose.popPose();

		// With no NPC travel is always allowed; otherwise it waits until the fare has arrived and
		// is either free or passes TransportFare.pay against the player's inventory, recomputed
		// every frame.
		symebex$canTravel = self.npc == null || symebex$fareReady && (!symebex$paid
				|| TransportFare.pay(Minecraft.getInstance().player.getInventory(), symebex$costs, false));
		boolean hoverBlockedRow = false;
		for (int i = 0; i < TransportLayout.ROW_VISIBLE; i++) {
			GuiButtonNop btn = self.getButton(TransportLayout.BTN_ROW_ID_BASE + i);
			if (btn instanceof GuiTransportRowButton row && row.visible && row.shown) {
				row.active = symebex$canTravel;
				row.render(graphics, mouseX, mouseY, partialTick);
				// Marks hovering over a row disabled by an unaffordable fare, which later triggers
				// the missing-fare tooltip.
				hoverBlockedRow |= symebex$paid && !row.active && row.contains(mouseX, mouseY);
			}
		}
		GuiTextFieldNop tf = self.getTextField(TransportLayout.BTN_SEARCH_ID);
		if (tf != null) tf.render(graphics, mouseX, mouseY, partialTick);
		// When the fare cannot be paid, the cost list is drawn in screen space with its top kept
		// at least 88 pixels above the bottom edge; the tooltip is skipped if the mouse is already
		// over a cost item.
		if (symebex$paid && !symebex$canTravel) {
			var requirements = TransportFare.requirements(
					Minecraft.getInstance().player.getInventory(), symebex$costs);
			boolean hoverItem = TransportFareConfirmation.drawCosts(graphics, font, requirements,
					false, width, symebex$sx(720), Math.min(height - 88, symebex$sy(342)), mouseX, mouseY);
			if (hoverBlockedRow && !hoverItem) graphics.renderTooltip(font,
					Component.translatable("symebex.transporter.fare.missing"), mouseX, mouseY);
		}
	}

	/**
	 * Draws nothing when every match fits; thumb height is proportional to the visible share but
	 * at least 30, e.g. a 200-high track with 5 of 20 rows gives 50, and the thumb moves over the
	 * remaining 150 in step with offset/maxOff.
	 */
	@Unique
	private void symebex$drawScrollbar(GuiGraphics graphics) {
		int total = symebex$filtered.size();
		if (total <= TransportLayout.ROW_VISIBLE) return;
		int trackH = TransportLayout.SCROLL_TRACK_H;
		int thumbH = Math.max(30, trackH * TransportLayout.ROW_VISIBLE / total);
		int maxOff = Math.max(0, total - TransportLayout.ROW_VISIBLE);
		graphics.blit(TransportAssets.SCROLL_TRACK, TransportLayout.SCROLL_TRACK_X, TransportLayout.SCROLL_TRACK_Y, 0, 0, TransportLayout.SCROLL_TRACK_W, trackH, TransportLayout.SCROLL_TRACK_W, trackH);
		int travel = trackH - thumbH;
		int thumbY = TransportLayout.SCROLL_TRACK_Y + (maxOff == 0 ? 0 : travel * symebex$offset / maxOff);
		int thumbX = 460;
		graphics.blit(TransportAssets.SCROLL_THUMB, thumbX, thumbY, 0, 0, TransportLayout.SCROLL_THUMB_W, thumbH, TransportLayout.SCROLL_THUMB_W, 280);
	}

	/**
	 * The icon comes from the panel style first, falling back to the current location's own Icon
	 * entry.
	 */
	@Unique
	private void symebex$drawCurrentPanel(GuiGraphics graphics) {
		graphics.blit(TransportAssets.CURRENT_PANEL, TransportLayout.CURRENT_X, TransportLayout.CURRENT_Y, 0, 0, TransportLayout.CURRENT_W, TransportLayout.CURRENT_H, TransportLayout.CURRENT_W, TransportLayout.CURRENT_H);
		Font font = Minecraft.getInstance().font;
		String current = TransportClientCache.currentName();
		CompoundTag meta = TransportClientCache.meta(current);
		CompoundTag style = TransportClientCache.panel();
		String icon = TransportPanelStyle.curIcon(style);
		if (icon.isEmpty()) icon = meta == null ? "" : meta.getString("Icon");
		int curIconPct = TransportPanelStyle.curIconSize(style);
		int curIconSize = Math.round(TransportLayout.CURRENT_ICON * curIconPct / 100f);
		symebex$drawIcon(graphics, TransportLayout.CURRENT_ICON_X + (TransportLayout.CURRENT_ICON - curIconSize) / 2,
				TransportLayout.CURRENT_ICON_Y + (TransportLayout.CURRENT_ICON - curIconSize) / 2, curIconSize, icon);
		graphics.drawString(font, "当前位置：", TransportLayout.CURRENT_LABEL_X + TransportPanelStyle.curX(style),
				TransportLayout.CURRENT_LABEL_Y + TransportPanelStyle.curY(style), 0xFF444444, false);
		int curSize = TransportPanelStyle.curSize(style);
		TransportText.drawStyled(graphics, font, current == null ? "" : current,
				meta == null ? "" : meta.getString("NameSpans"),
				TransportLayout.CURRENT_NAME_X + TransportPanelStyle.curX(style), TransportLayout.CURRENT_NAME_Y + TransportPanelStyle.curY(style),
				curSize, TransportPanelStyle.curColor(style) | 0xFF000000, 0);
	}

	/**
	 * Shows the selected location, or the current one when nothing is selected, falling back to
	 * the root's CurrentMeta when the cache has no entry for that name.
	 */
	@Unique
	private void symebex$drawImagePanel(GuiGraphics graphics) {
		String showName = symebex$selected;
		if (showName == null || showName.isEmpty()) showName = TransportClientCache.currentName();
		CompoundTag meta = TransportClientCache.meta(showName);
		if (meta == null) {
			CompoundTag root = TransportClientCache.root();
			if (root != null) meta = root.getCompound("CurrentMeta");
		}
		int rx = TransportLayout.IMG_FRAME_X, ry = TransportLayout.IMG_FRAME_Y, rw = TransportLayout.IMG_FRAME_W, rh = TransportLayout.IMG_FRAME_H;
		String imgKey = meta == null ? "" : meta.getString("Image");
		if (!imgKey.isEmpty()) {
			// Requested every frame while the key is set; drawing starts only once the cache
			// reports the image as present.
			TransportClientCache.requestImage(imgKey);
			ResourceLocation tex = TransportClientCache.imageId(imgKey);
			if (TransportClientCache.hasImage(imgKey) && tex != null) {
				int[] size = TransportClientCache.imageSizeOf(tex);
				int sw = size == null ? 0 : size[0], sh = size == null ? 0 : size[1];
				int mode = meta.getInt("ImageMode");
				int offX = meta.getInt("ImgX"), offY = meta.getInt("ImgY");
				double s = symebex$scale;
				// The clip rectangle is computed in screen pixels from origin and scale, with
				// floor and ceil so it fully covers the frame's fractional edges; the frame art is
				// drawn afterwards on top of the image edges.
				int cx1 = (int) Math.floor(symebex$originX + rx * s);
				int cy1 = (int) Math.floor(symebex$originY + ry * s);
				int cx2 = (int) Math.ceil(symebex$originX + (rx + rw) * s);
				int cy2 = (int) Math.ceil(symebex$originY + (ry + rh) * s);
				graphics.enableScissor(cx1, cy1, cx2, cy2);
				TransportImage.draw(graphics, tex, sw, sh, rx, ry, rw, rh, mode, offX, offY);
				graphics.disableScissor();
			}
		}
		graphics.blit(TransportAssets.IMAGE_FRAME, TransportLayout.IMG_FRAME_X, TransportLayout.IMG_FRAME_Y, 0, 0, TransportLayout.IMG_FRAME_W, TransportLayout.IMG_FRAME_H, TransportLayout.IMG_FRAME_W, TransportLayout.IMG_FRAME_H);
	}

	/**
	 * Named icons are drawn as 256-pixel textures and the empty fallback as 32, scaled to the
	 * requested size; e.g. a 64 design size on a named icon uses a scale of 0.25.
	 */
	@Unique
	private void symebex$drawIcon(GuiGraphics graphics, int designX, int designY, int designSize, String iconName) {
		boolean empty = iconName == null || iconName.isEmpty();
		ResourceLocation tex = TransportAssets.icon(iconName);
		int nativeSize = empty ? 32 : 256;
		PoseStack pose = graphics.pose();
		pose.pushPose();
		pose.translate(designX, designY, 0);
		float s = (float) designSize / nativeSize;
		pose.scale(s, s, 1f);
		graphics.blit(tex, 0, 0, 0, 0, nativeSize, nativeSize, nativeSize, nativeSize);
		pose.popPose();
	}

	@Unique
	private void symebex$drawIntro(GuiGraphics graphics) {
		graphics.blit(TransportAssets.INTRO_PANEL, TransportLayout.INTRO_X, TransportLayout.INTRO_Y, 0, 0, TransportLayout.INTRO_W, TransportLayout.INTRO_H, TransportLayout.INTRO_W, TransportLayout.INTRO_H);
		String showName = symebex$selected;
		if (showName == null || showName.isEmpty()) showName = TransportClientCache.currentName();
		CompoundTag meta = TransportClientCache.meta(showName);
		String desc = meta == null ? "" : meta.getString("Desc");
		// The root's CurrentMeta description is used only when no metadata exists for the shown
		// name, not when an existing entry has an empty Desc.
		if (desc.isEmpty() && meta == null) {
			CompoundTag root = TransportClientCache.root();
			if (root != null) desc = root.getCompound("CurrentMeta").getString("Desc");
		}
		Font font = Minecraft.getInstance().font;
		CompoundTag style = TransportClientCache.panel();
		int introSize = TransportPanelStyle.introSize(style);
		int offX = TransportPanelStyle.introX(style), offY = TransportPanelStyle.introY(style);
		if (desc.isEmpty()) {
			TransportText.draw(graphics, font, "无文本填充", TransportLayout.INTRO_TEXT_X + offX, TransportLayout.INTRO_TEXT_Y + offY, introSize, 0xFF777777);
			return;
		}
		// The clip area is built in screen pixels from the offset text position, so long
		// descriptions are cut at the panel bounds instead of spilling out.
		int sc0x = symebex$sx(TransportLayout.INTRO_TEXT_X + offX), sc0y = symebex$sy(TransportLayout.INTRO_TEXT_Y + offY);
		int sc1x = sc0x + symebex$sw(TransportLayout.INTRO_TEXT_W), sc1y = sc0y + symebex$sh(162);
		graphics.enableScissor(sc0x, sc0y, sc1x, sc1y);
		TransportText.drawStyled(graphics, font, desc, meta == null ? "" : meta.getString("DescSpans"),
				TransportLayout.INTRO_TEXT_X + offX, TransportLayout.INTRO_TEXT_Y + offY, introSize, TransportPanelStyle.introColor(style) | 0xFF000000, TransportLayout.INTRO_TEXT_W);
		graphics.disableScissor();
	}

	/**
	 * Only a left click inside the scrollbar track is consumed; other clicks fall through to the
	 * native handler, which is how row buttons still receive presses.
	 */
	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, require = 1, remap = false)
	private void symebex$mouseClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		if (button != 0) return;
		int total = symebex$filtered.size();
		if (total <= TransportLayout.ROW_VISIBLE) return;
		int trackX = symebex$sx(TransportLayout.SCROLL_TRACK_X), trackY = symebex$sy(TransportLayout.SCROLL_TRACK_Y), trackW = symebex$sw(TransportLayout.SCROLL_TRACK_W), trackH = symebex$sh(TransportLayout.SCROLL_TRACK_H);
		if (mouseX < trackX || mouseX > trackX + trackW || mouseY < trackY || mouseY > trackY + trackH) return;
		int maxOff = Math.max(0, total - TransportLayout.ROW_VISIBLE);
		// Maps click depth to an offset, e.g. halfway down a 100-pixel track with maxOff 15 gives
		// 0.5 × 16 = 8; the result is clamped to maxOff.
		int frac = (int) ((mouseY - trackY) / trackH * (maxOff + 1));
		symebex$offset = Math.max(0, Math.min(maxOff, frac));
		symebex$refreshRows();
		symebex$dragging = true;
		// The drag anchor is stored so mouseDragged moves relative to the clicked position rather
		// than jumping.
		symebex$dragStartMouseY = (int) mouseY;
		symebex$dragStartOffset = symebex$offset;
		cir.setReturnValue(true);
	}

	@Override
	public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
		if (symebex$dragging && button == 0) {
			int total = symebex$filtered.size();
			int maxOff = Math.max(0, total - TransportLayout.ROW_VISIBLE);
			if (maxOff <= 0) return true;
			int trackH = symebex$sh(TransportLayout.SCROLL_TRACK_H);
			double dy = y - symebex$dragStartMouseY;
			int delta = (int) Math.round(dy / Math.max(1, trackH) * maxOff);
			symebex$offset = Math.max(0, Math.min(maxOff, symebex$dragStartOffset + delta));
			symebex$refreshRows();
			return true;
		}
		return super.mouseDragged(x, y, button, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(double x, double y, int button) {
		// Consumes the release that ends a scrollbar drag so it does not also reach widgets
		// underneath.
		if (symebex$dragging) {
			symebex$dragging = false;
			return true;
		}
		return super.mouseReleased(x, y, button);
	}

	/**
	 * Scrolls one row per wheel event while the pointer is over the list, upward for positive
	 * delta; returning false outside the list or when everything fits lets other handlers act.
	 */
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
		if (delta == 0) return false;
		int lx = symebex$sx(TransportLayout.LIST_X), ly = symebex$sy(TransportLayout.LIST_Y), lw = symebex$sw(TransportLayout.LIST_W), lh = symebex$sh(TransportLayout.LIST_H);
		if (mouseX < lx || mouseX > lx + lw || mouseY < ly || mouseY > ly + lh) return false;
		int maxOff = Math.max(0, symebex$filtered.size() - TransportLayout.ROW_VISIBLE);
		if (maxOff <= 0) return false;
		symebex$offset = Math.max(0, Math.min(maxOff, symebex$offset + (delta > 0 ? -1 : 1)));
		symebex$refreshRows();
		return true;
	}

	/**
	 * Intercepts only the custom row-button ids; other buttons keep their native handling.
	 */
	@Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true)
	private void symebex$buttonEvent(GuiButtonNop button, CallbackInfo ci) {
		if (button.id < TransportLayout.BTN_ROW_ID_BASE || button.id >= TransportLayout.BTN_ROW_ID_BASE + TransportLayout.ROW_VISIBLE) return;
		ci.cancel();
		// Row clicks are still cancelled when travel is blocked, so a blocked row does nothing at
		// all.
		if (!(button instanceof GuiTransportRowButton row) || !symebex$canTravel) return;
		String name = row.entryName;
		if (name == null || name.isEmpty()) return;
		long now = System.currentTimeMillis();
		// 同一行 400ms 内再次点击视为双击，执行传送；否则仅选中
		if (!name.equals(symebex$selected) || now - symebex$lastClickMs > TransportLayout.CLICK_MS || !name.equals(symebex$lastClick)) {
			symebex$selected = name;
			symebex$lastClick = name;
			symebex$lastClickMs = now;
			// Prefetches the new selection's image so the image panel can show it sooner.
			CompoundTag meta = TransportClientCache.meta(name);
			if (meta != null) {
				String img = meta.getString("Image");
				if (!img.isEmpty()) TransportClientCache.requestImage(img);
			}
			return;
		}
		GuiTransportSelection self = (GuiTransportSelection) (Object) this;
		// Free travel uses the native transport packet and closes at once; paid travel goes
		// through a confirmation screen that sends the fare-carrying packet only when confirmed.
		if (!symebex$paid) { Packets.sendServer(new SPacketPlayerTransport(name)); self.close(); return; }
		CompoundTag target = TransportClientCache.meta(name);
		if (target == null) return;
		// The packet is built before the confirmation opens, holding a copy of the fare tag taken
		// at this moment.
		var packet = new PacketTransportTravel(self.npc.getId(), target.getInt("Id"), symebex$fare.copy());
		Minecraft.getInstance().setScreen(new TransportFareConfirmation(self, name, symebex$costs, () -> {
			PacketDistributor.sendToServer(packet);
			self.close();
		}));
	}

	/**
	 * Replaces the native handler so names and ids land in the custom lists instead of the hidden
	 * native scroll.
	 */
	@Inject(method = "setData", at = @At("HEAD"), cancellable = true, require = 1)
	private void symebex$setData(Vector<String> list, Map<String, Integer> data, CallbackInfo ci) {
		symebex$all.clear();
		symebex$ids.clear();
		if (data != null) symebex$ids.putAll(data);
		if (list != null) symebex$all.addAll(list);
		symebex$applyFilter();
		ci.cancel();
	}

	/**
	 * Ignores names not in the full list; a name hidden by the search is still selected but the
	 * offset is left alone.
	 */
	@Inject(method = "setSelected", at = @At("HEAD"), cancellable = true, require = 1)
	private void symebex$selectData(String selected, CallbackInfo ci) {
		ci.cancel();
		if (selected == null || !symebex$all.contains(selected)) return;
		symebex$selected = selected;
		int idx = symebex$filtered.indexOf(selected);
		if (idx >= 0) {
			if (idx < symebex$offset) symebex$offset = idx;
			// Keeps idx within offset..offset+4; e.g. idx 9 with offset 2 moves the offset to 5.
			if (idx >= symebex$offset + 5) symebex$offset = idx - 5 + 1;
			symebex$refreshRows();
		}
	}

	/**
	 * Stores incoming metadata in the shared cache and re-filters, since ordering and details
	 * depend on it.
	 */
	@Override public void setGuiData(CompoundTag compound) {
		TransportClientCache.acceptMeta(compound);
		symebex$applyFilter();
	}

	@Inject(method = "save", at = @At("HEAD"), remap = false)
	private void symebex$clearListener(CallbackInfo ci) {
		TransportClientCache.setMetaListener(null);
	}

	@Unique private CompoundTag symebex$fare = new CompoundTag();
	@Unique private List<ItemStack> symebex$costs = List.of();
	/**
	 * False until the listener sees fare data for this NPC; while false and an NPC is set, render
	 * keeps travel disabled.
	 */
	@Unique private boolean symebex$fareReady;
	@Unique private boolean symebex$paid;
	/**
	 * Written by render each frame and read by buttonEvent to gate selection and travel.
	 */
	@Unique private boolean symebex$canTravel;

	@Override public String symebex$getSelected() { return symebex$selected; }

	@Override
	public void symebex$removeLocations(Set<Integer> ids) {
		symebex$all.removeIf(name -> ids.contains(symebex$ids.get(name)));
		symebex$ids.entrySet().removeIf(entry -> ids.contains(entry.getValue()));
		if (!symebex$all.contains(symebex$selected)) {
			symebex$selected = "";
			symebex$lastClick = "";
		}
		symebex$applyFilter();
	}

	@Override public void symebex$setSelected(String name) { symebex$selected = name == null ? "" : name; }

	/**
	 * Returns the live filtered list itself, so changes made through it alter what refreshRows
	 * shows.
	 */
	@Override public List<String> symebex$getVisibleNames() { return symebex$filtered; }

	@Override public int symebex$getOffset() { return symebex$offset; }

	/**
	 * Stores the value as given, without clamping or refreshing the rows.
	 */
	@Override public void symebex$setOffset(int offset) { symebex$offset = offset; }

	@Override public CompoundTag symebex$getMeta(String name) { return TransportClientCache.meta(name); }
}
