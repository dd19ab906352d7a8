/*
 * Checks IvCalculations and ArcAngleCalculator against values that can be worked out by hand for
 * Bulbasaur (126/126/90).
 */
package com.obdeto.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdeto.app.model.IvPattern;
import com.obdeto.app.model.PokemonStats;

import org.junit.Test;

import java.util.List;

public class IvCalculationsTest {

    private static final PokemonStats BULBASAUR = new PokemonStats("Bulbasaur", 126, 126, 90);

    @Test
    public void rangesAtWholeAndHalfLevels() {
        // With the level 20 multiplier 0.5974, zero IVs give 126 × √126 × √90 × 0.5974² / 10 ≈
        // 478.9 CP, and top HP is (90 + 15) × 0.5974 ≈ 62.7.
        assertEquals(478, IvCalculations.calcMinCp(BULBASAUR, 20.0f));
        assertEquals(612, IvCalculations.calcMaxCp(BULBASAUR, 20.0f));
        assertEquals(53, IvCalculations.calcMinHp(BULBASAUR, 20.0f));
        assertEquals(62, IvCalculations.calcMaxHp(BULBASAUR, 20.0f));
        // Level 20.5 uses the mean-square multiplier ≈ 0.6048, which raises min CP to 490 and max
        // HP to 63.
        assertEquals(490, IvCalculations.calcMinCp(BULBASAUR, 20.5f));
        assertEquals(63, IvCalculations.calcMaxHp(BULBASAUR, 20.5f));
    }

    @Test
    public void cpAndHpNeverFallBelowTen() {
        // The level 1 multiplier is 0.094: min CP floors to 11, while HP values of 8.46 and 9.87
        // both rise to 10.
        assertEquals(11, IvCalculations.calcMinCp(BULBASAUR, 1.0f));
        assertEquals(10, IvCalculations.calcMinHp(BULBASAUR, 1.0f));
        assertEquals(10, IvCalculations.calcMaxHp(BULBASAUR, 1.0f));
    }

    @Test
    public void patternsAreExactlyThoseGivingCpAndHp() {
        // ATK 10 / DEF 12 / STA 7 at level 20 gives CP 561 and HP 57; five other patterns do too.
        List<IvPattern> patterns = IvCalculations.calcIvPatterns(BULBASAUR, 20.0f, 561, 57);
        assertEquals(6, patterns.size());
        boolean found = false;
        for (IvPattern p : patterns) {
            assertEquals(7, p.getStamina());
            assertEquals(p.getAttack() + p.getDefense() + 7, p.getTotal());
            found |= p.getAttack() == 10 && p.getDefense() == 12;
        }
        assertTrue(found);
        // HP 53 allows only stamina 0, and even 15/15/0 reaches only about 566 CP, so CP 612
        // matches nothing.
        assertTrue(IvCalculations.calcIvPatterns(BULBASAUR, 20.0f, 612, 53).isEmpty());
    }

    @Test
    public void arcRunsFromLevelOneToTheCap() {
        float bound = ArcAngleCalculator.calculateBound(20, 21.5f);
        assertEquals(0.0f, ArcAngleCalculator.calculateAngle(20, 1.0f, bound), 0.01f);
        assertEquals(180.0f, ArcAngleCalculator.calculateAngle(20, 21.5f, bound), 0.01f);
        // (0.4329 − 0.094) / (0.6194 − 0.094) × 180 ≈ 116.11.
        assertEquals(116.11f, ArcAngleCalculator.calculateAngle(20, 10.5f, bound), 0.01f);
    }
}
