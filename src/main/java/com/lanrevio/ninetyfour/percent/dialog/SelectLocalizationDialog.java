/*
 * Shows a dialog for picking a language and then a regional variant of it, read from the
 * localization content provider. onCreate loads every row into mLocalizations and keeps the rows
 * whose base id is 0 as the languages. onCreateView binds the languages to one spinner and the
 * shared mLocalizationsRegion list to the other. Picking a language refills that list through
 * setRegionFromBase, and the region choice sets mLocalizationSelected, which the validate button
 * hands to the callback. Both starting selections come from SettingsManager's current
 * localization, and mIndexInitSelectedRegion holds the starting region position until the first
 * language selection uses it up.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.adapter.SpinnerLanguageAdapter;
import com.lanrevio.ninetyfour.percent.adapter.SpinnerRegionAdapter;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.Localization;

import java.util.ArrayList;

public class SelectLocalizationDialog extends DialogFragment {
  private Spinner mLanguageSpinner;
  private Spinner mRegionSpinner;
  /**
   * Every localization row, in the provider's POSITION order.
   */
  private ArrayList<Localization> mLocalizations;
  /**
   * Only the rows with base id 0, each one a language.
   */
  private ArrayList<Localization> mLocalizationsLangue;
  /**
   * The current language's regions. It is refilled in place so the region adapter, which holds
   * this same list, sees each change.
   */
  private ArrayList<Localization> mLocalizationsRegion;
  private SelectLocalizationOnClick mSelectLocalizationOnClick;
  /**
   * The starting region position. It counts up from its default of 0 in onCreateView, and it is
   * set to -1 once the first language selection has applied it.
   */
  private int mIndexInitSelectedRegion;
  private Localization mLocalizationSelected;

  /**
   * Interfaces
   */
  public interface SelectLocalizationOnClick {
    /**
     * Receives mLocalizationSelected when the validate button is pressed, after the dialog has
     * been dismissed.
     */
    void validateLocalizationOnClick(Localization localization);
  }

  /**
   * Create new instance of the SelectLocalizationDialog.
   *
   * @param selectLocalizationOnClick
   * @return the instance of the #SelectLocalizationDialog.
   */
  public static SelectLocalizationDialog newInstance(SelectLocalizationOnClick selectLocalizationOnClick) {
    SelectLocalizationDialog dialog = new SelectLocalizationDialog();
    dialog.setArguments(new Bundle());
    // The callback is kept in a field and not in the arguments bundle. A fragment the system
    // recreates therefore has none, and validate then skips the call because of the null check.
    dialog.setSelectLocalizationOnClick(selectLocalizationOnClick);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    SoundManager.getInstance().playWooshCourt2();

    View view = inflater.inflate(R.layout.dialog_select_localization, container, false);

    View mClose = view.findViewById(R.id.close_btn);
    View mValidate = view.findViewById(R.id.validate_btn);
    View mMainLayout = view.findViewById(R.id.main_layout);

    float radius = getResources().getDimension(R.dimen.radius_general);
    GradientDrawable roundShapeMainLayout = new GradientDrawable();
    roundShapeMainLayout.setColor(Color.WHITE);
    // The radii come in pairs: top-left, top-right, bottom-right, bottom-left. Only the top two
    // corners are rounded.
    roundShapeMainLayout.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
    mMainLayout.setBackground(roundShapeMainLayout);

    mLanguageSpinner = view.findViewById(R.id.language_spinner);
    mRegionSpinner = view.findViewById(R.id.region_spinner);

    // mLocalizationsLangue must already have been filled by onCreate, because the adapter is built
    // on that list.
    final SpinnerLanguageAdapter languageSpinnerAdapter = new SpinnerLanguageAdapter(getActivity(), R.layout.item_spinner_select_localization, mLocalizationsLangue);
    mLanguageSpinner.setAdapter(languageSpinnerAdapter);
    mLocalizationsRegion = new ArrayList<>();
    final SpinnerRegionAdapter regionSpinnerAdapter = new SpinnerRegionAdapter(getActivity(), R.layout.item_spinner_select_localization, mLocalizationsRegion);
    mRegionSpinner.setAdapter(regionSpinnerAdapter);
    languageSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_select_localization);
    regionSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_select_localization);

    //Listener spinner language
    mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Rebuilds the region list for the chosen language. The first event applies the starting
        // region index and then sets it to -1, so each later language change resets to position 0.
        // Position 0 always exists because setRegionFromBase appends the language itself.
        setRegionFromBase(mLocalizationsLangue.get(position));
        regionSpinnerAdapter.notifyDataSetChanged();
        if (mIndexInitSelectedRegion != -1) {
          mRegionSpinner.setSelection(mIndexInitSelectedRegion);
          mLocalizationSelected = mLocalizationsRegion.get(mIndexInitSelectedRegion);
          mIndexInitSelectedRegion = -1;
        } else {
          mRegionSpinner.setSelection(0);
          mLocalizationSelected = mLocalizationsRegion.get(0);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    mRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any region pick overrides the one set by the language listener.
        mLocalizationSelected = mLocalizationsRegion.get(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    /**
     * SetSelections language spinner
     */
    int index = 0;
    // A current localization with base id 0 is itself a language and is matched by its own id.
    // Otherwise the language whose id equals the current base id is chosen. Example: if the
    // current localization has id 12 and base 3, the language with id 3 is selected, and index
    // stops at its position.
    for (Localization localization : mLocalizationsLangue) {
      if (SettingsManager.getLocalizationSelected().getIdBase() == 0 && localization.getId() == SettingsManager.getLocalizationSelected().getId()) {
        mLanguageSpinner.setSelection(index);
        break;
      }
      if (localization.getId() == SettingsManager.getLocalizationSelected().getIdBase()) {
        mLanguageSpinner.setSelection(index);
        break;
      }
      index += 1;
    }
    // Builds the region list now, so the loop below can search it before any listener has fired.
    setRegionFromBase(mLocalizationsLangue.get(index));

    // Initial region index, consumed by the language listener on first selection
    for (Localization localization : mLocalizationsRegion) {
      if (localization.getId() == SettingsManager.getLocalizationSelected().getId()) {
        mRegionSpinner.setSelection(mIndexInitSelectedRegion);
        break;
      }
      mIndexInitSelectedRegion++;
    }

    /**
     * Listener close button
     */
    mClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundManager.getInstance().playClic();
        SelectLocalizationDialog.this.dismissAllowingStateLoss();
      }
    });

    mValidate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundManager.getInstance().playClic();
        SelectLocalizationDialog.this.dismissAllowingStateLoss();
        if (mSelectLocalizationOnClick != null) {
          mSelectLocalizationOnClick.validateLocalizationOnClick(mLocalizationSelected);
        }
      }
    });
    return view;
  }

  /**
   * Initialize the region locazisation array
   *
   * @param localizationBase
   */
  private void setRegionFromBase(Localization localizationBase) {
    // Collects, in POSITION order, the localizations whose base id equals this language's id, then
    // adds the language itself last. As a result the list is never empty.
    mLocalizationsRegion.clear();
    for (Localization localization : mLocalizations) {
      if (localization.getIdBase() == localizationBase.getId()) {
        mLocalizationsRegion.add(localization);
      }
    }
    mLocalizationsRegion.add(localizationBase);
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Transparent window background
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // A transparent window lets the rounded corners of the main layout show through.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return dialog;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GeneralDialog);

    // Get data for localization
    Uri uri = Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/localization");
    // The rows are sorted by POSITION, which fixes the order of both spinners.
    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, "POSITION ASC");
    if (mLocalizations == null) {
      // The list is sized to the cursor's row count, since every row is added.
      mLocalizations = new ArrayList<>(cursor.getCount());
    }
    if (mLocalizationsLangue == null) {
      mLocalizationsLangue = new ArrayList<>();
    }
    while (cursor.moveToNext()) {
      long columnId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
      long columnIdBase = cursor.getLong(cursor.getColumnIndexOrThrow("ID_BASE"));
      String columnIso = cursor.getString(cursor.getColumnIndexOrThrow("ISO"));
      String columnLanguage = cursor.getString(cursor.getColumnIndexOrThrow("LANGUAGE"));
      String columnRegion = cursor.getString(cursor.getColumnIndexOrThrow("REGION"));
      int columnPosition = cursor.getInt(cursor.getColumnIndexOrThrow("POSITION"));
      Localization localization = new Localization(
              columnId,
              columnIdBase,
              columnIso,
              columnLanguage,
              columnRegion,
              columnPosition
      );
      mLocalizations.add(localization);
      // A base id of 0 marks a language rather than a region.
      if (localization.getIdBase() == 0) {
        mLocalizationsLangue.add(localization);
      }
    }
    cursor.close();
  }


  @Override
  public void show(FragmentManager fragmentManager, String tag) {
    try {
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.add(this, tag);
      ft.commit();
    } catch (IllegalStateException e) {
      Log.d("SelectLocalizationDial", "Exception", e);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // getDialog() is null when the fragment is not showing as a dialog, so there is no window to
    // size.
    if (getDialog() == null) {
      return;
    }

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int width = displaymetrics.widthPixels;
    int height = displaymetrics.heightPixels;

    // Spinner.setDropDownWidth exists only from API 16.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // Each drop-down is as wide as the dialog minus twice spacing_xlarge. Example: on a 1080 px
      // wide screen the dialog is 675 px, so each drop-down is 675 px minus two of those spacings.
      mLanguageSpinner.setDropDownWidth((int) (0.625f * width) - (int) (2 * getResources().getDimension(R.dimen.spacing_xlarge)));
      mRegionSpinner.setDropDownWidth((int) (0.625f * width) - (int) (2 * getResources().getDimension(R.dimen.spacing_xlarge)));
    }
    // The window takes 62.5% of the screen width and 53.1% of its height.
    getDialog().getWindow().setLayout((int) (0.625f * width), (int) (0.531f * height));
  }


  public void setSelectLocalizationOnClick(SelectLocalizationOnClick selectLocalizationOnClick) {
    mSelectLocalizationOnClick = selectLocalizationOnClick;
  }
}
