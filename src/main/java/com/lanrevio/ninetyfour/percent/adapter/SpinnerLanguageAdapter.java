package com.lanrevio.ninetyfour.percent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanrevio.ninetyfour.percent.model.Localization;

import java.util.ArrayList;

/**
 * Language spinner of SelectLocalizationDialog: one row per language (a localization row with
 * ID_BASE 0), showing its language name. The row layouts are a single TextView.
 */
public class SpinnerLanguageAdapter extends ArrayAdapter<Localization> {

    public SpinnerLanguageAdapter(Context context, int resource, ArrayList<Localization> localizations) {
        super(context, resource, localizations);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    private View bind(View view, int position) {
        ((TextView) view).setText(getItem(position).getLanguage());
        return view;
    }
}
