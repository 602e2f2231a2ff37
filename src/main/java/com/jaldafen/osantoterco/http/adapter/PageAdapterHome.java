package com.jaldafen.osantoterco.http.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The entries of TelaHome's side drawer, one text row each.
 */
public class PageAdapterHome extends ArrayAdapter<String> {

    public PageAdapterHome(Context context, List<String> itens) {
        super(context, android.R.layout.simple_list_item_1, itens);
    }
}
