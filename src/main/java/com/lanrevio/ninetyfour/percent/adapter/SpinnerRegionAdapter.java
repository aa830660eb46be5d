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
 * Region spinner of SelectLocalizationDialog: the regional variants of the chosen language, then
 * the language itself. A variant shows its region name; the language row, which has no region,
 * shows the language name. The dialog refills the list it was given and calls
 * notifyDataSetChanged, so the adapter reads that same list.
 */
public class SpinnerRegionAdapter extends ArrayAdapter<Localization> {

    public SpinnerRegionAdapter(Context context, int resource, ArrayList<Localization> localizations) {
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
        Localization localization = getItem(position);
        ((TextView) view).setText(localization.getRegion() != null ? localization.getRegion() : localization.getLanguage());
        return view;
    }
}
