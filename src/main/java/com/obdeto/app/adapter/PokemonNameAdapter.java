/*
 * Feeds the name-selection grid with one white, centered TextView per PokemonStats entry, in list
 * order. A tap on a cell reports that cell's position and name to the registered listener.
 */
package com.obdeto.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeto.app.model.PokemonStats;

import java.util.List;

/**
 * ポケモン名選択グリッドのアダプター
 */
public class PokemonNameAdapter extends BaseAdapter {

    /**
     * ポケモン名がタップされたときのリスナー
     */
    public interface PokemonNameSelectListener {
        void onPokemonSelected(int index, String name);
    }

    private final Context context;
    private final List<PokemonStats> pokemonList;
    /**
     * May stay null, in which case taps are ignored.
     */
    private PokemonNameSelectListener listener;

    public PokemonNameAdapter(Context context, List<PokemonStats> pokemonList) {
        this.context = context;
        this.pokemonList = pokemonList;
    }

    public void setOnPokemonSelectedListener(PokemonNameSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pokemonList.size();
    }

    @Override
    public PokemonStats getItem(int position) {
        return pokemonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView nameView = (TextView) convertView;
        // Styling is applied only to newly created views, because a recycled convertView already
        // carries it.
        if (nameView == null) {
            nameView = new TextView(context);
            nameView.setGravity(Gravity.CENTER);
            nameView.setTextColor(Color.WHITE);
            nameView.setPadding(0, 24, 0, 24);
        }
        final String name = getItem(position).getName();
        nameView.setText(name);
        // The click listener is replaced on every bind so that a recycled view reports its current
        // position and name, not those of its earlier row.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPokemonSelected(position, name);
                }
            }
        });
        return nameView;
    }
}
