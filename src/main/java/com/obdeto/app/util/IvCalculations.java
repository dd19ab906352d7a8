/*
 * Turns species base stats, a level and IVs into CP and HP. The min and max helpers evaluate
 * all-zero and all-15 IVs, and calcIvPatterns searches the IV combinations that reproduce a
 * measured CP and HP exactly.
 */
package com.obdeto.app.util;

import com.obdeto.app.model.IvPattern;
import com.obdeto.app.model.PokemonStats;

import java.util.ArrayList;
import java.util.List;

/**
 * CP・HPの範囲とIVの組み合わせを求める
 */
public class IvCalculations {

    // レベル1〜40 (整数レベル) のCP補正値
    private static final double[] CP_MULTIPLIERS = {
            0.094, 0.16639787, 0.21573247, 0.25572005, 0.29024988,
            0.3210876, 0.34921268, 0.3752356, 0.39956728, 0.4225,
            0.44310755, 0.4627984, 0.48168495, 0.49985844, 0.51739395,
            0.5343543, 0.5507927, 0.5667545, 0.5822789, 0.5974,
            0.6121573, 0.6265671, 0.64065295, 0.65443563, 0.667934,
            0.6811649, 0.69414365, 0.7068842, 0.7193991, 0.7317,
            0.7377695, 0.74378943, 0.74976104, 0.7556855, 0.76156384,
            0.76739717, 0.7731865, 0.77893275, 0.784637, 0.7903
    };

    private static final int MAX_IV = 15;

    /**
     * レベルのCP補正値 (半レベルは前後の整数レベルの二乗平均、範囲外は1〜40に収める)
     */
    static double cpMultiplier(float level) {
        // Out-of-range levels are clamped, so 0.5 reads as level 1 and 45 reads as level 40.
        level = Math.max(1.0f, Math.min(40.0f, level));
        // Truncation gives the whole level, which is the array index plus one.
        int whole = (int) level;
        double m = CP_MULTIPLIERS[whole - 1];
        // Any fraction counts as a half level. At 40.0 the branch is skipped, so index 40 is never
        // read. Level 20.5 gives sqrt((0.5974² + 0.6121573²) / 2) ≈ 0.6048.
        if (level > whole) {
            double next = CP_MULTIPLIERS[whole];
            m = Math.sqrt((m * m + next * next) / 2.0);
        }
        return m;
    }

    private static int calcCp(PokemonStats ps, double m, int attack, int defense, int stamina) {
        double cp = (ps.getBaseAttack() + attack)
                * Math.sqrt(ps.getBaseDefense() + defense)
                * Math.sqrt(ps.getBaseStamina() + stamina)
                * m * m / 10.0;
        // The result is floored, then raised to at least 10. Bulbasaur (126/126/90) at level 20
        // with zero IVs gives 478.86, so 478.
        return Math.max(10, (int) Math.floor(cp));
    }

    private static int calcHp(PokemonStats ps, double m, int stamina) {
        // HP has the same floor of 10. Bulbasaur at level 20 gives floor(90 × 0.5974) = 53 with
        // stamina 0 and floor(105 × 0.5974) = 62 with stamina 15.
        return Math.max(10, (int) Math.floor((ps.getBaseStamina() + stamina) * m));
    }

    public static int calcMinCp(PokemonStats ps, float level) {
        return calcCp(ps, cpMultiplier(level), 0, 0, 0);
    }

    public static int calcMaxCp(PokemonStats ps, float level) {
        return calcCp(ps, cpMultiplier(level), MAX_IV, MAX_IV, MAX_IV);
    }

    public static int calcMinHp(PokemonStats ps, float level) {
        return calcHp(ps, cpMultiplier(level), 0);
    }

    public static int calcMaxHp(PokemonStats ps, float level) {
        return calcHp(ps, cpMultiplier(level), MAX_IV);
    }

    /**
     * そのレベルでCPとHPがちょうど一致するIVの組み合わせをすべて求める
     */
    public static List<IvPattern> calcIvPatterns(PokemonStats ps, float level, int cp, int hp) {
        double m = cpMultiplier(level);
        List<IvPattern> patterns = new ArrayList<>();
        // HP depends only on stamina, so each stamina is filtered first, and only the matching
        // ones get the 16 × 16 attack/defense scan. Results come out ordered by stamina, then
        // attack, then defense. When HP sits at the floor of 10, several staminas can pass.
        for (int stamina = 0; stamina <= MAX_IV; stamina++) {
            if (calcHp(ps, m, stamina) != hp) {
                continue;
            }
            for (int attack = 0; attack <= MAX_IV; attack++) {
                for (int defense = 0; defense <= MAX_IV; defense++) {
                    if (calcCp(ps, m, attack, defense, stamina) == cp) {
                        patterns.add(new IvPattern(attack, defense, stamina));
                    }
                }
            }
        }
        return patterns;
    }
}
