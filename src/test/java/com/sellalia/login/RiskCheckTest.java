/*
 * Logs in to option trading, then opens RiskCheckActivity with from_where 1, which forwards to
 * ZhongYuanRiskCheckActivity. Once the question list has its adapter, the test picks one answer
 * per question by its label, scrolls to the submit button, confirms, and waits for the dialog
 * naming the resulting risk level. Views are found with FullScreenLoginTest.find and dialogs read
 * with OptionLogins.dialogText.
 */
package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.ui.zhongyuang.sdx.ZhongYuanRiskCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The appropriateness questionnaire, opened as the order page opens it (RiskCheckActivity,
 * from_where 1, no paper given) after an option login: the screen loads the questions itself
 * ([1,36] questions, [1,37] options, [1,39] title; [1,34] answers).
 */
@RunWith(RobolectricTestRunner.class)
public class RiskCheckTest {

    @Test
    public void answeredQuestionnaireShowsTheLevel() {
        // Clears a login kept from an earlier test so the trade tab starts the login screen.
        OptionLoginTest.OptionLogins.logOut();
        QLMainActivity main = AppRunner.startToMain();
        ((android.widget.RadioGroup) main.findViewById(R.id.rl_btm)).getChildAt(3).performClick();
        QLLoginForAllActivity login = AppRunner.open(shadowOf(main).getNextStartedActivity());
        OptionLoginTest.OptionLogins.submit(login, "880003", "112233");
        // The questionnaire is opened only once the app flag shows the option login done.
        assertTrue(AppRunner.waitFor(() -> QlMobileApp.getInstance().isTradeLogin, 15000));

        // Started directly with the extras the order page uses rather than through the order page.
        Intent intent = new Intent(main, RiskCheckActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("from_where", 1);
        intent.putExtras(extras);
        RiskCheckActivity gate = AppRunner.open(intent);
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(ZhongYuanRiskCheckActivity.class.getName(), next.getComponent().getClassName());
        ZhongYuanRiskCheckActivity paper = AppRunner.open(next);
        RecyclerView list = (RecyclerView) paper.findViewById(R.id.recyclerView);
        // Waits up to 15 s for the list to get its adapter before reading the first question.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null, 15000));
        View screen = paper.getWindow().getDecorView();
        assertTrue(AppRunner.screenText(screen).contains("1、您的投资经验有多少年？"));
        // 4 + 4 + (1 + 2) points: level C3 from 8
        FullScreenLoginTest.find(screen, "1至3年").performClick();
        FullScreenLoginTest.find(screen, "10%至30%").performClick();
        FullScreenLoginTest.find(screen, "股票").performClick();
        FullScreenLoginTest.find(screen, "期货或期权").performClick();
        // Scrolling to the last item makes the RecyclerView bind it, so the 提交 button is in the
        // view tree where find can reach it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppRunner.waitFor(() -> FullScreenLoginTest.find(screen, "提交") != null, 5000));
        FullScreenLoginTest.find(screen, "提交").performClick();
        // Submitting asks for confirmation first; its OK button sends the answers.
        AppRunner.shown(ShadowDialog.getLatestDialog().findViewById(R.id.btn_toast_ok)).performClick();

        String[] shown = new String[1];
        assertTrue(shown[0], AppRunner.waitFor(() -> (shown[0] = OptionLoginTest.OptionLogins.dialogText())
                .contains("风险承受能力等级为：C3平衡型"), 15000));
    }
}
