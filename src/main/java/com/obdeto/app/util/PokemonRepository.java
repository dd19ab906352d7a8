/*
 * Loads the species table once per process from the raw CSV, one PokemonStats per line in file
 * order. Every later call gets the same unmodifiable list, and getPokemon looks entries up by
 * their index in it.
 */
package com.obdeto.app.util;

import android.content.Context;

import com.andcreate.app.iv_calculator.R;
import com.obdeto.app.model.PokemonStats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ポケモンの種族値データ (res/raw/pokemon.csv: 名前,攻撃,防御,耐久)
 */
public class PokemonRepository {

    private static List<PokemonStats> pokemonList;

    /**
     * The method is synchronized so that concurrent first calls parse the file only once. Later
     * calls return the cached list and do not use the context.
     */
    public static synchronized List<PokemonStats> getPokemonList(Context context) {
        if (pokemonList == null) {
            List<PokemonStats> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.pokemon), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line needs four comma-separated fields with integers in the last
                    // three. A header, a blank line or a bad number throws and leaves the cache
                    // null, so the next call reads the file again.
                    String[] columns = line.split(",");
                    list.add(new PokemonStats(columns[0], Integer.parseInt(columns[1]),
                            Integer.parseInt(columns[2]), Integer.parseInt(columns[3])));
                }
            } catch (IOException e) {
                throw new IllegalStateException("pokemon data unreadable", e);
            }
            pokemonList = Collections.unmodifiableList(list);
        }
        return pokemonList;
    }

    public static PokemonStats getPokemon(Context context, int index) {
        return getPokemonList(context).get(index);
    }
}
