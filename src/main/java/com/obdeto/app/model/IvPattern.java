/*
 * Immutable set of attack, defense and stamina IVs. Callers keep each value in 0 to 15, as the
 * constructor takes them as given.
 */
package com.obdeto.app.model;

/**
 * IVの組み合わせ (各0〜15)
 */
public class IvPattern {

    private final int attack;
    private final int defense;
    private final int stamina;

    public IvPattern(int attack, int defense, int stamina) {
        this.attack = attack;
        this.defense = defense;
        this.stamina = stamina;
    }

    public int getAttack() {
        return attack;
    }

    public int getDefense() {
        return defense;
    }

    public int getStamina() {
        return stamina;
    }

    /**
     * Sum of the three, 0 to 45 for in-range values; for example, 10/12/7 gives 29.
     */
    public int getTotal() {
        return attack + defense + stamina;
    }
}
