/*
 * Both methods measure progress as the CP multiplier gain over level 1, so a level's share of the
 * arc follows the multiplier curve, not the level count. A level at the cap gives 180 degrees.
 */
package com.obdeto.app.util;

/**
 * レベル目安弧の角度を求める。弧はレベル1 (0度) から上限レベル (180度) まで、
 * CP補正値の伸びに比例して回る。
 */
public class ArcAngleCalculator {

    /**
     * レベル1から上限レベルまでのCP補正値の幅
     */
    public static float calculateBound(int trainerLevel, float maxLevel) {
        return (float) (IvCalculations.cpMultiplier(maxLevel) - IvCalculations.cpMultiplier(1.0f));
    }

    /**
     * ポケモンレベルの回転角度 (度)
     */
    public static float calculateAngle(int trainerLevel, float pokemonLevel, float bound) {
        double progress = IvCalculations.cpMultiplier(pokemonLevel) - IvCalculations.cpMultiplier(1.0f);
        // With the cap at 21.5, level 10.5 gives (0.4329 − 0.094) / (0.6194 − 0.094) × 180 ≈ 116.1
        // degrees.
        return (float) (progress / bound * 180.0);
    }
}
