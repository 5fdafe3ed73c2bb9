/*
 * Shows a diagnostic text panel: server, environment, campaign and SDK values from GameConfig, the
 * app package name, an optional test-environment note, and the common request parameters as
 * formatted JSON. Tapping the close label pops it off the back stack.
 */
package com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class WyCheckInfoFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout rootLayout;
    private TextView infoView,closeView;
    /**
     * Stays empty unless the run environment equals "test". In that case it holds
     * GameConfig.testEnvInfo and is printed as its own block.
     */
    private String testNote = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_check_info", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    private void initViews(View view){

        rootLayout = view.findViewById(ResUtils.getResId("root_ll","id"));
        infoView = view.findViewById(ResUtils.getResId("wy_check_info_tv","id"));
        closeView = view.findViewById(ResUtils.getResId("wy_close_check_info_tv", "id"));

        closeView.setOnClickListener(this);

        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(closeView);
        if(GameConfig.runEnv.equals("test")){
            testNote = GameConfig.testEnvInfo;
        }
        // The text is built once, when the views are created, so later changes to GameConfig show
        // only after the fragment is recreated. Each entry is followed by a newline, a space and
        // another newline, which puts a gap between the blocks.
        infoView.setText(
                "server_version：" + GameConfig.serverVersion + "\n \n" +
                        " run_env：" + GameConfig.runEnv + "\n \n" +
                        "timestamp：" + GameConfig.serverTimestamp + "\n \n" +
                        "product_id：" + GameConfig.serverProductId + "\n \n" +
                        "versionId：" + GameConfig.versionId + "\n \n" +
                        "packageId：" + GameConfig.packageId + "\n \n" +
                        "campaignId：" + GameConfig.campaignId + "\n \n" +
                        "wySdkVersion：" + GameConfig.sdkVersion + "\n \n" +
                        "packageId：" + ResUtils.getContext().getPackageName()+ "\n \n" +
                        testNote + "\n \n" +
                        JsonFormatter.formatJson(RequestBodyBuilder.getInstance().getCommonParams().toString())
        );
        ViewUtils.adaptView(infoView);

    }

    public static WyCheckInfoFragment newInstance() {
        return new WyCheckInfoFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ResUtils.getResId("wy_close_check_info_tv","id")){
            // Pops the top back-stack entry of this fragment's FragmentManager.
            getFragmentManager().popBackStack();
        }
    }
}
