/*
 * Shows one cross-promotion as a full-image dialog whose model arrives through newInstance as a
 * Parcelable in the fragment arguments, so it is rebuilt after recreation. onCreate picks the
 * untitled style and onCreateDialog makes the window transparent. onCreateView then loads the
 * image with Picasso and wires three taps: the image and the download button both call downloadApp
 * on the model and close, while the cancel button only closes.
 */
package com.lanrevio.ninetyfour.percent.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.crosspromo.CrossPromo;
import com.squareup.picasso.Picasso;

public class CrossPromoDialog extends DialogFragment
{
    /**
     * The model goes into the arguments under "cross_promo" instead of a field, so the framework
     * can recreate the fragment from them; onCreateView reads it back with the same key.
     */
    public static CrossPromoDialog newInstance(CrossPromo crossPromo)
    {
        CrossPromoDialog frag = new CrossPromoDialog();
        Bundle args = new Bundle();
        args.putParcelable("cross_promo", crossPromo);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SoundManager.getInstance().playWooshCourt2();

        View rootView = inflater.inflate(R.layout.dialog_crosspromo, container, false);

        ImageView crossPromo = rootView.findViewById(R.id.imageview_crosspromo);
        final ImageButton buttonDownload = rootView.findViewById(R.id.button_download);

        ImageButton buttonCancel = rootView.findViewById(R.id.button_cancel);
        final CrossPromo crossPromoModel = getArguments().getParcelable("cross_promo");

        // Picasso loads asynchronously, so the view is returned before the picture is shown.
        Picasso.get().load(crossPromoModel.getUrlImage()).into(crossPromo);

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The allowing-state-loss variant does not throw when the tap lands after the host
                // saved its state.
                dismissAllowingStateLoss();
            }
        });

        buttonDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                crossPromoModel.downloadApp(getActivity());
                SoundManager.getInstance().playClic();

                dismissAllowingStateLoss();
            }
        });

        crossPromo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                crossPromoModel.downloadApp(getActivity());
                SoundManager.getInstance().playClic();

                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, once getDialog is set; the window keeps the keyboard state it
        // already had.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Clears the default window frame so only the inflated layout's own shapes are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before onCreateDialog builds the dialog, for the no-title style
        // and theme to apply.
        setStyle(STYLE_NO_TITLE, R.style.GeneralDialog);
    }
}
