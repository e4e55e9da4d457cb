/*
 * Drives an in-layout KeyboardView that replaces the system soft keyboard for one EditText. A
 * constructor loads the letter and number layouts, finds the view with id keyboard_view in the
 * activity or the fragment's root, shows the number layout and attaches the key listener. onKey
 * then edits the EditText's text at the cursor. hideSystemKeyboard keeps the system keyboard away,
 * and an optional KeyboardCallback receives the done key.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.central.zyqqb.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 自定义输入键盘
 */
public class KeyboardHelper {

    private Context context;
    private Activity activity;
    private android.support.v4.app.Fragment fragment;
    private EditText editText;
    private KeyboardView keyboardView;
    private Keyboard letterKeyboard, numberKeyboard;
    /**
     * True while the number layout is showing: initKeyboard binds the number layout first, so the
     * first toggleKeyboardLayout switches to letters and sets this to false.
     */
    private boolean isLetterMode = true;
    private KeyboardCallback callback;

    /**
     * Activity variant: root is passed as null, which makes initKeyboard search the activity's own
     * layout.
     */
    public KeyboardHelper(Activity act, EditText edt) {
        this.activity = act;
        this.context = act;
        initKeyboard(edt, null);
    }

    /**
     * Fragment variant: root must be the fragment's inflated view that contains keyboard_view, and
     * activity stays null.
     */
    public KeyboardHelper(android.support.v4.app.Fragment fragment, EditText edt, View root) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        initKeyboard(edt, root);
    }

    public void setKeyboardCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity constructor must assign activity before calling this, because a null root sends
     * the lookup there. If the searched layout has no keyboard_view, keyboardView is null and
     * setKeyboard throws a NullPointerException.
     */
    private void initKeyboard(EditText edt, View root) {
        this.editText = edt;
        letterKeyboard = new Keyboard(context, R.xml.keyboard_letter);//字母键盘
        numberKeyboard = new Keyboard(context, R.xml.keyboard_number);//数字键盘
        if (root == null) {//activity中显示搜索框
            keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);//找到键盘
        } else {//fragment中显示搜索框
            keyboardView = (KeyboardView) root.findViewById(R.id.keyboard_view);//找到键盘
        }
        keyboardView.setKeyboard(numberKeyboard);//绑定数字键盘
        keyboardView.setEnabled(true);//设置用于控制该viewgroup是否可用
        keyboardView.setPreviewEnabled(false);//设置此显示弹出键视觉提示
        keyboardView.setOnKeyboardActionListener(keyActionListener);//设置自定义按键事件
    }

    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int i) { }

        @Override
        public void onRelease(int i) { }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            // Keys act at the selection start, so a selected range is not replaced. Delete removes
            // the character before the cursor and does nothing at position 0.
            int start = editText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {//键盘切换
                toggleKeyboardLayout();
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {//隐藏键盘
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {//删除
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == -101) {
                if (callback != null) {
                    callback.onKeyboardDone();
                }
            } else if (primaryCode == -10000) {
                // These three codes each insert a fixed digit string at the cursor, e.g. -50000
                // with the cursor at 2 in "12" gives "1200".
                editable.insert(start, "600");
            } else if (primaryCode == -30000) {
                editable.insert(start, "300");
            } else if (primaryCode == -50000) {
                editable.insert(start, "00");
            } else {//输入
                // Any other code is cast to char and inserted, so the layouts' key codes must be
                // the code points of the characters they type.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onText(CharSequence charSequence) { }

        @Override
        public void swipeLeft() { }

        @Override
        public void swipeRight() { }

        @Override
        public void swipeDown() { }

        @Override
        public void swipeUp() { }
    };

    /**
     * 字母/数字键盘切换
     */
    public void toggleKeyboardLayout() {
        if (isLetterMode) {
            keyboardView.setKeyboard(letterKeyboard);
        } else {
            keyboardView.setKeyboard(numberKeyboard);
        }
        isLetterMode = !isLetterMode;
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        int visibility = keyboardView.getVisibility();
        // INVISIBLE, rather than GONE, keeps the keyboard's space in the layout; showKeyboard
        // accepts either state.
        if (visibility == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 禁止弹出软键盘，光标依旧可见
     */
    public void hideSystemKeyboard() {
        // First tells the hosting window to keep the system keyboard hidden, taking the window
        // from the fragment's activity when a fragment was given.
        if (fragment != null) {
            fragment.getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (activity != null) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        int currentApiVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // Then stops the EditText itself from raising the system keyboard on focus while its
        // cursor stays visible. The method is setShowSoftInputOnFocus on API 16 and up and
        // setSoftInputShownOnFocus on API 14 and 15, and it is found by reflection.
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        // Below API 14 neither method exists, so TYPE_NULL input is used instead.
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 完成回调
     */
    public interface KeyboardCallback {
        void onKeyboardDone();
    }
}
