/*
 * Replaces the spawner page's six fixed slots with nine clone tabs and two lists. The left list
 * holds the current tab's saved clones: init sends SPacketCloneList and setGuiData fills the list
 * from the reply. The right list shows job.data in ascending key order as "key: tab: name"
 * strings, which symebex$entryKey parses back into keys. Buttons 40 to 43 add a candidate, remove
 * an entry or swap an entry with its neighbour. Each frame, render points two ClonePreview
 * instances at the two selections; both are cleared on re-init, save, removal or while a sub-GUI
 * is open.
 */
package top.symebex.mixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import noppes.npcs.client.gui.roles.GuiNpcSpawner;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.controllers.data.CloneSpawnData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketCloneList;
import noppes.npcs.packets.server.SPacketNpcJobSpawnerSet;
import noppes.npcs.roles.JobSpawner;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.client.ClonePreview;
import top.symebex.clone.client.ClonePreviewHost;

/**
 * Replaces the spawner page's fixed slots with candidate and assigned clone lists.
 */
@Mixin(value = GuiNpcSpawner.class, remap = false)
public abstract class MixinGuiNpcSpawnerLists extends GuiNPCInterface2 implements IGuiData, ClonePreviewHost {
	@Shadow private JobSpawner job;
	/** Selected clone tab, 1 to 9. */
	@Unique private int symebex$tab;
	/** Preview of the selected assigned clone. */
	@Unique private ClonePreview symebex$preview;
	/** Left-panel preview, independent from the right-panel selection. */
	@Unique private ClonePreview symebex$candidatePreview;
	/**
	 * Preview position and height, computed in symebex$buildLists and read by render, so they
	 * follow the last init's layout.
	 */
	@Unique private int symebex$previewLeft;
	@Unique private int symebex$previewRight;
	@Unique private int symebex$previewY;
	@Unique private int symebex$previewHeight;

	protected MixinGuiNpcSpawnerLists(EntityNPCInterface npc) { super(npc); }

	@Override public ClonePreview symebex$clonePreview() { return symebex$preview; }

	/**
	 * Each incoming preview payload goes to both previews; the null checks cover payloads that
	 * arrive before the first init.
	 */
	@Override public void symebex$receivePreview(int tabIndex, String name, long requestId, byte[] bytes) {
		if (symebex$preview != null) symebex$preview.receive(tabIndex, name, requestId, bytes);
		if (symebex$candidatePreview != null) symebex$candidatePreview.receive(tabIndex, name, requestId, bytes);
	}

	/** Fit the page width to the screen width. */
	@Inject(method = "init", at = @At("HEAD"), require = 1)
	private void symebex$fitPage(CallbackInfo ci) { imageWidth = Math.min(620, width - 16); }

	/**
	 * Falls back to tab 1 for any value outside 1 to 9, including the initial 0 before a tab
	 * button is pressed.
	 */
	@Unique private int symebex$tab() { return symebex$tab >= 1 && symebex$tab <= 9 ? symebex$tab : 1; }

	/** Hides the stock slot buttons and adds tab buttons plus the candidate and assigned lists. */
	@Inject(method = "init", at = @At("TAIL"), require = 1, remap = false)
	private void symebex$buildLists(CallbackInfo ci) {
		GuiNpcSpawner self = (GuiNpcSpawner) (Object) this;
		// Previews are created once and cleared on each re-init, so an image from the previous tab
		// is not shown.
		if (symebex$preview == null) symebex$preview = new ClonePreview();
		else symebex$preview.clear();
		if (symebex$candidatePreview == null) symebex$candidatePreview = new ClonePreview(1);
		else symebex$candidatePreview.clear();
		// Stock title buttons 0 to 5 and delete buttons 20 to 25 are disabled as well as hidden,
		// so they cannot be clicked; labels 0 to 5 are removed.
		for (int i = 0; i < 6; i++) {
			GuiButtonNop title = self.getButton(i);
			if (title != null) {
				title.visible = false;
				title.active = false;
			}
			GuiButtonNop del = self.getButton(20 + i);
			if (del != null) {
				del.visible = false;
				del.active = false;
			}
			self.wrapper.labels.remove(i);
		}
		int tab = symebex$tab();
		// Nine equal tabs across the page: at width 620, (620 - 8) / 9 = 68, giving 66-pixel
		// buttons. Ids 30 to 38 are the range buttonEvent maps back to tabs 1 to 9.
		int tabWidth = (imageWidth - 8) / 9;
		for (int t = 1; t <= 9; t++) {
			self.addButton(new GuiButtonNop(self, 29 + t, self.guiLeft + 4 + (t - 1) * tabWidth,
					self.guiTop + 4, tabWidth - 2, 20,
					(t == tab ? "\u25b6 " : "") + t));
		}
		// At width 620, column = 288, the arrow buttons sit at guiLeft + 298, the right list at
		// guiLeft + 328, and each list is 220 wide with its preview beside it. Below 400
		// (compact), the lists take the full column and move down to +88, with shorter previews
		// centred above them.
		int column = (imageWidth - 44) / 2;
		int middle = self.guiLeft + column + 10;
		int rightX = middle + 30;
		boolean compact = imageWidth < 400;
		int listWidth = compact ? column : column - 68;
		int listY = self.guiTop + (compact ? 88 : 40);
		int listHeight = compact ? 53 : 101;
		symebex$previewLeft = self.guiLeft + 4 + (compact ? (column - 64) / 2 : listWidth + 4);
		symebex$previewRight = rightX + (compact ? (column - 64) / 2 : listWidth + 4);
		symebex$previewY = self.guiTop + 40;
		symebex$previewHeight = compact ? 44 : 101;
		self.addLabel(new GuiLabel(13, "symebex.spawner.candidates", self.guiLeft + 4, self.guiTop + 30));
		self.addLabel(new GuiLabel(14, "symebex.spawner.assigned", rightX, self.guiTop + 30));

		// Scroll ids 0 and 1 are how getScroll finds the candidate and assigned lists everywhere
		// else.
		GuiCustomScrollNop left = new GuiCustomScrollNop(self, 0);
		left.setSize(listWidth, listHeight);
		left.guiLeft = self.guiLeft + 4;
		left.guiTop = listY;
		self.addScroll(left);

		GuiCustomScrollNop right = new GuiCustomScrollNop(self, 1);
		right.setSize(listWidth, listHeight);
		right.guiLeft = rightX;
		right.guiTop = listY;
		self.addScroll(right);

		self.addButton(new GuiButtonNop(self, 40, middle, self.guiTop + 46, 24, 20, ">"));
		self.addButton(new GuiButtonNop(self, 41, middle, self.guiTop + 70, 24, 20, "<"));
		self.addButton(new GuiButtonNop(self, 42, middle, self.guiTop + 94, 24, 20, "\u2191"));
		self.addButton(new GuiButtonNop(self, 43, middle, self.guiTop + 118, 24, 20, "\u2193"));
		// In compact mode, stock label and button 11 are moved to fit the narrow page.
		if (compact) {
			self.getLabel(11).setX(self.guiLeft + 160);
			self.getLabel(11).setMessage(Component.translatable("symebex.spawner.recall"));
			self.getButton(11).setX(self.guiLeft + imageWidth - 44);
		}
		// The right list is built locally at once; the left list stays empty until the server
		// answers the request below.
		symebex$refreshRight(self, null);
		Packets.sendServer(new SPacketCloneList(tab));
	}

	@Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true)
	private void symebex$buttonEvent(GuiButtonNop button, CallbackInfo ci) {
		GuiNpcSpawner self = (GuiNpcSpawner) (Object) this;
		int id = button.id;
		// Picking a tab re-runs init, which rebuilds every widget and requests that tab's clone
		// list. Cancelling keeps the stock handler away from these ids.
		if (id >= 30 && id <= 38) {
			symebex$tab = id - 29;
			self.init();
			ci.cancel();
			return;
		}
		if (id == 40) { // add selected candidate
			GuiCustomScrollNop left = self.getScroll(0);
			String name = left == null ? null : left.getSelected();
			if (name != null) {
				// The new slot goes one past the highest key, so it is appended at the end: keys
				// {1, 3} give 4, and an empty map gives 1. Gaps left by removals are not reused.
				int slot = job.data.isEmpty() ? 1 : Collections.max(job.data.keySet()) + 1;
				int tab = symebex$tab();
				job.setJobCompound(slot, tab, name);
				// The local job gets the same tab, name and slot as the packet, so the right list
				// shows the entry without waiting for the server.
				Packets.sendServer(new SPacketNpcJobSpawnerSet(tab, name, slot));
				GuiCustomScrollNop right = self.getScroll(1);
				symebex$refreshRight(self, right == null ? null : right.getSelected());
			}
			ci.cancel();
			return;
		}
		if (id == 41) { // remove selected entry
			GuiCustomScrollNop right = self.getScroll(1);
			String selected = right == null ? null : right.getSelected();
			if (selected != null) {
				int key = symebex$entryKey(selected);
				if (key > 0) {
					job.remove(key);
					symebex$refreshRight(self, null);
				}
			}
			ci.cancel();
			return;
		}
		// Moving swaps the values stored under neighbouring keys in sorted order; the keys stay
		// put. With keys [1, 2, 4] and 4 selected, up swaps the values of 2 and 4. The selection
		// then follows the moved value to its new key's string. At either end the target is out of
		// range and nothing happens.
		if (id == 42 || id == 43) { // move selected entry
			GuiCustomScrollNop right = self.getScroll(1);
			String selected = right == null ? null : right.getSelected();
			if (selected != null) {
				int from = symebex$entryKey(selected);
				TreeMap<Integer, CloneSpawnData> sorted = new TreeMap<>(job.data);
				List<Integer> keys = new ArrayList<>(sorted.keySet());
				int index = keys.indexOf(from);
				int target = id == 42 ? index - 1 : index + 1;
				if (index >= 0 && target >= 0 && target < keys.size()) {
					int fromKey = keys.get(index);
					int toKey = keys.get(target);
					CloneSpawnData moved = job.data.get(fromKey);
					job.data.put(fromKey, job.data.get(toKey));
					job.data.put(toKey, moved);
					symebex$refreshRight(self, toKey + ": " + moved.tab + ": " + moved.name);
				}
			}
			ci.cancel();
		}
	}

	/** Fills the candidate list with the saved clones of the current tab. */
	@Override public void setGuiData(CompoundTag compound) {
		// Replies tagged with another tab are ignored, since a reply to an earlier request can
		// arrive after the tab has changed.
		if (compound == null || !compound.contains("List", Tag.TAG_LIST)
				|| compound.getInt("SymeBexCloneListTab") != symebex$tab()) return;
		GuiNpcSpawner self = (GuiNpcSpawner) (Object) this;
		GuiCustomScrollNop left = self.getScroll(0);
		if (left == null) return;
		ListTag listTag = compound.getList("List", Tag.TAG_STRING);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < listTag.size(); i++) names.add(listTag.getString(i));
		// The selection is cleared before the names are replaced, so a stale index does not point
		// into the new list.
		left.setSelectedIndex(-1);
		left.setList(names);
	}

	@Unique
	private void symebex$refreshRight(GuiNpcSpawner self, String keepSelected) {
		GuiCustomScrollNop right = self.getScroll(1);
		if (right == null) return;
		List<String> items = new ArrayList<>();
		// A TreeMap copy gives ascending key order, and setUnsortedList keeps that order for
		// display.
		for (Map.Entry<Integer, CloneSpawnData> entry : new TreeMap<Integer, CloneSpawnData>(job.data).entrySet()) {
			CloneSpawnData sd = entry.getValue();
			items.add(entry.getKey() + ": " + sd.tab + ": " + sd.name);
		}
		// Reset the list before filling it in key order.
		right.setSelectedIndex(-1);
		right.setUnsortedList(new ArrayList<String>());
		right.setUnsortedList(items);
		if (keepSelected != null) right.setSelected(keepSelected);
	}

	@Unique
	private int symebex$entryKey(String entry) {
		// Reads the digits before the first colon: "12: 3: Bob" gives 12. No colon, a leading
		// colon or a non-number gives -1, which matches no slot.
		int colon = entry.indexOf(':');
		if (colon <= 0) return -1;
		try { return Integer.parseInt(entry.substring(0, colon).trim()); } catch (NumberFormatException e) { return -1; }
	}

	@Override public void render(GuiGraphics g, int mx, int my, float partial) {
		// Draws a 214-pixel grey panel, then turns off the parent's default background for
		// super.render so it is not painted again over the panel, and restores the flag
		// afterwards.
		boolean background = drawDefaultBackground;
		if (background) renderBackground(g, mx, my, partial);
		g.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + 214, 0xFFC6C6C6);
		drawDefaultBackground = false;
		super.render(g, mx, my, partial);
		drawDefaultBackground = background;
		if (!hasSubGui()) g.fill(guiLeft + 2, guiTop + 214, guiLeft + imageWidth - 2, guiTop + 217, 0xFF555555);
		// A null preview means init has not yet run.
		if (symebex$preview == null) return;
		if (hasSubGui()) { symebex$clearPreviews(); return; }
		GuiCustomScrollNop left = getScroll(0);
		// The candidate preview uses the current tab. The assigned preview uses the entry's own
		// tab, or tab 1 with no name when nothing is selected.
		symebex$candidatePreview.select(2, symebex$tab(), left == null ? null : left.getSelected());
		symebex$candidatePreview.render(this, g, symebex$previewLeft, symebex$previewY, 64, symebex$previewHeight);
		GuiCustomScrollNop right = getScroll(1);
		String selected = right == null ? null : right.getSelected();
		CloneSpawnData data = selected == null ? null : job.data.get(symebex$entryKey(selected));
		symebex$preview.select(2, data == null ? 1 : data.tab, data == null ? null : data.name);
		symebex$preview.render(this, g, symebex$previewRight, symebex$previewY, 64, symebex$previewHeight);
		// While the mouse is over a list body (below its top 22 pixels) and that list has a
		// selection, the full selected text is drawn as a tooltip. It is wrapped to imageWidth -
		// 24, clamped inside the panel, and raised to z 400 so it draws above the previews.
		for (GuiCustomScrollNop list : new GuiCustomScrollNop[] { left, right }) {
			if (list == null || list.getSelected() == null || mx < list.guiLeft
					|| mx >= list.guiLeft + list.getWidth() || my < list.guiTop + 22
					|| my >= list.guiTop + list.getHeight()) continue;
			List<FormattedCharSequence> lines = font.split(Component.literal(list.getSelected()), imageWidth - 24);
			int textWidth = 0;
			for (FormattedCharSequence line : lines) textWidth = Math.max(textWidth, font.width(line));
			int boxHeight = lines.size() * font.lineHeight + 8;
			// The box starts 8 right of the mouse but is pulled left so its right edge stays 4
			// inside the page, and never left of guiLeft + 4.
			int boxX = Math.max(guiLeft + 4, Math.min(mx + 8, guiLeft + imageWidth - 12 - textWidth));
			int boxY = Math.max(guiTop + 16, Math.min(my + 12, guiTop + 214 - boxHeight - 4));
			g.pose().pushPose();
			g.pose().translate(0.0f, 0.0f, 400.0f);
			g.fill(boxX, boxY, boxX + textWidth + 8, boxY + boxHeight, 0xFF202020);
			for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), boxX + 4, boxY + 4 + i * font.lineHeight, 0xFFFFFFFF, false);
			g.pose().popPose();
		}
	}

	@Inject(method = "save", at = @At("HEAD"), require = 1)
	private void symebex$closePreview(CallbackInfo ci) { symebex$clearPreviews(); }

	@Unique
	private void symebex$clearPreviews() {
		if (symebex$preview != null) symebex$preview.clear();
		if (symebex$candidatePreview != null) symebex$candidatePreview.clear();
	}

	/**
	 * Previews are cleared before the parent's own removal handling.
	 */
	@Override public void removed() { symebex$clearPreviews(); super.removed(); }
}
