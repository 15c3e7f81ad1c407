package bin.cnpcplus.melee;

import java.util.List;

/** The melee buffs a DataMelee holds (added by MixinDataMeleeBuffs). */
public interface MeleeBuffsAccess {
    List<MeleeBuff> symebex$getMeleeBuffs();
}
