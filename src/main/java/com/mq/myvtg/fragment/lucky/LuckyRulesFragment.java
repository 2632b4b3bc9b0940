/*
 * Shows the game rules. onCreateView builds the header, the back button and a transparent WebView
 * once, then loadRules asks wsGetRule for the rules as HTML, sending the language, game code and
 * the player's number, and loads the answer into that WebView.
 */
package com.mq.myvtg.fragment.lucky;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.model.lucky.ModelRules;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class LuckyRulesFragment extends BaseFragment {

    private WebView rulesView;

    /**
     * The loading indicator is shown for the request and hidden in the callback whether or not the
     * call succeeded.
     */
    private void loadRules() {
        showLoading();
        HashMap<String, Object> request = new HashMap<>();
        request.put("language", session.language.toUpperCase());
        request.put("gameCode", "LUCKYGAME_2018");
        request.put("isdn", session.getPhoneNumber());

        callApi("wsGetRule", request, ModelRules.class,
                new ApiCallback() {
                    @Override
                    public void onResponse(boolean success, Object result) {
                        hideLoading();
                        if (success) {
                            ModelRules response = (ModelRules) result;
                            // A null rules field leaves the WebView blank; otherwise the HTML is
                            // loaded with a null base URL as UTF-8.
                            if (response.rules != null)
                                rulesView.loadDataWithBaseURL(null, response.rules, "text/html", "UTF-8", null);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view the base class already holds is returned as it is, so the rules are not requested
        // again.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.frgmt_lucky_rules, container, false);

        ((TextView) rootView.findViewById(R.id.tv_header_name)).setText(session.subMainInfo.name);
        ((TextView) rootView.findViewById(R.id.tv_header_phone_number)).setText(session.getPhoneNumber());
        rulesView = (WebView) rootView.findViewById(R.id.rules);
        // The transparent background lets the layout behind show through the HTML.
        rulesView.setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        loadRules();

        return rootView;
    }

}
