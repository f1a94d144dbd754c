/*
 * Shows the app's information screen as a fragment. onCreateView inflates the layout, and once the
 * hosting activity exists, onActivityCreated fills in the support text, wires the confirm button
 * to a fade animation and sets the action bar title.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InformationScreen  extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      return inflater.inflate(R.layout.activity_information, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){

        // Html.fromHtml turns the markup in the string resource into styled text, and
        // LinkMovementMethod makes its links react to taps.
        TextView tv = (TextView) getView().findViewById(R.id.textView1);
        tv.setText(Html.fromHtml(getString(R.string.additional_support)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        getView().findViewById(R.id.btnGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnGotItClick(v);
            }
        });
        getActivity().getActionBar().setTitle("Information");
        super.onActivityCreated(savedInstanceState);
    }

    public void OnGotItClick(View v){
        Fader.runAlphaAnimation(getActivity().getApplicationContext(), v, false);
    }

}
