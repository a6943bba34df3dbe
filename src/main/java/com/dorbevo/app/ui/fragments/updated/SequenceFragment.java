/*
 * Shows one guide image from a drawable id kept in the fragment arguments, which newInstance
 * writes and onCreateView reads back, so the page survives recreation. Taps on the image go to the
 * host activity only when it implements OnSequenceTap.
 */
package com.dorbevo.app.ui.fragments.updated;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorbevo.kilshayapp.R;

/**
 * One guide page: a full-screen image; a tap is passed to the activity when it listens.
 */
public class SequenceFragment extends Fragment implements View.OnClickListener {

    private static final String KEY_DRAWABLE_ID = "key_drawable_id";

    public static SequenceFragment newInstance(@DrawableRes int drawableId) {
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_DRAWABLE_ID, drawableId);
        SequenceFragment fragment = new SequenceFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sequence, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.imageViewSequence);
        image.setImageResource(getArguments().getInt(KEY_DRAWABLE_ID));
        image.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // instanceof is also false for a null activity, so a tap is ignored when the fragment is
        // detached or the activity lacks the interface.
        if (getActivity() instanceof OnSequenceTap) {
            ((OnSequenceTap) getActivity()).onSequenceTap();
        }
    }

    public interface OnSequenceTap {
        void onSequenceTap();
    }
}
