/*
 * Immutable species record holding a name and base attack, defense and stamina. PokemonRepository
 * builds one from each CSV row, and IvCalculations reads it to turn IVs and a level into CP and
 * HP.
 */
package com.obdeto.app.model;

/**
 * ポケモンの種族値
 */
public class PokemonStats {

    private final String name;
    private final int baseAttack;
    private final int baseDefense;
    private final int baseStamina;

    public PokemonStats(String name, int baseAttack, int baseDefense, int baseStamina) {
        this.name = name;
        this.baseAttack = baseAttack;
        this.baseDefense = baseDefense;
        this.baseStamina = baseStamina;
    }

    public String getName() {
        return name;
    }

    public int getBaseAttack() {
        return baseAttack;
    }

    public int getBaseDefense() {
        return baseDefense;
    }

    public int getBaseStamina() {
        return baseStamina;
    }
}
