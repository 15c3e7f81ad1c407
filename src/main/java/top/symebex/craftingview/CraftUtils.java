/*
 * Decides whether an item stack a player holds counts as a recipe's required stack, with three
 * levels of strictness. Both stacks must always be the same item. After that, either the display
 * names must match, or the names plus a configured list of tag fields must match, or the damage
 * and the full tag must match. The field lists are parsed from CustomNpcs.FuzzyMatchRules each
 * time they are needed.
 */
package top.symebex.craftingview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.CustomNpcs;

public class CraftUtils {

    /**
     * Checks whether the player's stack satisfies the required stack.
     */
    public static boolean matches(ItemStack playerStack, ItemStack required, boolean ignoreDamage, boolean ignoreNBT) {

        /* Item mismatch = fail instantly */
        if (playerStack.m_41720_() != required.m_41720_()) {
            return false;
        }

        /* Strict NBT mode */
        if (!ignoreNBT) {

            /* --- fuzzy fields bypass --- */
            if (ignoreDamage) {
                // Rules are parsed again on every call and looked up by the required item's
                // registry id string.
                Map<String, List<String>> fuzzyRules = getFuzzyRules();
                String id =
                        BuiltInRegistries.f_257033_.m_7981_(required.m_41720_()).toString();
                List<String> fields = fuzzyRules.get(id);

                // In this mode the display names must match before any tag field is compared.
                if (!sameName(playerStack, required)) {
                    return false;
                }

                
                // With no rule for this item, a name match alone passes. With a rule, every listed
                // field must hold equal strings in both tags, and a missing tag on either stack
                // fails.
                if (fields != null) {
                    for (String field : fields) {
                        if (!field.isEmpty()) {
                            if (playerStack.m_41783_() == null || required.m_41783_() == null ||
                                    !playerStack.m_41783_().m_128461_(field).equals(required.m_41783_().m_128461_(field))) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }

            /* Damage/Metadata must match */
            if (playerStack.m_41773_() != required.m_41773_()) {
                return false;
            }

            /* NBT must be identical when required checks it */
            if (required.m_41782_()) {
                if (!playerStack.m_41782_()) return false;
                if (!playerStack.m_41783_().equals(required.m_41783_())) return false;
            }
        } else {
            /* Fuzzy NBT mode → name check only */
            return sameName(playerStack, required);
        }

        return true;
    }
    private static boolean sameName(ItemStack a, ItemStack b) {
        Component nameA = a.m_41786_();
        Component nameB = b.m_41786_();

        // Compares plain text from getString(), so names that differ only in styling count as
        // equal.
        return nameA.getString().equals(nameB.getString());
    }
    /**
     * Expects entries of the form "id|field,field", separated by ';'. For example
     * "minecraft:paper|title, author;minecraft:stick" maps paper to [title, author] and stick to
     * an empty list. A null or blank source gives an empty map.
     */
    private static Map<String, List<String>> getFuzzyRules() {
        String raw = CustomNpcs.FuzzyMatchRules;
        Map<String, List<String>> map = new HashMap<>();
        if (raw == null || raw.isBlank()) return map;

        for (String entry : raw.split(";")) {
            if (entry.isBlank()) continue;
            // The limit of 2 keeps any later '|' inside the field part.
            String[] parts = entry.split("\\|", 2);
            if (parts.length == 0 || parts[0].isBlank()) continue;

            List<String> fields = new ArrayList<>();
            if (parts.length == 2 && !parts[1].isBlank()) {
                for (String f : parts[1].split(",")) {
                    String t = f.trim();
                    if (!t.isEmpty()) fields.add(t);
                }
            }

            // A later entry with the same id replaces an earlier one.
            map.put(parts[0].trim(), fields);
        }

        return map;
    }

}
