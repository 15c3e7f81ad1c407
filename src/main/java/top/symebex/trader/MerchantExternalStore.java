/*
 * Keeps a trader role's product pages in files under a per-id directory of the level save, rather
 * than inside the NPC's NBT. prepareLoad runs as the role loads: it reads the manifest, clones
 * another entity's files if they carry a foreign owner, or migrates legacy page keys out of the
 * compound, and it attaches verified pages back onto the compound. saveNpc writes the pages, reads
 * them back to compare, and only then strips the page keys from the compound. ACTIVE caches the
 * state per role for the page accessors, and UNREADABLE stops saves from overwriting files that
 * failed to load. The synchronized methods serialise access to both maps.
 */
package top.symebex.trader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import bin.cnpcplus.trader.TraderPager;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTrader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MerchantExternalStore {
	public static final String ID_KEY = "SymeBexTraderId";
	public static final String STATE_KEY = "SymeBexTraderMigration";

	/**
	 * Migration steps are stored both in the manifest and in the compound; prepareLoad trusts
	 * files only at VERIFIED or later.
	 */
	private static final int COPYING = 1;
	private static final int VERIFIED = 2;
	private static final int EXTERNAL_ACTIVE = 3;
	private static final int CLEANUP_PENDING = 4;
	private static final int CLEANED = 5;
	private static final Logger LOGGER = LoggerFactory.getLogger("symebex");
	/**
	 * Weak keys let a role's entry drop once nothing else holds the role.
	 */
	private static final Map<RoleTrader, State> ACTIVE = new WeakHashMap<>();
	/** Roles whose stored files could not be read at load, with the id of those files. */
	private static final Map<RoleTrader, UUID> UNREADABLE = new WeakHashMap<>();
	/**
	 * Per-thread flag; endMarketIO removes the value, so the thread reads false again.
	 */
	private static final ThreadLocal<Boolean> MARKET_IO = ThreadLocal.withInitial(() -> false);

	private MerchantExternalStore() { }

	public static void beginMarketIO() { MARKET_IO.set(true); }
	public static void endMarketIO() { MARKET_IO.remove(); }
	public static boolean isMarketIO() { return MARKET_IO.get(); }

	/**
	 * pageData index i matches file page_i.dat, and titles holds at least pages entries once
	 * readTitles has filled it.
	 */
	private static final class State {
		UUID id, owner;
		int pages, migration;
		List<String> titles = new ArrayList<>();
		List<CompoundTag> pageData = new ArrayList<>();
	}

	public static synchronized void prepareLoad(RoleTrader role, CompoundTag compound) {
		// Does nothing when the role, NPC or level is missing, or when the level is client-side.
		if (role == null || role.npc == null || role.npc.level() == null || role.npc.level().isClientSide) return;
		UUID owner = role.npc.getUUID();
		UUID id = parseId(compound.getString(ID_KEY));
		// With no valid stored id, the NPC's own UUID names the directory.
		if (id == null) id = owner;
		UNREADABLE.remove(role);

		var state = readManifest(id);
		boolean legacy = hasLegacy(compound);
		try {
			// The manifest belongs to a different entity, such as a copied NPC carrying the same
			// id, so its pages are copied to a new random id for this owner.
			if (state != null && !owner.equals(state.owner)) {
				UUID clone = UUID.randomUUID();
				copyState(state, clone, owner);
				id = clone;
				state = readManifest(id);
			}
			if (state != null && state.migration >= VERIFIED && verifyPages(state)) {
				ACTIVE.put(role, state);
				attachPages(compound, state);
				compound.putString(ID_KEY, state.id.toString());
				compound.putInt(STATE_KEY, state.migration);
				return;
			}
			// A directory with no readable manifest is flagged unreadable; the exception reaches
			// the catch, so the compound stays as it was.
			if (!legacy) {
				if (root(id).isDirectory()) {
					UNREADABLE.put(role, id);
					throw new IOException("stored merchant data unreadable for " + id);
				}
				// A trader with no legacy keys and no files starts with one empty page and an
				// empty title.
				var empty = new State();
				empty.id = id; empty.owner = owner; empty.pages = 1; empty.migration = CLEANED;
				empty.titles.add(""); empty.pageData.add(emptyPage());
				writeManifest(empty); writePages(empty); ACTIVE.put(role, empty);
				compound.putString(ID_KEY, id.toString()); compound.putInt(STATE_KEY, CLEANED);
				return;
			}

			// Legacy migration: the compound is marked COPYING before any write, and becomes
			// VERIFIED only after reading the files back matches memory.
			var migrated = new State();
			migrated.id = id; migrated.owner = owner;
			migrated.pageData = extractPages(compound);
			migrated.pages = migrated.pageData.size();
			migrated.titles = readTitles(compound, migrated.pages);
			migrated.migration = COPYING;
			ACTIVE.put(role, migrated);
			compound.putString(ID_KEY, id.toString());
			compound.putInt(STATE_KEY, COPYING);
			writeManifest(migrated); writePages(migrated);
			if (!verifyPages(migrated)) throw new IOException("legacy merchant page verification failed");
			migrated.migration = VERIFIED;
			writeManifest(migrated);
			attachPages(compound, migrated);
			compound.putInt(STATE_KEY, VERIFIED);
		} catch (Exception e) {
			ACTIVE.remove(role);
			LOGGER.error("[merchant] migration failed; old product NBT remains for {}", owner, e);
			// 失败不写入空商品，保留原 CNPC 商品数据。
		}
	}

	/**
	 * Writes the compound's pages out, verifies them, and then removes the inline page keys in
	 * that order; any failure before removeLegacyPages leaves the compound's products intact.
	 */
	public static synchronized void saveNpc(EntityNPCInterface npc, CompoundTag compound) {
		if (npc == null || !(npc.role instanceof RoleTrader role) || compound == null) return;
		UUID owner = npc.getUUID();
		UUID id = parseId(compound.getString(ID_KEY));
		if (id == null) id = owner;
		var state = ACTIVE.get(role);
		// Files that could not be read at load are not written over: the compound keeps pointing at
		// them, so the next load reads them again.
		UUID unreadable = UNREADABLE.get(role);
		// The compound is pointed back at the unreadable id and stripped, so the next load reads
		// those files again.
		if (unreadable != null) {
			compound.putString(ID_KEY, unreadable.toString()); compound.putInt(STATE_KEY, CLEANED);
			removeLegacyPages(compound); compound.remove("TraderCurrency"); compound.remove("TraderSold");
			return;
		}
		try {
			// The cached state is reused only when both owner and id match. Otherwise the manifest
			// is tried, then a fresh state. Another entity's manifest is never written over: this
			// role's cached id, else a random one, is used instead.
			if (state == null || !owner.equals(state.owner) || !id.equals(state.id)) {
				var cached = state;
				state = readManifest(id);
				if (state == null || !owner.equals(state.owner)) {
					// With no manifest the parsed id is reused. If the manifest has a foreign
					// owner, this role's cached id is used when the cache is its own, else a
					// random UUID.
					UUID fresh = state == null ? id : cached != null && owner.equals(cached.owner) ? cached.id : UUID.randomUUID();
					state = new State(); state.id = fresh; state.owner = owner;
				}
			}
			state.pageData = extractPages(compound);
			state.pages = state.pageData.size();
			state.titles = readTitles(compound, state.pages);
			// The manifest is written at COPYING before the page files, so an interrupted save is
			// never read as verified.
			state.migration = COPYING;
			ACTIVE.put(role, state);
			writeManifest(state); writePages(state);
			if (!verifyPages(state)) throw new IOException("merchant save verification failed");
			state.migration = EXTERNAL_ACTIVE;
			writeManifest(state);
			compound.putString(ID_KEY, state.id.toString());
			compound.putInt(STATE_KEY, CLEANUP_PENDING);
			removeLegacyPages(compound);
			compound.remove("TraderCurrency");
			compound.remove("TraderSold");
			state.migration = CLEANED;
			compound.putInt(STATE_KEY, CLEANED);
			writeManifest(state);
		} catch (Exception e) {
			LOGGER.error("[merchant] save failed; product keys retained for {}", owner, e);
			// 避免在校验失败时删除旧商品或覆盖为空商店。
		}
	}

	public static synchronized boolean isExternal(RoleTrader role) { return ACTIVE.containsKey(role); }

	/**
	 * Turns an external reference back into inline page NBT, for a clone taken elsewhere; a
	 * compound without an id is already portable and returns true untouched.
	 */
	public static synchronized boolean makePortable(CompoundTag compound) {
		if (!compound.contains(ID_KEY)) return true;
		UUID id = parseId(compound.getString(ID_KEY));
		var state = id == null ? null : readManifest(id);
		try {
			if (state == null || !verifyPages(state)) throw new IOException("missing merchant clone data");
			attachPages(compound, state);
			// Returns false, logging the id, when the manifest is missing or unverifiable, leaving
			// the compound unchanged.
			compound.remove(ID_KEY); compound.remove(STATE_KEY); return true;
		} catch (IOException e) { LOGGER.error("[merchant] cannot export portable clone {}", id, e); return false; }
	}

	public static synchronized void initializePages(RoleTrader role) {
		var state = ACTIVE.get(role);
		if (state == null || state.pageData.isEmpty()) return;
		TraderPager.initializeExternal(role, state.pageData, state.titles);
	}

	public static synchronized List<CompoundTag> loadPages(RoleTrader role) {
		var state = ACTIVE.get(role);
		if (state == null) return List.of();
		var out = new ArrayList<CompoundTag>();
		// Deep copies keep callers from changing the cached pages.
		state.pageData.forEach(tag -> out.add(tag.copy()));
		return out;
	}

	public static synchronized List<String> loadTitles(RoleTrader role) {
		var state = ACTIVE.get(role);
		// An unknown role gets one empty title, matching a single-page shop.
		return state == null ? List.of("") : new ArrayList<>(state.titles);
	}

	public static synchronized net.minecraft.nbt.CompoundTag toMarketPages(RoleTrader role) {
		return TraderPager.toNBT(role);
	}

	/**
	 * Rebuilds role NBT from the cached pages and feeds it to the role's own reader; returns false
	 * with no cache, no pages or a read error.
	 */
	public static synchronized boolean applyNpcFallback(RoleTrader role) {
		var state = ACTIVE.get(role);
		if (state == null || state.pageData.isEmpty()) return false;
		try {
			var fallback = new CompoundTag();
			attachPages(fallback, state);
			role.readNBT(fallback);
			return true;
		} catch (Exception e) {
			LOGGER.error("[merchant] fallback load failed for {}", state.owner, e);
			return false;
		}
	}

	/**
	 * Re-reads each page file and compares it with memory; a missing file throws rather than
	 * returning false.
	 */
	private static boolean verifyPages(State state) throws IOException {
		for (int i = 0; i < state.pages; i++) if (!readPage(state.id, i).equals(state.pageData.get(i))) return false;
		return true;
	}

	/**
	 * Unless FullPages is set, the first page comes from TraderCurrency/TraderSold, then each
	 * TraderPages entry follows, read from Tc/Ts or else Currency/Sold. For example, FullPages
	 * false with two stored entries gives three pages.
	 */
	public static List<CompoundTag> extractPages(CompoundTag compound) {
		var pages = new ArrayList<CompoundTag>();
		var page = new CompoundTag();
		page.put("Currency", compound.getCompound("TraderCurrency").copy());
		page.put("Sold", compound.getCompound("TraderSold").copy());
		var stored = compound.getList("TraderPages", 10);
		if (!compound.getBoolean("FullPages")) pages.add(page);
		for (Tag tag : stored) {
			var source = (CompoundTag) tag;
			var converted = new CompoundTag();
			converted.put("Currency", source.contains("Tc") ? source.getCompound("Tc").copy() : source.getCompound("Currency").copy());
			converted.put("Sold", source.contains("Ts") ? source.getCompound("Ts").copy() : source.getCompound("Sold").copy());
			pages.add(converted);
		}
		// Only reachable with FullPages true and no stored entries; the shop then keeps one page.
		if (pages.isEmpty()) pages.add(page);
		return pages;
	}

	public static List<String> readTitles(CompoundTag compound, int pages) {
		var titles = new ArrayList<String>();
		// Titles are padded with empty strings up to pages but never cut, so extra titles are
		// kept.
		for (Tag tag : compound.getList("PageTitles", 8)) titles.add(tag.getAsString());
		while (titles.size() < pages) titles.add("");
		return titles;
	}

	private static void attachPages(CompoundTag compound, State state) throws IOException {
		// An empty page list leaves the compound untouched.
		if (state.pageData.isEmpty()) return;
		var first = state.pageData.get(0);
		compound.put("TraderCurrency", first.getCompound("Currency").copy());
		compound.put("TraderSold", first.getCompound("Sold").copy());
		putPageList(compound, state.pageData, state.titles);
	}

	/**
	 * Every page ({Currency, Sold}) as Tc/Ts under TraderPages, FullPages, and the titles; the role
	 * NBT that TraderPager writes carries its pages the same way.
	 */
	public static void putPageList(CompoundTag compound, List<CompoundTag> pageData, List<String> pageTitles) {
		// Always sets FullPages, so extractPages will not prepend TraderCurrency/TraderSold as an
		// extra page.
		var pages = new ListTag();
		for (var source : pageData) {
			var page = new CompoundTag();
			page.put("Tc", source.getCompound("Currency").copy());
			page.put("Ts", source.getCompound("Sold").copy());
			pages.add(page);
		}
		compound.put("TraderPages", pages);
		compound.putBoolean("FullPages", true);
		var titles = new ListTag();
		for (var title : pageTitles) titles.add(StringTag.valueOf(title));
		compound.put("PageTitles", titles);
	}

	private static void removeLegacyPages(CompoundTag compound) {
		compound.remove("TraderPages"); compound.remove("PageTitles"); compound.remove("FullPages");
	}

	private static boolean hasLegacy(CompoundTag compound) {
		// Any one of the three keys counts as legacy product data.
		return compound.contains("TraderCurrency") || compound.contains("TraderSold") || compound.contains("TraderPages");
	}

	private static CompoundTag emptyPage() {
		var page = new CompoundTag(); page.put("Currency", new CompoundTag()); page.put("Sold", new CompoundTag()); return page;
	}

	private static UUID parseId(String value) {
		// Null, empty and malformed values all become null, so callers fall back to the owner
		// UUID.
		if (value == null || value.isEmpty()) return null;
		try { return UUID.fromString(value); } catch (IllegalArgumentException e) { return null; }
	}

	private static File root(UUID id) {
		// The path sits under the CustomNPCs level save directory, one folder per id.
		return new File(new File(CustomNpcs.getLevelSaveDirectory(), "data/symebex/merchants"), id.toString());
	}
	private static File manifest(UUID id) { return new File(root(id), "manifest.dat"); }
	private static File pageFile(UUID id, int page) { return new File(root(id), "page_" + page + ".dat"); }

	/**
	 * Returns null on any failure, including a missing page file, a bad owner string or corrupt
	 * gzip; the error is logged.
	 */
	private static State readManifest(UUID id) {
		var file = manifest(id);
		if (!file.isFile()) return null;
		try (FileInputStream in = new FileInputStream(file)) {
			var tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
			var state = new State();
			state.id = id;
			state.owner = UUID.fromString(tag.getString("Owner"));
			// A missing or zero Pages value still reads one page.
			state.pages = Math.max(1, tag.getInt("Pages"));
			state.migration = tag.getInt("MigrationState");
			state.titles = readTitles(tag, state.pages);
			for (int i = 0; i < state.pages; i++) state.pageData.add(readPage(id, i));
			return state;
		} catch (Exception e) {
			LOGGER.error("[merchant] manifest read failed for {}", id, e); return null;
		}
	}

	private static void writeManifest(State state) throws IOException {
		var tag = new CompoundTag();
		tag.putString("Owner", state.owner.toString());
		tag.putInt("Pages", state.pages);
		tag.putInt("MigrationState", state.migration);
		var titles = new ListTag(); state.titles.forEach(t -> titles.add(StringTag.valueOf(t))); tag.put("PageTitles", titles);
		writeCompressed(manifest(state.id), tag);
	}

	private static void writePages(State state) throws IOException {
		for (int i = 0; i < state.pages; i++) writeCompressed(pageFile(state.id, i), state.pageData.get(i));
	}

	private static CompoundTag readPage(UUID id, int page) throws IOException {
		var file = pageFile(id, page);
		if (!file.isFile()) throw new IOException("missing merchant page " + file);
		try (FileInputStream in = new FileInputStream(file)) { return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()); }
	}

	/**
	 * Copies pages in memory to a new id and verifies them the same way as a migration; the copy
	 * ends at VERIFIED.
	 */
	private static void copyState(State from, UUID to, UUID owner) throws IOException {
		var copy = new State();
		copy.id = to; copy.owner = owner; copy.pages = from.pages; copy.titles = new ArrayList<>(from.titles);
		for (var page : from.pageData) copy.pageData.add(page.copy());
		copy.migration = COPYING;
		writeManifest(copy); writePages(copy);
		if (!verifyPages(copy)) throw new IOException("clone product verification failed");
		copy.migration = VERIFIED; writeManifest(copy);
	}

	/** Gzip NBT to file, through a temporary file moved into place; NpcDataExternalStore and RecipeDiskWrites write with it too. */
	public static void writeCompressed(File file, CompoundTag tag) throws IOException {
		var dir = file.getParentFile();
		// The second isDirectory check covers another writer creating the folder between the check
		// and mkdirs.
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create " + dir);
		var temp = new File(dir, file.getName() + ".tmp");
		try (FileOutputStream out = new FileOutputStream(temp)) { NbtIo.writeCompressed(tag, out); }
		// Writes go to a .tmp file first, so a crash leaves the old file whole. If the atomic move
		// throws, a plain replacing move is used instead.
		try { Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
		catch (IOException unsupported) { Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING); }
	}
}
