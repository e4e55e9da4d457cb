/*
 * Container fragment for stock trade login. It inflates a shell layout and, once its view exists,
 * fills R.id.frameLayout with the login fragment that matches the configured qsid.
 */
package com.sellalia.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.pingan.login.PingAnQLLoginGpFragment;
import com.sellalia.ui.zhongyuang.login.ZhongYuanQLLoginGpFragment;

public class QLLoginGpFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only qsid 31 and 43 have a login fragment here; any other value leaves the frame empty.
        int mConfigType = QlMobileApp.getInstance().mConfigInfo.getQsid();
        // 按配置类型加载对应的登录页
        if (mConfigType == 31) {
            addFragment(new PingAnQLLoginGpFragment());
        } else if (mConfigType == 43) {
            addFragment(new ZhongYuanQLLoginGpFragment());
        }
    }

    /**
     * Hands this fragment's own arguments Bundle to the child when one exists, so values passed in
     * reach the chosen login page. The replace is then committed on getFragmentManager() rather
     * than a child manager.
     */
    public void addFragment(Fragment fragment){
        Bundle bundle = getArguments();
        //获取bundle数据
        if (bundle != null) {
            //设置数据传递对象
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout,fragment);
        transaction.commit();
    }
}
